package io.aida.plato.util

import android.content.Context
import android.widget.Toast

object ToastUtils {
    @JvmStatic
    fun show(context: Context?, message: String) {
        context?.let { Toast.makeText(it.applicationContext, message, Toast.LENGTH_SHORT).show() }
    }

    @JvmStatic
    fun showSuccess(context: Context?, message: String) = show(context, message)

    @JvmStatic
    fun showError(context: Context?, message: String) = show(context, message)
}
