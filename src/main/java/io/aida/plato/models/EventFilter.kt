package io.aida.plato.models

import io.aida.plato.util.json.JsonParser

/** The locations a calendar is filtered by. */
class EventFilter(ids: Collection<String> = emptyList()) : IdSelection(ids) {
    constructor(json: String) : this(JsonParser.parseArray(json).let { a -> (0 until a.length()).map { a.getString(it) } })
}
