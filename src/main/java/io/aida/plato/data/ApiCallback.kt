package io.aida.plato.data

/** The result of a backend call with its HTTP status (0 when the backend was not reached). */
interface ApiCallback<T> {
    fun onSuccess(statusCode: Int, data: T)
    fun onFailure(statusCode: Int)
}
