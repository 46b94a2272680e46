package io.aida.plato.util

import android.content.Context
import android.widget.Toast

object ToastUtils {
    @JvmStatic
    fun show(context: Context?, message: String?) {
        if (context != null) Toast.makeText(context, message ?: "", Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun showSuccess(context: Context?, message: String?) = show(context, message)

    @JvmStatic
    fun showError(context: Context?, message: String?) = show(context, message)
}
