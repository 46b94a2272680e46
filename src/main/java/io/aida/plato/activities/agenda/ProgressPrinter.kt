/*
 * Writes each download progress update to standard output, e.g. 512/2048.
 */
package io.aida.plato.activities.agenda

import com.koushikdutta.ion.ProgressCallback

object ProgressPrinter : ProgressCallback {
    override fun onProgress(downloaded: Long, total: Long) {
        println("$downloaded/$total")
    }
}
