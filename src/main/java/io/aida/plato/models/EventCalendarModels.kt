package io.aida.plato.models

/** Which events a calendar list shows: all when nothing is picked. */
class EventFilter

/** How a calendar list shows its events. */
class EventSettings

/** Meeting slot requests with a user, as JSON. */
class SlotData(json: org.json.JSONObject = org.json.JSONObject()) : BaseModel(json.toString())
