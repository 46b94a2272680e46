package io.aida.plato.util

/** What runs once access is granted. */
fun interface ActionCallback {
    fun onAction()
}
