/*
 * Shows one image, from the "url" argument, in a modal with an empty title and no action button. A
 * null or empty URL leaves the image view as the layout defines it.
 */
package io.aida.plato.activities.connects

import android.os.Bundle
import android.widget.ImageView
import com.squareup.picasso.Picasso
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R

/** An image ("url") full size. */
class ShowImageModalActivity : ModalActivity() {

    override fun getLayoutResId(): Int = R.layout.show_image

    override fun getModalTitle(): String = ""

    override fun onActionClicked() = closeActivity()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideActionButton()
        val url = getArgs()!!.getString("url")
        if (!url.isNullOrEmpty()) Picasso.get().load(url).into(findViewById<ImageView>(R.id.full_image))
    }
}
