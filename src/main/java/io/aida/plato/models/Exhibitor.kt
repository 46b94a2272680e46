/*
 * Reads an exhibitor's profile from JSON once at construction. Text fields are given empty strings
 * as fallbacks, and nested products and documents are parsed into their own lists.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

class Exhibitor(json: JSONObject) : BaseModel(json.toString()) {
    val name: String = JsonParser.getString(json, "name", "")
    val logo: String = JsonParser.getString(json, "logo", "")
    val contactPerson: String = JsonParser.getString(json, "contact_person", "")
    val address: String = JsonParser.getString(json, "address", "")
    val email: String = JsonParser.getString(json, "email", "")
    val phone: String = JsonParser.getString(json, "phone", "")
    val about: String = JsonParser.getString(json, "about", "")
    val web: String = JsonParser.getString(json, "web", "")
    val stall: String = JsonParser.getString(json, "stall", "")
    val hall: String = JsonParser.getString(json, "hall", "")
    /**
     * Flattens the category names into one comma-separated string, so ["Food","Drink"] gives
     * "Food, Drink" and an empty array gives "".
     */
    val categories: String = JsonParser.getArray(json, "categories").let { a -> (0 until a.length()).joinToString(", ") { a.getString(it) } }
    val products = ProductList(JsonParser.getArray(json, "products"))
    val documents = DocumentList(JsonParser.getArray(json, "documents"))
}
