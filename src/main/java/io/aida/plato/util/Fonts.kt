/*
 * Both methods return the platform's sans-serif typeface at normal weight and never read the
 * context they are given.
 */
package io.aida.plato.util

import android.content.Context
import android.graphics.Typeface

/** The app's fonts: Android's own Roboto. */
object Fonts {
    @JvmStatic
    fun robotoRegular(context: Context): Typeface = Typeface.create("sans-serif", Typeface.NORMAL)

    @JvmStatic
    fun primary(context: Context): Typeface = robotoRegular(context)
}
