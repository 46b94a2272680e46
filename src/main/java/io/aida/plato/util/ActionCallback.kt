package io.aida.plato.util

/** An action run once a check passes. */
interface ActionCallback {
    fun onAction()
}
