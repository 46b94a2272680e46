package io.aida.plato.models

import org.json.JSONObject

/**
 * A model read from the backend's JSON; its text form is that JSON.
 */
open class BaseModel(jsonString: String) {

    val json: JSONObject = JSONObject(jsonString)

    override fun toString(): String = json.toString()
}
