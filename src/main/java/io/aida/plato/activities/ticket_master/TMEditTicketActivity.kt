/*
 * Edits a ticket-master ticket through a generic form and sends the changes to the server.
 * setupViews parses the ticket from "tm_ticket", finds the organisation by "organisation_id", and
 * adds one editable text FormItem per field in the organisation's ticket field config, prefilled
 * from the ticket. The items list is handed to FormAdapter, and save reads each item's key and
 * value back from it. A successful PUT returns RESULT_OK with the server's ticket JSON under
 * "ticket".
 */
package io.aida.plato.activities.ticket_master

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.app.R
import io.aida.plato.data.Api
import io.aida.plato.data.ResultCallback
import io.aida.plato.data.SubOrganisationsService
import io.aida.plato.models.Attendee
import io.aida.plato.models.FormItemOptions
import io.aida.plato.util.BitmapUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.form.FormAdapter
import io.aida.plato.util.form.FormItem
import io.aida.plato.util.form.FormItems
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/** Edits a ticket's fields (those the organisation shows); saved, it returns the ticket. */
class TMEditTicketActivity : TMBaseActivity() {

    /**
     * Set at the start of setupViews; save later uses its id in the request path.
     */
    private lateinit var ticket: Attendee
    private val items = FormItems()

    override fun setupViews() {
        setContentView(R.layout.tm_edit_ticket)
        ticket = Attendee(JsonParser.parse(getIntentExtras().getString("tm_ticket")))
        val id = getIntentExtras().getString("organisation_id")
        val organisation = SubOrganisationsService(this, level.id, level).getOrganisations().firstOrNull { it.id == id }
            ?: return finish()
        findViewById<TextView>(R.id.page_title).text = ticket.getFullName()
        organisation.ticketFieldConfig.fields.forEach {
            // The label is built from the key: underscores become spaces and the first letter is
            // uppercased, so "first_name" shows as "First name". The position is the list size
            // before the add, giving 0, 1, 2 in order.
            items.add(FormItem(it.key, it.key.replace('_', ' ').replaceFirstChar { c -> c.uppercase() }, FormItem.textType,
                false, items.size, FormItemOptions(), -1, -1, ticket.getFieldValue(it)))
        }
        val adapter = FormAdapter(this, supportFragmentManager, items, level)
        adapter.editable = true
        adapter.setCurrentPosition(0)
        val fields = findViewById<RecyclerView>(R.id.fields)
        fields.layoutManager = LinearLayoutManager(this)
        fields.adapter = getPresenter(adapter)
    }

    override fun applyTheme() {
        super.applyTheme()
        viewStyler.styleContainer(findViewById(R.id.container), listOf(findViewById(R.id.page_title)), listOf())
        viewStyler.styleButtons(listOf(findViewById(R.id.save)))
        findViewById<ImageView>(R.id.close).setImageBitmap(BitmapUtils.tintedIcon(this, R.drawable.modal_close, viewStyler.iconColor()))
    }

    override fun bindListeners() {
        findViewById<View>(R.id.close).setOnClickListener { finish() }
        findViewById<Button>(R.id.save).setOnClickListener { save(it as Button) }
    }

    private fun save(button: Button) {
        val changes = JSONObject()
        // Every item is sent under its key, whether it was changed or not.
        items.forEach { changes.put(it.key, it.value) }
        // The button stays disabled while the request is out, so a second tap cannot send again;
        // only the error path re-enables it.
        button.isEnabled = false
        Api.call("PUT", "api/tm_tickets/${ticket.id}", changes, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                setResult(Activity.RESULT_OK, Intent().putExtra("ticket", data.toString()))
                finish()
            }

            override fun onError(messages: List<String>?) {
                button.isEnabled = true
                // A null or empty message list produces an empty toast text.
                ToastUtils.showError(this@TMEditTicketActivity, messages.orEmpty().joinToString())
            }
        })
    }
}
