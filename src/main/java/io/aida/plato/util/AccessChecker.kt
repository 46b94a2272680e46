package io.aida.plato.util

import android.content.Context
import android.content.Intent
import io.aida.plato.CurrentUser
import io.aida.plato.LauncherActivity
import io.aida.plato.Level
import io.aida.plato.ui.theme.LabelProvider

/**
 * Whether the user may use a level's features: yes when its config does not require sign-in,
 * else only when someone is signed in.
 */
object AccessChecker {
    @JvmStatic
    fun hasAccess(context: Context?, level: Level): Boolean {
        if (context == null) return false
        val login = level.forContext(context).config().json.optJSONObject("login")
        return login?.optBoolean("required", false) != true || CurrentUser.getUser(context, level) != null
    }

    /** Runs the action with access, else denied (if any); nothing is said. */
    @JvmStatic
    @JvmOverloads
    fun checkAccess(context: Context?, level: Level, action: ActionCallback, denied: ActionCallback? = null) {
        if (hasAccess(context, level)) action.onAction() else denied?.onAction()
    }

    /** As checkAccess, but the user is told to sign in when access is missing. */
    @JvmStatic
    @JvmOverloads
    fun requireAccess(context: Context?, level: Level, action: ActionCallback, denied: ActionCallback? = null) {
        if (hasAccess(context, level)) {
            action.onAction()
        } else {
            ToastUtils.show(context, LabelProvider(context!!, level).getLabel("global.message.login_required"))
            denied?.onAction()
        }
    }

    /** Runs granted with access, else denied; then always. */
    @JvmStatic
    fun check(context: Context?, level: Level, granted: ActionCallback, always: ActionCallback, denied: ActionCallback) {
        if (hasAccess(context, level)) granted.onAction() else denied.onAction()
        always.onAction()
    }

    /** Runs the action only for a signed-in user; the others are told to sign in, on the config's sign-in screen. */
    @JvmStatic
    fun requireLogin(context: Context, level: Level, callback: ActionCallback) {
        if (CurrentUser.getUser(context, level) != null) callback.onAction()
        else {
            ToastUtils.show(context, LabelProvider(context, level).getLabel("login.alert.message"))
            val screen = LauncherActivity.loginScreen(level.forContext(context).config().loginSettings.type)
            context.startActivity(IntentBuilder(Intent(context, screen)).withLevel(level).build())
        }
    }

    @JvmStatic
    @JvmOverloads
    fun ifLoggedIn(context: Context, level: Level, callback: ActionCallback, otherwise: ActionCallback? = null) {
        if (CurrentUser.getUser(context, level) != null) callback.onAction() else otherwise?.onAction()
    }
}
