/*
 * Lists an exhibitor's documents as tiles, reusing ProductAdapter's holder and the tile layout.
 * Each tile shows the title and, when the document has a cover, the first cover item loaded by
 * Picasso. A tap asks the system to view the document's URL, after the URL has passed through
 * Downloads.url().
 */
package io.aida.plato.activities.exhibitors

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import io.aida.plato.Level
import io.aida.plato.app.R
import io.aida.plato.models.DocumentList
import io.aida.plato.util.Downloads

/** An exhibitor's documents: cover and title; a tap opens the document. */
class DocumentAdapter(private val activity: FragmentActivity, private val documents: DocumentList, private val level: Level) :
    RecyclerView.Adapter<ProductAdapter.Holder>() {

    override fun getItemCount() = documents.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ProductAdapter.Holder(LayoutInflater.from(activity).inflate(R.layout.tile_item, parent, false))

    override fun onBindViewHolder(holder: ProductAdapter.Holder, position: Int) {
        val document = documents[position]
        holder.title.text = document.title
        if (document.hasCover()) Picasso.get().load(document.cover!!.items[0]).into(holder.image)
        holder.itemView.setOnClickListener {
            val url = document.documentUrl
            // A null or blank document URL makes the tap do nothing.
            if (!url.isNullOrBlank()) activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(Downloads.url(url))))
        }
    }
}
