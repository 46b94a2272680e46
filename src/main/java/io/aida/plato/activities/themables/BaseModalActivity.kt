package io.aida.plato.activities.themables

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import io.aida.plato.Level
import io.aida.plato.ui.theme.LabelProvider
import io.aida.plato.ui.theme.ViewStyler
import io.aida.plato.util.IntentBuilder

/** Base of the modal screens: the level from the intent, its styler, the extras. */
abstract class BaseModalActivity : AppCompatActivity() {

    private var styler: ViewStyler? = null

    fun level(): Level = IntentBuilder.levelOf(intent)

    fun viewStyler(): ViewStyler = styler ?: ViewStyler(this, level()).also { styler = it }

    fun getArgs(): Bundle? = intent.extras ?: Bundle()

    /** Hooks of a modal's primary, secondary and tertiary actions; none by default. */
    open fun onPrimaryAction() {}

    open fun onSecondaryAction() {}

    open fun onTertiaryAction() {}

    fun labelProvider(): LabelProvider = LabelProvider(this, level())

    /** Hooks run once the modal's content is laid out: styling, then the listeners. */
    open fun setupListeners() {}
    open fun setupToolbarListeners() {}

    /** The screen refused its action (e.g. a form left empty). */
    open fun onPostRejected() {}
}
