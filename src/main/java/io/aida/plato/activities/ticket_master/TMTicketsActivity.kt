/*
 * Lists an organisation's tickets for check-in, with a search box that filters them. On every
 * onResume, the organisation is looked up again from SubOrganisationsService, so changes made on
 * the settings or location screens show on return. Without a valid chosen location, only a button
 * to pick one is shown and no tickets are fetched. With one, fetchTickets supplies tickets and
 * logs to a new TicketMasterAdapter. When the settings screen returns RESULT_OK, the organisation
 * is removed from the device and this screen closes.
 */
package io.aida.plato.activities.ticket_master

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.app.R
import io.aida.plato.data.ResultCallback
import io.aida.plato.data.SubOrganisationsService
import io.aida.plato.models.AppConfig
import io.aida.plato.models.TMTicketLogs
import io.aida.plato.models.TMTickets
import io.aida.plato.util.BitmapUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.ToastUtils

/**
 * An organisation's tickets: search attendees, open one to check in. Check-ins need the
 * device's location; without one the screen asks for it first.
 */
class TMTicketsActivity : TMBaseActivity() {

    private lateinit var service: SubOrganisationsService
    /**
     * Reassigned on every onResume; the click listeners and onActivityResult read it, so they act
     * on the organisation from the latest resume.
     */
    private lateinit var organisation: AppConfig
    /**
     * Null until a fetch succeeds. Until then, filter returns at once, so typing in the search box
     * does nothing.
     */
    private var adapter: TicketMasterAdapter? = null

    /**
     * Both getters look the view up again at each use.
     */
    private val list get() = findViewById<RecyclerView>(R.id.list)
    private val search get() = findViewById<EditText>(R.id.search)

    override fun setupViews() {
        setContentView(R.layout.tm_tickets)
        service = SubOrganisationsService(this, level.id, level)
        list.layoutManager = LinearLayoutManager(this)
    }

    override fun applyTheme() {
        super.applyTheme()
        viewStyler.styleContainer(findViewById(R.id.container), listOf(findViewById(R.id.page_title)), listOf(findViewById(R.id.empty)))
        findViewById<ImageView>(R.id.close).setImageBitmap(BitmapUtils.tintedIcon(this, R.drawable.modal_close, viewStyler.iconColor()))
        findViewById<ImageView>(R.id.settings).setImageBitmap(BitmapUtils.tintedIcon(this, R.drawable.modal_settings, viewStyler.iconColor()))
        viewStyler.styleButtons(listOf(findViewById(R.id.no_location)))
    }

    override fun bindListeners() {
        findViewById<View>(R.id.close).setOnClickListener { finish() }
        findViewById<View>(R.id.settings).setOnClickListener {
            startActivityForResult(organisationIntent(TMSettingsActivity::class.java), SETTINGS)
        }
        findViewById<View>(R.id.no_location).setOnClickListener {
            startActivity(organisationIntent(TMSelectLocationActivity::class.java))
        }
        search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) = filter()
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /** Each time the screen shows: the organisation as kept now, its location, its tickets. */
    override fun onResume() {
        super.onResume()
        val id = getIntentExtras().getString("organisation_id")
        // If the id no longer matches a kept organisation, the screen finishes.
        organisation = service.getOrganisations().firstOrNull { it.id == id } ?: return finish()
        findViewById<TextView>(R.id.page_title).text = organisation.info.name
        val locationId = selectedLocation(this, level, organisation)
        val noLocation = locationId == null
        // Either the no-location button or the search box and list are visible, never both.
        findViewById<View>(R.id.no_location).visibility = if (noLocation) View.VISIBLE else View.GONE
        search.visibility = if (noLocation) View.GONE else View.VISIBLE
        list.visibility = if (noLocation) View.GONE else View.VISIBLE
        if (locationId == null) return
        // Each resume fetches again and replaces the adapter, and filter() then reapplies whatever
        // search text is already typed.
        service.fetchTickets(organisation, object : ResultCallback<Pair<TMTickets, TMTicketLogs>> {
            override fun onSuccess(data: Pair<TMTickets, TMTicketLogs>) {
                // A reply that arrives after the screen has started finishing is dropped instead
                // of touching its views.
                if (isFinishing) return
                adapter = TicketMasterAdapter(this@TMTicketsActivity, level, data.first, data.second, organisation, locationId)
                list.adapter = adapter
                filter()
            }

            override fun onError(messages: List<String>?) {
                ToastUtils.showError(this@TMTicketsActivity, "Loading tickets failed")
            }
        })
    }

    private fun filter() {
        val shown = adapter ?: return
        shown.filterTickets(search.text.toString())
        // The empty view appears when the filter leaves no rows, for example a search that matches
        // nobody.
        findViewById<View>(R.id.empty).visibility = if (shown.itemCount == 0) View.VISIBLE else View.GONE
    }

    /** The settings screen's exit: the organisation leaves this device. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the settings request returning RESULT_OK removes the organisation; any other result
        // keeps it.
        if (requestCode == SETTINGS && resultCode == Activity.RESULT_OK) {
            service.removeOrganisation(organisation)
            finish()
        }
    }

    /**
     * The sub-screens look the organisation up by the level and "organisation_id" extras set here.
     */
    private fun organisationIntent(screen: Class<*>): Intent =
        IntentBuilder(Intent(this, screen)).withLevel(level).put("organisation_id", organisation.id).build()

    companion object {
        private const val SETTINGS = 1

        /** The location this device checks in at for an organisation, if one is chosen and still exists. */
        fun selectedLocation(activity: Activity, level: Level, organisation: AppConfig): String? {
            // This is the same key that TMSelectLocationActivity writes. findById yields null when
            // the stored id matches none of the organisation's current locations, so a removed
            // location counts as none chosen.
            val id = CurrentUser.getPreference(activity, Level.keyBuilder.buildKey(organisation.scopeType, organisation.scopeId, organisation.id))
            return organisation.locations.findById(id)?.id
        }
    }
}
