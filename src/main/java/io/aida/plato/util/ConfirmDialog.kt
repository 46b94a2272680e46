/*
 * Asks a yes or no question in an AlertDialog whose buttons carry the level's labels.
 */
package io.aida.plato.util

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import io.aida.plato.Level
import io.aida.plato.data.ResultCallback
import io.aida.plato.ui.theme.LabelProvider

/** A yes/no question; the answer goes to the callback as true or false. */
object ConfirmDialog {
    @JvmStatic
    fun show(activity: Activity?, level: Level, title: String, message: String, callback: ResultCallback<Boolean>) {
        // With no activity, no dialog is shown and the callback is never called.
        if (activity == null) return
        val labels = LabelProvider(activity, level)
        // Dismissing the dialog without a button calls neither listener.
        AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setPositiveButton(labels.getLabel("appointment.labels.yes")) { _, _ -> callback.onSuccess(true) }
            .setNegativeButton(labels.getLabel("appointment.labels.no")) { _, _ -> callback.onSuccess(false) }
            .show()
    }
}
