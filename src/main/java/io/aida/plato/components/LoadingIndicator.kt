package io.aida.plato.components

import android.view.View

/** A screen's loading view (a spinner that turns by itself while shown). */
class LoadingIndicator(private val view: View) {

    fun show() {
        view.visibility = View.VISIBLE
    }

    fun start() = show()
}
