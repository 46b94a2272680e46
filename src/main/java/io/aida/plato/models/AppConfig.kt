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
    val loginSettings = LoginSettings(JsonParser.getObject(json, "login", JSONObject()))
    val defaults = Defaults(JsonParser.getObject(json, "defaults", JSONObject()))
    private val badgeSettings = BadgeSettings(JsonParser.getObject(json, "badges", JSONObject()))

    fun badgeSettings(): BadgeSettings = badgeSettings
    val features: List<Feature> = JsonParser.getArray(json, "features").let { array ->
        (0 until array.length()).map { Feature(array.getJSONObject(it)) }.sortedBy { it.position }
    }

    val featureFlags = FeatureFlags(JsonParser.getObject(json, "feature_flags", JSONObject()))
    val inviteSettings = InviteSettings(JsonParser.getObject(json, "invite_settings", JSONObject()))
    // An organisation of the ticket master is an AppConfig too: these are its members.
    val info = OrganisationInfo(JsonParser.getObject(json, "info", JSONObject()))
    val primaryColor: Int = android.graphics.Color.parseColor(JsonParser.getString(json, "primary_color", "#1E5AA8"))
    val scopeType: String = JsonParser.getString(json, "scope_type", "")
    val scopeId: String = JsonParser.getString(json, "scope_id", "")
    val locations = Locations(JsonParser.getArray(json, "locations"))
    val attributes = AdditionalFieldList(JsonParser.getArray(json, "attributes"))
    val ticketConfig = TicketConfig(JsonParser.getObject(json, "ticket_config", JSONObject()))
    val ticketFieldConfig = TicketFieldConfig(JsonParser.getObject(json, "ticket_field_config", JSONObject()))
    val additionalFields = AdditionalFieldList(JsonParser.getArray(json, "additional_fields"))
    val fieldGroupConfig = FieldGroupConfig(JsonParser.getObject(json, "field_group_config", JSONObject()))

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

    /** The app's look: its logo, and the image shown where an item has none. */
    class Branding(private val json: JSONObject) {
        fun logoUrl(): String? = JsonParser.getString(json, "logo_url")
        fun getDefaultImage(): String? = JsonParser.getString(json, "default_image")
    }

    /** The features shown as tabs of the home screen, their titles from the labels when given. */
    fun getTabItems(labelProvider: LabelProvider): TabItemList =
        TabItemList(features.filter { it.isTab }.map { it.withTitle(labelProvider.getLabel(it.title()!!)) })

    class FeatureFlags(json: JSONObject) {
        private val videoCall = JsonParser.getBoolean(json, "video_call", false)
        private val validationErrors = JsonParser.getBoolean(json, "validation_errors", false)
        fun isVideoCallEnabled() = videoCall
        fun showsValidationErrors() = validationErrors
    }

    class InviteSettings(json: JSONObject) {
        private val validation = JsonParser.getBoolean(json, "validation", false)
        fun isValidationEnabled() = validation
    }

    class Contact(json: JSONObject) {
        val email: String = JsonParser.getString(json, "email", "")
    }

    /** Sign-in: whether it is required, the login screen's type, skip, help and social providers. */
    class LoginSettings(json: JSONObject) {
        val isRequired: Boolean = JsonParser.getBoolean(json, "required", false)
        val type: String = JsonParser.getString(json, "type", "")
        val isSkipEnabled: Boolean = JsonParser.getBoolean(json, "skip", false)
        val isHelpEnabled: Boolean = JsonParser.getBoolean(json, "help", false)
        val social = Social(JsonParser.getObject(json, "social", JSONObject()))
    }

    class Social(json: JSONObject) {
        val facebook = Provider(JsonParser.getObject(json, "facebook", JSONObject()))
        val twitter = Provider(JsonParser.getObject(json, "twitter", JSONObject()))
        val google = Provider(JsonParser.getObject(json, "google", JSONObject()))
        val isFbDisclaimerEnabled: Boolean = JsonParser.getBoolean(json, "fb_disclaimer", false)
    }

    class Provider(json: JSONObject) {
        val isEnabled: Boolean = JsonParser.getBoolean(json, "enabled", false)
        val key: String = JsonParser.getString(json, "key", "")
        val secret: String = JsonParser.getString(json, "secret", "")
    }

    /** What stands in for a missing image: the event's logo. */
    class Defaults(json: JSONObject) {
        val logo: String = JsonParser.getString(json, "logo", "")
    }

    /** Who may give badges: the ids of the users allowed to. */
    class BadgeSettings(json: JSONObject) {
        val assignerIds: List<String> = JsonParser.getArray(json, "assigner_ids").let { a -> (0 until a.length()).map { a.getString(it) } }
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
    val options = FeatureOptions(JsonParser.getObject(json, "options", JSONObject()))
    private val title: String? = JsonParser.getString(json, "title")

    fun title(): String? = title

    fun color(): String? = JsonParser.getString(json, "color")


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
