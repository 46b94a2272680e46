/*
 * Stand-in for RxSocialLogin (com.github.WindSekirun:RxSocialLogin, not served), a sign-in service
 * over Facebook, Twitter and Google. Its sign-in page is a dialog where the user enters the
 * profile (name and e-mail) the provider would give; the result carries the provider, that
 * profile, an id derived from the e-mail and a fresh token.
 */
package com.github.windsekirun.rxsociallogin

import android.app.AlertDialog
import android.content.Intent
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import com.github.windsekirun.rxsociallogin.intenal.exception.LoginFailedException
import com.github.windsekirun.rxsociallogin.intenal.model.LoginResultItem
import com.github.windsekirun.rxsociallogin.intenal.model.PlatformType
import java.util.UUID

object RxSocialLogin {
    internal var configured: Map<PlatformType, String> = emptyMap()
    private var activity: FragmentActivity? = null
    private var callback: ((LoginResultItem) -> Unit)? = null

    @JvmStatic
    fun initialize(fragmentActivity: FragmentActivity) {
        activity = fragmentActivity
    }

    fun result(callback: (LoginResultItem) -> Unit, fragmentActivity: FragmentActivity) {
        this.callback = callback
        activity = fragmentActivity
    }

    @JvmStatic
    fun login(platform: PlatformType) {
        val host = activity ?: throw LoginFailedException("not initialized")
        if (!configured.containsKey(platform)) throw LoginFailedException("$platform is not configured")
        val name = EditText(host).apply { hint = "Name" }
        val email = EditText(host).apply {
            hint = "E-mail"
            inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        val form = LinearLayout(host).apply {
            orientation = LinearLayout.VERTICAL
            addView(name)
            addView(email)
        }
        AlertDialog.Builder(host)
            .setTitle("Sign in with " + platform.name.lowercase().replaceFirstChar { it.uppercase() })
            .setView(form)
            .setPositiveButton("Sign in") { _, _ ->
                val address = email.text.toString().trim()
                callback?.invoke(
                    LoginResultItem(
                        platform, true,
                        id = UUID.nameUUIDFromBytes((platform.name + address.lowercase()).toByteArray()).toString(),
                        name = name.text.toString().trim(), email = address,
                        accessToken = UUID.randomUUID().toString(),
                        secretToken = if (platform == PlatformType.TWITTER) UUID.randomUUID().toString() else null
                    )
                )
            }
            .setNegativeButton("Cancel") { _, _ -> callback?.invoke(LoginResultItem(platform, false)) }
            .show()
    }

    /** No provider activity runs in the stand-in, so there is no result to take. */
    @JvmStatic
    fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    @JvmStatic
    fun logout(platform: PlatformType) {
    }
}
