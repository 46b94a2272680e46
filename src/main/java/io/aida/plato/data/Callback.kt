package io.aida.plato.data

import io.aida.plato.theme.fragments.BaseFragment2

/** Data for a fragment: delivered only while the fragment still has its view. */
abstract class Callback<T>(private val fragment: BaseFragment2) {
    abstract fun onLoaded(online: Boolean, data: T)

    fun deliver(online: Boolean, data: T) {
        if (fragment.isActive()) onLoaded(online, data)
    }
}

/** The answer of a server call that the caller tells apart by HTTP status. */
interface ApiCallback<T> {
    fun onFailure(code: Int)
    fun onSuccess(code: Int, data: T)
}
