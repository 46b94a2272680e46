package io.aida.plato.components.aspectviews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image view for icons and images shown at their own aspect. */
class AspectImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {
    init {
        adjustViewBounds = true
    }
}
