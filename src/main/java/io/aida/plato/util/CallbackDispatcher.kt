package io.aida.plato.util

import android.os.Handler
import android.os.Looper

/** Runs an action on the main thread after what is queued there now (e.g. the pager's layout). */
object CallbackDispatcher {
    private val main = Handler(Looper.getMainLooper())

    @JvmStatic
    fun dispatch(action: ActionCallback) {
        main.post { action.onAction() }
    }
}
