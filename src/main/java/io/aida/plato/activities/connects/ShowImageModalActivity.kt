package io.aida.plato.activities.connects

import android.widget.ImageView
import com.squareup.picasso.Picasso
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R

/** Shows one image, from the "url" extra, full screen. */
class ShowImageModalActivity : ModalActivity() {
    override fun getLayoutResId() = R.layout.show_image
    override fun getModalTitle() = ""
    override fun onActionClicked() = enableClose()
    override fun onContentReady() {
        hideActionButton()
        Picasso.get().load(intent.getStringExtra("url")).into(findViewById<ImageView>(R.id.shown_image))
    }
}
