package io.aida.plato.util

import android.content.Context
import io.aida.plato.Level
import android.app.Activity
import android.graphics.Bitmap
import io.aida.plato.util.images.BitmapWriter
import java.io.File
import java.io.IOException

/** The app's folders for downloaded files, per level and feature. */
object FileUtils {

    @JvmStatic
    @Throws(IOException::class)
    fun getFeatureDirectory(context: Context?, level: Level, featureId: String?): File =
        dir(context, "features/" + level.id + "/" + (featureId ?: "none"))

    @JvmStatic
    @Throws(IOException::class)
    fun getSurveyDirectory(context: Context?, level: Level, featureId: String): File =
        dir(context, "surveys/" + level.id + "/" + featureId)

    /** The folder of a level's downloaded documents, made when missing. */
    @JvmStatic
    fun getDocumentsDir(context: Context?, level: Level): File {
        val dir = File(context!!.filesDir, "documents/" + level.id)
        if (!dir.isDirectory && !dir.mkdirs()) throw IOException("cannot create $dir")
        return dir
    }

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

    /** A new file name.ext in the app's own documents folder (replacing an older one). */
    @JvmStatic
    fun createFile(context: Context, name: String, ext: String): File {
        val dir = File(context.filesDir, "documents").apply { mkdirs() }
        return File(dir, "$name.$ext").apply { delete() }
    }

    private fun dir(context: Context?, path: String): File {
        val dir = File((context ?: throw IOException("no context")).filesDir, path)
        if (!dir.isDirectory && !dir.mkdirs()) throw IOException("cannot create " + dir)
        return dir
    }
}
