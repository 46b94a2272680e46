/*
 * Opens a mail app with a message to the level's contact address, its subject tagged with the app
 * name.
 */
package io.aida.plato.core.ui

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import io.aida.plato.Level
import io.aida.plato.util.ToastUtils

/** Contact support: an e-mail to the config's contact address. */
object HelpNavigator {
    fun open(activity: Activity, level: Level) {
        val config = level.forContext(activity).config()
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + config.contact.email))
            .putExtra(Intent.EXTRA_SUBJECT, "[" + config.appName + "] Help")
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showError(activity, config.contact.email)
        }
    }
}
