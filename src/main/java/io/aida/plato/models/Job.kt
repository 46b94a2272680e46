/*
 * Models the workforce feature: a job read from JSON, the job requests queued on the device, and
 * the JobData config. JobData says which fields each role fills and must fill, and which job
 * details each state shows. Job and JobRequest read their fields once at construction, with empty
 * strings or empty objects as fallbacks. JobData keeps its JSON and builds field configs again on
 * each call. FieldPermissions checks a field's array of state ids against a JobState's id.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONArray
import org.json.JSONObject
import java.util.Date

/** A job of the workforce feature: its customer, place, time, state and the transitions open to it. */
class Job(json: JSONObject) : BaseModel(json.toString()) {
    val id: String = JsonParser.getString(json, "id", "")
    val displayId: String = JsonParser.getString(json, "display_id", "")
    val jobTitle: String = JsonParser.getString(json, "job_title", "")
    val customerName: String = JsonParser.getString(json, "customer_name", "")
    val customerEmail: String = JsonParser.getString(json, "customer_email", "")
    val customerPhone: String = JsonParser.getString(json, "customer_phone", "")
    val address: String = JsonParser.getString(json, "address", "")
    val notes: String = JsonParser.getString(json, "notes", "")
    val signatureUrl: String = JsonParser.getString(json, "signature_url", "")
    val amount: Double? = JsonParser.getDouble(json, "amount")
    /**
     * Formats to two decimals in the device's default locale, so 12.5 shows as "12.50", or "12,50"
     * in some locales. No amount gives an empty string.
     */
    val formattedAmount: String = amount?.let { String.format("%.2f", it) } ?: ""
    val scheduledAt: Date = JsonParser.getDate(json, "scheduled_at")
    val state = JobState(JsonParser.getObject(json, "state", JSONObject()))
    val additionalFields: JSONObject = JsonParser.getObject(json, "additional_fields", JSONObject())
    private val transitions = JobTransitionList(JsonParser.getArray(json, "available_transitions"))

    /** The transitions the backend opened to this job's state. */
    fun getAvailableTransitions(user: User?): JobTransitionList = transitions

    /**
     * A null field id gives null without a lookup. Otherwise the result is that field's entry in
     * additional_fields.
     */
    fun getFieldValue(fieldId: String?): String? = if (fieldId == null) null else JsonParser.getString(additionalFields, fieldId)

    companion object {
        @JvmStatic
        fun editedEventType() = "job_edited"
    }
}

/** A transition asked for a job, queued on the device until it is synced. */
class JobRequest(json: JSONObject) : BaseModel(json.toString()) {
    val itemId: String = JsonParser.getString(json, "item_id", "")
    val job = Job(JsonParser.getObject(json, "job", JSONObject()))
    /**
     * A request counts as pending unless its JSON says otherwise, because true is the fallback
     * passed.
     */
    val isPending: Boolean = JsonParser.getBoolean(json, "pending", true)
}

class JobLocation(json: JSONObject) : BaseModel(json.toString())

class ContactLog(json: JSONObject) : BaseModel(json.toString())

/**
 * The job feature's config: job types, the current role, the fields each role fills and must
 * fill, the extra fields, field groups, and which fields each state shows.
 */
class JobData(json: JSONObject) : BaseModel(json.toString()) {
    class JobType(val id: String, val title: String)
    class Roles(private val current: String?) {
        fun current(): String? = current
    }
    class FieldConfig(json: JSONObject) {
        private val field = JsonParser.getString(json, "field", "")
        private val mandatory = JsonParser.getBoolean(json, "mandatory", false)
        fun isEmail() = field == "email"
        fun isPhone() = field == "phone"
        fun isName() = field == "name"
        fun isLocation() = field == "location"
        fun isJobType() = field == "job_type"
        fun isDescription() = field == "description"
        fun isScheduledTime() = field == "scheduled_time"
        fun isMandatory() = mandatory
    }
    /** Which fields a role must fill. */
    class Permissions(private val data: JobData) {
        /**
         * A field is required for a role when any of that role's configs is mandatory and names
         * the field. A role with no configs requires nothing.
         */
        private fun required(role: String, field: String) = data.fieldConfigsFor(role).any { it.isMandatory() && it.field == field }
        /**
         * Recovers a config's key through the is* checks, because the key is private to
         * FieldConfig. The else branch gives "scheduled_time" for any key the checks before it do
         * not match.
         */
        private val FieldConfig.field get() = when {
            isEmail() -> "email"; isPhone() -> "phone"; isName() -> "name"; isLocation() -> "location"
            isJobType() -> "job_type"; isDescription() -> "description"; else -> "scheduled_time"
        }
        fun isNameRequired(role: String) = required(role, "name")
        fun isPhoneRequired(role: String) = required(role, "phone")
        fun isEmailRequired(role: String) = required(role, "email")
        fun isLocationRequired(role: String) = required(role, "location")
        fun isDescriptionRequired(role: String) = required(role, "description")
        fun isJobTypeRequired(role: String) = required(role, "job_type")
        fun isScheduledTimeRequired(role: String) = required(role, "scheduled_time")
    }
    /** Which of a job's details each state shows, and the transitions that ask for input. */
    class PermissionSettings(json: JSONObject, inputs: JSONArray) {
        val fieldPermissions = FieldPermissions(json)
        private val inputIds = (0 until inputs.length()).map { inputs.getString(it) }
        /**
         * A transition asks for input when its id appears in the input_transitions list; ids must
         * match exactly.
         */
        fun requiresInputFor(transition: JobTransition) = transition.id in inputIds
    }
    class FieldPermissions(private val json: JSONObject) {
        /**
         * The field's JSON array lists the state ids allowed to see it. For example, "email":
         * ["new","done"] lets a state with id "done" see the email, while a state with id "open"
         * cannot.
         */
        private fun can(field: String, state: JobState) = JsonParser.getArray(json, field).let { a -> (0 until a.length()).any { a.getString(it) == state.id } }
        fun canSeeEmail(state: JobState) = can("email", state)
        fun canSeeName(state: JobState) = can("name", state)
        fun canSeePhone(state: JobState) = can("phone", state)
        fun canSeeAmount(state: JobState) = can("amount", state)
        fun canSeeNotes(state: JobState) = can("notes", state)
        fun canSeeAddress(state: JobState) = can("address", state)
        fun canSeeSignature(state: JobState) = can("signature", state)
    }

    private val types = JsonParser.getArray(json, "job_types")
    val additionalFields = JobFieldList(JsonParser.getArray(json, "additional_fields"))
    val fieldGroups = ApplicationFieldList(JsonParser.getArray(json, "field_groups"))
    val permissionSettings = PermissionSettings(JsonParser.getObject(json, "field_permissions", JSONObject()), JsonParser.getArray(json, "input_transitions"))

    /**
     * These reads use org.json getString directly, so a job type missing "id" or "title" throws a
     * JSONException.
     */
    fun jobTypes(): List<JobType> = (0 until types.length()).map { types.getJSONObject(it) }.map { JobType(it.getString("id"), it.getString("title")) }
    /**
     * Reads "current_role" on each call, and the role may be null.
     */
    fun userRoles() = Roles(JsonParser.getString(json, "current_role"))
    fun permissions() = Permissions(this)
    /**
     * Configs are stored under field_configs, keyed by role name. Each call parses them again, so
     * each required check builds a fresh list.
     */
    fun fieldConfigsFor(role: String): List<FieldConfig> =
        JsonParser.getArray(JsonParser.getObject(json, "field_configs", JSONObject()), role).let { a -> (0 until a.length()).map { FieldConfig(a.getJSONObject(it)) } }
    /**
     * Keeps, in their existing order, the extra fields whose isFor(role) is true. A new list is
     * built on each call.
     */
    fun additionalFieldsFor(role: String) = JobFieldList().also { list -> additionalFields.filterTo(list) { it.isFor(role) } }
    /** A transition whose JSON says it needs input. */
    fun needsInputFor(transition: JobTransition) = transition.json.optBoolean("needs_input", false)
}
