package io.aida.plato.data

interface ResultCallback<T> {
    fun onResult(data: T)
    fun onError(messages: List<String>?)
}
