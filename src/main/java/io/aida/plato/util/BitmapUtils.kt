/*
 * Stateless helpers for drawing images in a single colour, changing a colour's alpha or
 * brightness, converting dp to pixels and hiding the soft keyboard. The tint helpers draw onto a
 * new ARGB bitmap and leave the source as it was.
 */
package io.aida.plato.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.inputmethod.InputMethodManager

object BitmapUtils {

    /** The drawable resource drawn in one colour. */
    @JvmStatic
    fun tintedIcon(context: Context, resId: Int, color: Int): Bitmap {
        val source = BitmapFactory.decodeResource(context.resources, resId)
        val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        // SRC_IN keeps the source's alpha and replaces its colour, so the icon's shape stays and
        // every visible pixel takes the given colour.
        val paint = Paint().apply { colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN) }
        Canvas(result).drawBitmap(source, 0f, 0f, paint)
        return result
    }

    /** A bitmap drawn in one colour. */
    @JvmStatic
    fun tint(context: Context, source: Bitmap, color: Int): Bitmap {
        val result = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val paint = Paint().apply { colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN) }
        Canvas(result).drawBitmap(source, 0f, 0f, paint)
        return result
    }

    @JvmStatic
    fun decodeResource(resources: android.content.res.Resources, resId: Int): Bitmap = BitmapFactory.decodeResource(resources, resId)

    /**
     * Alpha runs from 0 to 1; for example, 0.5 gives (0.5 * 255).toInt() = 127.
     */
    @JvmStatic
    fun withAlpha(color: Int, alpha: Float): Int =
        Color.argb((alpha * 255).toInt(), Color.red(color), Color.green(color), Color.blue(color))

    /**
     * The result is dp times the density, rounded; with no context the density is taken as 1, so 8
     * dp gives 8 px.
     */
    @JvmStatic
    fun dpToPx(context: Context?, dp: Int): Int =
        Math.round(dp * (context?.resources?.displayMetrics?.density ?: 1f))

    /** The colour with each channel scaled by factor (below 1 darkens). */
    @JvmStatic
    fun shade(color: Int, factor: Float): Int = Color.argb(Color.alpha(color),
        (Color.red(color) * factor).toInt(), (Color.green(color) * factor).toInt(), (Color.blue(color) * factor).toInt())

    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        // With no focused view there is no window token to hide the keyboard through, so the
        // method returns.
        val view = activity.currentFocus ?: return
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(view.windowToken, 0)
    }
}
