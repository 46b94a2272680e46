package io.aida.plato.util

import android.content.Context
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.ui.theme.LabelProvider

/** An action run once access is granted. */
interface ActionCallback {
    fun execute()
}

/**
 * Who may act: a signed-in user, or anyone when the config does not require sign-in.
 */
object AccessChecker {

    @JvmStatic
    fun hasAccess(context: Context?, level: Level): Boolean {
        if (context == null) return false
        val required = level.forContext(context).config().json.optJSONObject("login")?.optBoolean("required", false) ?: false
        return !required || CurrentUser.getUser(context, level) != null
    }

    /** Runs action with access, else denied (if any); nothing is said. */
    @JvmStatic
    @JvmOverloads
    fun checkAccess(context: Context?, level: Level, action: ActionCallback, denied: ActionCallback? = null) {
        if (hasAccess(context, level)) action.execute() else denied?.execute()
    }

    /** As checkAccess, but the user is told to sign in when access is missing. */
    @JvmStatic
    @JvmOverloads
    fun requireAccess(context: Context?, level: Level, action: ActionCallback, denied: ActionCallback? = null) {
        if (hasAccess(context, level)) {
            action.execute()
        } else {
            ToastUtils.show(context, LabelProvider(context!!, level).getLabel("global.message.login_required"))
            denied?.execute()
        }
    }
}
