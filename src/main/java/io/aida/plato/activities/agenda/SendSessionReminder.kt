/*
 * Receives a broadcast carrying a session as a JSON string under "session" and posts a
 * notification with the session's title and a fixed starts-soon text. The notification goes to its
 * own channel and is removed when tapped.
 */
package io.aida.plato.activities.agenda

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import io.aida.plato.models.Session
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.util.json.JsonParser

/** The RSVP reminder's alarm: notifies the user that the session starts soon. */
class SendSessionReminder : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val session = Session(JsonParser.parse(intent.getStringExtra("session")))
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26; creating one with an id that already exists keeps the
        // existing channel, so repeating this on every alarm leaves a single channel.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, "Reminders", NotificationManager.IMPORTANCE_DEFAULT))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.feature_icon)
            .setContentTitle(session.getTitle())
            .setContentText("Starts in 15 minutes")
            .setAutoCancel(true)
            .build()
        // The tag plus the hash of the session id form the notification's key, so a second
        // reminder for the same session replaces the first instead of adding another.
        manager.notify(AgendaSessionFragment.getRsvpNotificationTag(), session.getId().hashCode(), notification)
    }

    companion object {
        private const val CHANNEL = "session_reminders"
    }
}
