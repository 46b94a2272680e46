package io.aida.plato.util

import android.app.Activity
import android.widget.Toast

/** Short messages over the screen. */
object ToastUtils {
    @JvmStatic
    fun showMessage(activity: Activity?, message: String) {
        if (activity != null) Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showSuccess(activity: Activity?, message: String) = showMessage(activity, message)

    @JvmStatic
    fun showWarning(activity: Activity?, message: String) = showMessage(activity, message)

    @JvmStatic
    fun showError(activity: Activity?, message: String) = showMessage(activity, message)
}
