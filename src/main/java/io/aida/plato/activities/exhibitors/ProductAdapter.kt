/*
 * Lists an exhibitor's products as tiles: the product name, plus the picture loaded by Picasso
 * when its image URL is not blank. DocumentAdapter uses the same Holder, so both adapters need the
 * tile layout to have image and title views.
 */
package io.aida.plato.activities.exhibitors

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
import io.aida.plato.models.ProductList

/** An exhibitor's products: picture and name. */
class ProductAdapter(private val activity: FragmentActivity, private val products: ProductList, private val level: Level) :
    RecyclerView.Adapter<ProductAdapter.Holder>() {

    /**
     * A nested class, not an inner one, so other adapters can create it without a ProductAdapter
     * instance.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.image)
        val title: TextView = view.findViewById(R.id.title)
    }

    override fun getItemCount() = products.items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(activity).inflate(R.layout.tile_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val product = products.items[position]
        holder.title.text = product.name
        if (product.imageUrl.isNotBlank()) Picasso.get().load(product.imageUrl).into(holder.image)
    }
}
