/*
 * A single-method callback, usable as a lambda, run when a refresh completes.
 */
package io.aida.plato.components.refresh

fun interface RefreshCallback {
    fun onComplete()
}
