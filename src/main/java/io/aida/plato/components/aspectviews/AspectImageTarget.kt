package io.aida.plato.components.aspectviews

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/**
 * Draws a loaded image into an image view, its height following the image's aspect when asked.
 * The view holds the target (as its tag), since Picasso keeps targets only weakly.
 */
class AspectImageTarget(private val activity: Activity?, private val view: ImageView?, private val keepAspect: Boolean) : Target {

    init {
        view?.tag = this
    }

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        val v = view ?: return
        v.setImageBitmap(bitmap)
        if (keepAspect && v.width > 0 && bitmap.width > 0) {
            v.layoutParams = v.layoutParams.apply { height = v.width * bitmap.height / bitmap.width }
        }
    }

    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
}
