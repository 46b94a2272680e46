/*
 * Text checks where blank text counts as empty: whitespace is trimmed before testing emptiness and
 * before matching an e-mail address against Android's pattern.
 */
package io.aida.plato.util

import android.util.Patterns

object StringUtils {

    @JvmStatic
    fun isEmpty(value: CharSequence?): Boolean = value == null || value.trim().isEmpty()

    @JvmStatic
    fun isPresent(value: CharSequence?): Boolean = !isEmpty(value)

    @JvmStatic
    fun isNotEmpty(value: CharSequence?) = isPresent(value)

    @JvmStatic
    fun isValidEmail(value: CharSequence?): Boolean = isPresent(value) && Patterns.EMAIL_ADDRESS.matcher(value!!.trim()).matches()
}
