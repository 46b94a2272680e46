package io.aida.plato.activities.themables

import androidx.annotation.DrawableRes
import io.aida.plato.data.ResultCallback

/** A fragment whose modal shows an action button that runs its action. */
interface ActionableFragment {
    fun canPerformAction(): Boolean
    fun performAction(callback: ResultCallback<Any>)
    @DrawableRes
    fun actionIcon(): Int
}
