package io.aida.plato.util

import android.app.Activity
import io.aida.plato.CurrentUser
import io.aida.plato.Level

/** Actions that need a signed-in user. */
object AccessChecker {

    /** Runs the action when someone is signed in, else asks to sign in. */
    @JvmStatic
    fun ensureAccess(activity: Activity?, level: Level, action: ActionCallback) {
        checkAccess(activity, level, action, object : ActionCallback {
            override fun onAction() = ToastUtils.showWarning(activity, "Please sign in first")
        })
    }

    @JvmStatic
    fun checkAccess(activity: Activity?, level: Level, granted: ActionCallback, denied: ActionCallback) {
        if (activity != null && CurrentUser.getUser(activity, level) != null) granted.onAction() else denied.onAction()
    }
}
