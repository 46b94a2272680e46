package io.aida.plato.data

import android.content.Context
import de.greenrobot.event.EventBus
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.models.DaySlots
import io.aida.plato.models.User
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/**
 * The signed-in user and the users the backend holds. Each sign-in sends this install's device id;
 * when the backend says the user is signed in, the user is stored as the level's current user.
 */
class UserService(private val context: Context, private val level: Level) {

    fun getCurrentUser(): User? = CurrentUser.getUser(context, level)

    /** A user's coming slots, grouped by day. */
    fun loadSlots(user: User, callback: ResultCallback<DaySlots>) {
        ApiCallback.call("GET", "api/users/" + user.id + "/slots", null,
            { DaySlots(JsonParser.getArray(it, "items")) }, ResultApiCallback(callback))
    }

    /** All users but the signed-in one. */
    fun loadUsers(callback: ResultCallback<List<User>>) {
        val me = getCurrentUser()?.id
        ApiCallback.call("GET", "api/users", null, { json ->
            val items = JsonParser.getArray(json, "items")
            (0 until items.length()).map { User(items.getJSONObject(it)) }.filter { it.id != me }
        }, ResultApiCallback(callback))
    }

    /** Saves the signed-in user's name, designation and company; the saved user becomes the current one. */
    fun updateProfile(changes: JSONObject, callback: ResultCallback<User>) {
        ApiCallback.call("PUT", "api/users/" + getCurrentUser()!!.id + "/profile", changes,
            { User(it).also { user -> CurrentUser.setUser(context, level, user) } }, ResultApiCallback(callback))
    }

    /** E-mail or phone with a password or a PIN. */
    fun login(identifier: String, secret: String, callback: ApiCallback<User>) =
        signIn("api/sessions", JSONObject().put("identifier", identifier).put("secret", secret), callback)

    /** Sends a one-time PIN to the e-mail address. */
    fun sendOtp(email: String, callback: ApiCallback<Boolean>) =
        send("api/sessions/otp", JSONObject().put("identifier", email), callback)

    /** The code that was sent to the e-mail address or phone: signs in. */
    fun confirm(identifier: String, code: String, callback: ApiCallback<User>) =
        signIn("api/sessions/confirm", JSONObject().put("identifier", identifier).put("code", code), callback)

    /** Sends a reset code (for the PIN or the password) to the e-mail address or phone. */
    fun requestPinReset(identifier: String, callback: ApiCallback<Boolean>) =
        send("api/resets", JSONObject().put("identifier", identifier), callback)

    /** Sets a new PIN with the reset code: signs in. */
    fun resetPin(code: String, identifier: String, pin: String, callback: ApiCallback<User>) =
        signIn("api/resets/confirm", JSONObject().put("identifier", identifier).put("code", code).put("pin", pin), callback)

    /** Sets a new password with the reset code: signs in. */
    fun resetPassword(code: String, email: String, password: String, callback: ApiCallback<User>) =
        signIn("api/resets/confirm", JSONObject().put("identifier", email).put("code", code).put("password", password), callback)

    fun loginWithExternalId(externalId: String, callback: ApiCallback<User>) =
        signIn("api/sessions/external", JSONObject().put("external_id", externalId), callback)

    /** A new account; its e-mail address is then confirmed with the code sent to it. */
    fun signup(name: String, email: String, password: String, callback: ApiCallback<User>) =
        signIn("api/signups", JSONObject().put("name", name).put("email", email).put("password", password), callback)

    /** A provider's sign-in result; only the signing provider's token and secret are set. */
    fun loginWithSocial(
        name: String?, password: String?, email: String?, picture: String?,
        fbToken: String?, fbSecret: String?, twToken: String?, twSecret: String?,
        googleToken: String?, googleSecret: String?, userId: String?, callback: ApiCallback<User>
    ) {
        val body = JSONObject().put("name", name).put("password", password).put("email", email).put("picture", picture)
            .put("facebook_token", fbToken).put("facebook_secret", fbSecret)
            .put("twitter_token", twToken).put("twitter_secret", twSecret)
            .put("google_token", googleToken).put("google_secret", googleSecret).put("provider_user_id", userId)
        signIn("api/sessions/social", body, callback)
    }

    /** Invites a person by name, phone ("+<code><number>") and optional e-mail. */
    fun invite(name: String, email: String, phone: String, callback: ApiCallback<Boolean>) {
        ApiCallback.call("POST", "api/invitations", JSONObject().put("name", name).put("email", email).put("phone", phone),
            { true }, callback)
    }

    /** Reads a user again from the backend and tells the screens showing them (a User PostEvent). */
    fun refresh(userId: String) {
        Api.get("api/users/$userId", object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                EventBus.getDefault().post(PostEvent(User(data).toString(), User.modelType()))
            }

            override fun onError(messages: List<String>?) {}
        })
    }

    private fun signIn(path: String, body: JSONObject, callback: ApiCallback<User>) {
        Api.call("POST", path, body.put("device_id", CurrentUser.getDeviceId(context)), object : ApiCallback<JSONObject>() {
            override fun onSuccess(statusCode: Int, data: JSONObject) {
                val user = User(data.getJSONObject("user"))
                if (data.optBoolean("signed_in")) CurrentUser.setUser(context, level, user)
                callback.onSuccess(statusCode, user)
            }

            override fun onError(statusCode: Int) = callback.onError(statusCode)
        })
    }

    private fun send(path: String, body: JSONObject, callback: ApiCallback<Boolean>) {
        Api.call("POST", path, body, object : ApiCallback<JSONObject>() {
            override fun onSuccess(statusCode: Int, data: JSONObject) = callback.onSuccess(statusCode, data.optBoolean("sent"))
            override fun onError(statusCode: Int) = callback.onError(statusCode)
        })
    }
}
