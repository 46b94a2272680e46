/*
 * Gives every item px pixels of space on all four sides, so neighbouring items end up 2 × px
 * apart.
 */
package io.aida.plato.util.views

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The same space around every item. */
class SpacingDecoration(private val px: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(px, px, px, px)
    }
}
