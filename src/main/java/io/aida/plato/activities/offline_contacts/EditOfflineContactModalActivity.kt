/*
 * Edits a contact stored on the device, starting from the JSON in the "offline_contact" extra. A
 * nonzero "database_id" extra is written into that JSON, where it selects the edit title instead
 * of the new title and is saved with the contact. The action button copies the five trimmed fields
 * back into the JSON. A blank name shows an error on the name field; otherwise the contact is
 * saved for "feature_id" and the modal closes.
 */
package io.aida.plato.activities.offline_contacts

import android.os.Bundle
import android.widget.EditText
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.data.OfflineContactsService
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/**
 * Edits a contact kept on the device ("offline_contact" JSON under "database_id"; none for a new
 * one); the action button stores it.
 */
class EditOfflineContactModalActivity : ModalActivity() {

    private val fields = mapOf("name" to R.id.name, "designation" to R.id.designation, "company" to R.id.company,
        "phone" to R.id.phone, "email" to R.id.email)
    private lateinit var contact: JSONObject

    override fun getLayoutResId() = R.layout.edit_offline_contact

    override fun getModalTitle() = labelProvider().getLabel(if (contact.has("database_id")) "offline_contacts.labels.edit_title" else "offline_contacts.labels.new_title")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contact = JsonParser.parse(intent.getStringExtra("offline_contact"))
        // 0 is the default when the extra is missing, so 0 is treated as having no id.
        val databaseId = intent.getIntExtra("database_id", 0)
        if (databaseId != 0) contact.put("database_id", databaseId)
        fields.forEach { (key, id) -> findViewById<EditText>(id).setText(contact.optString(key)) }
    }

    override fun onActionClicked() {
        fields.forEach { (key, id) -> contact.put(key, findViewById<EditText>(id).text.toString().trim()) }
        if (contact.optString("name").isBlank()) {
            findViewById<EditText>(R.id.name).error = labelProvider().getLabel("offline_contacts.message.name_required")
            enableClose()
            return
        }
        // The feature_id extra is required; if it is missing, the !! throws here.
        OfflineContactsService(this, intent.getStringExtra("feature_id")!!, level()).save(contact)
        enableClose()
        closeActivity()
    }
}
