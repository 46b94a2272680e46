package io.aida.plato.ui.theme

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import io.aida.plato.Level
import org.json.JSONObject

/** Paints views in the colours of a level's theme. */
class ViewStyler(private val context: Context, private val level: Level) {

    private var theme: JSONObject = load()

    private fun load() = level.forContext(context).config().theme

    private fun color(key: String, default: String): Int = Color.parseColor(theme.optString(key, default))

    fun primaryColor() = color("primary", "#1E5AA8")
    fun statusBarColor() = color("primary_dark", "#143F78")
    fun accentColor() = color("accent", "#F39C12")
    fun backgroundColor() = color("background", "#FFFFFF")
    fun textColor() = color("text", "#212121")
    fun navigationColor() = color("navigation", "#FFFFFF")
    fun okColor() = color("ok", "#27AE60")
    fun highlightColor() = color("highlight", "#F39C12")
    fun fillColor() = color("fill", "#FFFFFF")

    /** Reads the theme again, after the level's config changed. */
    fun reset() {
        theme = load()
    }

    /** A toolbar: primary background, title texts in the accent colour. */
    fun styleToolbar(toolbar: View, titles: List<TextView>, texts: List<TextView>) {
        toolbar.setBackgroundColor(primaryColor())
        titles.forEach { it.setTextColor(accentColor()) }
        texts.forEach { it.setTextColor(textColor()) }
    }

    /** A container: background colour, titles in the primary colour, texts in the text colour. */
    fun styleContainer(container: View, titles: List<TextView>, texts: List<TextView>) {
        container.setBackgroundColor(backgroundColor())
        titles.forEach { it.setTextColor(primaryColor()) }
        texts.forEach { it.setTextColor(textColor()) }
    }

    fun styleButtons(buttons: List<Button>) {
        buttons.forEach {
            it.setBackgroundColor(primaryColor())
            it.setTextColor(Color.WHITE)
        }
    }

    /** A bar: primary background, titles in the accent colour. */
    fun styleBar(bar: View, titles: List<TextView>, texts: List<TextView>) = styleToolbar(bar, titles, texts)

    /** A card: background colour, titles in the primary colour, texts in the text colour. */
    fun applyCardStyle(card: View, titles: List<TextView>, texts: List<TextView>) = styleContainer(card, titles, texts)

    fun applyBackground(view: View) = view.setBackgroundColor(backgroundColor())

    /** The background colour at once, then the image once it loads. */
    fun applyBackground(view: View, imageUrl: String) {
        applyBackground(view)
        val target = object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom) {
                view.background = BitmapDrawable(view.resources, bitmap)
            }
            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {}
            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}
        }
        view.tag = target
        Picasso.get().load(imageUrl).into(target)
    }

    /** A chosen option framed in the accent colour; an unchosen one in the background colour. */
    fun styleSelected(view: View) = view.setBackgroundColor(accentColor())

    fun styleUnselected(view: View) = view.setBackgroundColor(backgroundColor())

    fun dividerColor() = io.aida.plato.util.BitmapUtils.withAlpha(textColor(), 0.2f)
    fun iconColor() = primaryColor()
    fun groupTitleColor() = primaryColor()

    fun styleCard(card: View) = card.setBackgroundColor(backgroundColor())

    fun styleCard(card: View, titles: List<TextView>, texts: List<TextView>) = styleContainer(card, titles, texts)

    fun styleFieldView(view: View, titles: List<TextView>, texts: List<TextView>) = styleContainer(view, titles, texts)

    fun styleHighlight(text: TextView) = text.setTextColor(accentColor())

    fun styleLabels(labels: List<TextView>) = labels.forEach { it.setTextColor(primaryColor()) }

    fun styleInputs(inputs: List<View>) = inputs.forEach { if (it is TextView) it.setTextColor(textColor()) }

    fun stylePrimaryButtons(buttons: List<Button>) = styleButtons(buttons)

    fun styleSecondaryButtons(buttons: List<Button>) = buttons.forEach {
        it.setBackgroundColor(backgroundColor())
        it.setTextColor(primaryColor())
    }
}
