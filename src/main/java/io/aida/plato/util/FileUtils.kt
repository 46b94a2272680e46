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

    private fun dir(context: Context?, path: String): File {
        val dir = File((context ?: throw IOException("no context")).filesDir, path)
        if (!dir.isDirectory && !dir.mkdirs()) throw IOException("cannot create " + dir)
        return dir
    }
}
