package io.aida.plato.activities.ticket_master.pdf;

import android.content.Context;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds no state; the constructor keeps no reference to the context.
 */
public final class PdfExporter {

    public PdfExporter(Context context) {
        Intrinsics.b(context, "context");
    }

    public final void display(File file) {
        Intrinsics.b(file, "pdfFile");
    }
}
