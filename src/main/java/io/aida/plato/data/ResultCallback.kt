/*
 * Hands on an async result: onSuccess with the data, or onError with messages that may be null.
 */
package io.aida.plato.data

interface ResultCallback<T> {
    fun onSuccess(data: T)
    fun onError(messages: List<String>?)
}
