package io.aida.plato.data

import android.os.Handler
import android.os.Looper
import io.aida.plato.AppHelper
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * The HTTP client of the backend: JSON in and out, off the main thread, results on it.
 */
object Api {

    // Calls run one after another on a worker thread, in the order the app makes them, so a later
    // save (a rating with its feedback) never lands before an earlier one; each result comes back
    // on the main thread.
    private val executor = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    /** A failed call: the HTTP status (0 when the backend was not reached) and its message. */
    class Failure(val status: Int, message: String) : IOException(message)

    @JvmStatic
    fun get(path: String, callback: ResultCallback<JSONObject>) = call("GET", path, null, callback)

    @JvmStatic
    fun post(path: String, body: JSONObject, callback: ResultCallback<JSONObject>) = call("POST", path, body, callback)

    @JvmStatic
    fun call(method: String, path: String, body: JSONObject?, callback: ResultCallback<JSONObject>) {
        executor.execute {
            try {
                val result = execute(method, path, body)
                main.post { callback.onSuccess(result) }
            } catch (e: Exception) {
                val message = e.message ?: e.toString()
                main.post { callback.onError(listOf(message)) }
            }
        }
    }

    /** As call, with the answer handed on as JSON text. */
    @JvmStatic
    fun callText(method: String, path: String, body: JSONObject?, callback: ResultCallback<String>) =
        call(method, path, body, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) = callback.onSuccess(data.toString())
            override fun onError(messages: List<String>?) = callback.onError(messages)
        })

    /** As call, with the HTTP status on error (0 when the backend was not reached). */
    @JvmStatic
    fun call(method: String, path: String, body: JSONObject?, callback: ApiCallback<JSONObject>) {
        executor.execute {
            try {
                val result = execute(method, path, body)
                main.post { callback.onSuccess(200, result) }
            } catch (e: Exception) {
                val status = (e as? Failure)?.status ?: 0
                main.post { callback.onError(status) }
            }
        }
    }

    /** Runs one call on the calling thread; throws Failure on an error status. */
    @JvmStatic
    fun execute(method: String, path: String, body: JSONObject?): JSONObject {
        val connection = URL(AppHelper.AppSettings.serverUrl + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.setRequestProperty("Content-Type", "application/json")
            if (body != null) {
                connection.doOutput = true
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val status = connection.responseCode
            val stream = if (status < 400) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() } ?: "{}"
            val json = JSONObject(text.ifBlank { "{}" })
            if (status >= 400) throw Failure(status, json.optString("error", "HTTP $status"))
            return json
        } catch (e: IOException) {
            throw if (e is Failure) e else Failure(0, e.message ?: e.toString())
        } finally {
            connection.disconnect()
        }
    }
}
