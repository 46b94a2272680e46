package io.aida.plato.data

import org.json.JSONObject

/** The answer of a backend call with its HTTP status (0 when the backend was not reached). */
abstract class ApiCallback<T> {
    abstract fun onSuccess(statusCode: Int, data: T)
    abstract fun onError(statusCode: Int)

    companion object {
        /** Runs an Api call and hands the parsed answer or the status back on the main thread. */
        fun <T> call(method: String, path: String, body: JSONObject?, parse: (JSONObject) -> T, callback: ApiCallback<T>) {
            Api.call(method, path, body, object : ApiCallback<JSONObject>() {
                override fun onSuccess(statusCode: Int, data: JSONObject) = callback.onSuccess(statusCode, parse(data))
                override fun onError(statusCode: Int) = callback.onError(statusCode)
            })
        }
    }
}

/** An ApiCallback that hands on to a ResultCallback, the error as the status. */
class ResultApiCallback<T>(private val callback: ResultCallback<T>) : ApiCallback<T>() {
    override fun onSuccess(statusCode: Int, data: T) = callback.onSuccess(data)
    override fun onError(statusCode: Int) = callback.onError(listOf("HTTP $statusCode"))
}
