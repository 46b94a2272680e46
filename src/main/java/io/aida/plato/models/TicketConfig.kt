package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/** How tickets are checked in and printed: the badge template and size, and the guest caps. */
class TicketConfig(json: JSONObject) {
    val template: String = JsonParser.getString(json, "template", "")
    val badgeWidth: Double = json.optDouble("badge_width", 0.3)
    val badgeHeight: Double = json.optDouble("badge_height", 0.4)
    val isAddingEnabled: Boolean = JsonParser.getBoolean(json, "adding_enabled", false)
    val maxAdults: Int = JsonParser.getInt(json, "max_adults", 1)
    val maxKids: Int = JsonParser.getInt(json, "max_kids", 0)
    val maxTotal: Int = JsonParser.getInt(json, "max_total", 1)
}
