package io.aida.plato.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import io.aida.plato.Level
import io.aida.plato.util.images.BitmapWriter
import java.io.File

/** The level's folders for shared images and photos. */
object FileUtils {
    @JvmStatic
    fun cacheDir(context: Context, level: Level): File = File(context.cacheDir, "level_" + level.id).apply { mkdirs() }

    @JvmStatic
    fun getPhotoDirectory(activity: Activity?, level: Level): File =
        File(activity!!.getExternalFilesDir(null) ?: activity.filesDir, "photos_" + level.id).apply { mkdirs() }

    /** A new empty file with this extension in the level's cache folder. */
    @JvmStatic
    fun createFile(context: Context, level: Level, extension: String): File =
        File.createTempFile(java.util.UUID.randomUUID().toString(), ".$extension", cacheDir(context, level))

    @JvmStatic
    fun saveBitmap(bitmap: Bitmap, file: File) = BitmapWriter.write(bitmap, file)
}
