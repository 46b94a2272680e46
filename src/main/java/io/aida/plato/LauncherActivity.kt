package io.aida.plato

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.squareup.picasso.Picasso
import io.aida.plato.activities.login.email_otp.EmailOtpLoginActivity
import io.aida.plato.activities.login.email_password.EmailPasswordLoginActivity
import io.aida.plato.activities.login.email_pin.EmailPinLoginActivity
import io.aida.plato.activities.login.external.ExternalLoginNoPassActivity
import io.aida.plato.activities.login.phone_pin.PhonePinLoginActivity
import io.aida.plato.activities.login.social.PublicLoginActivity
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.AppConfig
import io.aida.plato.util.Downloads
import io.aida.plato.util.IntentBuilder

/**
 * The app's start: loads the config from the backend, then opens the login screen that the config
 * names when sign-in is required and nobody is signed in, else the home screen of the app level.
 */
class LauncherActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Images at a relative path are on the backend, as downloads are (set once a process).
        try {
            Picasso.setSingletonInstance(Picasso.Builder(this).requestTransformer {
                if (it.uri == null) it else it.buildUpon().setUri(Uri.parse(Downloads.url(it.uri.toString()))).build()
            }.build())
        } catch (e: IllegalStateException) {
        }
        val level = Level.app()
        val store = level.forContext(this)
        store.load(object : ResultCallback<AppConfig> {
            override fun onSuccess(data: AppConfig) = open(level)

            override fun onError(messages: List<String>?) {
                if (store.hasConfig()) {
                    open(level)
                } else {
                    Toast.makeText(this@LauncherActivity, messages?.joinToString() ?: "", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    private fun open(level: Level) {
        val login = level.forContext(this).config().loginSettings
        val screen = if (login.isRequired && CurrentUser.getUser(this, level) == null) loginScreen(login.type)
        else AppHelper.appSettings.getHomeClass(this, level)
        val intent = Intent(this, screen)
        startActivity(IntentBuilder(intent).withLevel(level).build())
        finish()
    }

    companion object {
        /** The login screen that the config's login type names (the start's and AccessChecker's). */
        @JvmStatic
        fun loginScreen(type: String): Class<out Activity> = when (type) {
            "email_otp" -> EmailOtpLoginActivity::class.java
            "email_password" -> EmailPasswordLoginActivity::class.java
            "phone_pin" -> PhonePinLoginActivity::class.java
            "external" -> ExternalLoginNoPassActivity::class.java
            "social" -> PublicLoginActivity::class.java
            else -> EmailPinLoginActivity::class.java
        }
    }
}
