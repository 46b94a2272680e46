package io.aida.plato.components.floatingactionbutton

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton

/** A round action button with an icon and a title (read out as its description). */
class FloatingActionButton(context: Context, attrs: AttributeSet?) : AppCompatImageButton(context, attrs) {

    fun setColorNormal(color: Int) {
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
        }
    }

    fun setIconDrawable(drawable: Drawable) = setImageDrawable(drawable)

    fun setTitle(title: String?) {
        contentDescription = title
    }
}
