package io.aida.plato.data

/** The answer of a backend call with its HTTP status (0 when the backend was not reached). */
abstract class ApiCallback<T> {
    abstract fun onSuccess(statusCode: Int, data: T)
    abstract fun onError(statusCode: Int)
}
