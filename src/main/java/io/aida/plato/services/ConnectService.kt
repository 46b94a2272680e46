package io.aida.plato.services

import android.content.Context
import io.aida.plato.Level
import io.aida.plato.data.CachedLoader
import io.aida.plato.data.Callback
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.UserList
import io.aida.plato.util.json.JsonParser

/**
 * The users of one section of a connect feature: load gives the last stored list (the backend's
 * when none is stored), refresh reads the backend's and stores it.
 */
class ConnectService(context: Context, private val level: Level, private val featureId: String,
                     private val connectId: String, private val sectionId: String) {

    private val loader = CachedLoader(context.getSharedPreferences("connects", Context.MODE_PRIVATE),
        level.id + "." + featureId + "." + connectId + "." + sectionId,
        { "api/connects/$connectId/sections/$sectionId/users" }, { UserList(JsonParser.parseArray(it)) }, true)

    fun load(callback: Callback<UserList>) {
        val stored = loader.cached()
        if (stored != null) return callback.deliver(true, stored)
        refresh(object : ResultCallback<UserList> {
            override fun onSuccess(data: UserList) = callback.deliver(true, data)
            override fun onError(messages: List<String>?) = callback.deliver(false, UserList())
        })
    }

    fun refresh(callback: ResultCallback<UserList>) = loader.refresh(callback)
}
