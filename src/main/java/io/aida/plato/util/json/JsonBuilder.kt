package io.aida.plato.util.json

import org.json.JSONObject

class JsonBuilder {
    private val json = JSONObject()

    fun put(key: String, value: Any?): JsonBuilder = apply { json.put(key, value) }

    fun build(): JSONObject = json
}
