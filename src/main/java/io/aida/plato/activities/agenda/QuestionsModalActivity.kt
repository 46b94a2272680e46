/*
 * Shows the questions about one item as text rows and posts new ones. loadRows fetches them once
 * at creation; the action button sends the typed text with the user's id and name, and on success
 * appends the server's saved text as a new row and clears the box, so the list grows without
 * reloading.
 */
package io.aida.plato.activities.agenda

import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import io.aida.plato.data.AgendaStore
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import org.json.JSONObject

/** The questions asked about an item; the action button asks the one typed. */
abstract class QuestionsModalActivity(itemKey: String) : ItemModalActivity(itemKey) {
    override fun getLayoutResId() = R.layout.questions_modal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadRows()
    }

    /**
     * Open so a subclass can fetch rows differently; addRow is how each one is shown.
     */
    protected open fun loadRows() {
        call("GET", "api/questions?item_id=$itemId", null) { data ->
            val items = data.getJSONArray("items")
            (0 until items.length()).forEach { addRow(items.getJSONObject(it).optString("text")) }
        }
    }

    protected fun addRow(text: String) {
        val row = TextView(this)
        row.text = text
        row.setPadding(0, 16, 0, 16)
        findViewById<LinearLayout>(R.id.questions_list).addView(row)
    }

    override fun onActionClicked() {
        val edit = findViewById<EditText>(R.id.question_edit)
        // A blank question makes no call, and call is what re-enables close, so it is re-enabled
        // here directly.
        if (edit.text.isBlank()) {
            enableClose()
            return
        }
        val question = JSONObject().put("item_id", itemId).put("user_id", userId)
            .put("user_name", AgendaStore.userName(this, level())).put("text", edit.text.toString())
        call("POST", "api/questions", question) { saved ->
            addRow(saved.optString("text"))
            edit.setText("")
        }
    }
}
