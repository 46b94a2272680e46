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
    fun secondaryColor() = color("secondary", "#757575")
    fun separatorColor() = color("separator", "#DDDDDD")
    fun accentTextColor() = color("accent_text", "#F39C12")
    fun profileBackgroundColor() = color("profile_background", "#1E5AA8")
    fun iconColor() = color("icon", "#757575")
    fun textOnSecondaryColor() = color("text_on_secondary", "#FFFFFF")

    /** A colour from its text ("#RRGGBB"); a missing or bad one is grey. */
    fun parseColor(value: String?): Int = try {
        Color.parseColor(value)
    } catch (e: Exception) {
        Color.GRAY
    }

    /** A card: background colour, texts in the text colour, titles in the primary colour. */
    fun styleCard(card: View, texts: List<TextView>, titles: List<TextView>) = styleContainer(card, titles, texts)

    /** A tag: accent background with white texts. */
    fun styleTag(tag: View, texts: List<TextView>, others: List<TextView>) {
        tag.setBackgroundColor(accentColor())
        (texts + others).forEach { it.setTextColor(Color.WHITE) }
    }

    /** The profile card: white texts (its background is painted by the card). */
    fun styleProfileCard(card: View, texts: List<TextView>, others: List<TextView>) {
        (texts + others).forEach { it.setTextColor(Color.WHITE) }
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

    /** Texts on the secondary colour. */
    fun styleOnSecondary(texts: List<TextView>, others: List<TextView>) {
        (texts + others).forEach { it.setTextColor(textOnSecondaryColor()) }
    }

    fun styleTextViews(texts: List<TextView>) {
        texts.forEach { it.setTextColor(textColor()) }
    }

    fun styleButtons(buttons: List<Button>) {
        buttons.forEach {
            it.setBackgroundColor(primaryColor())
            it.setTextColor(Color.WHITE)
        }
    }
}
