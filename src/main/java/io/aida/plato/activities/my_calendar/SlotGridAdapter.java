/*
 * Builds a sticky-header grid of appointment slots with one section per date and one cell per
 * slot, taken from the date-keyed map of a DaySlots object. The constructor copies the map's keys
 * into a list so a section index maps to a date. It also gathers the slot ids of the reservations
 * in slotRequests; binding and click handling both check that id list to dim a slot or pick its
 * route. Tapping a free, unrequested slot either confirms and sends an invite to the invitee
 * through InviteClient or, with no invitee, opens ConfirmMeetingModalActivity. Tapping a requested
 * slot opens that activity with the matching request.
 */
package io.aida.plato.activities.my_calendar;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter;

import io.aida.plato.Level;
import io.aida.plato.ui.theme.LabelProvider;
import io.aida.plato.ui.theme.ViewStyler;
import io.aida.plato.data.ApiCallback;
import io.aida.plato.data.InviteClient;
import io.aida.plato.data.ResultCallback;
import io.aida.plato.util.BitmapUtils;
import io.aida.plato.util.ConfirmDialog;
import io.aida.plato.util.DateFormatter;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.models.Appointment;
import io.aida.plato.models.AppConfig;
import io.aida.plato.models.BaseModel;
import io.aida.plato.models.DaySlots;
import io.aida.plato.models.Reservation;
import io.aida.plato.models.SlotData;
import io.aida.plato.models.User;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

public final class SlotGridAdapter extends StickyHeaderGridAdapter {

    private final Activity activity;
    private final User user;
    private final Level level;
    /**
     * Slots grouped by date; dates is built from this map's keys, so the two must not drift apart
     * after construction.
     */
    private final TreeMap<Date, DaySlots> slotsByDate;
    /**
     * Section index to date, copied once in the constructor; later changes to slotsByDate are not
     * reflected here, and getSectionCount returns this list's size.
     */
    private final List<Date> dates;
    /**
     * Slot ids taken from each reservation in slotRequests; contains() is a linear scan, and
     * duplicate ids do no harm.
     */
    private final List<String> requestedIds;
    private final LayoutInflater inflater;
    private final SlotData slotRequests;
    private final ViewStyler styler;
    private LabelProvider labels;
    /**
     * May be null; a null invitee sends slot taps to the meeting-confirmation screen instead of
     * the invite dialog.
     */
    private final User invitee;

    public SlotGridAdapter(Activity activity, Level level, User user, DaySlots slots, SlotData slotRequests, User invitee) {
        super();
        this.activity = activity;
        this.level = level;
        this.user = user;
        this.slotRequests = slotRequests;
        this.invitee = invitee;
        this.slotsByDate = slots.getByDate();
        // Copying the keys into a list gives direct access by section index, which a TreeMap key
        // set does not offer.
        this.dates = new ArrayList<>(this.slotsByDate.keySet());
        this.requestedIds = new ArrayList<>();

        for (Reservation reservation : slotRequests) {
            requestedIds.add(reservation.getSlotId());
        }

        this.inflater = LayoutInflater.from(activity);
        this.styler = new ViewStyler(activity, level);
        this.labels = new LabelProvider(activity, level);
    }

    public final User getInvitee() {
        return this.invitee;
    }

    @Override
    public int getSectionCount() {
        return this.dates.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        // Because dates came from this map's keys, each section index in range finds a slot list
        // here.
        List<Appointment> subSlots = slotsByDate.get(dates.get(section));
        return subSlots.size();
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        View titleView = inflater.inflate(R.layout.event_date_item, parent, false);
        return new DateHeaderViewHolder(titleView);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View view = inflater.inflate(R.layout.slot, parent, false);
        return new SlotViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section) {
        DateHeaderViewHolder holder = (DateHeaderViewHolder)viewHolder;
        // Today is detected by comparing formatted text rather than Date objects, so two instants
        // count as the same day whenever the formatter renders them identically.
        String currentDate = DateFormatter.formatDate(dates.get(section));
        holder.getTitle().setText(currentDate);
        if (Objects.equals(currentDate, DateFormatter.formatDate(new Date()))) {
            holder.getToday().setVisibility(View.VISIBLE);
        } else {
            holder.getToday().setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int offset) {
        SlotViewHolder holder = (SlotViewHolder)viewHolder;
        // The section picks the date and the offset picks the slot's position within that date's
        // list.
        Appointment slot = slotsByDate.get(dates.get(section)).get(offset);
        // Stores the bound slot so onClick acts on it; recycled holders get a new slot on every
        // bind.
        holder.setSlot(slot);
        holder.getTitle().setText(DateFormatter.formatTime(slot.getStartTime()));
        // Slots that already have a status or were already requested are dimmed
        boolean enabled;
        if (holder.getSlot().hasStatus() || requestedIds.contains(holder.getSlot().getId())) {
            enabled = false;
        } else {
            enabled = true;
        }

        // Both branches must set the alpha, because a recycled holder last bound to a dimmed slot
        // would otherwise keep 0.5 on a free slot.
        if (enabled) {
            holder.getView().setAlpha(1.0F);
            holder.getTitle().setAlpha(1.0F);
        } else {
            holder.getView().setAlpha(0.5F);
            holder.getTitle().setAlpha(0.5F);
        }

    }

    protected final LabelProvider getLabels() {
        return this.labels;
    }

    /**
     * Cell for one slot; it is an inner class so it can read the adapter's activity, level, user
     * and requestedIds.
     */
    public final class SlotViewHolder extends ItemViewHolder implements View.OnClickListener {

        private final View container;
        private Appointment slot;
        private TextView title;
        private View view;

        public SlotViewHolder(View view) {
            super(view);

            this.view = view;

            this.title = this.view.findViewById(R.id.title);
            this.container = this.view.findViewById(R.id.container);

            // The holder registers itself as the listener once, so each click acts on whatever
            // slot setSlot stored most recently.
            this.view.setOnClickListener(this);

            this.applyStyles();
        }

        public final Appointment getSlot() {
            return this.slot;
        }

        public final void setSlot(Appointment slot) {
            this.slot = slot;
        }

        public final TextView getTitle() {
            return this.title;
        }

        public final View getView() {
            return this.view;
        }

        public final void applyStyles() {
            ViewStyler styler = SlotGridAdapter.this.styler;
            View container = this.container;
            List<TextView> textFields = Arrays.asList(new TextView[]{this.title});
            List<ImageView> iconFields = (List<ImageView>)(new ArrayList());
            // Styling runs once per holder in the constructor, not on every bind.
            styler.styleCard(container, textFields, new ArrayList<>());
        }

        @Override
        public void onClick(View v) {
            Appointment slot = this.slot;
            // A free slot the user has not requested takes this branch; a slot the user requested
            // opens that request below. Slots taken by others do nothing.
            if (!slot.hasStatus() && !SlotGridAdapter.this.requestedIds.contains(slot.getId())) {
                // The invitee decides the path: with one, the user confirms an invite; without
                // one, the meeting-confirmation screen opens.
                final User invitee = getInvitee();
                if (invitee != null) {
                    // The confirm message is the label, a space, the invitee's full name and a
                    // question mark.
                    ConfirmDialog.show(SlotGridAdapter.this.activity, SlotGridAdapter.this.level, getLabels().getLabel("appointment.labels.invite"), getLabels().getLabel("appointment.message.confirm_invite") + " " + invitee.getFullName() + "?", new ResultCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean data) {
                            // The dialog delivers true for yes and false for no.
                            sendInvite(data);
                        }

                        public void sendInvite(boolean confirmed) {
                            // A "no" answer returns without making any request.
                            if (!confirmed) return;
                            InviteClient client = new InviteClient(SlotGridAdapter.this.activity, SlotGridAdapter.this.level);
                            client.invite(SlotViewHolder.this.getSlot(), invitee.getId(), null, new ApiCallback<Reservation>() {
                                @Override
                                public void onSuccess(int statusCode, Reservation data) {
                                    ToastUtils.show(SlotGridAdapter.this.activity, getLabels().getLabel("appointment.message.invite_success"));
                                    // Finishes the grid screen after the success toast is shown.
                                    SlotGridAdapter.this.activity.finish();
                                }

                                @Override
                                public void onError(int statusCode) {
                                    AppConfig appConfig = SlotGridAdapter.this.level.forContext(SlotGridAdapter.this.activity).config();
                                    // A 400 response shows the validation message only when the
                                    // app config enables invite validation; every other failure
                                    // shows the generic error.
                                    if (statusCode == 400 && appConfig.getInviteSettings().isValidationEnabled()) {
                                        ToastUtils.showError(SlotGridAdapter.this.activity, getLabels().get("appointment.message.validation_error_invite"));
                                    } else {
                                        ToastUtils.showError(SlotGridAdapter.this.activity, getLabels().get("appointment.message.error"));
                                    }
                                }
                            });
                        }

                        // Dialog errors are ignored, so nothing is sent and no message appears.
                        @Override
                        public void onError(List<String> messages) {
                        }
                    });
                } else {
                    // Passes the user and the slot as their string forms under the keys "user" and
                    // "slot"; the modal is started before this screen finishes.
                    Intent intent = new Intent(SlotGridAdapter.this.activity, ConfirmMeetingModalActivity.class);
                    IntentBuilder intentBuilder = new IntentBuilder(intent);
                    intentBuilder.putLevel(SlotGridAdapter.this.level);
                    intentBuilder.putExtra("user", SlotGridAdapter.this.user.toString());
                    intentBuilder.putExtra("slot", this.slot.toString());
                    intentBuilder.apply();
                    SlotGridAdapter.this.activity.startActivity(intent);
                    SlotGridAdapter.this.activity.finish();
                }
            } else if (SlotGridAdapter.this.requestedIds.contains(this.slot.getId())) {
                Intent intent = new Intent(SlotGridAdapter.this.activity, ConfirmMeetingModalActivity.class);
                IntentBuilder intentBuilder = new IntentBuilder(intent);
                intentBuilder.putLevel(SlotGridAdapter.this.level);
                intentBuilder.putExtra("user", SlotGridAdapter.this.user.toString());
                // The id is in requestedIds, which was filled from slotRequests, so the lookup
                // targets one of those reservations; the extra uses the key "slot_request" instead
                // of "slot".
                BaseModel slotRequest = SlotGridAdapter.this.slotRequests.getRequestFor(this.slot.getId());
                intentBuilder.putExtra("slot_request", slotRequest.toString());
                intentBuilder.apply();
                SlotGridAdapter.this.activity.startActivity(intent);
                SlotGridAdapter.this.activity.finish();
            }

        }
    }

    /**
     * Header for one date section, showing the formatted date and a today marker that
     * onBindHeaderViewHolder toggles.
     */
    public final class DateHeaderViewHolder extends HeaderViewHolder {

        private LinearLayout card;
        private TextView title;
        private TextView today;

        public DateHeaderViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.title);
            this.card = itemView.findViewById(R.id.card_layout);
            this.today = itemView.findViewById(R.id.today);
            this.styleCard();
        }


        public final TextView getTitle() {
            return this.title;
        }

        public final TextView getToday() {
            return this.today;
        }

        public final void styleCard() {
            ViewStyler styler = SlotGridAdapter.this.styler;
            LinearLayout card = this.card;
            List<TextView> textFields = Arrays.asList(new TextView[]{this.title, this.today});
            List<ImageView> iconFields = (List<ImageView>)(new ArrayList());
            styler.styleCard(card, textFields, new ArrayList<>());
            // Runs after styleCard, so this shade of the styler's background color at a factor of
            // 0.95 is the last color applied to the card.
            this.card.setBackgroundColor(BitmapUtils.shade(SlotGridAdapter.this.styler.getBackgroundColor(), 0.95F));
        }
    }
}
