package io.aida.plato.data

/** A backend answer with its HTTP status: the data, or only the status of a failure (0: not reached). */
abstract class ApiCallback<T> {
    abstract fun onSuccess(retCode: Int, data: T)
    abstract fun onError(retCode: Int)
}
