package io.aida.plato.data

import androidx.fragment.app.Fragment

/**
 * A loader's answer to a fragment, which may come twice (from the cache, then from the network):
 * handed on only while the fragment is still there.
 */
abstract class Callback<T>(private val fragment: Fragment?) {

    protected abstract fun onResult(fromCache: Boolean, data: T)

    open fun onError(messages: List<String>?) {}

    fun deliver(fromCache: Boolean, data: T) {
        if (fragment == null || fragment.isAdded) onResult(fromCache, data)
    }

    fun fail(messages: List<String>?) {
        if (fragment == null || fragment.isAdded) onError(messages)
    }
}
