/*
 * Lets the user choose which event categories and locations the calendar shows, then announces the
 * choice on the default EventBus. bindViews() reads the current selection from the "filter"
 * argument. loadContent() gathers the categories and locations of the feature's events into
 * id-to-title maps, and showOptions() draws one checkbox per entry. Checkboxes edit the selected
 * id sets in place. Apply posts a FilterChangedEvent built from those sets.
 */
package io.aida.plato.activities.event_calendars

import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import de.greenrobot.event.EventBus
import io.aida.plato.data.Callback
import io.aida.plato.data.EventsService
import io.aida.plato.models.EventFilter
import io.aida.plato.models.EventSettings
import io.aida.plato.models.EventsResponse
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.json.JsonParser

/** The filters of the calendar's new filter choice: categories and locations. */
class FilterChangedEvent(private val categories: EventSettings, private val locations: EventFilter) {
    fun categories() = categories
    fun locations() = locations
}

/**
 * Picks the categories and locations to show, from those of the feature's events; Apply posts
 * a FilterChangedEvent. The current choice comes in the "filter" argument.
 */
class EventFilterFragment : BaseFragment2() {
    /**
     * Insertion-ordered id-to-title maps: options appear in the order events first name them. A
     * repeated id keeps its first position, and its title becomes the last one seen.
     */
    private val categories = LinkedHashMap<String, String>()
    private val locations = LinkedHashMap<String, String>()
    private lateinit var selectedCategories: EventSettings
    private lateinit var selectedLocations: EventFilter

    override fun getLayoutId() = R.layout.event_filter

    override fun bindViews() {
        val filter = JsonParser.parse(arguments?.getString("filter"))
        // A missing key falls back to the text "[]", an empty JSON array.
        selectedCategories = EventSettings(filter.optString("eventCategories", "[]"))
        selectedLocations = EventFilter(filter.optString("locations", "[]"))
    }

    override fun applyTheme() {
        viewStyler.styleContainer(requireView(), emptyList(), emptyList())
        viewStyler.styleButtons(listOf(requireView().findViewById(R.id.filter_apply)))
        requireView().findViewById<Button>(R.id.filter_apply).text = labelProvider.getLabel("global.labels.ok")
    }

    override fun setupListeners() {
        requireView().findViewById<Button>(R.id.filter_apply).setOnClickListener {
            // The filter objects are built from the id sets as they stand at the tap; subscribers
            // to FilterChangedEvent receive them.
            EventBus.getDefault().post(FilterChangedEvent(EventSettings(selectedCategories.ids), EventFilter(selectedLocations.ids)))
        }
    }

    override fun loadContent() {
        EventsService(requireActivity(), requireArguments().getString("feature_id")!!, level).load(object : Callback<EventsResponse>(this) {
            override fun onResult(online: Boolean, data: EventsResponse) {
                // The maps are not cleared here, so each result adds to what earlier results put
                // in.
                data.events.forEach { e ->
                    e.category?.let { categories[it.id] = it.title }
                    e.location?.let { locations[it.id] = it.getTitle() }
                }
                showOptions()
            }
        })
    }

    /** The filter is on screen: its options are shown afresh once its view exists. */
    fun onDisplayed() {
        // Redraws only while isActive() holds; showOptions() calls requireView(), which throws
        // when there is no view.
        if (isActive()) showOptions()
    }

    private fun showOptions() {
        val box = requireView().findViewById<LinearLayout>(R.id.filter_options)
        // The box is emptied first, so each redraw replaces the options instead of appending to
        // them.
        box.removeAllViews()
        section(box, "event_calendar.labels.categories", categories, selectedCategories.ids)
        section(box, "event_calendar.labels.locations", locations, selectedLocations.ids)
    }

    private fun section(box: LinearLayout, label: String, options: Map<String, String>, selected: MutableSet<String>) {
        box.addView(TextView(activity).apply { text = labelProvider.getLabel(label) })
        options.forEach { (id, title) ->
            box.addView(CheckBox(activity).apply {
                text = title
                isChecked = id in selected
                // isChecked is set before the listener is attached, so drawing does not change the
                // selection. Later toggles write straight into selectedCategories.ids or
                // selectedLocations.ids, which Apply reads.
                setOnCheckedChangeListener { _, checked -> if (checked) selected.add(id) else selected.remove(id) }
            })
        }
    }
}
