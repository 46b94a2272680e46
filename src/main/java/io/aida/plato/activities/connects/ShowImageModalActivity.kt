package io.aida.plato.activities.connects

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.squareup.picasso.Picasso
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R

/** A picture ("url") shown full size. */
class ShowImageModalActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.show_image)
        Picasso.get().load(intent.getStringExtra("url")).into(findViewById<ImageView>(R.id.image))
    }
}
