package io.aida.plato.components.aspectviews

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

/** Puts a loaded picture into an AspectImageView; on failure the view hides when hideOnError. */
class AspectImageTarget(private val activity: Activity?, private val view: AspectImageView?, private val hideOnError: Boolean) : Target {

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
        if (activity?.isFinishing == false) view?.setImageBitmap(bitmap)
    }

    override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
        if (hideOnError) view?.visibility = View.GONE
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
}
