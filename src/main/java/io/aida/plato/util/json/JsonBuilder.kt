/*
 * Fluent wrappers around org.json: each call adds to one object or array, and build returns that
 * same instance.
 */
package io.aida.plato.util.json

import org.json.JSONArray
import org.json.JSONObject

/** Builds a JSON object. */
class JsonBuilder {
    private val json = JSONObject()

    fun put(key: String, value: Any?): JsonBuilder {
        // With org.json, a null value removes the key instead of storing JSON null.
        json.put(key, value)
        return this
    }

    fun build(): JSONObject = json
}

/** Builds a JSON array. */
class JsonArrayBuilder {
    private val array = JSONArray()

    fun add(value: String?): JsonArrayBuilder {
        array.put(value)
        return this
    }

    fun build(): JSONArray = array
}
