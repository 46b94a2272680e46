package io.aida.plato.util

import android.content.Context
import android.widget.Toast

object ToastUtils {
    private fun show(context: Context?, message: String) {
        if (context != null) Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    @JvmStatic
    fun showError(context: Context?, message: String) = show(context, message)

    @JvmStatic
    fun showMessage(context: Context?, message: String) = show(context, message)

    @JvmStatic
    fun showSuccess(context: Context?, message: String) = show(context, message)

    @JvmStatic
    fun showWarning(context: Context?, message: String) = show(context, message)
}
