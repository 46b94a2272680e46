package io.aida.plato.activities.themables

import android.view.View
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.data.ResultCallback

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)

/** A fragment whose modal shows an action button that runs its action. */
interface ActionableFragment {
    fun canPerformAction(): Boolean
    fun performAction(callback: ResultCallback<Any>)
    @DrawableRes
    fun actionIcon(): Int
}

/** What a modal's base calls on its screen as it comes up and back. */
interface ModalHost {
    fun onSheetReady() {}
    fun onContentReady() {}
    fun onModalDismissed() {}
}
