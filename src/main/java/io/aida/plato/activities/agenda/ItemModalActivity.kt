/*
 * Base of modals about one item passed in the extras as a JSON string, giving subclasses the
 * parsed item, its id, the user's id and a call helper. call sends a request through Api and,
 * whether it succeeds or fails, enables the modal's close again; only success runs the caller's
 * block.
 */
package io.aida.plato.activities.agenda

import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.data.AgendaStore
import io.aida.plato.data.Api
import io.aida.plato.data.ResultCallback
import io.aida.plato.util.ToastUtils
import org.json.JSONObject

/** A modal about one item (a session or an event) passed as JSON under itemKey. */
abstract class ItemModalActivity(private val itemKey: String) : ModalActivity() {
    /**
     * Parsed once; a missing extra becomes an empty object, so itemId is then "".
     */
    protected val item: JSONObject by lazy { JSONObject(getArgs()!!.getString(itemKey) ?: "{}") }
    protected val itemId: String get() = item.optString("id")
    protected val userId: String get() = AgendaStore.userId(this, level())

    override fun getModalTitle(): String = getArgs()!!.getString("title") ?: ""

    protected fun call(method: String, path: String, body: JSONObject?, done: (JSONObject) -> Unit) {
        Api.call(method, path, body, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                enableClose()
                // Skips the block when the modal is already finishing, so a closing screen's views
                // are not updated.
                if (!isFinishing) done(data)
            }

            override fun onError(messages: List<String>?) {
                enableClose()
                ToastUtils.show(this@ItemModalActivity, messages?.firstOrNull() ?: "")
            }
        })
    }
}
