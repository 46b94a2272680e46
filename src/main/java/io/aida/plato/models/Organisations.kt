package io.aida.plato.models

import org.json.JSONArray

/** The organisations a ticket master can download; each one is an organisation's config. */
class Organisations() : ArrayList<AppConfig>() {
    constructor(json: JSONArray) : this() {
        (0 until json.length()).forEach { add(AppConfig(json.getJSONObject(it))) }
    }

    fun copy(): Organisations = Organisations().also { it.addAll(this) }

    fun hasOrganisation(organisation: AppConfig): Boolean = any { it.id == organisation.id }

    fun toJsonArray(): JSONArray = JSONArray().also { array -> forEach { array.put(it.json) } }
}
