/*
 * Shows an organisation's check-in analytics as lines of text. The organisation is looked up by
 * the "organisation_id" extra among those SubOrganisationsService keeps for the level, and the
 * screen finishes if none matches. Otherwise, fetchAnalytics fills one TextView with lines for
 * tickets, guests and check-ins, then one line per location.
 */
package io.aida.plato.activities.ticket_master

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import io.aida.plato.app.R
import io.aida.plato.data.ResultCallback
import io.aida.plato.data.SubOrganisationsService
import io.aida.plato.data.TmTicketLogsService
import io.aida.plato.util.BitmapUtils
import org.json.JSONObject

/** An organisation's check-in counts, from its check-in logs. */
class TMAnalyticsActivity : TMBaseActivity() {

    override fun setupViews() {
        setContentView(R.layout.tm_analytics)
        val id = getIntentExtras().getString("organisation_id")
        // finish() returns Unit, so this elvis both closes the screen and leaves setupViews before
        // the title is set or the fetch starts.
        val organisation = SubOrganisationsService(this, level.id, level).getOrganisations().firstOrNull { it.id == id }
            ?: return finish()
        findViewById<TextView>(R.id.page_title).text = "Analytics"
        val summary = findViewById<TextView>(R.id.summary)
        TmTicketLogsService(organisation, this, level).fetchAnalytics(object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                // optInt gives 0 for a missing or non-numeric key, so a partial reply reads, for
                // example, "Tickets checked in: 0 of 0" instead of failing.
                val lines = mutableListOf(
                    "Tickets checked in: ${data.optInt("tickets_checked_in")} of ${data.optInt("tickets")}",
                    "Guests checked in: ${data.optInt("guests")} (${data.optInt("adults")} adults, ${data.optInt("kids")} kids)",
                    "Check-ins: ${data.optInt("check_ins")}"
                )
                val byLocation = data.optJSONArray("locations")
                // A missing "locations" array counts as length 0, so the loop is skipped and the
                // !! below runs only when the array is present.
                for (i in 0 until (byLocation?.length() ?: 0)) {
                    val location = byLocation!!.getJSONObject(i)
                    lines.add("${location.optString("title")}: ${location.optInt("guests")} guests")
                }
                summary.text = lines.joinToString("\n")
            }

            override fun onError(messages: List<String>?) {
                summary.text = "Loading failed"
            }
        })
    }

    override fun applyTheme() {
        super.applyTheme()
        viewStyler.styleContainer(findViewById(R.id.container), listOf(findViewById(R.id.page_title)), listOf(findViewById(R.id.summary)))
        findViewById<ImageView>(R.id.close).setImageBitmap(BitmapUtils.tintedIcon(this, R.drawable.modal_close, viewStyler.iconColor()))
    }

    override fun bindListeners() {
        findViewById<View>(R.id.close).setOnClickListener { finish() }
    }
}
