package io.aida.plato.data

import android.content.Context
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.models.User

/** The users of a level: the one signed in on this device. */
class UserService(private val context: Context, private val level: Level) {

    fun getCurrentUser(): User? = CurrentUser.getUser(context, level)
}
