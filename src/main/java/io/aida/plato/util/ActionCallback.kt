package io.aida.plato.util

/** An action run later, e.g. once access is checked. */
interface ActionCallback {
    fun onAction()
}
