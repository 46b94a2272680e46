package io.aida.plato.util

import android.content.Context
import io.aida.plato.Level
import java.io.File
import java.io.IOException

object FileUtils {
    /** The folder of a level's downloaded documents, made when missing. */
    @JvmStatic
    fun getDocumentsDir(context: Context?, level: Level): File {
        val dir = File(context!!.filesDir, "documents/" + level.id)
        if (!dir.isDirectory && !dir.mkdirs()) throw IOException("cannot create $dir")
        return dir
    }
}
