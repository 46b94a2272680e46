package io.aida.plato.data

import android.content.Context
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.models.User

/** The signed-in user of a level. */
class UserService(private val context: Context, private val level: Level) {
    fun fetchUser(): User? = CurrentUser.getUser(context, level)
}
