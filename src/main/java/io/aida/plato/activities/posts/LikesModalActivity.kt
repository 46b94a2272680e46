/*
 * Fetches who liked a timeline item, named by the "identity" extra, and lists their names in one
 * text view. The modal hides its action button. A single GET runs in onCreate; on error, the
 * server's first message, if any, is shown as a toast.
 */
package io.aida.plato.activities.posts

import android.os.Bundle
import android.widget.TextView
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.data.Api
import io.aida.plato.data.ResultCallback
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/** Who liked an item ("identity"): their names, one a line. */
class LikesModalActivity : ModalActivity() {

    override fun getLayoutResId(): Int = R.layout.likes_modal

    override fun getModalTitle(): String = labelProvider().getLabel("likes.labels.title")

    override fun onActionClicked() = closeActivity()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideActionButton()
        Api.get("api/timeline_items/" + getArgs()!!.getString("identity") + "/likes", object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                val users = JsonParser.getArray(data, "items")
                findViewById<TextView>(R.id.likers).text =
                    (0 until users.length()).joinToString("\n") { JsonParser.getString(users.getJSONObject(it), "name", "") }
            }

            override fun onError(messages: List<String>?) = ToastUtils.showError(this@LikesModalActivity, messages?.firstOrNull())
        })
    }
}
