package io.aida.plato.util.json

import org.json.JSONObject

/** Builds a JSONObject one field at a time. */
class JsonBuilder {
    private val json = JSONObject()

    fun put(key: String, value: Any?): JsonBuilder {
        json.put(key, value)
        return this
    }

    fun build(): JSONObject = json
}
