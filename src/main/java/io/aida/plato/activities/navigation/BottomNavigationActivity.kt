/*
 * Hosts a home screen made of a ViewPager of feature fragments, a bottom tab bar, a cover ad
 * banner and an in-app rating prompt. setupViews builds the pager pages from appConfig tab items
 * through setupTabs, which also builds the bottom bar adapter through setupBottomView. That
 * adapter is the lateinit field that the onEvent handlers and updateMenuState read, so they depend
 * on setupTabs having run first. Tab changes come either from swiping, handled by the page
 * listener, or from a TabSelectedEvent. checkLevel either rebuilds this screen or hands over to
 * the home activity configured for the level and finishes, while the rating prompt moves through
 * enjoying, rate and feedback panels, saving each answer through CurrentUser and reporting it as
 * an EventLog.
 */
package io.aida.plato.activities.navigation

import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.ViewPager
import io.aida.plato.AppHelper
import io.aida.plato.CurrentUser
import io.aida.plato.analytics.FeedbackReporter
import io.aida.plato.app.R
import io.aida.plato.components.fragments.FragmentFactory
import io.aida.plato.components.fragments.ViewPagerAdapter
import io.aida.plato.core.ui.BaseActivity
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.IntentBuilder
import io.aida.plato.models.AppConfig
import io.aida.plato.models.EventLog
import io.aida.plato.models.TabItemList
import kotlinx.android.synthetic.main.navigation_bottom.*
import logging.errors.ErrorLogger
import java.util.Date

class BottomNavigationActivity : BaseActivity() {

    /**
     * Reassigned on every setupBottomView call; reading it before the first setupTabs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: FeatureTabAdapter



    /**
     * Updates the navigation bar color.
     * On devices >= API 26 , if the navigation bar is a light color, dark items are visible.
     */

    private fun updateSystemBars () {
        // applyTheme paints the bottom tab bar with this same colour, so the system bar and the
        // tab bar match.
        window.navigationBarColor = viewStyler.navigationColor()
        // Luminance above 0.5 counts as a light bar, which needs dark icons; the flag exists only
        // from API 26. This assignment replaces every other systemUiVisibility flag, and a dark
        // colour clears the light flag that an earlier theme may have set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ColorUtils.calculateLuminance(viewStyler.navigationColor()) > 0.5) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
        }
    }

    /**
     * The banner shows only when a cover is configured. The click handler reads the url at click
     * time, and an empty url makes a tap do nothing.
     */
    private fun updateAdBanner () {
        if (!appConfig.adConfig.cover.isEmpty()) {
            ad_banner!!.visibility = View.VISIBLE
            ad_banner!!.cover = appConfig.adConfig.cover

            ad_banner!!.setOnClickListener {
                var url = appConfig.adConfig.url
                if (url.isNotEmpty()) {
                    // The check is case-sensitive and covers only these two schemes, so any other
                    // value, including one with a different scheme, gets the http prefix.
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        url = "http://" + url;
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
            }
        } else {
            ad_banner!!.visibility = View.GONE
        }
    }

    /**
     * Runs on every onResume and on each checkLevel rebuild. It colours the status bar and the tab
     * bar, then restyles and relabels every rating prompt button. The Lollipop check uses the SDK
     * version reported by appSettings, not Build.VERSION.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun applyTheme() {
        if (AppHelper.appSettings.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar colour only takes effect when the window draws the system bar
            // backgrounds and the translucent status flag is off.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = viewStyler.statusBarColor()

        }
        bottom_view.setBackgroundColor(viewStyler.navigationColor())

        message.text = labelProvider.getLabel("global.message.enjoying")

        // The prompt container is styled with message as its only text view.
        viewStyler.styleContainer(rating_prompt, emptyList(), listOf(message))
        viewStyler.styleButton(positive_enjoying)
        viewStyler.styleButton(negative_enjoying)
        viewStyler.styleButton(positive_rate)
        viewStyler.styleButton(negative_rate)
        viewStyler.styleButton(middle_rate)
        viewStyler.styleButton(positive_feedback)
        viewStyler.styleButton(middle_feedback)
        viewStyler.styleButton(negative_feedback)

        positive_enjoying.text =  labelProvider.getLabel("global.message.enjoying_yes")
        negative_enjoying.text = labelProvider.getLabel("global.message.enjoying_no")
        positive_rate.text = labelProvider.getLabel("global.message.rating_yes")
        // negative_rate uses the feedback_no label, and both "later" buttons share a single label
        // key.
        negative_rate.text = labelProvider.getLabel("global.message.feedback_no")
        middle_rate.text = labelProvider.getLabel("global.message.later")
        positive_feedback.text = labelProvider.getLabel("global.message.feedback_yes")
        middle_feedback.text = labelProvider.getLabel("global.message.later")
        negative_feedback.text = labelProvider.getLabel("global.message.feedback_no")
    }

    /**
     * No tabs are built here; within this class, setupTabs is reached only through setupViews and
     * checkLevel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Main Navigation"
        setContentView(R.layout.navigation_bottom)

        updateSystemBars()
    }

    /**
     * Only redraws the bottom bar from its current items; the pager pages are not rebuilt.
     */
    fun onEvent(event: DataChangedEvent) {
        adapter.notifyDataSetChanged()
    }

    /**
     * On each resume the current page's fragment gets onEnter again, so fragments see a return to
     * the screen as well as a tab switch.
     */
    override fun onResume() {
        super.onResume()
        val adapter = pager!!.adapter as ViewPagerAdapter?
        if (adapter!!.hasFragments()) {
            adapter.getFragment(pager!!.currentItem).onEnter()
        }
        applyTheme()


    }

    /**
     * If the home class for the current level is still this activity, the screen is rebuilt in
     * place: the styler is reset, the tabs are rebuilt, the theme and banner are reapplied and the
     * first tab is selected. Otherwise the home activity is started with the level and default
     * extras, and this one finishes.
     */
    override fun checkLevel() {
        if (AppHelper.appSettings.getHomeClass(this, level) == BottomNavigationActivity::class.java) {
            viewStyler.reset()
            setupAdItems(appConfig)
            applyTheme()
            updateAdBanner()
            pager!!.setCurrentItem(0)
        } else {
            val i = Intent(this, AppHelper.appSettings.getHomeClass(this, level))
            val intentWrapper = IntentBuilder(i)
            intentWrapper.setLevel(level)
            intentWrapper.addDefaults()
            startActivity(i)
            finish()
        }
    }

    /**
     * Creates one fragment per tab item in list order, so pager positions match bottom bar
     * positions only while both lists come from the same appConfig items. setupBottomView reads
     * getTabItems again rather than using tabItems.
     */
    private fun setupTabs (tabItems: TabItemList) {
        val adapter = ViewPagerAdapter  (supportFragmentManager, tabItems)
        for (tabItem in tabItems) {
            adapter.addFragment(
                    FragmentFactory.createFragment(this, level, tabItem),""
            )
        }


        // The old adapter is cleared and detached before the new one is set, so pages from an
        // earlier build are dropped and not mixed with the new ones.
        if (pager!!.adapter != null) {
            (pager!!.adapter as ViewPagerAdapter).clear()
            pager!!.adapter =null
            pager!!.removeAllViews()
        }
        pager!!.adapter = adapter
        setupBottomView (0)
        pager!!.setCurrentItem(0)
        // Swipes run three of the updates that a TabSelectedEvent runs, without onLeave and
        // without updateTabs.
        pager!!.setOnPageChangeListener(object: ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updateFragmentState()
                updateMenuState()
                updateActionBar()
            }
        })

        // The listener is attached only after setCurrentItem(0), so the first page's onEnter is
        // called here by hand.
        if (adapter.fragments.size > 0) {
            (adapter.fragments[0] as BaseFragment2).onEnter()
        }

        // With zero or one tab the bar is hidden; two or more tabs show it.
        if (tabItems.size <= 1) {
            bottom_view.visibility = View.GONE

        } else {
            bottom_view.visibility = View.VISIBLE
        }
        updateSystemBars()
    }

    override fun setupViews() {
        // Tabs are built twice: first from getTabItems here, then setupAdItems rebuilds them from
        // appConfig. If that throws IllegalStateException, it is logged and the first set of tabs
        // stays.
        setupTabs(appConfig.getTabItems(labelProvider))
        try {
            setupAdItems(appConfig)
        }catch (e:IllegalStateException) {
            ErrorLogger.log(e)
        }
        updateAdBanner()

        // Answering yes to "enjoying" switches to the rate panel, and no switches to the feedback
        // panel. The message text changes to match the new panel.
        positive_enjoying.setOnClickListener {
            message.text = labelProvider.getLabel("global.message.rate")
            enjoying.visibility = View.GONE
            rate.visibility = View.VISIBLE
            FeedbackReporter(this, level).report(EventLog.log("RATING REQUEST", CurrentUser.getUserInfo(this, level), null, "POSITIVE ENJOYING"))

        }

        negative_enjoying.setOnClickListener {
            message.text = labelProvider.getLabel("global.message.feedback")
            enjoying.visibility = View.GONE
            feedback.visibility = View.VISIBLE
            FeedbackReporter(this, level).report(EventLog.log("RATING REQUEST", CurrentUser.getUserInfo(this, level), null, "NEGATIVE ENJOYING"))


        }

        // Declining disables the prompt for this app id, while "later" stores the current time in
        // epoch milliseconds as the snooze time. Both hide the prompt.
        negative_rate.setOnClickListener {
            rating_prompt.visibility = View.GONE
            CurrentUser.setRatingDisabled(this, AppHelper.appSettings.getAppId(), true)

            FeedbackReporter(this, level).report(EventLog.log("RATING REQUEST", CurrentUser.getUserInfo(this, level), null, "NEGATIVE RATE"))

        }

        middle_rate.setOnClickListener {
            rating_prompt.visibility = View.GONE
            CurrentUser.setRatingSnoozed(this, AppHelper.appSettings.getAppId(), Date().time)

            FeedbackReporter(this, level).report(EventLog.log("RATING REQUEST", CurrentUser.getUserInfo(this, level), null, "LATER RATE"))

        }


        // Tries the market scheme first and falls back to the web store page only on
        // ActivityNotFoundException. After either one, the user is marked as rated and the prompt
        // is hidden.
        positive_rate.setOnClickListener {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (anfe: ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            }
            FeedbackReporter(this, level).report(EventLog.log("RATING REQUEST", CurrentUser.getUserInfo(this, level), null, "POSITIVE RATE"))
            CurrentUser.setRated(this, AppHelper.appSettings.getAppId(), true)
            rating_prompt.visibility = View.GONE


        }

        negative_feedback.setOnClickListener {
            rating_prompt.visibility = View.GONE
            CurrentUser.setRatingDisabled(this, AppHelper.appSettings.getAppId(), true)

            FeedbackReporter(this, level).report(EventLog.log("RATING REQUEST", CurrentUser.getUserInfo(this, level), null, "NEGATIVE FEEDBACK"))

        }

        middle_feedback.setOnClickListener {
            rating_prompt.visibility = View.GONE
            CurrentUser.setRatingSnoozed(this, AppHelper.appSettings.getAppId(), Date().time)

            FeedbackReporter(this, level).report(EventLog.log("RATING REQUEST", CurrentUser.getUserInfo(this, level), null, "LATER FEEDBACK"))

        }


        // Opens a send intent with type rfc822, with the contact email placed in EXTRA_EMAIL.
        // After the intent starts, the user is also marked as rated, just as after a store visit.
        positive_feedback.setOnClickListener {
            rating_prompt.visibility = View.GONE
            val i = Intent(Intent.ACTION_SEND)
            val email = appConfig.contact.email
            i.data = Uri.parse("mailto:" + email)
            i.type =  "message/rfc822" // this will make such that only email apps that can handle rfc822 msgs
            val  wrapper = IntentBuilder( i)
            wrapper.putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            // Example: an appName of "App" and a label of "Feedback" give the subject "[App]
            // Feedback".
            wrapper.putExtra(Intent.EXTRA_SUBJECT, "[" + appConfig.appName+"]" + " " + labelProvider.getLabel("support_modal.labels.feedback"))

            wrapper.putExtra(Intent.EXTRA_TEXT, "Thank you for taking the time to give us feedback. Please enter your feedback below")
            wrapper.addDefaults()

            startActivity(i)
            FeedbackReporter(this, level).report(EventLog.log("RATING REQUEST", CurrentUser.getUserInfo(this, level), null, "POSITIVE FEEDBACK"))
            CurrentUser.setRated(this, AppHelper.appSettings.getAppId(), true)

        }
    }

    fun onEvent(event: AdapterRefreshEvent) {
        adapter.notifyDataSetChanged()
    }


    /**
     * The leaving fragment gets onLeave before the pager moves. Setting currentItem also fires the
     * page listener from setupTabs, which runs the same three updates once more.
     */
    fun onEvent (event: TabSelectedEvent) {
        if (pager!!.currentItem == event.position) return // already selected
        val adapter = pager!!.adapter as ViewPagerAdapter?
        adapter!!.getFragment(pager!!.currentItem).onLeave()
        pager!!.currentItem = event.position
        updateFragmentState()
        updateMenuState()
        updateActionBar()
        updateTabs()

    }

    /** The bottom bar marks the tab of the pager's page. */
    override fun updateMenuState() {
        adapter.select(pager!!.currentItem)
    }

    /**
     * Uses one grid column per tab item, so every tab shares the row width equally; for example,
     * four tabs give four columns. An empty item list makes GridLayoutManager throw, because its
     * span count must be at least 1.
     */
    private fun setupBottomView (position: Int) {
        val tabItems = appConfig.getTabItems(labelProvider)
        val layoutManager = GridLayoutManager(this, tabItems.size)
        adapter = FeatureTabAdapter (this, tabItems , level)
        bottom_view.layoutManager = layoutManager
        bottom_view.adapter = wrapAdapter(adapter)

        bottom_view.adapter = adapter
    }

    /**
     * Puts the prompt back on the enjoying panel and shows it, but only when the app id's uuid
     * equals this fixed value; for any other app the event is ignored.
     */
    fun onEvent (event: RatingResetEvent) {
        if (AppHelper.appSettings.getAppId().uuid == "332f0498-2426-4dfd-98b3-c5f440c8d67c") {
            message.text = labelProvider.getLabel("global.message.enjoying")
            enjoying.visibility = View.VISIBLE
            rate.visibility = View.GONE
            feedback.visibility = View.GONE
            rating_prompt.visibility = View.VISIBLE
        }
    }

    /**
     * Uses the config passed in, which both callers set to the activity's own appConfig.
     */
    private fun setupAdItems(appConfig: AppConfig) {
        setupTabs(appConfig.getTabItems(labelProvider))
    }

    override fun onLoaded() {

    }
}
