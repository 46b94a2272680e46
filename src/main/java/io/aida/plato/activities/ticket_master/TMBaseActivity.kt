package io.aida.plato.activities.ticket_master

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.core.ui.BaseActivity
import io.aida.plato.util.form.FormAdapter

/** Base of the ticket-master screens: full screens of one organisation, themed like the app. */
abstract class TMBaseActivity : BaseActivity() {

    /** The screen's arguments, as a fragment's (the intent's extras by default). */
    var arguments: Bundle? = null

    fun getIntentExtras(): Bundle = intent.extras ?: Bundle()

    public override fun applyTheme() {
        window.statusBarColor = viewStyler.statusBarColor()
    }

    fun getPresenter(adapter: FormAdapter): RecyclerView.Adapter<*> = wrapAdapter(adapter)

    /** The name of the badge PDF a screen writes. */
    fun getFileName(): String = "badge"

    /** The printer was attached or detached (PrintComponent); screens that show it update. */
    open fun onEvent(event: PrinterChangedEvent) {}
}
