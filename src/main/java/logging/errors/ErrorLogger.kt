package logging.errors

import android.util.Log

/** Logs errors the app recovers from. */
object ErrorLogger {
    @JvmStatic
    fun log(e: Throwable?) {
        Log.e("ErrorLogger", e?.message ?: "unknown error", e)
    }
}
