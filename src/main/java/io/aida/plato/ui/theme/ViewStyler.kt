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
    fun iconColor() = color("icon", "#616161")
    fun actionTextColor() = color("action_text", "#D32F2F")
    fun warningColor() = color("warning", "#FFE0B2")
    fun warningTextColor() = color("warning_text", "#E65100")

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

    /** A card or list row: background colour, texts in the text colour, titles in the primary colour. */
    fun styleCard(card: View, texts: List<TextView>, titles: List<TextView>) {
        card.setBackgroundColor(backgroundColor())
        texts.forEach { it.setTextColor(textColor()) }
        titles.forEach { it.setTextColor(primaryColor()) }
    }

    fun styleItem(item: View, texts: List<TextView>, titles: List<TextView>) = styleCard(item, texts, titles)

    fun styleSeparator(separator: View) {
        separator.setBackgroundColor(Color.argb(40, Color.red(textColor()), Color.green(textColor()), Color.blue(textColor())))
    }

    /** Outline-like buttons: background colour, primary text. */
    fun styleSecondaryButtons(buttons: List<Button>) {
        buttons.forEach {
            it.setBackgroundColor(backgroundColor())
            it.setTextColor(primaryColor())
        }
    }

    /** A mask over the content while a panel is open. */
    fun styleMask(mask: View) {
        mask.setBackgroundColor(backgroundColor())
    }
}
