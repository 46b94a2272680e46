package io.aida.plato.activities.ticket_master;

import android.Manifest;
import android.graphics.Bitmap;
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

import m.c0.StringsKt;
import m.x.d.Intrinsics;
import n.a.a.a.c_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public abstract class TicketCheckInActivity extends TMBaseActivity
        implements PrintListener {

    private int adults;

    private int kids;

    protected AppConfig organisation;

    protected TMTicketLogs tmTicketLogs;

    protected String selectedLocationId;

    protected Attendee tmTicket;

    protected SubOrganisationsService subOrganisationsService;

    protected TicketConfig ticketConfig;

    protected String ticketPrintTemplate;

    private File pdfFile;

    protected TmTicketLogsService tmTicketLogsService;

    @Override
    public void onPdfFailed() {
        ToastUtils.showError(this, "PDF is fail");
    }

    public final void checkIn() {
        JsonBuilder jsonBuilder = new JsonBuilder();
        jsonBuilder.put("organisation_id", this.organisation.getId());
        jsonBuilder.put("ticket_id", tmTicket.getId());
        jsonBuilder.put("location_id", selectedLocationId);
        jsonBuilder.put("author_id", CurrentUser.Companion.getUserId(this));
        jsonBuilder.put("device_id", CurrentUser.Companion.getDeviceId(this));
        jsonBuilder.put("adults", adults);
        jsonBuilder.put("kids", kids);
        jsonBuilder.put("client_timestamp", DateUtil.secondsSinceEpoch().longValue());
        JSONObject record = jsonBuilder.build();

        TmTicketLog tmTicketLog = tmTicketLogsService.create(new TmTicketLog(record));
        tmTicketLogs.add(tmTicketLog);

        ToastUtils.showSuccess(this, "Checked in successfully");
        onCheckedIn();
    }


    public abstract void onCheckedIn();

    public final void generatePdf() {
        pdfFile = FileUtils.createFile(this, getFileName(), "pdf");

        Bitmap bm = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        c_2 qrCodeEncoder;
        qrCodeEncoder = c_2.b(tmTicket.getQrCode());
        qrCodeEncoder.a(300, 300);
        bm = qrCodeEncoder.a();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArrayImage = baos.toByteArray();
        String encodeImage = Base64.encodeToString(byteArrayImage, Base64.NO_WRAP);

        String ticketTemplate = ticketConfig.getTemplate();
        String ticketJsonData = Html.escapeHtml(ticketTemplate);
        // The placeholder QR code image is swapped for the ticket's own code
        ticketJsonData = StringsKt.a(ticketJsonData, "https://static.aida.io/statics/cms/qr_code.png", "data:image/jpg;base64," + encodeImage, false, 4, null);

        Map<String, String> placeholders = tmTicket.getTemplateValues(organisation.getAttributes());
        for (String key : placeholders.keySet()) {
            String attrValue = placeholders.get(key);
            if (attrValue == null) {
                continue;
            }
            ticketJsonData = StringsKt.a(ticketJsonData, String.format("[%s]", key), attrValue, false, 4, null);
        }

        String body = StringsKt.a(ticketPrintTemplate, "[TICKET_TEMPLATE_JSON]", ticketJsonData, false, 4, null);
        body = StringsKt.a(body, "[BADGE_WIDTH]", String.valueOf(ticketConfig.getBadgeWidth()), false, 4, null);
        body = StringsKt.a(body, "[BADGE_HEIGHT]", String.valueOf(ticketConfig.getBadgeHeight()), false, 4, null);

        PdfGenerator pdfGenerator = new PdfGenerator();
        pdfGenerator.setContext(this);
        pdfGenerator.setHtml(body);
        pdfGenerator.setWidth(ticketConfig.getBadgeWidth() * 1000D);
        pdfGenerator.setHeight(ticketConfig.getBadgeHeight() * 1000D);
        pdfGenerator.setOutputFile(pdfFile);
        pdfGenerator.build().convert(this);
    }

    @Override
    public void openPdfWithPermission() {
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

    public final void generateAndCheckIn() {
        generatePdf();
        checkIn();
    }

    protected final void setSelectedLocationId(String selectedLocationId) {
        Intrinsics.b(selectedLocationId, "<set-?>");
        this.selectedLocationId = selectedLocationId;
    }

    protected final void setKids(int kids) {
        this.kids = kids;
    }

    protected final File getPdfFile() {
        return this.pdfFile;
    }

    protected final Attendee getTmTicket() {
        Attendee ticket = this.tmTicket;
        if (ticket != null) {
            return ticket;
        } else {
            Intrinsics.c("tmTicket");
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
            Intrinsics.c("organisation");
            throw null;
        }
    }

    protected final TMTicketLogs getTmTicketLogs() {
        TMTicketLogs logs = this.tmTicketLogs;
        if (logs != null) {
            return logs;
        } else {
            Intrinsics.c("tmTicketLogs");
            throw null;
        }
    }

    protected final String getSelectedLocationId() {
        String locationId = this.selectedLocationId;
        if (locationId != null) {
            return locationId;
        } else {
            Intrinsics.c("selectedLocationId");
            throw null;
        }
    }

    protected final SubOrganisationsService getSubOrganisationsService() {
        SubOrganisationsService service = this.subOrganisationsService;
        if (service != null) {
            return service;
        } else {
            Intrinsics.c("subOrganisationsService");
            throw null;
        }
    }

    protected final void setOrganisation(AppConfig organisation) {
        Intrinsics.b(organisation, "<set-?>");
        this.organisation = organisation;
    }

    protected final void setTicketPrintTemplate(String ticketPrintTemplate) {
        Intrinsics.b(ticketPrintTemplate, "<set-?>");
        this.ticketPrintTemplate = ticketPrintTemplate;
    }

    protected final void setTmTicket(Attendee tmTicket) {
        Intrinsics.b(tmTicket, "<set-?>");
        this.tmTicket = tmTicket;
    }

    protected final void setTmTicketLogs(TMTicketLogs tmTicketLogs) {
        Intrinsics.b(tmTicketLogs, "<set-?>");
        this.tmTicketLogs = tmTicketLogs;
    }

    // Only checked for null; the value is not kept.
    protected final void setEventListener(EventListener eventListener) {
        Intrinsics.b(eventListener, "<set-?>");
    }

    // Only checked for null; the value is not kept.
    protected final void setTicketCallback(TicketCallback ticketCallback) {
        Intrinsics.b(ticketCallback, "<set-?>");
    }

    protected final void setTmTicketLogsService(TmTicketLogsService tmTicketLogsService) {
        Intrinsics.b(tmTicketLogsService, "<set-?>");
        this.tmTicketLogsService = tmTicketLogsService;
    }

    protected final void setSubOrganisationsService(SubOrganisationsService subOrganisationsService) {
        Intrinsics.b(subOrganisationsService, "<set-?>");
        this.subOrganisationsService = subOrganisationsService;
    }

    protected final void setTicketConfig(TicketConfig ticketConfig) {
        Intrinsics.b(ticketConfig, "<set-?>");
        this.ticketConfig = ticketConfig;
    }

    protected final int getAdults() {
        return this.adults;
    }

    protected final int getKids() {
        return this.kids;
    }

}
