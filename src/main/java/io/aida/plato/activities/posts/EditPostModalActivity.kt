/*
 * Lets the user rewrite a timeline post's description in a modal and sends the new text to the
 * server. onCreate fills the text box from the post, which is parsed from the "post" extra on
 * first use. The action button sends a PUT with the box's text and the current user's id. On
 * success, a PostEvent carrying the server's reply goes out on the default EventBus and the modal
 * closes; on failure, enableClose runs and an error toast appears.
 */
package io.aida.plato.activities.posts

import android.os.Bundle
import android.widget.EditText
import de.greenrobot.event.EventBus
import io.aida.plato.CurrentUser
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.data.Api
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.PostModel
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/** Edits a post's text ("post", its JSON); the server keeps the edit if the user may make it. */
class EditPostModalActivity : ModalActivity() {

    /**
     * Parsed on first access, which is in onCreate. getArgs() falls back to an empty Bundle, so a
     * missing "post" extra reaches JsonParser.parse as null instead of failing at the !!.
     */
    private val post: PostModel by lazy { PostModel(JsonParser.parse(getArgs()!!.getString("post"))) }

    override fun getLayoutResId(): Int = R.layout.edit_post

    override fun getModalTitle(): String = labelProvider().getLabel("post.labels.edit")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<EditText>(R.id.post_text).setText(post.description())
    }

    override fun onActionClicked() {
        val body = JSONObject().put("user_id", CurrentUser.getUserId(this, level()))
            .put("description", findViewById<EditText>(R.id.post_text).text.toString())
        // The item is addressed by post.identity(). The JSON broadcast on success is the server's
        // reply, not the locally typed text.
        Api.call("PUT", "api/timeline_items/" + post.identity(), body, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                EventBus.getDefault().post(PostEvent(data.toString(), PostModel.type()))
                closeActivity()
            }

            override fun onError(messages: List<String>?) {
                enableClose()
                ToastUtils.showError(this@EditPostModalActivity, labelProvider().getLabel("post.message.edit_failed"))
            }
        })
    }
}
