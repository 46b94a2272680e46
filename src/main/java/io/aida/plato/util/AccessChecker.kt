package io.aida.plato.util

import android.app.Activity
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.ui.theme.LabelProvider

/** Runs an action only for a signed-in user; others are told to sign in. */
object AccessChecker {
    @JvmStatic
    fun check(activity: Activity?, level: Level, callback: ActionCallback) {
        if (activity == null) return
        if (CurrentUser.getUser(activity, level) != null) callback.runCancel()
        else ToastUtils.showError(activity, LabelProvider(activity, level).getLabel("global.message.sign_in_required"))
    }
}
