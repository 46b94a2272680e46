/*
 * Set context, html, width, height and outputFile on a PdfGenerator, then build a Converter and
 * call convert. The converter cuts out the page body, unescapes it back to the template's HTML,
 * and renders that as styled text with inline data: images. It lays the text out centred on one
 * page, writes the file, and tells the PrintListener whether it worked.
 */
package io.aida.plato.components.pdf.print.builder

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.pdf.PdfDocument
import android.text.Html
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Base64
import io.aida.plato.components.pdf.print.PrintListener
import java.io.File
import logging.errors.ErrorLogger

/**
 * Writes a badge PDF (Android's PdfDocument) from the print page: the page's body holds the
 * badge template, HTML-escaped, whose images may be data: URIs (the QR code). One page of
 * width x height points.
 */
class PdfGenerator {
    /**
     * Reading any of these lateinit fields before it is set throws inside write, which convert
     * catches and reports as a failure.
     */
    lateinit var context: Context
    lateinit var html: String
    /**
     * The page size is in PDF points and is truncated to Int, and the image size is derived from
     * width.
     */
    var width: Double = 300.0
    var height: Double = 400.0
    lateinit var outputFile: File

    fun build(): Converter = Converter(this)

    class Converter(private val spec: PdfGenerator) {

        fun convert(listener: PrintListener) {
            // Any exception from write is logged and becomes onPdfFailed. The listener is called
            // outside the try, so exceptions it throws itself propagate.
            val written = try {
                write()
                true
            } catch (e: Exception) {
                ErrorLogger.log(e)
                false
            }
            if (written) listener.openPdfWithPermission() else listener.onPdfFailed()
        }

        private fun write() {
            // Without a <body> tag substringAfter keeps the whole string, and without </body>
            // substringBefore keeps the rest.
            val page = spec.html.substringAfter("<body>").substringBefore("</body>")
            // The body's text is the escaped template: reading it gives the template's HTML back.
            val template = Html.fromHtml(page, Html.FROM_HTML_MODE_LEGACY).toString()
            val width = spec.width.toInt()
            // Images are drawn at half the page width, square: 150 points on a 300-point page.
            val badge = Html.fromHtml(template, Html.FROM_HTML_MODE_LEGACY, { source -> image(source, width / 2) }, null)
            val document = PdfDocument()
            try {
                val pdfPage = document.startPage(PdfDocument.PageInfo.Builder(width, spec.height.toInt(), 1).create())
                val paint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply { textSize = 12f }
                // A 10-point margin on each side, so text wraps at width minus 20: 280 on a
                // 300-point page.
                val margin = 10
                pdfPage.canvas.translate(margin.toFloat(), margin.toFloat())
                StaticLayout.Builder.obtain(badge, 0, badge.length, paint, width - 2 * margin)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).build().draw(pdfPage.canvas)
                document.finishPage(pdfPage)
                spec.outputFile.outputStream().use { document.writeTo(it) }
            } finally {
                // The document is closed even when writing fails.
                document.close()
            }
        }

        private fun image(source: String?, size: Int): Drawable? {
            // Only data: URIs give images. Other sources, and bytes BitmapFactory can't decode,
            // return null.
            if (source == null || !source.startsWith("data:")) return null
            // Everything after the first comma is read as Base64, and the media type before it is
            // ignored.
            val bytes = Base64.decode(source.substringAfter(","), Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
            return BitmapDrawable(spec.context.resources, bitmap).apply { setBounds(0, 0, size, size) }
        }
    }
}
