/*
 * Draws its background as an oval GradientDrawable whose colour is a state list built from the
 * normal and pressed colours. Both start at 0, which is fully transparent. Each setter rebuilds
 * the list, so the button shows colour only once the colours are set.
 */
package io.aida.plato.components.floatingactionbutton

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

/** A round action button: a filled circle with an icon. */
class FloatingActionButton(context: Context, attrs: AttributeSet?) : AppCompatImageButton(context, attrs) {

    private val circle = GradientDrawable().apply { shape = GradientDrawable.OVAL }
    private var normal = 0
    private var pressed = 0

    init {
        background = circle
    }

    fun setColorNormal(color: Int) {
        normal = color
        update()
    }

    fun setColorPressed(color: Int) {
        pressed = color
        update()
    }

    fun setIconDrawable(drawable: Drawable) = setImageDrawable(drawable)

    fun setTitle(title: String?) {
        contentDescription = title
    }

    private fun update() {
        // The pressed state comes first because a state list uses the first matching entry. The
        // empty state set matches every state, so if it came first it would hide the pressed
        // colour.
        circle.color = ColorStateList(arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf()), intArrayOf(pressed, normal))
    }
}
