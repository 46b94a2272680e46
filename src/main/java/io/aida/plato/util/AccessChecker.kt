package io.aida.plato.util

import android.content.Context
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.ui.theme.LabelProvider

/** Runs an action only for a signed-in user; the others are told to sign in. */
object AccessChecker {

    @JvmStatic
    fun requireLogin(context: Context, level: Level, callback: ActionCallback) {
        if (CurrentUser.getUser(context, level) != null) callback.onAction()
        else ToastUtils.show(context, LabelProvider(context, level).getLabel("login.alert.message"))
    }

    @JvmStatic
    fun ifLoggedIn(context: Context, level: Level, callback: ActionCallback) {
        if (CurrentUser.getUser(context, level) != null) callback.onAction()
    }

    @JvmStatic
    fun ifLoggedIn(context: Context, level: Level, callback: ActionCallback, otherwise: ActionCallback) {
        if (CurrentUser.getUser(context, level) != null) callback.onAction() else otherwise.onAction()
    }
}
