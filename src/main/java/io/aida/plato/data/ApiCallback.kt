package io.aida.plato.data

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.util.concurrent.Executors

/** The answer of a backend call with its HTTP status (0 when the backend was not reached). */
abstract class ApiCallback<T> {
    abstract fun onSuccess(statusCode: Int, data: T)
    abstract fun onError(statusCode: Int)

    companion object {
        private val executor = Executors.newCachedThreadPool()
        private val main = Handler(Looper.getMainLooper())

        /** Runs an Api call off the main thread and hands the parsed answer or the status back on it. */
        fun <T> call(method: String, path: String, body: JSONObject?, parse: (JSONObject) -> T, callback: ApiCallback<T>) {
            executor.execute {
                try {
                    val data = parse(Api.execute(method, path, body))
                    main.post { callback.onSuccess(200, data) }
                } catch (e: Api.Failure) {
                    main.post { callback.onError(e.status) }
                }
            }
        }
    }
}

/** An ApiCallback that hands on to a ResultCallback, the error as the status. */
class ResultApiCallback<T>(private val callback: ResultCallback<T>) : ApiCallback<T>() {
    override fun onSuccess(statusCode: Int, data: T) = callback.onResult(data)
    override fun onError(statusCode: Int) = callback.onError(listOf("HTTP $statusCode"))
}
