package io.aida.plato.data

import android.content.Context
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.models.DaySlots
import io.aida.plato.models.User
import io.aida.plato.util.json.JsonParser

/** The signed-in user and what the backend holds about users. */
class UserService(private val context: Context, private val level: Level) {

    fun getCurrentUser(): User? = CurrentUser.getUser(context, level)

    /** A user's coming slots, grouped by day. */
    fun loadSlots(user: User, callback: ResultCallback<DaySlots>) {
        ApiCallback.call("GET", "api/users/" + user.id + "/slots", null,
            { DaySlots(JsonParser.getArray(it, "items")) }, ResultApiCallback(callback))
    }

    /** All users but the signed-in one. */
    fun loadUsers(callback: ResultCallback<List<User>>) {
        val me = getCurrentUser()?.id
        ApiCallback.call("GET", "api/users", null, { json ->
            val items = JsonParser.getArray(json, "items")
            (0 until items.length()).map { User(items.getJSONObject(it)) }.filter { it.id != me }
        }, ResultApiCallback(callback))
    }
}
