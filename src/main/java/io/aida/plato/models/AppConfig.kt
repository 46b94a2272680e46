package io.aida.plato.models

import io.aida.plato.ui.theme.LabelProvider
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/**
 * The config the backend sends each app: name, theme colours, labels, contact, ad banner,
 * login settings and the features it shows.
 */
class AppConfig(json: JSONObject) : BaseModel(json.toString()) {

    val id: String = JsonParser.getString(json, "id", "")
    val appName: String = JsonParser.getString(json, "name", "")
    val theme: JSONObject = JsonParser.getObject(json, "theme", JSONObject())
    val labels: JSONObject = JsonParser.getObject(json, "labels", JSONObject())
    val contact = Contact(JsonParser.getObject(json, "contact", JSONObject()))
    val adConfig = AdConfig(JsonParser.getObject(json, "ad", JSONObject()))
    val features: List<Feature> = JsonParser.getArray(json, "features").let { array ->
        (0 until array.length()).map { Feature(array.getJSONObject(it)) }.sortedBy { it.position }
    }

    fun findFeature(id: String): Feature? = features.firstOrNull { it.id == id }

    fun featureByType(type: String): Feature? = features.firstOrNull { it.type == type }

    fun settings(): Settings = Settings(JsonParser.getObject(json, "settings", JSONObject()))

    fun branding(): Branding = Branding(JsonParser.getObject(json, "branding", JSONObject()))

    val awsSettings = AwsSettings(JsonParser.getObject(json, "aws", JSONObject()))

    /** Where uploads go: the S3 bucket, the Cognito identity pool and the account. */
    class AwsSettings(json: JSONObject) {
        val bucket: String = JsonParser.getString(json, "bucket", "")
        val identityPoolId: String = JsonParser.getString(json, "identity_pool_id", "")
        val accountId: String = JsonParser.getString(json, "account_id", "")
    }

    class Settings(private val json: JSONObject) {
        fun standingsEnabled(): Boolean = JsonParser.getBoolean(json, "standings_enabled", false)
    }

    class Branding(private val json: JSONObject) {
        fun logoUrl(): String? = JsonParser.getString(json, "logo_url")
    }

    /** The features shown as tabs of the home screen, their titles from the labels when given. */
    fun getTabItems(labelProvider: LabelProvider): TabItemList =
        TabItemList(features.filter { it.isTab }.map { it.withTitle(labelProvider.getLabel(it.title()!!)) })

    class Contact(json: JSONObject) {
        val email: String = JsonParser.getString(json, "email", "")
    }

    class AdConfig(json: JSONObject) {
        val cover = Cover(JsonParser.getArray(json, "cover"))
        val url: String = JsonParser.getString(json, "url", "")
    }
}

/** One feature of the app: its type picks the fragment that shows it. */
class Feature(json: JSONObject) : BaseModel(json.toString()) {
    val id: String? = JsonParser.getString(json, "id")
    val type: String = JsonParser.getString(json, "type", "")
    val position: Int = JsonParser.getInt(json, "position", 0)
    val isTab: Boolean = JsonParser.getBoolean(json, "tab", true)
    private val title: String? = JsonParser.getString(json, "title")

    fun title(): String? = title

    fun color(): String? = JsonParser.getString(json, "color")

    fun getOptions(): FeatureOptions = FeatureOptions(JsonParser.getObject(json, "options", JSONObject()))

    fun withTitle(title: String): Feature = Feature(JSONObject(toString()).put("title", title))
}

/** A feature's options, as the config gives them. */
class FeatureOptions(json: JSONObject) : BaseModel(json.toString())

class TabItemList(items: List<Feature>) : ArrayList<Feature>(items)

/** One line of the usage log sent to the backend. */
class EventLog(json: JSONObject) : BaseModel(json.toString()) {
    companion object {
        @JvmStatic
        fun log(event: String, userInfo: JSONObject, itemId: String?, value: String): EventLog =
            EventLog(JSONObject().put("event", event).put("user", userInfo).put("item_id", itemId).put("value", value))
    }
}
