package io.aida.plato.data

import androidx.fragment.app.Fragment

/** A result that may come twice, from the cache and then from the network, for a fragment. */
abstract class Callback<T>(private val fragment: Fragment?) {

    abstract fun onResult(fromCache: Boolean, data: T)

    /** Hands on a result while the fragment is still there. */
    fun deliver(fromCache: Boolean, data: T) {
        if (fragment == null || fragment.isAdded) onResult(fromCache, data)
    }
}
