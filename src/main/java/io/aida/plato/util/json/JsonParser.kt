/*
 * Reads fields from org.json values with fallbacks, so callers seldom handle JSONException for
 * missing or mistyped fields. The parse methods turn null or blank text into an empty object or
 * array, but malformed text still throws from the org.json constructors.
 */
package io.aida.plato.util.json

import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/**
 * Reads values out of the backend's JSON, with defaults for what is missing.
 */
object JsonParser {

    /** The parser itself, for Java callers that reach it as JsonParser.parser. */
    @JvmField
    val parser: JsonParser = this

    @JvmStatic
    fun parse(json: String?): JSONObject = if (json.isNullOrBlank()) JSONObject() else JSONObject(json)

    @JvmStatic
    fun parseArray(json: String?): JSONArray = if (json.isNullOrBlank()) JSONArray() else JSONArray(json)

    /**
     * isNull is true both for a missing key and for JSON null, so either gives null. Any other
     * value is turned into a string, so a number 5 comes back as "5".
     */
    @JvmStatic
    fun getString(json: JSONObject, key: String): String? =
        if (json.isNull(key)) null else json.opt(key)?.toString()

    @JvmStatic
    fun getString(json: JSONObject, key: String, default: String): String = getString(json, key) ?: default

    @JvmStatic
    fun getString(json: JSONArray, index: Int): String? = if (json.isNull(index)) null else json.opt(index)?.toString()

    /**
     * optInt also converts numeric strings and truncates decimals, so "7" and 7.9 both give 7.
     */
    @JvmStatic
    fun getInt(json: JSONObject, key: String, default: Int): Int = json.optInt(key, default)

    @JvmStatic
    fun getLong(json: JSONObject, key: String, default: Long): Long = json.optLong(key, default)

    /**
     * A present key whose value is not a number, JSON null included, gives NaN rather than null.
     */
    @JvmStatic
    fun getDouble(json: JSONObject, key: String): Double? = if (json.has(key)) json.optDouble(key) else null

    @JvmStatic
    fun getBoolean(json: JSONObject, key: String, default: Boolean): Boolean = json.optBoolean(key, default)

    @JvmStatic
    fun getObject(json: JSONObject, key: String): JSONObject? = json.optJSONObject(key)

    @JvmStatic
    fun getObject(json: JSONObject, key: String, default: JSONObject): JSONObject = json.optJSONObject(key) ?: default

    @JvmStatic
    fun getObject(json: JSONArray, index: Int): JSONObject? = json.optJSONObject(index)

    /**
     * When the key is missing, the empty array returned is not stored in json, so adding to it
     * leaves json unchanged.
     */
    @JvmStatic
    fun getArray(json: JSONObject, key: String): JSONArray = json.optJSONArray(key) ?: JSONArray()

    /** Times come as epoch seconds; a missing time is the epoch. */
    @JvmStatic
    fun getDate(json: JSONObject, key: String): Date = Date((json.optDouble(key, 0.0) * 1000).toLong())

    /**
     * Returns the object it was given, so calls can be chained.
     */
    @JvmStatic
    fun put(json: JSONObject, key: String, value: Any?): JSONObject = json.put(key, value)
}
