package io.aida.plato.data

import android.content.Context
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.models.User

/** The signed-in user as stored on the device. */
class CurrentUserStore(private val context: Context, private val level: Level) {
    fun load(): User? = CurrentUser.getUser(context, level)
}
