package io.aida.plato.util

import android.content.Context
import java.io.File

object FileUtils {
    /** A new file name.ext in the app's own documents folder (replacing an older one). */
    @JvmStatic
    fun createFile(context: Context, name: String, ext: String): File {
        val dir = File(context.filesDir, "documents").apply { mkdirs() }
        return File(dir, "$name.$ext").apply { delete() }
    }
}
