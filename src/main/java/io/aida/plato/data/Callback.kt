package io.aida.plato.data

import io.aida.plato.theme.fragments.BaseFragment2

/** A result for a fragment: handed on only while the fragment still has its view. */
abstract class Callback<T>(private val fragment: BaseFragment2) {

    protected abstract fun onResult(success: Boolean, data: T)

    fun deliver(success: Boolean, data: T) {
        if (fragment.isActive()) onResult(success, data)
    }
}
