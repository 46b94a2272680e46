/*
 * Edits the user's note on one item. onCreate fetches the notes for this item and user and puts
 * the first one's text into the edit box; the action button posts the box's text as the note and
 * closes the modal once the server accepts it.
 */
package io.aida.plato.activities.agenda

import android.os.Bundle
import android.widget.EditText
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import org.json.JSONObject

/** The user's own note on an item: loaded from the server, saved with the action button. */
abstract class NotesModalActivity(itemKey: String) : ItemModalActivity(itemKey) {
    override fun getLayoutResId() = R.layout.note_modal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        call("GET", "api/notes?item_id=$itemId&user_id=$userId", null) { data ->
            val notes = data.getJSONArray("items")
            if (notes.length() > 0) findViewById<EditText>(R.id.note_edit).setText(notes.getJSONObject(0).optString("text"))
        }
    }

    override fun onActionClicked() {
        val text = findViewById<EditText>(R.id.note_edit).text.toString()
        // item_type falls back to "item" when the item JSON has no type.
        val note = JSONObject().put("item_type", item.optString("type", "item")).put("item_id", itemId).put("user_id", userId).put("text", text)
        call("POST", "api/notes", note) { finish() }
    }
}
