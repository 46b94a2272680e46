package io.aida.plato.components.printing

import android.content.Context
import de.greenrobot.event.EventBus
import io.aida.plato.Level
import io.aida.plato.activities.ticket_master.PrinterChangedEvent

/**
 * The badge printer of this device. Printers are not rebuilt here: this plain stand-in keeps
 * whether one is attached per level, and tells the screens (PrinterChangedEvent) when that
 * changes. Badges print from the PDF viewer.
 */
class PrintComponent {
    companion object {
        private fun prefs(context: Context) = context.getSharedPreferences("printer", Context.MODE_PRIVATE)

        @JvmStatic
        fun isConnected(context: Context, level: Level): Boolean = prefs(context).getBoolean("connected." + level.id, false)

        @JvmStatic
        fun setConnected(context: Context, level: Level, connected: Boolean) {
            prefs(context).edit().putBoolean("connected." + level.id, connected).apply()
            EventBus.getDefault().post(PrinterChangedEvent())
        }
    }
}
