/*
 * Shows a feature's events as a month calendar, with dots on event days and a list of that month's
 * events below it, plus a slide-in date picker, previous and next month buttons and a filter
 * overlay. Loading runs fetchEvents, which marks event days and resets the selected date, then
 * setupCalendar, which loads again and rebuilds the list for the month of selectedDate through
 * populateMonth. Each load is followed by refreshContent, whose fresh data restarts fetchEvents
 * only when it differs from the last stored response. Picker choices wait in pendingDate until OK
 * commits them, and filter changes and edited events arrive through EventBus while the view
 * exists.
 */
package io.aida.plato.activities.event_calendars

import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener
import com.prolificinteractive.materialcalendarview.spans.DotSpan
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import com.easyandroidanimations.library.SlideInAnimation
import com.easyandroidanimations.library.SlideOutAnimation
import de.greenrobot.event.EventBus
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.components.refresh.RefreshSource
import io.aida.plato.models.CalendarEvent
import io.aida.plato.models.Event
import io.aida.plato.models.EventFilter
import io.aida.plato.models.EventSettings
import io.aida.plato.models.EventsResponse
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.data.Callback
import io.aida.plato.data.EventsService
import io.aida.plato.data.ResultCallback
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.BitmapUtils
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import logging.errors.ErrorLogger
import kotlinx.android.synthetic.main.event_calendar.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class EventCalendarFragment : BaseFragment2() {

    private lateinit var eventsService: EventsService
    /**
     * Stays null while the month view is disabled, so populateMonth then skips clearing the list.
     */
    private var stickyDecoration: StickyHeaderDecoration? = null

    private lateinit var featureId: String
    private lateinit var eventCalendarConfig: EventCalendarConfig

    /**
     * Empty until a FilterChangedEvent arrives. Every adapter built by populateMonth gets these
     * filters, applyTheme uses them to pick the filter icon, and the filter screen receives them
     * as JSON.
     */
    private var selectedLocations = EventFilter()
    private var selectedCategories = EventSettings()

    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Decides which month the list shows. It is set from the response's initial date on every
     * fetchEvents, from pendingDate on OK, and moved one month by the arrow buttons.
     */
    private var selectedDate: Date = Date()


    /**
     * Holds the last date picked or month paged to in the calendar widget. Only the OK button
     * copies it into selectedDate, so Cancel leaves the list unchanged.
     */
    private var pendingDate: Date = Date()
    private lateinit var adapter: EventCalendarAdapter


    /**
     * Holds the last response seen by refreshContent, which compares each refresh result against
     * it so identical data does not start another fetch. fetchEvents does not write to it.
     */
    private var events = EventsResponse()

    /**
     * Builds the list for the month containing selectedDate. forMonth narrows the response by the
     * "MMM - y" label (abbreviated month name, spaced hyphen, year), and month_text shows the same
     * label.
     */
    private fun populateMonth(monthDate: SimpleDateFormat, events: EventsResponse) {
        val monthName = monthDate.format(selectedDate)
        val evs = EventsResponse(events.forMonth(monthName))
        month_text.text = monthDate.format(selectedDate)
        // Clears the previous adapter's decoration and child views. Without this, each rebuild
        // would add another sticky header decoration on top of the old one.
        if (stickyDecoration != null) {
            list.removeItemDecoration(stickyDecoration!!)
            list.removeAllViews()
        }
        // A fresh adapter is built for each month and given the current filters, so filters chosen
        // earlier still apply after a month change.
        adapter = EventCalendarAdapter(activity!!, evs, level, featureId, selectedLocations, selectedCategories, false)
        list.layoutManager = layoutManager
        list.setHasFixedSize(true)
        list.adapter = wrapAdapter(adapter)
        if (eventCalendarConfig.monthViewEnabled()) {
            // Kept in a field so the next populateMonth can remove it from the list before rebuilding.
            stickyDecoration = StickyHeaderDecoration(adapter)
            list.addItemDecoration(stickyDecoration!!)
        }
        adapter.notifyDataSetChanged()
        // Only events on the selected day count here. If that day has none, the list keeps its
        // default position.
        val eventDays = evs.eventsOn(selectedDate)
        // Scroll the list to the first event of the selected day
        if (eventDays.size > 0) {
            // The first entry is cast to CalendarEvent, and its index from positionOf in the
            // month's response becomes the list position.
            val first = eventDays[0] as CalendarEvent
            val pos = evs.positionOf(first)
            list.scrollToPosition(pos)
        }
    }


    /**
     * Moves the calendar widget to selectedDate, then loads the events again and fills the list in
     * the callback. The layout manager created here is reused by populateMonth. This runs after
     * every fetch, OK press and month arrow.
     */
    private fun setupCalendar() {
        val monthDate = SimpleDateFormat("MMM - y")
        calendar.setSelectedDate(selectedDate)
        calendar.setCurrentDate(selectedDate)
        layoutManager = LinearLayoutManager(activity)
        eventsService.load(object : Callback<EventsResponse>(this) {
            override fun onResult(online: Boolean, data: EventsResponse) {
                populateMonth(monthDate, data)
                // Every rebuild is followed by a refresh, and its result feeds back into
                // fetchEvents only when the data changed.
                refreshContent()
            }
        })
    }

    /**
     * The arguments must hold feature_id, because the !! makes a missing value throw. The
     * feature's options may be null when the id is not found, and EventCalendarConfig is built
     * from them either way.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        featureId = args?.getString("feature_id")!!
        eventsService = EventsService(activity!!, featureId, level)
        val appConfig = level.forContext(activity!!).config()
        val feature = appConfig.findFeature(featureId)
        val options = feature?.options
        eventCalendarConfig = EventCalendarConfig(options)
    }


    override fun getLayoutId(): Int {
        return R.layout.event_calendar
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * EventBus delivers posted PostEvents here by method name and parameter type. Only posts of
     * the event type are parsed into an Event for the adapter, and before the first load has built
     * the adapter the update is dropped.
     */
    fun onEvent(postEvent: PostEvent) {
        if (postEvent.type == Event.getPostType()) {
            val event = Event(JsonParser.parse(postEvent.json))
            if (::adapter.isInitialized) {
                adapter.updateEvent(event)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with EventBus.getDefault().unregister(this) in onDestroyView, so both run once per created view.
        EventBus.getDefault().register(this)
    }

    /**
     * The first load goes through fetchEvents, so the calendar dots and initial date are set
     * before the list is built.
     */
    override fun loadContent() {
        fetchEvents()
    }

    /**
     * Asks the service for fresh data and keeps a response only if it differs from the stored one.
     * A kept response triggers fetchEvents, which ends with another refresh, so the chain stops
     * once a refresh returns data equal to the stored response.
     */
    override fun refreshContent() {
        eventsService.refresh(object : ResultCallback<EventsResponse> {
            override fun onSuccess(newData: EventsResponse) {

                // The callback can arrive after the fragment has left its activity, and
                // fetchEvents would then touch the calendar view.
                if (!isAdded) {
                    return
                }

                try {
                    if (events != newData) {
                        events = newData
                        fetchEvents()
                    }
                } catch (e: IllegalStateException) {
                    // An IllegalStateException raised while rebuilding is logged rather than
                    // thrown out of the callback.
                    ErrorLogger.log(e)
                }
            }

            // On failure the current events and list stay as they are.
            override fun onError(failureMessages: List<String>?) {

            }
        })

    }

    override fun bindViews() {
        // This layout manager is replaced by the shared layoutManager once setupCalendar runs.
        list.layoutManager = LinearLayoutManager(activity)
    }

    override fun applyTheme() {
        viewStyler.styleContainer(view!!, listOf(), listOf())
        filter_btn.setColorNormal(theme().primaryColor())
        // The filled icon marks that at least one category or location filter is active.
        // onEvent(FilterChangedEvent) repeats this choice after each filter change.
        if (selectedCategories.isEmpty() && selectedLocations.isEmpty()) {
            filter_btn.setIconDrawable(BitmapDrawable(resources, BitmapUtils.tintedIcon(requireActivity(), R.drawable.floating_filter, viewStyler.textOnPrimaryColor())))
        } else {
            filter_btn.setIconDrawable(BitmapDrawable(resources, BitmapUtils.tintedIcon(requireActivity(), R.drawable.floating_filter_filled, viewStyler.textOnPrimaryColor())))
        }

        theme().applyToHeader(month_container)
        month_text!!.setTextColor(theme().primaryColor())
        calendar_container!!.setBackgroundColor(theme().backgroundColor())
        calendar_apply!!.setBackgroundColor(theme().backgroundColor())
        calendar_cancel!!.setBackgroundColor(theme().backgroundColor())
        calendar_apply!!.setTextColor(theme().primaryColor())
        calendar_cancel!!.setTextColor(theme().textColor())
        calendar!!.setSelectionColor(BitmapUtils.withAlpha(calendar!!.arrowColor, 0.3f))
        prev_month!!.setImageBitmap(BitmapUtils.tintedIcon(requireActivity(), R.drawable.previous_black, viewStyler.textColor()))
        next_month!!.setImageBitmap(BitmapUtils.tintedIcon(requireActivity(), R.drawable.next_black, viewStyler.textColor()))
        close_view_pager!!.setImageBitmap(BitmapUtils.tintedIcon(requireActivity(), R.drawable.close_filled, viewStyler.textColor()))

        // Without month view, month_container is hidden, and populateMonth also adds no sticky
        // headers in that case.
        if (!eventCalendarConfig.monthViewEnabled()) {
            month_container!!.visibility = View.GONE
        }

        calendar_apply!!.text = labelProvider.getLabel("global.labels.ok")
        calendar_cancel!!.text = labelProvider.getLabel("global.labels.cancel")
    }

    /**
     * Replaces any previous dot decorators, then dots each day on which the response has an event.
     * selectedDate is reset to the response's initial date before the rebuild, so each fetch
     * replaces the month the user had navigated to.
     */
    private fun showEventsInCalendar(eventsResponse: EventsResponse) {
        calendar.removeDecorators()

        // Mark every day that has events with a dot
        calendar.addDecorator(object : DayViewDecorator {
            override fun shouldDecorate(day: CalendarDay): Boolean {
                return eventsResponse.hasEventOn(day.date)
            }

            override fun decorate(view: DayViewFacade) {
                val decorator = DotSpan(5f, theme().primaryColor())
                view.addSpan(decorator)
            }
        })

        selectedDate = eventsResponse.initialDate()
        setupCalendar()
    }

    override fun setupListeners() {

        filter_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                openFilter()
            }

            // Built anew on each access. The current categories and locations go into JSON under
            // eventCategories and locations, which is passed as the filter argument together with
            // level and feature id.
            private val filterFragment: EventFilterFragment
                get() {
                    val builder = JsonBuilder()
                    builder.put("eventCategories", selectedCategories.toString())
                    builder.put("locations", selectedLocations.toString())
                    val s = builder.build().toString()
                    val filterFragment = EventFilterFragment()
                    val args = Bundle()
                    args.putString("level", level.toJsonString())
                    args.putString("feature_id", featureId)
                    args.putString("filter", s)
                    filterFragment.arguments = args
                    return filterFragment
                }

            // Shows the overlay container, its close button and the mask, and hides the filter
            // button until hideFilterView restores it. The new filter fragment replaces whatever
            // filter_view held.
            private fun openFilter() {
                val filterFragment = filterFragment
                filter_view.visibility = View.VISIBLE
                close_view_pager.visibility = View.VISIBLE
                mask.visibility = View.VISIBLE
                filter_btn.visibility = View.GONE
                val manager = activity!!.supportFragmentManager
                val fragmentTransaction = manager.beginTransaction()
                fragmentTransaction.replace(R.id.filter_view, filterFragment)
                fragmentTransaction.commit()
                filterFragment.onDisplayed()
                // Keeps the close button drawn above its siblings after the fragment is placed.
                close_view_pager.bringToFront()
                close_view_pager.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        hideFilterView()
                    }
                })
            }
        })

        calendar!!.setOnDateChangedListener(object : OnDateSelectedListener {

            override fun onDateSelected(widget: MaterialCalendarView, date: CalendarDay, selected: Boolean) {
                // Selecting a day only records it, and nothing reloads until OK.
                pendingDate = date.date

            }
        })

        calendar.setOnMonthChangedListener(object : OnMonthChangedListener {
            override fun onMonthChanged(widget: MaterialCalendarView, date: CalendarDay) {
                // Paging the widget to another month records that month's date, so pressing OK
                // without tapping a day jumps to it.
                pendingDate = date.date
            }
        })

        calendar_apply.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Commits the pending date and rebuilds the calendar and list, while the picker
                // slides out over 150 ms and the mask is hidden.
                selectedDate = pendingDate

                val animation = SlideOutAnimation(calendar_container)
                animation.setDuration(150)
                animation.animate()
                setupCalendar()
                mask.visibility = View.GONE
            }
        })

        calendar_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Closes the picker without touching selectedDate. pendingDate is not reset, so a
                // later OK still commits the discarded choice unless the widget changes it first.
                val animation = SlideOutAnimation(calendar_container)
                animation.setDuration(150)
                animation.animate()
                mask.visibility = View.GONE
            }
        })

        month_text.setOnClickListener {

            // Opens the picker, and the mask stays visible until OK or Cancel hides it.
            val animation = SlideInAnimation(calendar_container)
            animation.setDuration(150)
            animation.animate()
            mask.visibility = View.VISIBLE


        }

        prev_month.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Steps selectedDate back one month with java.util.Calendar, which clamps the day:
                // from the 31st into a 30-day month, the result is the 30th.
                val from = CalendarDay.from(selectedDate)
                val calendar = from.calendar
                calendar.add(Calendar.MONTH, -1)
                val day = CalendarDay.from(calendar)
                selectedDate = day.date
                setupCalendar()
            }
        })

        next_month.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val from = CalendarDay.from(selectedDate)
                val calendar = from.calendar
                // Same as prev_month but one month forward, with the same clamping of the day.
                calendar.add(Calendar.MONTH, 1)

                val day = CalendarDay.from(calendar)
                selectedDate = day.date
                setupCalendar()

            }
        })
    }

    /**
     * A refresh from any source only runs refreshContent, so the list is rebuilt only if the
     * service returns different data.
     */
    override fun onRefresh(source: RefreshSource) {
        subscribeToEvents()
    }

    private fun subscribeToEvents() = refreshContent()

    /**
     * Received through EventBus. It stores the new filters, updates the icon, and closes the
     * overlay.
     */
    fun onEvent(event: FilterChangedEvent) {
        selectedCategories = event.categories()
        selectedLocations = event.locations()

        if (event.locations().isEmpty() && event.categories().isEmpty()) {
            filter_btn.setIconDrawable(BitmapDrawable(resources, BitmapUtils.tintedIcon(requireActivity(), R.drawable.floating_filter, viewStyler.textOnPrimaryColor())))
        } else {
            filter_btn.setIconDrawable(BitmapDrawable(resources, BitmapUtils.tintedIcon(requireActivity(), R.drawable.floating_filter_filled, viewStyler.textOnPrimaryColor())))
        }

        // The filters apply to the current adapter now, and populateMonth passes them to every
        // later adapter. Before the first load has built an adapter, they wait for populateMonth.
        if (::adapter.isInitialized) {
            adapter.applyFilter(selectedLocations, selectedCategories)
        }
        hideFilterView()
    }

    private fun hideFilterView() {
        // Undoes openFilter's visibility changes. The filter fragment stays in filter_view, only
        // hidden.
        filter_view.visibility = View.GONE
        mask.visibility = View.GONE
        close_view_pager.visibility = View.GONE
        filter_btn.visibility = View.VISIBLE
    }

    /**
     * Loads the events, then marks their days and rebuilds through showEventsInCalendar, then
     * refreshes. The loaded data is not stored in events, since only refreshContent sets that
     * field.
     */
    private fun fetchEvents() {
        eventsService.load(object : Callback<EventsResponse>(this) {
            override fun onResult(online: Boolean, data: EventsResponse) {
                showEventsInCalendar(data)
                refreshContent()
            }
        })
    }
}
