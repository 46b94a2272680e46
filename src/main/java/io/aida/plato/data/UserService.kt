package io.aida.plato.data

import android.content.Context
import android.os.Handler
import android.os.Looper
import de.greenrobot.event.EventBus
import io.aida.plato.Level
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.models.User
import org.json.JSONObject
import java.util.concurrent.Executors

/** The users of a level on the backend. */
class UserService(private val context: Context, private val level: Level) {

    /** Invites a person by name, phone ("+<code><number>") and optional e-mail. */
    fun invite(name: String, email: String, phone: String, callback: ApiCallback<Boolean>) {
        val body = JSONObject().put("name", name).put("email", email).put("phone", phone)
        executor.execute {
            try {
                Api.execute("POST", "api/invitations", body)
                main.post { callback.onSuccess(200, true) }
            } catch (e: Api.Failure) {
                main.post { callback.onFailure(e.status) }
            }
        }
    }

    /** Reads a user again from the backend and tells the screens showing them (a User PostEvent). */
    fun refresh(userId: String) {
        Api.get("api/users/$userId", object : ResultCallback<JSONObject> {
            override fun onResult(data: JSONObject) {
                EventBus.getDefault().post(PostEvent(User(data).toString(), User.modelType()))
            }

            override fun onError(messages: List<String>?) {}
        })
    }

    companion object {
        private val executor = Executors.newCachedThreadPool()
        private val main = Handler(Looper.getMainLooper())
    }
}
