/*
 * Turns form-field JSON into checks: AdditionalFieldOptions maps option ids to labels, and
 * JobFieldList filters fields by a job state or transition. A field passes only when it is visible
 * or required and its arrays list the state's or transition's id.
 */
package io.aida.plato.models

import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/**
 * An extra form field of a user, ticket or job: its options, and the job states and transitions
 * it is shown or asked for in.
 */
class AdditionalField(json: JSONObject) : BaseModel(json.toString()) {
    val id: String? = JsonParser.getString(json, "id")
    val name: String = JsonParser.getString(json, "name", "")
    val options = AdditionalFieldOptions(JsonParser.getArray(json, "options"))
    private val type: String = JsonParser.getString(json, "type", "text")
    private val visible = JsonParser.getBoolean(json, "visible", true)
    private val required = JsonParser.getBoolean(json, "required", false)
    private val states = JsonParser.getArray(json, "states")
    private val transitions = JsonParser.getArray(json, "transitions")

    private val enabled = JsonParser.getBoolean(json, "enabled", true)
    private val roles = JsonParser.getArray(json, "roles")
    private val min = JsonParser.getInt(json, "min", 0)
    private val max = JsonParser.getInt(json, "max", 0)

    fun isMultiple() = type == "multi_select"
    fun isSingleSelect() = type == "single_select"
    fun isRange() = type == "range"
    fun isDate() = type == "date"
    val isImage get() = type == "image"
    val isSignature get() = type == "signature"
    fun isEnabled() = enabled
    fun minValue() = min
    fun maxValue() = max
    /**
     * Matches each roles entry exactly, so an empty roles array matches no role.
     */
    fun isFor(role: String) = (0 until roles.length()).any { roles.optString(it) == role }

    /** A value as shown: the labels of the chosen options, else the value itself. */
    fun getDisplayValue(value: String?): String =
        if (hasOptions()) (value ?: "").split(",").filter { it.isNotEmpty() }.joinToString(", ") { options.getLabelFor(it) } else value ?: ""
    /**
     * Picks getDisplayValue's path: with option a labelled Red, "a,,b" shows "Red, b", dropping
     * empty parts and keeping unknown ids; without options, the raw value shows, or "" for null.
     */
    fun hasOptions() = options.size > 0
    fun isVisible() = visible
    fun isRequired() = required
    /**
     * Compares state.id with each entry of states; transitions are matched the same way below.
     */
    fun appliesTo(state: JobState) = (0 until states.length()).any { states.optString(it) == state.id }
    fun appliesTo(transition: JobTransition) =
        (0 until transitions.length()).any { transitions.optString(it) == transition.id }
}

class AdditionalFieldOption(json: JSONObject) {
    val id: String = JsonParser.getString(json, "id", "")
    val label: String = JsonParser.getString(json, "label", "")
}

class AdditionalFieldOptions(json: org.json.JSONArray) : ArrayList<AdditionalFieldOption>() {
    /**
     * A null from JsonParser.getObject fails the !!, so one bad entry fails the whole list.
     */
    init {
        (0 until json.length()).forEach { add(AdditionalFieldOption(JsonParser.getObject(json, it)!!)) }
    }

    /**
     * On duplicate ids the first option wins; an unknown id comes back as itself.
     */
    fun getLabelFor(id: String): String = firstOrNull { it.id == id }?.label ?: id
}

class AdditionalFieldList(json: org.json.JSONArray) : ArrayList<AdditionalField>() {
    init {
        (0 until json.length()).forEach { add(AdditionalField(JsonParser.getObject(json, it)!!)) }
    }
}

class JobFieldList() : ArrayList<AdditionalField>() {
    constructor(json: org.json.JSONArray) : this() {
        (0 until json.length()).forEach { add(AdditionalField(JsonParser.getObject(json, it)!!)) }
    }

    /**
     * Returns a new JobFieldList and leaves this one unchanged; a visible field not listed for the
     * state is left out.
     */
    fun getFieldsVisibleFor(state: JobState) = select { it.isVisible() && it.appliesTo(state) }
    fun getFieldsRequiredFor(state: JobState) = select { it.isRequired() && it.appliesTo(state) }
    /**
     * True when at least one field is visible and lists the transition; an empty list gives false.
     */
    fun isVisibleFor(transition: JobTransition) = any { it.isVisible() && it.appliesTo(transition) }
    fun isRequiredFor(transition: JobTransition) = any { it.isRequired() && it.appliesTo(transition) }

    private fun select(keep: (AdditionalField) -> Boolean) = JobFieldList().also { list -> filterTo(list, keep) }
}
