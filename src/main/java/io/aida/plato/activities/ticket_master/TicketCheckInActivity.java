/*
 * Base for screens that check a ticket in and print a badge for it. Subclasses supply the state
 * through protected setters: the organisation, ticket, logs, services, location, ticket config,
 * print template and adult and kid counts. checkIn and generatePdf read those fields directly, so
 * the setters must run first. checkIn posts a log record, appends the created log and calls the
 * subclass's onCheckedIn. generatePdf fills the HTML print template with the ticket's QR code and
 * values and converts it to a PDF, with the result coming back through PrintListener.
 */
package io.aida.plato.activities.ticket_master;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.util.Base64;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

import io.aida.plato.CurrentUser;
import io.aida.plato.activities.ticket_master.pdf.PdfExporter;
import io.aida.plato.components.pdf.print.PrintListener;
import io.aida.plato.components.pdf.print.builder.PdfGenerator;
import io.aida.plato.data.EventListener;
import io.aida.plato.data.SubOrganisationsService;
import io.aida.plato.data.TicketCallback;
import io.aida.plato.data.TmTicketLogsService;
import io.aida.plato.models.AppConfig;
import io.aida.plato.models.Attendee;
import io.aida.plato.models.TMTicketLogs;
import io.aida.plato.models.TicketConfig;
import io.aida.plato.models.TmTicketLog;
import io.aida.plato.util.DateUtil;
import io.aida.plato.util.FileUtils;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.json.JsonBuilder;

import kotlin.jvm.internal.Intrinsics;
import net.glxn.qrgen.android.QRCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public abstract class TicketCheckInActivity extends TMBaseActivity
        implements PrintListener {

    /**
     * Head counts sent with each check-in; they stay 0 unless setAdults or setKids is called.
     */
    private int adults;

    private int kids;

    protected AppConfig organisation;

    protected TMTicketLogs tmTicketLogs;

    protected String selectedLocationId;

    protected Attendee tmTicket;

    protected SubOrganisationsService subOrganisationsService;

    protected TicketConfig ticketConfig;

    protected String ticketPrintTemplate;

    /**
     * Set by generatePdf and null before its first call; openPdfWithPermission opens whatever file
     * is here.
     */
    private File pdfFile;

    protected TmTicketLogsService tmTicketLogsService;

    @Override
    public void onPdfFailed() {
        // PrintListener callback when conversion fails; the file made in generatePdf is not
        // removed here.
        ToastUtils.showError(this, "PDF is fail");
    }

    public final void checkIn() {
        JsonBuilder jsonBuilder = new JsonBuilder();
        // The fields are read directly rather than through the getters, so an unset organisation
        // or ticket throws a plain NullPointerException.
        jsonBuilder.put("organisation_id", this.organisation.getId());
        jsonBuilder.put("ticket_id", tmTicket.getId());
        jsonBuilder.put("location_id", selectedLocationId);
        // The author is the current user for this screen's level; the device id comes from
        // CurrentUser too.
        jsonBuilder.put("author_id", CurrentUser.Companion.getUserId(this, getLevel()));
        jsonBuilder.put("device_id", CurrentUser.Companion.getDeviceId(this));
        jsonBuilder.put("adults", adults);
        jsonBuilder.put("kids", kids);
        // A whole number of seconds from the device clock, sent as a long.
        jsonBuilder.put("client_timestamp", DateUtil.secondsSinceEpoch().longValue());
        JSONObject record = jsonBuilder.build();

        // create answers at once, so the log is known before the success toast and onCheckedIn.
        TmTicketLog tmTicketLog = tmTicketLogsService.create(new TmTicketLog(record));
        // null: the backend refused the check-in, and the service has shown why. No log is added.
        if (tmTicketLog == null) return;
        tmTicketLogs.add(tmTicketLog);

        ToastUtils.showSuccess(this, "Checked in successfully");
        // Runs only after the log is appended, so subclasses see the updated tmTicketLogs.
        onCheckedIn();
    }


    public abstract void onCheckedIn();

    public final void generatePdf() {
        // A new file, named by getFileName with a pdf extension, is made on every call, and
        // pdfFile then points to it.
        pdfFile = FileUtils.createFile(this, getFileName(), "pdf");

        Bitmap bm = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // A 300 by 300 QR bitmap is compressed as JPEG at quality 100, then Base64-encoded with
        // NO_WRAP so the text has no line breaks and fits on one line inside a data URI.
        bm = QRCode.from(tmTicket.getQrCode()).withSize(300, 300).bitmap();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArrayImage = baos.toByteArray();
        String encodeImage = Base64.encodeToString(byteArrayImage, Base64.NO_WRAP);

        String ticketTemplate = ticketConfig.getTemplate();
        // The ticket template is HTML-escaped so it can sit inside the print template as text;
        // values are substituted after escaping.
        String ticketJsonData = Html.escapeHtml(ticketTemplate);
        // The placeholder QR code image is swapped for the ticket's own code
        ticketJsonData = ticketJsonData.replace("https://static.aida.io/statics/cms/qr_code.png", "data:image/jpg;base64," + encodeImage);

        // Each key K replaces every "[K]" in the escaped template; for example a key Seat with
        // value 12 turns "[Seat]" into "12". A null value is skipped, which leaves its bracketed
        // placeholder in place.
        Map<String, String> placeholders = tmTicket.getTemplateValues(organisation.getAttributes());
        for (String key : placeholders.keySet()) {
            String attrValue = placeholders.get(key);
            if (attrValue == null) {
                continue;
            }
            ticketJsonData = ticketJsonData.replace(String.format("[%s]", key), attrValue);
        }

        // The print template must hold these three placeholders; any that are missing are simply
        // not filled.
        String body = ticketPrintTemplate.replace("[TICKET_TEMPLATE_JSON]", ticketJsonData);
        body = body.replace("[BADGE_WIDTH]", String.valueOf(ticketConfig.getBadgeWidth()));
        body = body.replace("[BADGE_HEIGHT]", String.valueOf(ticketConfig.getBadgeHeight()));

        PdfGenerator pdfGenerator = new PdfGenerator();
        pdfGenerator.setContext(this);
        pdfGenerator.setHtml(body);
        // Badge sizes are scaled by 1000 for the generator, so a badge width of 4 becomes 4000.
        pdfGenerator.setWidth(ticketConfig.getBadgeWidth() * 1000D);
        pdfGenerator.setHeight(ticketConfig.getBadgeHeight() * 1000D);
        pdfGenerator.setOutputFile(pdfFile);
        // convert reports through this activity's PrintListener methods, such as onPdfFailed,
        // rather than returning a result.
        pdfGenerator.build().convert(this);
    }

    @Override
    public void openPdfWithPermission() {
        // The badge is in the app's own files: from Android 10 on, storage permission is neither
        // needed nor granted (target SDK 30+), so the PDF opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            new PdfExporter(this).open(getPdfFile());
            return;
        }
        // Below Android 10, Dexter asks for WRITE_EXTERNAL_STORAGE; the PDF opens only in the
        // granted callback, and a denial does nothing.
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new BasePermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        PdfExporter pdfExporter = new PdfExporter(TicketCheckInActivity.this);
                        pdfExporter.open(getPdfFile());
                    }
                }).check();
    }

    /** The badge is made only for a check-in the backend has taken, which adds a log. */
    public final void generateAndCheckIn() {
        // checkIn returns nothing, so the log count is compared before and after; a refused
        // check-in leaves the count unchanged and no PDF is made.
        int logs = tmTicketLogs.size();
        checkIn();
        if (tmTicketLogs.size() == logs) return;
        generatePdf();
    }

    protected final void setSelectedLocationId(String selectedLocationId) {
        // Each setter rejects null with an exception that names the parameter "<set-?>".
        Intrinsics.checkParameterIsNotNull(selectedLocationId, "<set-?>");
        this.selectedLocationId = selectedLocationId;
    }

    protected final void setKids(int kids) {
        this.kids = kids;
    }

    /**
     * Unlike the other getters, this one returns null without throwing when no PDF has been made
     * yet.
     */
    protected final File getPdfFile() {
        return this.pdfFile;
    }

    protected final Attendee getTmTicket() {
        // When the field is unset, the getter throws an error naming it instead of returning null.
        Attendee ticket = this.tmTicket;
        if (ticket != null) {
            return ticket;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tmTicket");
            throw null;
        }
    }

    protected final void setAdults(int adults) {
        this.adults = adults;
    }

    protected final AppConfig getOrganisation() {

        AppConfig current = this.organisation;
        if (current != null) {
            return current;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
            throw null;
        }
    }

    protected final TMTicketLogs getTmTicketLogs() {
        TMTicketLogs logs = this.tmTicketLogs;
        if (logs != null) {
            return logs;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("tmTicketLogs");
            throw null;
        }
    }

    protected final String getSelectedLocationId() {
        String locationId = this.selectedLocationId;
        if (locationId != null) {
            return locationId;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("selectedLocationId");
            throw null;
        }
    }

    protected final SubOrganisationsService getSubOrganisationsService() {
        SubOrganisationsService service = this.subOrganisationsService;
        if (service != null) {
            return service;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("subOrganisationsService");
            throw null;
        }
    }

    protected final void setOrganisation(AppConfig organisation) {
        Intrinsics.checkParameterIsNotNull(organisation, "<set-?>");
        this.organisation = organisation;
    }

    protected final void setTicketPrintTemplate(String ticketPrintTemplate) {
        Intrinsics.checkParameterIsNotNull(ticketPrintTemplate, "<set-?>");
        this.ticketPrintTemplate = ticketPrintTemplate;
    }

    protected final void setTmTicket(Attendee tmTicket) {
        Intrinsics.checkParameterIsNotNull(tmTicket, "<set-?>");
        this.tmTicket = tmTicket;
    }

    protected final void setTmTicketLogs(TMTicketLogs tmTicketLogs) {
        Intrinsics.checkParameterIsNotNull(tmTicketLogs, "<set-?>");
        this.tmTicketLogs = tmTicketLogs;
    }

    // Only checked for null; the value is not kept.
    protected final void setEventListener(EventListener eventListener) {
        Intrinsics.checkParameterIsNotNull(eventListener, "<set-?>");
    }

    // Only checked for null; the value is not kept.
    protected final void setTicketCallback(TicketCallback ticketCallback) {
        Intrinsics.checkParameterIsNotNull(ticketCallback, "<set-?>");
    }

    protected final void setTmTicketLogsService(TmTicketLogsService tmTicketLogsService) {
        Intrinsics.checkParameterIsNotNull(tmTicketLogsService, "<set-?>");
        this.tmTicketLogsService = tmTicketLogsService;
    }

    protected final void setSubOrganisationsService(SubOrganisationsService subOrganisationsService) {
        Intrinsics.checkParameterIsNotNull(subOrganisationsService, "<set-?>");
        this.subOrganisationsService = subOrganisationsService;
    }

    protected final void setTicketConfig(TicketConfig ticketConfig) {
        Intrinsics.checkParameterIsNotNull(ticketConfig, "<set-?>");
        this.ticketConfig = ticketConfig;
    }

    protected final int getAdults() {
        return this.adults;
    }

    protected final int getKids() {
        return this.kids;
    }

}
