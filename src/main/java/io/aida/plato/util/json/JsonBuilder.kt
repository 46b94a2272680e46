package io.aida.plato.util.json

import org.json.JSONArray
import org.json.JSONObject

/** Builds a JSON object without checked exceptions. */
class JsonBuilder {
    private val json = JSONObject()

    fun put(key: String?, value: Any?): JsonBuilder {
        json.put(key!!, value ?: JSONObject.NULL)
        return this
    }

    fun build(): JSONObject = json
}

class JsonArrayBuilder {
    private val array = JSONArray()

    fun add(value: Any?): JsonArrayBuilder {
        array.put(value)
        return this
    }

    fun build(): JSONArray = array
}
