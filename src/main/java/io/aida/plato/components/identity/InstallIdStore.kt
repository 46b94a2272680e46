/*
 * Returns a random UUID that is kept as text in a file under the app's files directory. loadId
 * writes that file only when it is missing, reads it back and caches the text in memory. Once the
 * id is cached, later calls return it whatever file name they pass. Any read or write failure
 * surfaces as a RuntimeException.
 */
package io.aida.plato.components.identity

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.util.UUID

object InstallIdStore {

    private var cachedId: String? = null

    @Synchronized
    fun loadId(context: Context, fileName: String): String {
        if (cachedId == null) {
            val file = File(context.filesDir, fileName)
            try {
                if (!file.exists()) writeRandomId(file)
                cachedId = readId(file)
            } catch (e: Exception) {
                throw RuntimeException(e)
            }

        }
        return cachedId!!
    }

    private fun writeRandomId(file: File) {
        val out = FileOutputStream(file)
        try {
            out.write(UUID.randomUUID().toString().toByteArray())
        } catch (e: IOException) {
            // A partial id is not kept, so the next call writes a whole one.
            file.delete()
            throw e
        } finally {
            out.close()
        }
    }

    private fun readId(file: File): String {
        val raf = RandomAccessFile(file, "r")
        try {
            // The whole file is the id, so the file length sizes the buffer; writeRandomId writes
            // a 36-character UUID string.
            val bytes = ByteArray(raf.length().toInt())
            raf.readFully(bytes)
            return String(bytes)
        } finally {
            raf.close()
        }
    }
}
