/*
 * Shared ActionCallback whose onAction does nothing, for callers that need one.
 */
package io.aida.plato.survey

import io.aida.plato.util.ActionCallback

internal class NoOpCallback : ActionCallback {
    override fun onAction() {

    }

    companion object {
        val instance = NoOpCallback()
    }
}
