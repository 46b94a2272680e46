/*
 * Lists an organisation's locations as plain text rows and stores the tapped one as this device's
 * chosen location. The choice is kept as a CurrentUser preference under a key built from the
 * organisation's scope type, scope id and id. TMTicketsActivity.selectedLocation reads the same
 * key back.
 */
package io.aida.plato.activities.ticket_master

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.app.R
import io.aida.plato.data.SubOrganisationsService
import io.aida.plato.util.BitmapUtils

/** Picks the location this device checks tickets in at, for one organisation. */
class TMSelectLocationActivity : TMBaseActivity() {

    override fun setupViews() {
        setContentView(R.layout.tm_select_location)
        val id = getIntentExtras().getString("organisation_id")
        val organisation = SubOrganisationsService(this, level.id, level).getOrganisations().firstOrNull { it.id == id }
            ?: return finish()
        findViewById<TextView>(R.id.page_title).text = "Select a location"
        // One key per organisation, so each organisation keeps its own chosen location.
        val key = Level.keyBuilder.buildKey(organisation.scopeType, organisation.scopeId, organisation.id)
        val selected = CurrentUser.getPreference(this, key)
        val rows = findViewById<LinearLayout>(R.id.locations)
        organisation.locations.forEach { location ->
            val row = TextView(this)
            // The stored choice gets a check mark after its title; a stored id that matches no
            // location marks nothing.
            row.text = if (location.id == selected) "${location.getTitle()} ✓" else location.getTitle()
            row.setPadding(24, 24, 24, 24)
            row.setTextColor(viewStyler.textColor())
            // A tap saves the location and finishes at once; TMTicketsActivity reads the
            // preference again in its onResume.
            row.setOnClickListener {
                CurrentUser.setPreference(this, key, location.id)
                finish()
            }
            rows.addView(row)
        }
    }

    override fun applyTheme() {
        super.applyTheme()
        viewStyler.styleContainer(findViewById(R.id.container), listOf(findViewById(R.id.page_title)), listOf())
        findViewById<ImageView>(R.id.close).setImageBitmap(BitmapUtils.tintedIcon(this, R.drawable.modal_close, viewStyler.iconColor()))
    }

    override fun bindListeners() {
        findViewById<View>(R.id.close).setOnClickListener { finish() }
    }
}
