package io.aida.plato.activities.connects

import android.os.Bundle
import android.widget.ImageView
import com.squareup.picasso.Picasso
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R

/** An image (the "url" extra) at full size. */
class ShowImageModalActivity : ModalActivity() {

    override fun getLayoutResId() = R.layout.show_image

    override fun getModalTitle() = ""

    override fun onActionClicked() = enableClose()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideActionButton()
        val url = intent.getStringExtra("url")
        if (!url.isNullOrBlank()) Picasso.get().load(url).into(findViewById<ImageView>(R.id.image))
    }
}
