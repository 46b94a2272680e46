package io.aida.plato.util.json

import org.json.JSONArray

class JsonArrayBuilder {
    private val array = JSONArray()

    fun build(): JSONArray = array
}
