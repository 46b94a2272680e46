/*
 * Shows the entries of a TMTickets collection as cards in a RecyclerView. Each card has a name, an
 * avatar, a ticket-type name, and a checked-in count beside a registered count. The constructor
 * groups all ticket logs by ticket id once. Each bind looks up the bound attendee's logs in that
 * map and stores both the attendee and its logs on the holder. filterTickets replaces the shown
 * list with a query result and redraws every row. A tap on a card opens TMTicketActivity with the
 * holder's last bound ticket, its logs as JSON, the level, the organisation id and the selected
 * location id.
 */
package io.aida.plato.activities.ticket_master;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.Level;
import io.aida.plato.app.R;
import io.aida.plato.models.AppConfig;
import io.aida.plato.models.Attendee;
import io.aida.plato.models.TMTickets;
import io.aida.plato.models.TMTicketLogs;
import io.aida.plato.resources.ViewIds;
import io.aida.plato.activities.themables.BaseViewHolder;
import io.aida.plato.ui.theme.ViewStyler;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.avatar.AvatarLoader;
import io.aida.plato.util.json.JsonArrayBuilder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class TicketMasterAdapter extends RecyclerView.Adapter<TicketMasterAdapter.TicketViewHolder> {

    private final Context context;

    private final Level level;

    private final AppConfig organisation;

    private final TMTickets tmTickets;

    private final TMTicketLogs tmTicketLogs;

    /**
     * Passed unchanged to TMTicketActivity as location_id on each card tap.
     */
    private final String selectedLocationId;

    /**
     * Log lookup keyed by attendee id, built once in the constructor from the full log set.
     * Filtering never rebuilds it, so a filtered row still finds its logs.
     */
    private HashMap<String, TMTicketLogs> ticketLogsById;

    /**
     * The list actually shown. It starts as every ticket and is replaced by filterTickets.
     * getItemCount and onBindViewHolder throw a NullPointerException if it is ever null.
     */
    private TMTickets filteredTMTickets;

    private final LayoutInflater inflater;

    /**
     * Styles each card and its separator once per holder, in setupViews.
     */
    private final ViewStyler cardHelper;

    private final AvatarLoader avatarHelper;

    public TicketMasterAdapter(Context context, Level level, TMTickets tmTickets, TMTicketLogs tmTicketLogs, AppConfig organisation, String selectedLocationId) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(level, "level");
        Intrinsics.checkParameterIsNotNull(tmTickets, "tmTickets");
        Intrinsics.checkParameterIsNotNull(tmTicketLogs, "tmTicketLogs");
        Intrinsics.checkParameterIsNotNull(organisation, "organisation");
        Intrinsics.checkParameterIsNotNull(selectedLocationId, "selectedLocationId");

        this.context = context;
        this.level = level;
        this.tmTickets = tmTickets;
        this.tmTicketLogs = tmTicketLogs;
        this.organisation = organisation;
        this.selectedLocationId = selectedLocationId;
        // Every ticket is shown until the first filterTickets call.
        this.filteredTMTickets = this.tmTickets.all();
        LayoutInflater layoutInflater = LayoutInflater.from(this.context);
        this.inflater = layoutInflater;
        this.cardHelper = new ViewStyler(this.context, this.level);
        this.avatarHelper = new AvatarLoader();
        this.ticketLogsById = this.tmTicketLogs.groupByTicketId();
    }

    @Override
    public int getItemCount() {
        TMTickets tickets = this.filteredTMTickets;
        if (tickets != null) {
            return tickets.size();
        }
        Intrinsics.throwNpe();
        throw null;
    }

    @Override
    public void onBindViewHolder(TicketViewHolder ticketViewHolder, int i) {
        TMTickets tickets = this.filteredTMTickets;
        if (tickets == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // The collection yields plain objects, and each row is expected to be an Attendee; any
        // other type fails the cast.
        Object item = tickets.get(i);
        Attendee attendee = (Attendee) item;
        ticketViewHolder.setTicket(attendee);
        // The holder keeps the attendee and its logs so the click handler opens the ticket that
        // was bound last. The lookup gives null for an attendee with no logs.
        ticketViewHolder.setTicketLog(this.ticketLogsById.get(attendee.getId()));
        View nameItemView = ticketViewHolder.itemView;
        TextView nameView = (TextView) nameItemView.findViewById(ViewIds.name);
        nameView.setText(attendee.getFullName());
        AvatarLoader avatarLoader = this.avatarHelper;
        View imageItemView = ticketViewHolder.itemView;
        AvatarView avatarView = (AvatarView) imageItemView.findViewById(ViewIds.image);
        avatarLoader.loadImage(avatarView, attendee.getUser().getAvatarUrl(), attendee.getFirstName());
        View ticketTypeItemView = ticketViewHolder.itemView;
        TextView ticketTypeView = (TextView) ticketTypeItemView.findViewById(ViewIds.ticket_type);
        ticketTypeView.setText(attendee.getTicketType().getName());
        // The last card has no separator below it
        if (i == getItemCount() - 1) {
            // Visibility 8 is View.GONE. With three rows, only position 2 (getItemCount() - 1)
            // hides its separator.
            View separatorItemView = ticketViewHolder.itemView;
            View separator = separatorItemView.findViewById(ViewIds.seperator);
            separator.setVisibility(8);
        } else {
            // Visibility 0 is View.VISIBLE. It must be set again because a recycled holder may
            // have been the last row and had its separator hidden.
            View separatorItemView = ticketViewHolder.itemView;
            View separator = separatorItemView.findViewById(ViewIds.seperator);
            separator.setVisibility(0);
        }
        TMTicketLogs ticketLog = ticketViewHolder.getTicketLog();
        // Without logs for this attendee, the checked-in count reads 0 rather than keeping the
        // value from the row the holder showed before.
        if (ticketLog != null) {
            View countItemView = ticketViewHolder.itemView;
            TextView checkedInCountView = (TextView) countItemView.findViewById(ViewIds.checked_in_count);
            checkedInCountView.setText(String.valueOf(ticketLog.getCheckedInCount()));
        } else {
            View countItemView = ticketViewHolder.itemView;
            TextView checkedInCountView = (TextView) countItemView.findViewById(ViewIds.checked_in_count);
            checkedInCountView.setText("0");
        }
        View registeredItemView = ticketViewHolder.itemView;
        TextView registeredCountView = (TextView) registeredItemView.findViewById(ViewIds.registered_count);
        registeredCountView.setText(attendee.getTotalCount());
    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        // attachToRoot is false because the RecyclerView adds the card itself when it lays out
        // rows.
        View view = this.inflater.inflate(R.layout.tm_ticket_card, viewGroup, false);
        return new TicketViewHolder(view);
    }

    /**
     * Empty input restores the full list, and anything else goes to TMTickets.filter.
     * notifyDataSetChanged then rebinds all visible rows, since the shown list is swapped as a
     * whole rather than changed row by row.
     */
    public final void filterTickets(String query) {
        Intrinsics.checkParameterIsNotNull(query, "s");
        if (StringUtils.isEmpty(query)) {
            this.filteredTMTickets = this.tmTickets.all();
        } else {
            this.filteredTMTickets = this.tmTickets.filter(query);
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the attendee and logs from the latest bind; both stay null until the first
     * onBindViewHolder call.
     */
    public final class TicketViewHolder extends BaseViewHolder {
        private Attendee ticket;
        private TMTicketLogs ticketLog;

        private final View view;

        public TicketViewHolder(View view) {
            super(view);

            this.view = view;
            // The listener reads the holder's fields at tap time. After recycling, it therefore
            // uses the newest bound attendee, not the one present when the holder was made.
            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    String ticketLogsJson;
                    TMTicketLogs list = TicketViewHolder.this.getTicketLog();
                    // Missing logs are sent as the text of an empty JSON array, so the ticket
                    // screen always receives a JSON array string.
                    if (list != null) {
                        String logsJson = list.toString();
                        ticketLogsJson = logsJson;
                    } else {
                        String emptyJson = new JsonArrayBuilder().build().toString();
                        ticketLogsJson = emptyJson;
                    }
                    Intent intent = new Intent(TicketMasterAdapter.this.context, TMTicketActivity.class);
                    IntentBuilder intentBuilder = new IntentBuilder(intent);
                    intentBuilder.putLevel(TicketMasterAdapter.this.level);
                    intentBuilder.put("organisation_id", TicketMasterAdapter.this.organisation.getId());
                    // String.valueOf yields the text null if no attendee has been bound yet.
                    intentBuilder.put("tm_ticket", String.valueOf(TicketViewHolder.this.getTicket()));
                    intentBuilder.put("tm_ticket_logs", ticketLogsJson);
                    intentBuilder.put("location_id", TicketMasterAdapter.this.selectedLocationId);
                    intentBuilder.build();
                    TicketMasterAdapter.this.context.startActivity(intent);
                }
            });
            // Styling runs once when the holder is created, not on every bind.
            setupViews();
        }

        public void setupViews() {

            ViewStyler cardHelper = TicketMasterAdapter.this.cardHelper;
            View view = this.view;
            View ticketTypeItemView = this.itemView;
            TextView ticketType = (TextView) ticketTypeItemView.findViewById(ViewIds.ticket_type);
            View checkedInItemView = this.itemView;
            TextView checkedInCount = (TextView) checkedInItemView.findViewById(ViewIds.checked_in_count);
            View registeredItemView = this.itemView;
            TextView registeredCount = (TextView) registeredItemView.findViewById(ViewIds.registered_count);
            View slashItemView = this.itemView;
            TextView slash = (TextView) slashItemView.findViewById(ViewIds.slash);
            // Ticket type, both counts and the slash go to styleCard as detail text, while the
            // name goes in a separate list.
            List detailViews = Arrays.asList(new TextView[]{ticketType, checkedInCount, registeredCount, slash});
            View nameItemView = this.itemView;
            TextView name = (TextView) nameItemView.findViewById(ViewIds.name);
            cardHelper.styleCard(view, detailViews, Arrays.asList(new TextView[]{name}));

            ViewStyler separatorStyler = TicketMasterAdapter.this.cardHelper;
            View separatorItemView = this.itemView;
            View separator = separatorItemView.findViewById(ViewIds.seperator);
            separatorStyler.styleSeparator(separator);
        }

        public final Attendee getTicket() {
            return this.ticket;
        }

        public final void setTicket(Attendee attendee) {
            this.ticket = attendee;
        }

        public final TMTicketLogs getTicketLog() {
            return this.ticketLog;
        }

        public final void setTicketLog(TMTicketLogs tMTicketLogs) {
            this.ticketLog = tMTicketLogs;
        }
    }
}
