package io.aida.plato.components.socialview

/** A text view with tappable hashtags, mentions and links. */
interface SocialTextViewBase {
    fun interface OnClickListener {
        fun onClick(view: SocialTextViewBase, text: CharSequence)
    }
}
