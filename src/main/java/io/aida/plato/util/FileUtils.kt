package io.aida.plato.util

import android.content.Context
import io.aida.plato.Level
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

    private fun dir(context: Context?, path: String): File {
        val dir = File((context ?: throw IOException("no context")).filesDir, path)
        if (!dir.isDirectory && !dir.mkdirs()) throw IOException("cannot create " + dir)
        return dir
    }
}
