package io.aida.plato.core.ui

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import de.greenrobot.event.EventBus
import io.aida.plato.AppHelper
import io.aida.plato.CurrentUser
import io.aida.plato.Level
import io.aida.plato.activities.navigation.AdapterRefreshEvent
import io.aida.plato.activities.navigation.RatingResetEvent
import io.aida.plato.models.AppConfig
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.ui.theme.LabelProvider
import io.aida.plato.ui.theme.ViewStyler
import io.aida.plato.util.Fonts
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.ToastUtils

/**
 * Base of the full screens: the level from the intent with its config, styler and labels, the
 * event bus, and the hooks a screen fills in.
 */
abstract class BaseActivity : AppCompatActivity() {

    lateinit var level: Level
    lateinit var appConfig: AppConfig
    lateinit var viewStyler: ViewStyler
    lateinit var labelProvider: LabelProvider

    // Other names of the styler and the labels, as the screens call them.
    val styler get() = viewStyler
    val stringProvider get() = labelProvider
    val localizer get() = labelProvider
    val strings get() = labelProvider

    protected abstract fun setupViews()
    protected abstract fun applyTheme()

    /** Listeners of the views, bound after setupViews. */
    protected open fun bindListeners() {}

    /** The font of the screen's texts. */
    val typeface: Typeface
        get() = Fonts.primary(this)

    /** Signed in (or skipped): the level's home opens in place of this screen. */
    fun completeLogin() {
        val home = Intent(this, AppHelper.appSettings.getHomeClass(this, level))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(IntentBuilder(home).withLevel(level).build())
        finish()
    }

    /** A failed sign-in: 403 is a locked account, any other status a failed login. */
    fun handleError(statusCode: Int) {
        val key = if (statusCode == 403) "login.message.full_locked" else "login.message.login_failed"
        ToastUtils.showError(this, labelProvider.getLabel(key))
    }

    /** The level changed: the screen rebuilds itself for it. */
    protected open fun checkLevel() {
        recreate()
    }

    /** The screen is set up and listens to the event bus. */
    protected open fun onLoaded() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadLevel(intent)
    }

    private fun loadLevel(intent: Intent?) {
        level = IntentBuilder.levelOf(intent)
        appConfig = level.forContext(this).config()
        viewStyler = ViewStyler(this, level)
        labelProvider = LabelProvider(this, level)
    }

    /** The views are set up once the screen set its layout, before it first shows. */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setupViews()
        bindListeners()
        applyTheme()
        // EventBus 2 refuses a subscriber without onEvent handlers (e.g. the sign-in screens).
        if (javaClass.methods.any { it.name == "onEvent" }) EventBus.getDefault().register(this)
        onLoaded()
        if (CurrentUser.isRatingDue(this, AppHelper.appSettings.getAppId(), System.currentTimeMillis())) {
            EventBus.getDefault().post(RatingResetEvent())
        }
    }

    /** An intent with another level switches this screen to that level. */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        loadLevel(intent)
        checkLevel()
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** The page now shown enters. */
    fun updateFragmentState() {
        supportFragmentManager.fragments.filterIsInstance<BaseFragment2>().filter { it.userVisibleHint }
            .forEach { it.onEnter() }
    }

    open fun updateMenuState() {
        invalidateOptionsMenu()
    }

    fun updateActionBar() {
        supportActionBar?.title = title
    }

    fun updateTabs() {
        EventBus.getDefault().post(AdapterRefreshEvent())
    }

    fun wrapAdapter(adapter: RecyclerView.Adapter<*>): RecyclerView.Adapter<*> = adapter
}
