/*
 * Keeps each saved contact on the device as JSON, under a key built from the level, the feature
 * and the contact's user id, so find reads back what save last wrote for that user; save also
 * posts the contact to the feature's contacts endpoint.
 */
package io.aida.plato.services

import android.content.Context
import io.aida.plato.Level
import io.aida.plato.data.Api
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.Contact
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/** The contacts saved in a feature: kept on the device by user id and sent to the backend. */
class ContactLoader(context: Context, private val featureId: String, private val level: Level) {

    private val prefs = context.getSharedPreferences("contacts", Context.MODE_PRIVATE)
    private fun key(userId: String) = level.id + "." + featureId + "." + userId

    fun find(userId: String): Contact? = prefs.getString(key(userId), null)?.let { Contact(JsonParser.parse(it)) }

    fun save(contact: Contact) {
        // The contact is stored before the post, so find sees it at once, whatever the backend
        // answers.
        prefs.edit().putString(key(contact.user.id), contact.toString()).apply()
        Api.post("api/features/$featureId/contacts", contact.json, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {}
            override fun onError(messages: List<String>?) {}
        })
    }
}
