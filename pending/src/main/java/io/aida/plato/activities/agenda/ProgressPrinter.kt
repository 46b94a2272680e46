package io.aida.plato.activities.agenda

import f.k.b.o_2

/**
 * Writes each progress update to stdout, for example "512/2048".
 */
object ProgressPrinter : o_2 {
    override fun onProgress(downloaded: Long, total: Long) {
        println("$downloaded/$total")
    }
}
