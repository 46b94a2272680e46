package io.aida.plato.data

import android.content.Context
import io.aida.plato.Level
import io.aida.plato.models.OfflineContact
import io.aida.plato.models.OfflineContactList
import org.json.JSONArray
import org.json.JSONObject

/** The contacts kept on the device for a feature, each under its database id. */
class OfflineContactsService(context: Context, private val featureId: String, private val level: Level) {

    private val prefs = context.getSharedPreferences("offline_contacts", Context.MODE_PRIVATE)
    private val key get() = level.id + "." + featureId

    fun all(): OfflineContactList {
        val array = JSONArray(prefs.getString(key, "[]"))
        val list = OfflineContactList()
        for (i in 0 until array.length()) list.add(OfflineContact(array.getJSONObject(i)))
        return list
    }

    fun fetchAll(callback: Callback<OfflineContactList>) {
        callback.deliver(true, all())
    }

    /** Stores a contact: replaces the one with its database id, or adds it under a new id. */
    fun save(contact: JSONObject): Int {
        val array = JSONArray(prefs.getString(key, "[]"))
        var id = contact.optInt("database_id", 0)
        val out = JSONArray()
        var maxId = 0
        for (i in 0 until array.length()) {
            val stored = array.getJSONObject(i)
            maxId = maxOf(maxId, stored.getInt("database_id"))
            if (id == 0 || stored.getInt("database_id") != id) out.put(stored)
        }
        if (id == 0) id = maxId + 1
        out.put(JSONObject(contact.toString()).put("database_id", id))
        prefs.edit().putString(key, out.toString()).apply()
        return id
    }
}
