package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONArray
import org.json.JSONObject

class Product(json: JSONObject) : BaseModel(json.toString()) {
    val name: String = JsonParser.getString(json, "name", "")
    val imageUrl: String = JsonParser.getString(json, "image_url", "")
}

class ProductList(json: JSONArray) {
    val items: List<Product> = (0 until json.length()).map { Product(json.getJSONObject(it)) }
}

class DocumentList(json: JSONArray) : ArrayList<Document>() {
    init {
        for (i in 0 until json.length()) add(Document(json.getJSONObject(i)))
    }
}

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
    val categories: String = JsonParser.getArray(json, "categories").let { a -> (0 until a.length()).joinToString(", ") { a.getString(it) } }
    val products = ProductList(JsonParser.getArray(json, "products"))
    val documents = DocumentList(JsonParser.getArray(json, "documents"))
}

class Sponsor(json: JSONObject) : BaseModel(json.toString()) {
    private val cover = Cover(JsonParser.getArray(json, "cover"))
    fun name(): String = JsonParser.getString(json, "name", "")
    fun phone(): String = JsonParser.getString(json, "phone", "")
    fun email(): String = JsonParser.getString(json, "email", "")
    fun website(): String = JsonParser.getString(json, "website", "")
    fun logoUrl(): String = JsonParser.getString(json, "logo_url", "")
    fun about(): String = JsonParser.getString(json, "about", "")
    fun cover(): Cover = cover
}

/** A contact kept on the device (not an app user). */
class OfflineContact(json: JSONObject) : ContactModel(json.toString()) {
    val name: String = JsonParser.getString(json, "name", "")
    val phone: String = JsonParser.getString(json, "phone", "")
    val email: String = JsonParser.getString(json, "email", "")
    val designation: String = JsonParser.getString(json, "designation", "")
    val company: String = JsonParser.getString(json, "company", "")

    init {
        if (json.has("database_id")) setDatabaseId(json.getLong("database_id"))
    }

    override fun getContactId(): String = getDatabaseId()?.toString() ?: ""
}

class OfflineContactList : ArrayList<OfflineContact>()

class Tag(json: JSONObject) : BaseModel(json.toString()) {
    val id: String = JsonParser.getString(json, "id", "")
    val name: String = JsonParser.getString(json, "name", "")

    override fun equals(other: Any?): Boolean = other is Tag && other.id == id

    override fun hashCode(): Int = id.hashCode()
}

/** Tags; the text form is their JSON array. */
class TagList() : ArrayList<Tag>() {
    constructor(json: JSONArray) : this() {
        for (i in 0 until json.length()) add(Tag(json.getJSONObject(i)))
    }

    override fun toString(): String = JSONArray(map { it.json }).toString()
}

/** A user saved as a contact, with a rating (category), notes and tags. */
class Contact(json: JSONObject) : BaseModel(json.toString()) {
    val user = User(JsonParser.getObject(json, "user", JSONObject()))
    private val tags = TagList(JsonParser.getArray(json, "tags"))

    fun category(): Int = JsonParser.getInt(json, "category", 0)
    fun tags(): TagList = tags
    fun notes(): String? = JsonParser.getString(json, "notes")

    object Category {
        fun hot(): Int = 3
        fun warm(): Int = 2
        fun cold(): Int = 1
    }
}
