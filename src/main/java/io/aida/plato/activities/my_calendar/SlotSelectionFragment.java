/*
 * Shows a person's appointment slots one month at a time and lets the viewer change month, call
 * the user's assistant, or open a modal to request or offer a new slot. onCreate reads the user
 * and an optional requestor from the fragment arguments as JSON. loadContent fetches the day slots
 * and then the slot data, and then rebinds through bindHeaderContent, which fills the profile
 * card, moves selectedDate to the first listed date and calls bindContent to rebuild the
 * three-column grid. The month arrows change only selectedDate and call bindContent, so allSlots,
 * slotData and selectedDate are the state these steps share. A RefreshEvent posted on the default
 * EventBus reruns the whole load.
 */
package io.aida.plato.activities.my_calendar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter;
import com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import io.aida.plato.Level;
import io.aida.plato.components.events.RefreshEvent;
import io.aida.plato.data.ResultCallback;
import io.aida.plato.data.SlotRequestsService;
import io.aida.plato.data.UserService;
import io.aida.plato.models.BaseModel;
import io.aida.plato.models.DaySlots;
import io.aida.plato.models.SlotData;
import io.aida.plato.models.User;
import io.aida.plato.resources.ViewIds;
import io.aida.plato.theme.fragments.BaseFragment2;
import io.aida.plato.ui.theme.LabelProvider;
import io.aida.plato.ui.theme.ViewStyler;
import io.aida.plato.util.BitmapUtils;
import io.aida.plato.util.DateFormatter;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.StringUtils;
import io.aida.plato.util.ToastUtils;
import io.aida.plato.util.json.JsonParser;
import io.aida.plato.util.view.RecyclerUtils;
import io.aida.plato.util.views.SpacingDecoration;
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public final class SlotSelectionFragment extends BaseFragment2 {
    /**
     * Maps a view id to its looked-up view. It is created lazily in _$_findCachedViewById and
     * emptied in onDestroyView, so views from a destroyed hierarchy are not handed out again.
     */
    private HashMap _$_findViewCache;
    /**
     * Built in onCreate and used by loadContent for the second request, so loadContent must not
     * run before onCreate.
     */
    private SlotRequestsService slotRequestsService;
    /**
     * Starts empty and is replaced as a whole by each successful loadSlots result. Both bind
     * methods read from it.
     */
    private DaySlots allSlots = new DaySlots();

    /**
     * Passed to every new SlotGridAdapter. It is replaced only when fetchSlotData succeeds, so
     * after a failed fetch the previous value stays in use.
     */
    private SlotData slotData = new SlotData();
    /**
     * Parsed from the required "user" argument in onCreate. bindContent and the listeners call
     * methods on it without null checks.
     */
    private User user;
    /**
     * Set only when the "requestor" argument is present. When it is set, the header shows this
     * person, the button offers a new slot, and the modal is started for a result.
     */
    private User requestor;
    /**
     * The deprecated Date(year, month, day) constructor gives local midnight on the first of the
     * current month. This value stands only until bindHeaderContent overwrites it.
     */
    private Date selectedDate = new Date(new Date().getYear(), new Date().getMonth(), 1);

    /**
     * Prefers the requestor over the user for the profile card, then always resets selectedDate
     * before rebuilding the list. A reload therefore drops any month the viewer had moved to with
     * the arrows.
     */
    private final void bindHeaderContent() {
        User content;
        if (this.requestor != null) {
            content = this.requestor;
        } else {
            content = this.user;
        }
        // content is null only when both requestor and user are null; the ternaries cover that
        // case. An empty or missing image URL falls back to the bundled default picture.
        if (StringUtils.isNotEmpty(content != null ? content.getImageUrl() : null)) {
            Picasso.get().load(content != null ? content.getImageUrl() : null).into((CircleImageView) _$_findCachedViewById(ViewIds.profile_image));
        } else {
            Picasso.get().load(R.drawable.profile_default).into((CircleImageView) _$_findCachedViewById(ViewIds.profile_image));
        }
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.profile_name);
        textView.setText(content != null ? content.getFullName() : null);
        // Example: if getDates returns [D1, D2], selectedDate becomes D1. With no dates it becomes
        // the current moment, which keeps its time of day.
        ArrayList days = this.allSlots.getDates();
        if (days.size() != 0) {
            Object obj = days.get(0);
            this.selectedDate = (Date) obj;
        } else {
            this.selectedDate = new Date();
        }
        bindContent();
    }

    /**
     * Shows the month header, sets which cards are visible, and attaches a brand-new adapter built
     * from the current allSlots, selectedDate, user, slotData and requestor. Nothing is updated in
     * place, so every call reflects the current state.
     */
    private final void bindContent() {
        // Short month name, a spaced dash and the year, in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM - y");
        DaySlots slotsForDay = this.allSlots.getSlotsForDate(this.selectedDate);
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.date_text);
        textView.setText(sdf.format(this.selectedDate));
        LinearLayout linearLayout;
        View view;
        // With no slots for the date, the empty card shows, and the assistant phone row shows only
        // if the user has an assistant number. If the day is not empty but hasSlots is false, the
        // phone row keeps whatever visibility it had before.
        if (slotsForDay.isEmpty()) {
            view = (RelativeLayout) _$_findCachedViewById(ViewIds.no_slots_available_card);
            view.setVisibility(View.VISIBLE);
            if (StringUtils.isNotEmpty(user.getAssistantPhone())) {
                LinearLayout linearLayout2 = (LinearLayout) _$_findCachedViewById(ViewIds.assistant_phone_container);
                linearLayout2.setVisibility(View.VISIBLE);
            } else {
                LinearLayout linearLayout3 = (LinearLayout) _$_findCachedViewById(ViewIds.assistant_phone_container);
                linearLayout3.setVisibility(View.GONE);
            }
        } else {
            view = (RelativeLayout) _$_findCachedViewById(ViewIds.no_slots_available_card);
            view.setVisibility(View.GONE);
            if (slotsForDay.hasSlots()) {
                if (StringUtils.isNotEmpty(user.getAssistantPhone())) {
                    linearLayout = (LinearLayout) _$_findCachedViewById(ViewIds.assistant_phone_container);
                    linearLayout.setVisibility(View.VISIBLE);
                } else {
                    linearLayout = (LinearLayout) _$_findCachedViewById(ViewIds.assistant_phone_container);
                    linearLayout.setVisibility(View.GONE);
                }
            }
        }
        view = (LinearLayout) _$_findCachedViewById(ViewIds.bottom_bar);
        view.setVisibility(View.VISIBLE);
        FragmentActivity activity = getActivity();
        Level level = getLevel();
        SlotData slotData = this.slotData;
        RecyclerView.Adapter<StickyHeaderGridAdapter.ViewHolder> adapter = new SlotGridAdapter(activity, level, user, slotsForDay, slotData, this.requestor);
        // Three cells per row, with sticky section headers from the adapter.
        StickyHeaderGridLayoutManager gridLayoutManager = new StickyHeaderGridLayoutManager(3);
        // The same layout manager and adapter are attached twice, once before and once after the
        // RecyclerUtils.reset and removeAllViews calls. The second attach, with fixed size on, is
        // the one that stays in effect.
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(ViewIds.list);
        recyclerView.setLayoutManager(gridLayoutManager);
        ((RecyclerView) _$_findCachedViewById(ViewIds.list)).setHasFixedSize(false);
        recyclerView = (RecyclerView) _$_findCachedViewById(ViewIds.list);
        recyclerView.setAdapter(adapter);
        RecyclerUtils.reset((RecyclerView) _$_findCachedViewById(ViewIds.list));
        ((RecyclerView) _$_findCachedViewById(ViewIds.list)).removeAllViews();
        recyclerView = (RecyclerView) _$_findCachedViewById(ViewIds.list);
        recyclerView.setLayoutManager(gridLayoutManager);
        ((RecyclerView) _$_findCachedViewById(ViewIds.list)).setHasFixedSize(true);
        recyclerView = (RecyclerView) _$_findCachedViewById(ViewIds.list);
        recyclerView.setAdapter(adapter);
        ((RecyclerView) _$_findCachedViewById(ViewIds.list)).addItemDecoration(new SpacingDecoration(BitmapUtils.dpToPx(getContext(), 2)));
        adapter.notifyDataSetChanged();
    }

    /**
     * Static accessors through which the anonymous callbacks and click listeners below reach this
     * fragment's private fields and methods.
     */
    public static final Level access$getLevel$p(SlotSelectionFragment $this) {
        return $this.getLevel();
    }

    public static final LabelProvider access$getLabelProvider$p(SlotSelectionFragment $this) {
        return $this.getLabelProvider();
    }

    public static final User access$getRequestor$p(SlotSelectionFragment $this) {
        return $this.requestor;
    }

    public static final Date access$getSelectedDate$p(SlotSelectionFragment $this) {
        return $this.selectedDate;
    }

    public static final SlotRequestsService access$getSlotRequestsService$p(SlotSelectionFragment $this) {
        return $this.slotRequestsService;
    }

    public static final User access$getUser$p(SlotSelectionFragment $this) {
        return $this.user;
    }

    /**
     * refreshHeaderContent runs the full rebind, which also resets selectedDate. refreshList runs
     * only bindContent and keeps the date that was just chosen.
     */
    public static final void access$refreshHeaderContent(SlotSelectionFragment $this) {
        $this.bindHeaderContent();
    }

    public static final void access$refreshList(SlotSelectionFragment $this) {
        $this.bindContent();
    }

    public static final void access$setAllSlots$p(SlotSelectionFragment $this, DaySlots archivedSlots) {
        $this.allSlots = archivedSlots;
    }

    public static final void access$setSelectedDate$p(SlotSelectionFragment $this, Date date) {
        $this.selectedDate = date;
    }

    public static final void access$setSlotData$p(SlotSelectionFragment $this, SlotData data) {
        $this.slotData = data;
    }

    /**
     * Applies theme colours to the cards, containers, texts and tinted arrow and phone icons, then
     * sets the labels. It expects the view hierarchy to exist, since every lookup goes through the
     * view cache.
     */
    @Override
    public void applyTheme() {
        ViewStyler viewStyler = getStyler();
        View view = getView();
        viewStyler.styleView(view);
        ViewStyler viewStyler2 = getStyler();
        LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ViewIds.profile_card);
        TextView profileName = (TextView) _$_findCachedViewById(ViewIds.profile_name);
        viewStyler2.styleCard(linearLayout, Arrays.asList(new TextView[]{profileName}), new ArrayList());
        ViewStyler viewStyler3 = getStyler();
        LinearLayout linearLayout2 = (LinearLayout) _$_findCachedViewById(ViewIds.loading_container);
        TextView loadingText = (TextView) _$_findCachedViewById(ViewIds.loading_text);
        viewStyler3.styleContainer(linearLayout2, Arrays.asList(new TextView[]{loadingText}), new ArrayList());
        ViewStyler viewStyler4 = getStyler();
        LinearLayout linearLayout3 = (LinearLayout) _$_findCachedViewById(ViewIds.bottom_bar);
        TextView emergencyText = (TextView) _$_findCachedViewById(ViewIds.emergency_text);
        viewStyler4.styleContainer(linearLayout3, Arrays.asList(new TextView[]{emergencyText}), new ArrayList());
        ViewStyler viewStyler5 = getStyler();
        RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(ViewIds.date_container);
        viewStyler5.styleView(relativeLayout);
        getStyler().styleButtons(Arrays.asList((Button) _$_findCachedViewById(ViewIds.request)));
        TextView dateText = (TextView) _$_findCachedViewById(ViewIds.date_text);
        dateText.setTextColor(getStyler().getAccentColor());
        ViewStyler viewStyler6 = getStyler();
        TextView noSlots = (TextView) _$_findCachedViewById(ViewIds.no_slots_available);
        viewStyler6.styleTexts(Arrays.asList(new TextView[]{noSlots}), new ArrayList());
        ImageView imageView = (ImageView) _$_findCachedViewById(ViewIds.prev_date);
        imageView.setImageBitmap(BitmapUtils.tintedIcon(getActivity(), R.drawable.previous_black, getViewStyler().getPrimaryColor()));
        imageView = (ImageView) _$_findCachedViewById(ViewIds.next_date);
        imageView.setImageBitmap(BitmapUtils.tintedIcon(getActivity(), R.drawable.next_black, getViewStyler().getPrimaryColor()));
        imageView = (ImageView) _$_findCachedViewById(ViewIds.emergency_phone);
        imageView.setImageBitmap(BitmapUtils.tintedIcon(getActivity(), R.drawable.phone_black_filled, getViewStyler().getAccentColor()));
        ProgressWheel progressWheel = (ProgressWheel) _$_findCachedViewById(ViewIds.progress_wheel);
        progressWheel.setBarColor(getStyler().getPrimaryColor());
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.no_slots_available);
        textView.setText(getLabelProvider().getLabel("appointment.message.no_free_slots"));
        textView = (TextView) _$_findCachedViewById(ViewIds.emergency_text);
        textView.setText(getLabelProvider().getLabel("appointment.labels.emergency"));
        Button request;
        // The button label depends on requestor: "offer new slot" when someone else is requesting,
        // otherwise "request slot".
        if (this.requestor != null) {
            request = (Button) _$_findCachedViewById(ViewIds.request);
            request.setText(getLabelProvider().getLabel("appointment.labels.offer_new_slot"));
            return;
        }
        request = (Button) _$_findCachedViewById(ViewIds.request);
        request.setText(getLabelProvider().getLabel("appointment.labels.request_slot"));
    }

    /**
     * Returns null without caching anything while the fragment has no view. Otherwise it caches
     * the result of findViewById. A stored null looks the same as a miss, so that id is searched
     * again on the next call.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    /**
     * Called from onDestroyView. After the view is recreated, every lookup then hits the new
     * hierarchy.
     */
    public void clearViewCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.select_slots;
    }

    /**
     * Shows the loading overlay and starts the spinner before the first request. Both the error
     * and success paths of loadSlots hide the overlay again.
     */
    @Override
    public void loadContent() {
        RelativeLayout relativeLayout = (RelativeLayout) _$_findCachedViewById(ViewIds.loading_overlay);
        relativeLayout.setVisibility(View.VISIBLE);
        ((ProgressWheel) _$_findCachedViewById(ViewIds.progress_wheel)).spin();
        UserService userService = new UserService(getActivity(), getLevel());
        User user = this.user;
        // Slots load first, then the slot data for the same user. The header is rebound when the
        // slots have loaded; if the slot data call fails, it is rebound with the earlier slot data
        // and the failure is shown.
        userService.loadSlots(user, new ResultCallback<DaySlots>() {
            @Override
            public void onError(List<String> errors) {
                RelativeLayout overlay = (RelativeLayout) SlotSelectionFragment.this._$_findCachedViewById(ViewIds.loading_overlay);
                overlay.setVisibility(View.GONE);
                ToastUtils.show(SlotSelectionFragment.this.getActivity(), SlotSelectionFragment.access$getLabelProvider$p(SlotSelectionFragment.this).getLabel("appointment.message.loading_slots_error"));
            }

            @Override
            public void onSuccess(DaySlots allSlots) {
                RelativeLayout overlay = (RelativeLayout) SlotSelectionFragment.this._$_findCachedViewById(ViewIds.loading_overlay);
                overlay.setVisibility(View.GONE);
                SlotSelectionFragment.access$setAllSlots$p(SlotSelectionFragment.this, allSlots);
                // Slot data is requested by the user's id, and only after the slots have loaded.
                // If loadSlots fails, no slot data request is made and nothing is rebound.
                SlotSelectionFragment.access$getSlotRequestsService$p(SlotSelectionFragment.this).fetchSlotData(SlotSelectionFragment.access$getUser$p(SlotSelectionFragment.this).getId(), new ResultCallback<SlotData>() {
                    @Override
                    public void onSuccess(SlotData data) {
                        // Skip the update if the fragment is no longer active
                        if (SlotSelectionFragment.this.isActive()) {
                            SlotSelectionFragment.access$setSlotData$p(SlotSelectionFragment.this, data);
                            SlotSelectionFragment.access$refreshHeaderContent(SlotSelectionFragment.this);
                        }
                    }

                    @Override
                    public void onError(List<String> errors) {
                        // The slots loaded above still show, without the user's requests on them.
                        if (SlotSelectionFragment.this.isActive()) {
                            SlotSelectionFragment.access$refreshHeaderContent(SlotSelectionFragment.this);
                            ToastUtils.show(SlotSelectionFragment.this.getActivity(), SlotSelectionFragment.access$getLabelProvider$p(SlotSelectionFragment.this).getLabel("appointment.message.loading_slots_error"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Request code 1019 is the one the request button uses when a requestor is set. A RESULT_OK
     * closes the host activity; any other result leaves it open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1019 && resultCode == Activity.RESULT_OK) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void bindViews() {
        // Binds with whatever allSlots holds at this point. loadContent replaces it and rebinds once
        // both requests finish.
        bindHeaderContent();
        refreshContent();
    }

    /**
     * getArguments must hold a "user" JSON string; a missing bundle throws here. "requestor" is
     * optional, and a null value leaves requestor null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        JSONObject jsonObject = JsonParser.INSTANCE.parse(extras.getString("user"));
        this.user = new User(jsonObject);
        String requestorJson = extras.getString("requestor");
        if (requestorJson != null) {
            jsonObject = JsonParser.INSTANCE.parse(requestorJson);
            this.requestor = new User(jsonObject);
        }
        FragmentActivity activity = getActivity();
        Level level = getLevel();
        this.slotRequestsService = new SlotRequestsService(activity, level);
        // Paired with the unregister in onDestroy, so the bus holds this fragment only between
        // those two calls.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    /**
     * greenrobot EventBus delivers events to public methods named onEvent by parameter type. Each
     * RefreshEvent reruns loadContent, which rebinds and resets selectedDate.
     */
    public void onEvent(RefreshEvent event) {
        loadContent();
    }

    /**
     * Clears the grid through RecyclerUtils without touching the adapter or the slot state.
     */
    public void resetList() {
        RecyclerUtils.reset((RecyclerView) _$_findCachedViewById(ViewIds.list));
    }

    @Override
    public void setupListeners() {
        ImageView imageView = (ImageView) _$_findCachedViewById(ViewIds.prev_date);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Calendar field 2 is Calendar.MONTH, so this steps back one month. Calendar.add
                // clamps the day, so a 31st moved into a 30-day month becomes the 30th.
                CalendarDay calendarDay = CalendarDay.from(SlotSelectionFragment.access$getSelectedDate$p(SlotSelectionFragment.this));
                Calendar calendar = calendarDay.getCalendar();
                calendar.add(2, -1);
                SlotSelectionFragment slotSelectionFragment = SlotSelectionFragment.this;
                CalendarDay calendarDay2 = CalendarDay.from(calendar);
                Date date = calendarDay2.getDate();
                SlotSelectionFragment.access$setSelectedDate$p(slotSelectionFragment, date);
                // Only bindContent runs here, so the chosen month survives. The grid shows
                // whatever allSlots holds for the new selectedDate, with no network request.
                SlotSelectionFragment.access$refreshList(SlotSelectionFragment.this);
            }
        });
        imageView = (ImageView) _$_findCachedViewById(ViewIds.next_date);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Same as the previous arrow, but one month forward with the same day clamping.
                CalendarDay calendarDay = CalendarDay.from(SlotSelectionFragment.access$getSelectedDate$p(SlotSelectionFragment.this));
                Calendar calendar = calendarDay.getCalendar();
                calendar.add(2, 1);
                SlotSelectionFragment slotSelectionFragment = SlotSelectionFragment.this;
                CalendarDay calendarDay2 = CalendarDay.from(calendar);
                Date date = calendarDay2.getDate();
                SlotSelectionFragment.access$setSelectedDate$p(slotSelectionFragment, date);
                SlotSelectionFragment.access$refreshList(SlotSelectionFragment.this);
            }
        });
        ((LinearLayout) _$_findCachedViewById(ViewIds.assistant_phone_container)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Checks the number again on click. ACTION_DIAL opens the dialer with the number
                // filled in and places no call by itself.
                if (StringUtils.isNotEmpty(SlotSelectionFragment.access$getUser$p(SlotSelectionFragment.this).getAssistantPhone())) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SlotSelectionFragment.access$getUser$p(SlotSelectionFragment.this).getAssistantPhone()));
                    Activity activity = SlotSelectionFragment.this.getActivity();
                    if (activity != null) {
                        activity.startActivity(intent);
                    }
                }
            }
        });
        ((Button) _$_findCachedViewById(ViewIds.request)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Passes the user JSON, the requestor JSON (or null), the level and the current
                // selectedDate as "min_date" to the new-slot modal.
                Intent intent = new Intent(SlotSelectionFragment.this.getContext(), NewSlotModalActivity.class);
                IntentBuilder intentBuilder = new IntentBuilder(intent);
                intentBuilder.setLevel(SlotSelectionFragment.access$getLevel$p(SlotSelectionFragment.this));
                intentBuilder.putExtra("user", SlotSelectionFragment.access$getUser$p(SlotSelectionFragment.this).toString());
                BaseModel baseModel = SlotSelectionFragment.access$getRequestor$p(SlotSelectionFragment.this);
                String str = null;
                if (baseModel != null) {
                    str = baseModel.toString();
                }
                intentBuilder.putExtra("requestor", str);
                intentBuilder.putExtra("min_date", DateFormatter.format(SlotSelectionFragment.access$getSelectedDate$p(SlotSelectionFragment.this)));
                intentBuilder.build();
                // With a requestor, the modal is started for result 1019, which closes this screen
                // on success. Without one it is a plain start. If there is no activity, nothing
                // starts.
                if (SlotSelectionFragment.access$getRequestor$p(SlotSelectionFragment.this) != null) {
                    FragmentActivity activity = SlotSelectionFragment.this.getActivity();
                    if (activity != null) {
                        activity.startActivityForResult(intent, 1019);
                        return;
                    }
                }
                Activity activity2 = SlotSelectionFragment.this.getActivity();
                if (activity2 != null) {
                    activity2.startActivity(intent);
                }
            }
        });
    }
}
