package io.aida.plato.util

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import io.aida.plato.Level
import io.aida.plato.data.ResultCallback
import io.aida.plato.ui.theme.LabelProvider

/** Asks a yes/no question; the callback gets true for yes, false for no. */
object ConfirmDialog {
    @JvmStatic
    fun show(activity: Activity, level: Level, title: String, message: String, callback: ResultCallback<Boolean>) {
        val labels = LabelProvider(activity, level)
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(labels.getLabel("Yes")) { _, _ -> callback.onResult(true) }
            .setNegativeButton(labels.getLabel("No")) { _, _ -> callback.onResult(false) }
            .show()
    }
}
