/*
 * Shows one attendee's ticket with its check-in logs, and lets staff check in adults and kids,
 * reprint the ticket, or open an edit screen. setupViews reads the organisation id, location id,
 * ticket JSON and logs JSON from the intent, builds the services and selects the organisation,
 * then loads the HTML print template from assets. applyTheme and bindListeners style and wire the
 * views, and every view lookup goes through findCachedView. onCheckedIn draws the header, status
 * counts and warnings, and rebuilds the field list from buildFormItems. It runs after creation and
 * again when the edit screen returns an updated ticket.
 */
package io.aida.plato.activities.ticket_master;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.components.pdf.print.PrintListener;
import io.aida.plato.data.EventListener;
import io.aida.plato.data.SubOrganisationsService;
import io.aida.plato.data.TicketCallback;
import io.aida.plato.data.TmTicketLogsService;
import io.aida.plato.resources.ViewIds;
import io.aida.plato.util.BitmapUtils;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.util.form.FormAdapter;
import io.aida.plato.util.form.FormItem;
import io.aida.plato.util.form.FormItems;
import io.aida.plato.util.avatar.AvatarLoader;
import io.aida.plato.models.AdditionalField;
import io.aida.plato.models.AppConfig;
import io.aida.plato.models.Attendee;
import io.aida.plato.models.FieldGroup;
import io.aida.plato.models.FormItemOptions;
import io.aida.plato.models.TMTicketLogs;
import io.aida.plato.models.TicketField;
import io.aida.plato.app.R;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import com.google.common.io.CharStreams;
import com.google.common.io.Closeables;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;

/**
 * Shows a ticket's details and lets the guest be checked in.
 */
public final class TMTicketActivity extends TicketCheckInActivity implements PrintListener {

    private final AvatarLoader avatarHelper = new AvatarLoader();

    private FormItems formItems;
    private FormAdapter formAdapter;
    private HashMap<Integer, View> viewCache;

    @Override
    public void setupViews() {
        try {
            setContentView(R.layout.tm_ticket);
            setEventListener(new EventListener(this, getLevel()));
            Bundle extras = getIntentExtras();
            String selectedOrgId = extras.getString("organisation_id");
            // A missing location_id makes requireNonNull throw a NullPointerException, which the
            // catch below rethrows unchanged.
            String selectedLeveId = Objects.requireNonNull(extras.getString("location_id"));
            setSelectedLocationId(selectedLeveId);
            setEventListener(new EventListener(this, getLevel()));
            setSubOrganisationsService(new SubOrganisationsService(this, getLevel().getId(), getLevel()));
            // This must come after the SubOrganisationsService is set on the line above, because
            // selectTicket searches that service's organisations. The TicketCallback,
            // TmTicketLogsService and ticket config below all read getOrganisation(), so they
            // depend on this call having run first.
            selectTicket(selectedOrgId);
            // The ticket and logs extras are required JSON strings. If either is absent,
            // requireNonNull fails and setup aborts through the catch.
            setTmTicket(new Attendee(JsonParser.parse(Objects.requireNonNull(getIntentExtras().getString("tm_ticket")))));
            setTmTicketLogs(new TMTicketLogs(JsonParser.INSTANCE.parseArray(Objects.requireNonNull(getIntentExtras().getString("tm_ticket_logs")))));
            setTicketCallback(new TicketCallback(getOrganisation(), this, getLevel()));
            setTmTicketLogsService(new TmTicketLogsService(getOrganisation(), this, getLevel()));
            // The whole template is read into one UTF-8 string and kept for printing, and the
            // stream is then closed quietly so errors on close are ignored.
            InputStream stream = getAssets().open("ticket_template.html");

            String ticketPrintTemplate = CharStreams.toString(new InputStreamReader(stream, Charsets.UTF_8));
            setTicketPrintTemplate(ticketPrintTemplate);
            Closeables.closeQuietly(stream);
            setTicketConfig(getOrganisation().getTicketConfig());
        } catch (Throwable thrown) {
            // The call returns nothing, because sneakyThrow always throws. Writing throw here
            // tells the compiler the block ends, and checked exceptions such as the IOException
            // from opening the asset pass up without being declared.
            throw sneakyThrow(thrown);
        }
    }


    @Override
    public void applyTheme() {
        super.applyTheme();

        // The container is styled with two empty lists, so no extra text views get the container's
        // text styling.
        getViewStyler().styleContainer((RelativeLayout) findCachedView(ViewIds.container), new ArrayList<>(), new ArrayList<>());
        // The header's text views go in two separate groups, so the styler can treat the first
        // group and the second group (name and checked-in count) differently.
        getViewStyler().styleToolbar(
                (LinearLayout) findCachedView(ViewIds.header),
                CollectionsKt.listOf(
                        (TextView) findCachedView(ViewIds.ticket_type),
                        (TextView) findCachedView(ViewIds.registered_count),
                        (TextView) findCachedView(ViewIds.slash),
                        (TextView) findCachedView(ViewIds.hint_label),
                        (TextView) findCachedView(ViewIds.adults_label),
                        (TextView) findCachedView(ViewIds.kids_label),
                        (TextView) findCachedView(ViewIds.adults_status),
                        (TextView) findCachedView(ViewIds.kids_status),
                        (TextView) findCachedView(ViewIds.message)
                ),
                CollectionsKt.listOf(
                        (TextView) findCachedView(ViewIds.name),
                        (TextView) findCachedView(ViewIds.checked_in_count)
                )
        );
        ((ImageView) findCachedView(ViewIds.close)).setImageBitmap(
                BitmapUtils.tintedIcon(this, R.drawable.modal_close, getViewStyler().getIconColor()));

        // All four buttons get the primary style first. The secondary styling below runs after it,
        // so for check_in and reprint any property set by both calls ends up with the secondary
        // value.
        getViewStyler().styleButtons(CollectionsKt.listOf(
                (Button) findCachedView(ViewIds.check_in),
                (Button) findCachedView(ViewIds.cancel),
                (Button) findCachedView(ViewIds.do_checkin),
                (Button) findCachedView(ViewIds.reprint)
        ));

        getViewStyler().styleSecondaryButtons(CollectionsKt.listOf(
                (Button) findCachedView(ViewIds.check_in),
                (Button) findCachedView(ViewIds.reprint)
        ));

        ((TextView) findCachedView(ViewIds.edit)).setTextColor(getViewStyler().getAccentColor());

        // The adults and kids adder panel reuses the toolbar styling. The cancel and confirm
        // colours set right after this override whatever the styler gave those two views.
        getViewStyler().styleToolbar(
                (RelativeLayout) findCachedView(ViewIds.adults_children_adder),
                CollectionsKt.listOf(
                        (TextView) findCachedView(ViewIds.checkin_adults_label),
                        (TextView) findCachedView(ViewIds.plus_adults_count),
                        (TextView) findCachedView(ViewIds.checkin_kids_label),
                        (TextView) findCachedView(ViewIds.plus_kids_count)
                ),
                CollectionsKt.listOf(
                        (TextView) findCachedView(ViewIds.confirm_checkin)
                )
        );



        ((Button)findCachedView(ViewIds.cancel)).setBackgroundColor(getViewStyler().getBackgroundColor());
        ((Button)findCachedView(ViewIds.cancel)).setTextColor(getViewStyler().getTextColor());
        ((TextView)findCachedView(ViewIds.confirm_checkin)).setBackgroundColor(getViewStyler().getBackgroundColor());
        ((TextView)findCachedView(ViewIds.confirm_checkin)).setTextColor(getViewStyler().getTextColor());

        // The mask gets the styler's look and then 0.95 alpha, so the ticket behind the adder
        // overlay stays faintly visible.
        getViewStyler().styleMask(findCachedView(ViewIds.mask));
        findCachedView(ViewIds.mask).setAlpha((float) .95);

        // The separator is tinted with the text colour at 10% alpha, which gives a faint line that
        // fits any theme.
        int toasted = BitmapUtils.withAlpha(getViewStyler().getTextColor(), .1f);


        findCachedView(ViewIds.sep).setBackgroundColor(toasted);
        ((RelativeLayout)findCachedView(ViewIds.bottom_container)).setBackgroundColor(getViewStyler().getBackgroundColor());


    }

    /**
     * Wires the close, check-in, counter, confirm, cancel, reprint and edit controls. The counters
     * keep their state through setAdults and setKids, and generateAndCheckIn reads those values.
     */
    @Override
    public void bindListeners() {
        ((ImageView)findCachedView(ViewIds.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((Button) findCachedView(ViewIds.check_in)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When adding is enabled, each press opens the overlay with both counters reset to
                // zero, so an earlier unfinished selection is not carried over.
                if (getOrganisation().getTicketConfig().isAddingEnabled()) {
                    // show the adder to choose the number of adults and kids
                    findCachedView(ViewIds.mask).setVisibility(View.VISIBLE);
                    findCachedView(ViewIds.adults_children_adder).setVisibility(View.VISIBLE);
                    setAdults(0);
                    setKids(0);

                    ((TextView) findCachedView(ViewIds.plus_adults_count)).setText(String.valueOf(getAdults()));
                    ((TextView) findCachedView(ViewIds.plus_kids_count)).setText(String.valueOf(getKids()));
                } else {
                    // adding is disabled, so check in a single adult
                    setAdults(1);
                    generateAndCheckIn();
                    // A Handler created on the UI thread posts to that thread's looper. Finishing
                    // after 1000 ms gives the check-in time to start before the screen closes.
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }
            }
        });

        ((Button) findCachedView(ViewIds.reprint)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                generatePdf();
            }
        });

        ((Button) findCachedView(ViewIds.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findCachedView(ViewIds.mask).setVisibility(View.GONE);
                findCachedView(ViewIds.adults_children_adder).setVisibility(View.GONE);
            }
        });

        ((ImageView) findCachedView(ViewIds.minus_kids)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decrementing stops at zero, so the counter never goes negative. The label is
                // refreshed either way.
                if (getKids() > 0) {
                    setKids(getKids() - 1);
                }
                ((TextView) findCachedView(ViewIds.plus_kids_count)).setText(String.valueOf(getKids()));
            }
        });

        ((ImageView) findCachedView(ViewIds.plus_kids)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pending kids are capped so that already checked-in kids plus pending kids never
                // pass maxKids. For example, with maxKids 4 and 3 already checked in, the first
                // tap gives 3+0<4 and kids becomes 1. The next tap sees 3+1=4 and returns without
                // a change.
                if (getTmTicketLogs().getCheckedKids() + getKids() >= getOrganisation().getTicketConfig().getMaxKids()) {
                    return;
                }
                setKids(getKids() + 1);
                ((TextView) findCachedView(ViewIds.plus_kids_count)).setText(String.valueOf(getKids()));
            }
        });

        ((ImageView) findCachedView(ViewIds.minus_adults)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getAdults() > 0) {
                    setAdults(getAdults() - 1);
                }
                ((TextView) findCachedView(ViewIds.plus_adults_count)).setText(String.valueOf(getAdults()));
            }
        });

        ((ImageView) findCachedView(ViewIds.plus_adults)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This uses the same cap as for kids, but against maxAdults and the adults already
                // checked in. With maxAdults 2 and 2 already in, the test gives 2+0>=2, so no
                // adults can be added.
                if (getTmTicketLogs().getCheckedAdults() + getAdults() >= getOrganisation().getTicketConfig().getMaxAdults()) {
                    return;
                }
                setAdults(getAdults() + 1);
                ((TextView) findCachedView(ViewIds.plus_adults_count)).setText(String.valueOf(getAdults()));
            }
        });


        ((Button) findCachedView(ViewIds.do_checkin)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At least one adult or kid must be chosen. Otherwise a toast is shown and the
                // overlay stays open.
                if (getAdults() == 0 && getKids() == 0) {
                    ToastUtils.show(TMTicketActivity.this, "Please enter the number of guests to checkin");
                    return;
                }
                // Checks in the chosen counts, hides the overlay, and closes the screen one second
                // later, as the single-adult path does.
                generateAndCheckIn();
                findCachedView(ViewIds.mask).setVisibility(View.GONE);
                findCachedView(ViewIds.adults_children_adder).setVisibility(View.GONE);
                Handler h = new Handler();
                h.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
        });


        ((TextView)findCachedView(ViewIds.edit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the same extra keys that setupViews reads, with the ticket and logs in
                // their toString form. Request code 1017 is matched in onActivityResult.
                Intent intent = new Intent(TMTicketActivity.this, TMEditTicketActivity.class);
                IntentBuilder builder = new IntentBuilder(intent);
                builder.withLevel(TMTicketActivity.this.getLevel());
                builder.put("organisation_id", getOrganisation().getId());
                builder.put("tm_ticket", getTmTicket().toString());
                builder.put("tm_ticket_logs", getTmTicketLogs().toString());
                builder.put("location_id", getSelectedLocationId());
                builder.apply();

                startActivityForResult(intent, 1017);
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1017 is handled. Any non-OK result, including the user backing out, shows
        // the "not updated" error. An OK result with null data changes nothing.
        switch (requestCode) {
            case 1017:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String tkt = data.getStringExtra("ticket");
                        // Only the ticket is replaced from the returned "ticket" JSON, and the
                        // logs stay as they were. onCheckedIn then redraws the screen and rebuilds
                        // the form from the new ticket.
                        setTmTicket(new Attendee(JsonParser.parse(tkt)));
                        onCheckedIn();
                    }
                } else {
                    ToastUtils.showError(this, "Ticket was not updated");
                }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate has finished setup, so the ticket, logs and organisation are already
        // set when the first render happens.
        onCheckedIn();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Looks the current organisation up again by id in the sub-organisations service and
        // replaces the stored object with the match found.
        selectTicket(getOrganisation().getId());
    }


    /**
     * Does a linear search by id and takes the first match. If no organisation matches, it throws
     * NullPointerException. Called from setupViews, that exception is rethrown by sneakyThrow.
     */
    private void selectTicket(String orgId) {
        AppConfig sel = null;
        for (AppConfig cfg : getSubOrganisationsService().getOrganisations()) {
            if (cfg.getId().equals(orgId)) {
                sel = cfg;
                break;
            }
        }
        if (sel == null) {
            throw new NullPointerException();
        }
        setOrganisation(sel);
    }


    @Override
    public void onCheckedIn() {
        // Draws the screen from the ticket and logs. If checked-in adults plus kids reach
        // maxTotal, it shows the warning, hides check-in and shows reprint. For example, with
        // maxTotal 5 and 3 adults plus 2 kids checked in, the sum is 5. Otherwise it compares
        // against the registered counts parsed with Integer.parseInt, which throws
        // NumberFormatException if a label is not numeric.
        avatarHelper.loadImage(
                ((AvatarView) findCachedView(ViewIds.image)),
                getTmTicket().getUser().getAvatarUrl(),
                getTmTicket().getFirstName()
        );

        ((TextView) findCachedView(ViewIds.name)).setText(getTmTicket().getFullName());
        ((TextView) findCachedView(ViewIds.ticket_type)).setText(getTmTicket().getTicketType().getName());
        ((TextView) findCachedView(ViewIds.checked_in_count)).setText(String.valueOf(getTmTicketLogs().getCheckedInCount()));

        ((TextView) findCachedView(ViewIds.registered_count)).setText(getTmTicket().getTotalCount());

        ((TextView) findCachedView(ViewIds.adults_status)).setText(
                getTmTicketLogs().getCheckedAdults() + " / " + getTmTicket().getAdultsLabel()
        );

        ((TextView) findCachedView(ViewIds.kids_status)).setText(
                getTmTicketLogs().getCheckedKids() + " / " + getTmTicket().getKidsCount()
        );

        // the maximum number of guests has been checked in
        if ((getTmTicketLogs().getCheckedAdults() + getTmTicketLogs().getCheckedKids()) >= getOrganisation().getTicketConfig().getMaxTotal()) {
            ((TextView)findCachedView(ViewIds.message)).setText("The Guest has checked in the maximum number of guests possible");
            ((TextView)findCachedView(ViewIds.message)).setVisibility(View.VISIBLE);
            ((Button) findCachedView(ViewIds.check_in)).setVisibility(View.GONE);
            ((Button) findCachedView(ViewIds.reprint)).setVisibility(View.VISIBLE);
            ((RelativeLayout) findCachedView(ViewIds.bottom_container)).setBackgroundColor(getViewStyler().getWarningColor());
            ((TextView)findCachedView(ViewIds.message)).setTextColor(getViewStyler().getWarningTextColor());
        } else {
            ((RelativeLayout) findCachedView(ViewIds.bottom_container)).setBackgroundColor(getViewStyler().getBackgroundColor());
            ((TextView)findCachedView(ViewIds.message)).setTextColor(getViewStyler().getTextColor());
            ((TextView)findCachedView(ViewIds.message)).setVisibility(View.GONE);
            ((Button) findCachedView(ViewIds.check_in)).setVisibility(View.VISIBLE);
            ((Button) findCachedView(ViewIds.reprint)).setVisibility(View.GONE);
            // more guests checked in than registered
            if (getTmTicketLogs().getCheckedAdults() > Integer.parseInt(getTmTicket().getAdultsLabel())
                    || getTmTicketLogs().getCheckedKids() > Integer.parseInt(getTmTicket().getKidsCount())) {
                ((TextView)findCachedView(ViewIds.message)).setText("The guest has checked in more guests that they had registered for");
                ((TextView)findCachedView(ViewIds.message)).setVisibility(View.VISIBLE);
                ((TextView)findCachedView(ViewIds.message)).setTextColor(getViewStyler().getWarningTextColor());
            } else {
                ((TextView)findCachedView(ViewIds.message)).setVisibility(View.GONE);
                ((TextView)findCachedView(ViewIds.message)).setTextColor(getViewStyler().getTextColor());

            }
        }

        // A new layout manager, item list and adapter are made on every call, so each redraw shows
        // the current ticket's field values.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);


        formItems = buildFormItems();

        formAdapter = new FormAdapter(this, getSupportFragmentManager(), formItems, getLevel());
        // The adapter starts at position 0, the ticket-code row added first in buildFormItems.
        formAdapter.setCurrentPosition(0);
        ((RecyclerView)findCachedView(ViewIds.additional_fields)).setLayoutManager(layoutManager);
        ((RecyclerView)findCachedView(ViewIds.additional_fields)).setHasFixedSize(true);
        ((RecyclerView)findCachedView(ViewIds.additional_fields)).setAdapter(getPresenter(formAdapter));
    }



    /**
     * Builds the read-only list in a fixed order: ticket code, ticket fields, organisation
     * additional fields, then each field group as a header followed by its fields. Every row is a
     * text row except the headers, and all rows share the same flag, number and option arguments.
     */
    private FormItems buildFormItems() {

        ArrayList<TicketField> fields = getOrganisation().getTicketFieldConfig().getFields();
        FormItems formItems = new FormItems();

        String key = "ticket_code";
        String label = "Ticket Id";
        int type = FormItem.Companion.getTextType();
        FormItemOptions options = new FormItemOptions();
        // Uses the last entry of getAllCodes. Kotlin's last throws NoSuchElementException if the
        // ticket has no codes.
        String value = CollectionsKt.last(getTmTicket().getAllCodes());
        formItems.add(
                new FormItem(
                        key, label, type, false, 0, options, -1, -1, value
                )
        );


        for (TicketField field : fields) {

            key = field.getKey();
            // The label is the field key with its first letter capitalised. For example, "email"
            // becomes "Email".
            label = StringsKt.capitalize(field.getKey());
            type = FormItem.Companion.getTextType();
            options = new FormItemOptions();
            value = getTmTicket().getFieldValue(field);
            formItems.add(
                    new FormItem(
                            key, label, type, false, 0, options, -1, -1, value
                    )
            );

        }

        for (AdditionalField field : getOrganisation().getAdditionalFields()) {


            // Additional fields outside groups are keyed by id, while fields inside groups are
            // keyed by name below. Two rows can therefore share a key if a name matches another
            // field's id.
            key = field.getId();
            label = StringsKt.capitalize(field.getName());
            type = FormItem.Companion.getTextType();
            options = new FormItemOptions();
            value = getTmTicket().getAdditionalFieldValue(field);
            formItems.add(
                    new FormItem(
                            key, label, type, false, 0, options, -1, -1, value
                    )
            );
        }

        for (FieldGroup group : getOrganisation().getFieldGroupConfig().getGroups()) {

            // create the group header
            key = group.getId();
            label = StringsKt.capitalize(group.getTitle());
            // Group headers use the group type and an empty value, so they show only the
            // capitalised title.
            type = FormItem.Companion.getGroupType();
            options = new FormItemOptions();

            formItems.add(
                    new FormItem(
                            key, label, type, false, 0, options, -1, -1, ""
                    )
            );

            for (AdditionalField field : group.getFields()) {

                // Grouped fields use the field name as their key, but get their value the same way
                // as ungrouped additional fields.
                key = field.getName();
                label = StringsKt.capitalize(field.getName());
                type = FormItem.Companion.getTextType();
                options = new FormItemOptions();
                value = getTmTicket().getAdditionalFieldValue(field);
                formItems.add(
                        new FormItem(
                                key, label, type, false, 0, options, -1, -1, value
                        )
                );
            }
        }

        return  formItems;
    }

    /**
     * The map is created lazily on first use. A null from findViewById is stored too, but get then
     * returns null again, so missing ids are looked up on every call.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    // rethrows checked exceptions unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because of type erasure, the cast to T does no check at run time. The original throwable
        // object is thrown unchanged, and the compiler does not require checked exceptions to be
        // declared.
        throw (T) thrown;
    }

}
