package io.aida.plato.util

/** An action run later, e.g. once access is checked. */
fun interface ActionCallback {
    fun onAction()
}
