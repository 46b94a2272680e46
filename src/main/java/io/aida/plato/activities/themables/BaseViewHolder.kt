package io.aida.plato.activities.themables

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A list row that styles itself. */
open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    open fun applyStyle() {}
}
