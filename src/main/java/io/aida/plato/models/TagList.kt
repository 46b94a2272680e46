package io.aida.plato.models

import org.json.JSONArray

/** Tags; the text form is their JSON array. */
class TagList() : ArrayList<Tag>() {
    constructor(json: JSONArray) : this() {
        for (i in 0 until json.length()) add(Tag(json.getJSONObject(i)))
    }

    override fun toString(): String = JSONArray(map { it.json }).toString()
}
