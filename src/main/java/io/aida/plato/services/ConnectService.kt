package io.aida.plato.services

import android.content.Context
import io.aida.plato.Level
import io.aida.plato.data.Api
import io.aida.plato.data.Callback
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.UserList
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/**
 * The users of one section of a connect feature: load gives the last stored list (the backend's
 * when none is stored), refresh reads the backend's and stores it.
 */
class ConnectService(context: Context, private val level: Level, private val featureId: String,
                     private val connectId: String, private val sectionId: String) {

    private val prefs = context.getSharedPreferences("connects", Context.MODE_PRIVATE)
    private val key = level.id + "." + featureId + "." + connectId + "." + sectionId

    fun load(callback: Callback<UserList>) {
        val stored = prefs.getString(key, null)
        if (stored != null) {
            callback.deliver(true, UserList(JsonParser.parseArray(stored)))
            return
        }
        refresh(object : ResultCallback<UserList> {
            override fun onSuccess(data: UserList) = callback.deliver(true, data)
            override fun onError(messages: List<String>?) = callback.deliver(false, UserList())
        })
    }

    fun refresh(callback: ResultCallback<UserList>) {
        Api.get("api/connects/$connectId/sections/$sectionId/users", object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                val items = JsonParser.getArray(data, "items")
                prefs.edit().putString(key, items.toString()).apply()
                callback.onSuccess(UserList(items))
            }

            override fun onError(messages: List<String>?) = callback.onError(messages)
        })
    }
}
