package io.aida.plato.activities.agenda

import android.os.Bundle
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.data.AgendaStore
import io.aida.plato.data.Api
import io.aida.plato.data.ResultCallback
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.util.ToastUtils
import org.json.JSONObject

/** A modal about one item (a session or an event) passed as JSON under itemKey. */
abstract class ItemModalActivity(private val itemKey: String) : ModalActivity() {
    protected val item: JSONObject by lazy { JSONObject(getArgs()!!.getString(itemKey) ?: "{}") }
    protected val itemId: String get() = item.optString("id")
    protected val userId: String get() = AgendaStore.userId(this, level())

    override fun getModalTitle(): String = getArgs()!!.getString("title") ?: ""

    protected fun call(method: String, path: String, body: JSONObject?, done: (JSONObject) -> Unit) {
        Api.call(method, path, body, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                enableClose()
                if (!isFinishing) done(data)
            }

            override fun onError(messages: List<String>?) {
                enableClose()
                ToastUtils.show(this@ItemModalActivity, messages?.firstOrNull() ?: "")
            }
        })
    }
}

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
        val note = JSONObject().put("item_type", item.optString("type", "item")).put("item_id", itemId).put("user_id", userId).put("text", text)
        call("POST", "api/notes", note) { finish() }
    }
}

/** The questions asked about an item; the action button asks the one typed. */
abstract class QuestionsModalActivity(itemKey: String) : ItemModalActivity(itemKey) {
    override fun getLayoutResId() = R.layout.questions_modal

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadRows()
    }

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

class SessionNotesModalActivity : NotesModalActivity("session")

class SessionQuestionsModalActivity : QuestionsModalActivity("session")
