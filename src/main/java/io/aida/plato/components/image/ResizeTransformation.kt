package io.aida.plato.components.image

import android.graphics.Bitmap
import com.squareup.picasso.Transformation

/** Scales an image down so that its longer side is at most maxSize pixels. */
class ResizeTransformation(private val maxSize: Int) : Transformation {
    override fun transform(source: Bitmap): Bitmap {
        val scale = maxSize.toFloat() / maxOf(source.width, source.height)
        if (scale >= 1f) return source
        val result = Bitmap.createScaledBitmap(source, (source.width * scale).toInt().coerceAtLeast(1), (source.height * scale).toInt().coerceAtLeast(1), true)
        if (result != source) source.recycle()
        return result
    }

    override fun key(): String = "resize$maxSize"
}
