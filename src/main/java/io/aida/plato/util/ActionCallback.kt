package io.aida.plato.util

/** An action that AccessChecker runs once the user may take it. */
interface ActionCallback {
    fun runCancel()
}
