/*
 * Schedules and cancels wake-up alarms that broadcast to a given receiver class. schedule and
 * cancel build their PendingIntent the same way from tag and id, so cancel finds exactly the alarm
 * that schedule set for that pair.
 */
package io.aida.plato.components.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.util.Date

/** Local reminders: an alarm that wakes a receiver at a time, by tag and id. */
class NotificationService(activity: Context?) {
    private val context = activity!!.applicationContext

    /**
     * The action and the request code both come from 'tag:id', so the pair is the alarm's
     * identity. Extras don't count when PendingIntents are matched.
     */
    private fun pending(tag: String, id: String, receiver: Class<*>, extras: Bundle?, flags: Int): PendingIntent? {
        val intent = Intent(context, receiver).setAction("$tag:$id")
        if (extras != null) intent.putExtras(extras)
        return PendingIntent.getBroadcast(context, "$tag:$id".hashCode(), intent, flags or PendingIntent.FLAG_IMMUTABLE)
    }

    fun schedule(date: Date, tag: String, id: String, receiver: Class<*>, extras: Bundle) {
        val alarms = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // FLAG_UPDATE_CURRENT: scheduling the same tag and id again replaces the earlier alarm and
        // its extras.
        alarms.set(AlarmManager.RTC_WAKEUP, date.time, pending(tag, id, receiver, extras, PendingIntent.FLAG_UPDATE_CURRENT)!!)
    }

    fun cancel(tag: String, id: String, receiver: Class<*>) {
        // FLAG_NO_CREATE returns null when nothing was scheduled, so cancelling an unknown pair
        // does nothing.
        val intent = pending(tag, id, receiver, null, PendingIntent.FLAG_NO_CREATE) ?: return
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(intent)
        intent.cancel()
    }
}
