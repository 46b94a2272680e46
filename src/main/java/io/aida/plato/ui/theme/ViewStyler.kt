package io.aida.plato.ui.theme

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.TextView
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
    fun dividerColor() = color("divider", "#DDDDDD")
    /** Text drawn on the accent colour. */
    fun accentTextColor() = color("accent_text", "#FFFFFF")

    /** A colour given as "#rrggbb". */
    fun color(hex: String): Int = Color.parseColor(hex)

    /** A screen's root: the background colour. */
    fun styleRoot(root: View) {
        root.setBackgroundColor(backgroundColor())
    }

    /** A card: background colour, texts in the text colour, titles in the primary colour. */
    fun styleCard(card: View, texts: List<TextView?>, titles: List<TextView?>) {
        styleContainer(card, titles.filterNotNull(), texts.filterNotNull())
    }

    fun styleTitleCard(card: View, titles: List<TextView?>, texts: List<TextView?>) = styleCard(card, texts, titles)

    fun styleListCard(card: View, titles: List<TextView?>, texts: List<TextView?>) = styleCard(card, texts, titles)

    fun styleProfileCard(card: View, texts: List<TextView?>, titles: List<TextView?>) = styleCard(card, texts, titles)

    /** A form: its inputs in the text colour, its titles in the primary colour. */
    fun styleForm(form: View, inputs: List<TextView>, titles: List<TextView>) = styleCard(form, inputs, titles)

    fun styleInputs(inputs: List<TextView?>) {
        inputs.filterNotNull().forEach { it.setTextColor(textColor()) }
    }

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
}
