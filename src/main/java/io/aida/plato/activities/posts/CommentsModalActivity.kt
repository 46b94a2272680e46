/*
 * Shows the comments of the item named by the "identity" argument and lets a signed-in user add
 * one. load fetches the comments along with a speakers list and builds a new CommentAdapter each
 * time, so every load replaces the whole list. The activity listens on EventBus from onCreate to
 * onDestroy: a PostEvent carrying a comment replaces the matching entry and redraws its row.
 * Adding a comment posts the user id and the trimmed text, then clears the box and reloads.
 */
package io.aida.plato.activities.posts

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import io.aida.plato.CurrentUser
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.data.Api
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.Comment
import io.aida.plato.models.CommentList
import io.aida.plato.models.UserList
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.util.AccessChecker
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonParser
import org.json.JSONArray
import org.json.JSONObject

/** The comments of an item ("identity") with their votes (a vote's new count shown at once), and a box to add one. */
open class CommentsModalActivity : ModalActivity() {

    /**
     * Read lazily from getArgs() on first use.
     */
    private val identity: String? by lazy { getArgs()!!.getString("identity") }

    /**
     * Starts empty, so events that arrive before the first successful load find no match and are
     * dropped.
     */
    private var comments = CommentList(JSONArray())

    override fun getLayoutResId(): Int = R.layout.comments_modal

    override fun getModalTitle(): String = labelProvider().getLabel("comments.labels.title")

    override fun onActionClicked() = closeActivity()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The action button, whose only action is to close, is hidden.
        hideActionButton()
        findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(this)
        findViewById<Button>(R.id.add_comment).text = labelProvider().getLabel("comments.labels.add")
        findViewById<Button>(R.id.add_comment).setOnClickListener {
            // addComment runs only through AccessChecker.requireLogin.
            AccessChecker.requireLogin(this, level()) { addComment() }
        }
        // Registered here and unregistered in onDestroy, so events reach this activity only during
        // that span.
        EventBus.getDefault().register(this)
        load()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** A comment was voted on (CommentAdapter posts it as updated): its row shows the new count. */
    fun onEvent(event: PostEvent) {
        // Events for other item types are ignored.
        if (event.type != Comment.getTypeName()) return
        val comment = Comment(JsonParser.parse(event.json))
        // The match relies on Comment equality. A comment that is not in the loaded list is
        // ignored.
        val at = comments.indexOf(comment)
        if (at < 0) return
        // The entry is replaced where it stands, and only its row is asked to redraw.
        comments[at] = comment
        findViewById<RecyclerView>(R.id.list).adapter?.notifyItemChanged(at)
    }

    /** The comments, and the speakers whose comments are starred. */
    private fun load() {
        Api.get("api/timeline_items/$identity/comments", object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                comments = CommentList(JsonParser.getArray(data, "items"))
                // votable defaults to true when the argument is missing.
                val adapter = CommentAdapter(this@CommentsModalActivity, level(), comments,
                    CurrentUser.getUserId(this@CommentsModalActivity, level()), getArgs()!!.getBoolean("votable", true),
                    UserList(JsonParser.getArray(data, "speakers")))
                findViewById<RecyclerView>(R.id.list).adapter = adapter
            }

            // Shows the first message from the server, which is null when there is none.
            override fun onError(messages: List<String>?) = ToastUtils.showError(this@CommentsModalActivity, messages?.firstOrNull())
        })
    }

    private fun addComment() {
        val box = findViewById<EditText>(R.id.comment_text)
        val text = box.text.toString().trim()
        // An empty or all-space comment is dropped without any message.
        if (StringUtils.isEmpty(text)) return
        val body = JSONObject().put("user_id", CurrentUser.getUserId(this, level())).put("text", text)
        Api.post("api/timeline_items/$identity/comments", body, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                box.setText("")
                // Reloading fetches the full list and the speakers again instead of inserting the
                // reply.
                load()
            }

            override fun onError(messages: List<String>?) = ToastUtils.showError(this@CommentsModalActivity, messages?.firstOrNull())
        })
    }
}
