package io.aida.plato.data

import io.aida.plato.theme.fragments.BaseFragment2

/** A loader's answer to a fragment: the data (cached or fresh), given only while the fragment has its view. */
abstract class Callback<T>(private val fragment: BaseFragment2) {

    abstract fun onLoaded(cached: Boolean, data: T)

    open fun onError(messages: List<String>?) {}

    fun deliver(cached: Boolean, data: T) {
        if (fragment.isActive()) onLoaded(cached, data)
    }

    fun fail(messages: List<String>?) {
        if (fragment.isActive()) onError(messages)
    }
}
