package io.aida.plato.util

/** An action run later: once access is granted, or from a dispatcher. */
fun interface ActionCallback {
    fun onAction()
}

object CallbackDispatcher {
    @JvmStatic
    fun dispatch(callback: ActionCallback) = callback.onAction()
}
