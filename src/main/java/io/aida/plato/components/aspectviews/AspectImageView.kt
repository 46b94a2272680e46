package io.aida.plato.components.aspectviews

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/** An image view whose height follows its picture's aspect ratio at the full width. */
class AspectImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    init {
        adjustViewBounds = true
    }
}
