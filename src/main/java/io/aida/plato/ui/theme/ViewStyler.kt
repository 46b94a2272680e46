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
import io.aida.plato.util.BitmapUtils
import org.json.JSONObject

/** Paints views in the colours of a level's theme. */
class ViewStyler(private val context: Context, private val level: Level) {

    private var theme: JSONObject = load()

    private fun load() = level.forContext(context).config().theme

    private fun color(key: String, default: String): Int = Color.parseColor(theme.optString(key, default))

    @JvmName("getPrimaryColor")
    fun primaryColor() = color("primary", "#1E5AA8")
    @JvmName("getStatusBarColor")
    fun statusBarColor() = color("primary_dark", "#143F78")
    @JvmName("getAccentColor")
    fun accentColor() = color("accent", "#F39C12")
    @JvmName("getBackgroundColor")
    fun backgroundColor() = color("background", "#FFFFFF")
    @JvmName("getTextColor")
    fun textColor() = color("text", "#212121")
    @JvmName("getNavigationColor")
    fun navigationColor() = color("navigation", "#FFFFFF")
    @JvmName("getTextOnPrimaryColor")
    fun textOnPrimaryColor() = Color.WHITE
    /** Texts on a card: the text colour. */
    val textOnCardColor: Int get() = textColor()
    /** Texts typed into a field painted in textOnCardColor: the background colour. */
    val inputTextColor: Int get() = backgroundColor()

    /** A colour given as text (e.g. "#FF8800"); the primary colour when missing or bad. */
    fun parseColor(value: String?): Int = try {
        Color.parseColor(value)
    } catch (e: RuntimeException) {
        primaryColor()
    }

    @JvmName("getSecondaryColor")
    fun secondaryColor() = color("secondary", "#757575")
    @JvmName("getSeparatorColor")
    fun separatorColor() = color("separator", "#DDDDDD")
    @JvmName("getAccentTextColor")
    fun accentTextColor() = color("accent_text", "#FFFFFF")
    @JvmName("getProfileBackgroundColor")
    fun profileBackgroundColor() = color("profile_background", "#1E5AA8")
    @JvmName("getTextOnSecondaryColor")
    fun textOnSecondaryColor() = color("text_on_secondary", "#FFFFFF")

    /** A tag: accent background with white texts. */
    fun styleTag(tag: View, texts: List<TextView>, others: List<TextView>) {
        tag.setBackgroundColor(accentColor())
        (texts + others).forEach { it.setTextColor(Color.WHITE) }
    }

    /** The profile card: the profile background with white texts. */
    fun styleProfileCard(card: View, texts: List<TextView>, others: List<TextView>) {
        card.setBackgroundColor(profileBackgroundColor())
        (texts + others).forEach { it.setTextColor(Color.WHITE) }
    }

    @JvmName("getDividerColor")
    fun dividerColor() = color("divider", "#DDDDDD")

    /** A colour given as "#rrggbb". */
    fun color(hex: String): Int = Color.parseColor(hex)

    /** A screen's root: the background colour. */
    fun styleRoot(root: View) {
        root.setBackgroundColor(backgroundColor())
    }

    fun styleTitleCard(card: View, titles: List<TextView?>, texts: List<TextView?>) =
        styleContainer(card, titles.filterNotNull(), texts.filterNotNull())

    fun styleListCard(card: View, titles: List<TextView?>, texts: List<TextView?>) =
        styleContainer(card, titles.filterNotNull(), texts.filterNotNull())

    /** A form: its inputs in the text colour, its titles in the primary colour. */
    fun styleForm(form: View, inputs: List<TextView>, titles: List<TextView>) = styleContainer(form, titles, inputs)

    fun styleInputs(inputs: List<TextView?>) {
        inputs.filterNotNull().forEach { it.setTextColor(textColor()) }
    }
    @JvmName("getIconColor")
    fun iconColor() = color("icon", "#616161")
    @JvmName("getActionTextColor")
    fun actionTextColor() = color("action_text", "#D32F2F")
    @JvmName("getWarningColor")
    fun warningColor() = color("warning", "#FFE0B2")
    @JvmName("getWarningTextColor")
    fun warningTextColor() = color("warning_text", "#E65100")
    @JvmName("getOkColor")
    fun okColor() = color("ok", "#27AE60")
    @JvmName("getHighlightColor")
    fun highlightColor() = color("highlight", "#F39C12")
    @JvmName("getFillColor")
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

    /** A screen's root: the background colour. */
    fun styleView(view: View) {
        view.setBackgroundColor(backgroundColor())
    }

    /** A header: a light shade of the background, on which primary-coloured text reads. */
    fun applyToHeader(header: View) = header.setBackgroundColor(cardColor())

    /** A card's colour: a shade of the background. */
    @JvmName("getCardColor")
    fun cardColor() = BitmapUtils.shade(backgroundColor(), 0.97f)

    /** Count shades of a colour, each darker than the one before (e.g. badges on a card). */
    fun calculateColors(color: Int, count: Int): IntArray = IntArray(count) { BitmapUtils.shade(color, 0.85f - 0.1f * it) }

    /** A card: a shade of the background, titles in the primary colour, texts in the text colour. */
    fun styleCard(card: View, titles: List<TextView?>, texts: List<TextView?>) {
        card.setBackgroundColor(cardColor())
        titles.filterNotNull().forEach { it.setTextColor(primaryColor()) }
        texts.filterNotNull().forEach { it.setTextColor(textColor()) }
    }

    fun styleTexts(titles: List<TextView>, texts: List<TextView>) {
        titles.forEach { it.setTextColor(textColor()) }
        texts.forEach { it.setTextColor(textColor()) }
    }

    /** Secondary buttons: background colour with primary-coloured text. */
    fun styleOutlineButton(buttons: List<Button>) {
        buttons.forEach {
            it.setBackgroundColor(backgroundColor())
            it.setTextColor(primaryColor())
        }
    }

    /** Texts on the secondary colour. */
    fun styleOnSecondary(texts: List<TextView>, others: List<TextView>) {
        (texts + others).forEach { it.setTextColor(textOnSecondaryColor()) }
    }

    fun styleTextViews(texts: List<TextView>) {
        texts.forEach { it.setTextColor(textColor()) }
    }

    fun styleButtons(buttons: List<Button>) {
        buttons.forEach { styleButton(it) }
    }

    /** A button: primary background with white text. */
    fun styleButton(button: Button) {
        button.setBackgroundColor(primaryColor())
        button.setTextColor(Color.WHITE)
    }

    /** A list row: background colour, texts in the text colour, titles in the primary colour. */
    fun styleItem(item: View, texts: List<TextView>, titles: List<TextView>) = styleContainer(item, titles, texts)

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

    @JvmName("getGroupTitleColor")
    fun groupTitleColor() = primaryColor()

    fun styleCard(card: View) = card.setBackgroundColor(backgroundColor())

    fun styleFieldView(view: View, titles: List<TextView>, texts: List<TextView>) = styleContainer(view, titles, texts)

    fun styleHighlight(text: TextView) = text.setTextColor(accentColor())

    fun styleLabels(labels: List<TextView>) = labels.forEach { it.setTextColor(primaryColor()) }

    fun stylePrimaryButtons(buttons: List<Button>) = styleButtons(buttons)
}
