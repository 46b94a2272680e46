/*
 * Replaces PdfDocument's native calls for tests that use this shadow: the document handle is a
 * constant, each finished page bumps a counter, and writing emits a short text header stating that
 * count.
 */
package io.aida.plato.activities.ticket_master;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/** Robolectric has no native PDF writer: this one counts pages and writes a minimal PDF file. */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
  private int pages;

  @Implementation
  protected long nativeCreateDocument() {
    return 1;
  }

  @Implementation
  protected static long nativeStartPage(long doc, int w, int h, int left, int top, int right, int bottom) {
    // Returns the native handle of a fresh Canvas, so drawing on a started page goes to a real
    // canvas.
    return ReflectionHelpers.callInstanceMethod(new Canvas(), "getNativeCanvasWrapper");
  }

  @Implementation
  protected void nativeFinishPage(long doc) {
    pages++;
  }

  @Implementation
  protected void nativeWriteTo(long doc, OutputStream out, byte[] chunk) throws IOException {
    out.write(("%PDF-1.4\n% pages: " + pages + "\n%%EOF\n").getBytes(StandardCharsets.US_ASCII));
  }

  @Implementation
  protected void nativeClose(long doc) {}
}
