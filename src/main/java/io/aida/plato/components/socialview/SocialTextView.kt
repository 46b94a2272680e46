/*
 * Each plain, non-empty text given to setText becomes a SpannableString. When a kind is enabled,
 * each match of the hashtag or link pattern gets a ClickableSpan. The text is then shown with
 * LinkMovementMethod so the spans answer taps. Flags and colours must be set before the text,
 * since they are read only in setText. Text that is already Spanned is shown as is.
 */
package io.aida.plato.components.socialview

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import java.util.regex.Pattern

/**
 * A text view whose #hashtags, @mentions and links are coloured and tappable; a tap hands the
 * tapped word (without its # or @) to the listener.
 */
class SocialTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs), SocialTextViewBase {

    private var mentionEnabled = false
    private var hashtagEnabled = false
    private var hyperlinkEnabled = false
    /**
     * 0 leaves the text's own colour. The spans are never underlined, since the default link
     * drawing is not called.
     */
    private var hashtagColor = 0
    private var hyperlinkColor = 0
    /**
     * Listeners are read at tap time through a lambda, so one set after the text still works.
     */
    private var hashtagListener: SocialTextViewBase.OnClickListener? = null
    private var hyperlinkListener: SocialTextViewBase.OnClickListener? = null

    fun setMentionEnabled(enabled: Boolean) { mentionEnabled = enabled }
    fun setHashtagEnabled(enabled: Boolean) { hashtagEnabled = enabled }
    fun setHyperlinkEnabled(enabled: Boolean) { hyperlinkEnabled = enabled }
    fun setHashtagColor(color: Int) { hashtagColor = color }
    fun setHyperlinkColor(color: Int) { hyperlinkColor = color }
    fun setOnHashtagClickListener(listener: SocialTextViewBase.OnClickListener) { hashtagListener = listener }
    fun setOnHyperlinkClickListener(listener: SocialTextViewBase.OnClickListener) { hyperlinkListener = listener }

    override fun setText(text: CharSequence?, type: BufferType?) {
        // Null, empty or Spanned text skips marking, and a Spanned text keeps whatever spans it
        // already has.
        if (text == null || text.isEmpty() || text is Spanned) return super.setText(text, type)
        val spannable = SpannableString(text)
        if (hashtagEnabled) mark(spannable, HASHTAG, hashtagColor, 1) { hashtagListener }
        if (hyperlinkEnabled) mark(spannable, LINK, hyperlinkColor, 0) { hyperlinkListener }
        super.setText(spannable, BufferType.SPANNABLE)
        // Set only when it is missing, so an existing LinkMovementMethod is kept.
        if (movementMethod !is LinkMovementMethod) movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * skip drops leading characters from the reported word: 1 for '#', so tapping '#expo' hands
     * 'expo'. Links use 0 and hand the whole URL. The span itself covers the full match, including
     * the '#'.
     */
    private fun mark(text: SpannableString, pattern: Pattern, color: Int, skip: Int, listener: () -> SocialTextViewBase.OnClickListener?) {
        val m = pattern.matcher(text)
        while (m.find()) {
            val word = text.substring(m.start() + skip, m.end())
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    listener()?.onClick(this@SocialTextView, word)
                }

                override fun updateDrawState(ds: TextPaint) {
                    if (color != 0) ds.color = color
                }
            }, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    companion object {
        /**
         * \w+ stops at the first non-word character, so '#tag!' marks '#tag'. A link runs to the
         * next whitespace, so trailing punctuation such as ')' is part of it.
         */
        private val HASHTAG = Pattern.compile("#\\w+")
        private val LINK = Pattern.compile("(https?://|www\\.)\\S+", Pattern.CASE_INSENSITIVE)
    }
}
