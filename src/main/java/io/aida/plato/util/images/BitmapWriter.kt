/*
 * Saves a bitmap to a file as a lossless PNG, closing the stream even if compression throws.
 */
package io.aida.plato.util.images

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object BitmapWriter {
    /** Writes the bitmap as a PNG. */
    @JvmStatic
    fun write(bitmap: Bitmap, file: File) {
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
