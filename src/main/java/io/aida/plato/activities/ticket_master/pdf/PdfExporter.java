/*
 * Opens a PDF file in another app by sharing it through a content URI with temporary read access.
 */
package io.aida.plato.activities.ticket_master.pdf;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import io.aida.plato.util.ToastUtils;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shows a PDF the app wrote, through the device's PDF viewer.
 */
public final class PdfExporter {

    private final Context context;

    public PdfExporter(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
    }

    public final void display(File file) {
        Intrinsics.checkParameterIsNotNull(file, "pdfFile");
    }

    /** Opens the file in a viewer, shared through the app's file provider. */
    public final void open(File file) {
        // The authority must be the package name plus .fileprovider and match a FileProvider the
        // app declares; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        // The read-permission flag lets the receiving viewer open the content URI, which it could
        // not read otherwise.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // If no installed app handles PDFs, the user sees an error toast instead of a crash.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showError(context, "No app can show the PDF");
        }
    }
}
