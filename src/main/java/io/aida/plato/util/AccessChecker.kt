package io.aida.plato.util

import android.content.Context
import android.widget.Toast
import io.aida.plato.CurrentUser
import io.aida.plato.Level

/** Whether the user may act: a signed-in user, or anyone when the app needs no sign-in. */
object AccessChecker {

    @JvmStatic
    fun hasAccess(context: Context, level: Level): Boolean =
        CurrentUser.getUser(context, level) != null ||
            level.forContext(context).config().json.optJSONObject("login")?.optBoolean("required", false) != true

    /** Runs the action with access; without it, says that signing in is needed. */
    @JvmStatic
    fun requireAccess(context: Context, level: Level, callback: ActionCallback) {
        if (hasAccess(context, level)) callback.onAction()
        else Toast.makeText(context, "Please sign in first", Toast.LENGTH_LONG).show()
    }
}
