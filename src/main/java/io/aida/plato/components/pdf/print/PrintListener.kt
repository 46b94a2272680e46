package io.aida.plato.components.pdf.print

/** Told how a badge PDF came out: written (open it) or failed. */
interface PrintListener {
    fun onPdfFailed()
    fun openPdfWithPermission()
}
