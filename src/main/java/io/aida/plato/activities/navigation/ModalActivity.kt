/*
 * Base for themed modal screens with a toolbar holding a close button, an action button and a
 * title above a content frame. onCreate reads the hide_toolbar flag, inflates the modal layout
 * with the subclass layout inside it and wires the buttons. onPostCreate, which runs after the
 * subclass's onCreate, tints the status bar and icons, finds the bottom sheet and calls
 * onSheetReady and onContentReady. onResume refreshes the title and calls onModalDismissed.
 * Subclasses supply the layout, title and action, and must call enableClose after each action or
 * the action button stays dead.
 */
package io.aida.plato.activities.navigation

import android.annotation.TargetApi
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import com.flipboard.bottomsheet.BottomSheetLayout
import io.aida.plato.AppHelper
import io.aida.plato.activities.themables.BaseModalActivity
import io.aida.plato.activities.themables.ModalHost
import io.aida.plato.models.AppConfig
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.util.BitmapUtils
import io.aida.plato.util.Fonts
import java.util.Arrays

abstract class ModalActivity : BaseModalActivity(), ModalHost {

    private var closeButton: ImageView? = null

    private var actionButton: ImageView? = null

    private var titleView: TextView? = null

    private var contentFrame: ViewGroup? = null

    private var toolbar: View? = null

    private var bottomSheet: BottomSheetLayout? = null

    /**
     * The app config, read in onCreate and handed to subclasses through getDataStore.
     */
    private var dataStore: AppConfig? = null

    /**
     * Set from the hide_toolbar argument. When true, the window goes fullscreen and a floating
     * close button replaces the toolbar.
     */
    private var hideToolbar = false

    private var closeNoToolbarButton: ImageView? = null

    private var closeNoToolbarContainer: View? = null

    // blocks further action clicks until the running action has finished
    private var closeEnabled = true

    @DrawableRes
    protected open fun getActionIcon(): Int {
        return R.drawable.modal_ok
    }

    @DrawableRes
    protected fun getCloseIcon(): Int {
        return R.drawable.modal_close
    }

    protected val contentView: View
        get() = findViewById(android.R.id.content)

    @LayoutRes
    protected abstract fun getLayoutResId(): Int

    protected abstract fun getModalTitle(): String

    protected abstract fun onActionClicked()

    /**
     * Both the toolbar close button and the floating close container lead here.
     */
    protected open fun closeActivity() {
        BitmapUtils.hideKeyboard(this)
        finish()
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit)
    }

    @TargetApi(21)
    protected fun setupToolbar() {
        // color the status bar
        if (AppHelper.AppSettings.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            // Status bar coloring runs only on API 21 and above.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = viewStyler().statusBarColor()
        }

        // style toolbar and title
        viewStyler().styleToolbar(toolbar!!, Arrays.asList(titleView!!), ArrayList())

        // close button
        closeButton!!.setImageBitmap(BitmapUtils.tintedIcon(this, getCloseIcon(),
                viewStyler().accentColor()))

        // action button
        val actionIcon = getActionIcon()
        // With -1 from a subclass, no tinted icon is set on the action button.
        if (actionIcon != -1) {
            actionButton!!.setImageBitmap(BitmapUtils.tintedIcon(this,
                    actionIcon, viewStyler().accentColor()))

        }

    }

    protected fun showToolbar() {
        toolbar!!.visibility = View.VISIBLE
    }

    /**
     * Re-arms the action button; subclasses call it once their action finishes or fails.
     */
    protected fun enableClose() {
        closeEnabled = true
    }

    protected fun setBottomSheet(bottomSheet: BottomSheetLayout?) {
        this.bottomSheet = bottomSheet
    }

    protected fun getBottomSheet(): BottomSheetLayout? {
        return bottomSheet
    }

    protected fun getDataStore(): AppConfig? {
        return dataStore
    }

    protected fun getActionButton(): ImageView? {
        return actionButton
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity needs arguments; a null from getArgs throws here.
        val b = getArgs()!!
        hideToolbar = b.getBoolean("hide_toolbar", false)
        if (hideToolbar) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        setContentView(R.layout.modal)

        dataStore = level().forContext(this).config()

        closeButton = findViewById<View>(R.id.close) as ImageView
        closeNoToolbarButton = findViewById<View>(R.id.close_no_toolbar) as ImageView
        closeNoToolbarContainer = findViewById(R.id.close_no_toolbar_container)
        toolbar = findViewById(R.id.toolbar)
        actionButton = findViewById<View>(R.id.action) as ImageView
        titleView = findViewById<View>(com.facebook.R.id.title) as TextView
        contentFrame = findViewById<View>(R.id.content_frame) as ViewGroup

        // content frame
        layoutInflater.inflate(getLayoutResId(), contentFrame, true)

        closeButton!!.setOnClickListener { closeActivity() }
        closeNoToolbarContainer!!.setOnClickListener { closeActivity() }
        // Clicks are ignored while an action runs. The first click disables close and calls
        // onActionClicked, and later clicks pass only after enableClose.
        actionButton!!.setOnClickListener {
            if (closeEnabled) {
                disableClose()
                onActionClicked()
            }
        }

        // Without a toolbar, the floating close container is shown and its background takes the
        // primary color at alpha 0.5.
        if (hideToolbar) {
            toolbar!!.visibility = View.GONE
            closeNoToolbarContainer!!.visibility = View.VISIBLE
            val drawable = closeNoToolbarButton!!.background as GradientDrawable
            drawable.setColor(BitmapUtils.withAlpha(viewStyler().primaryColor(), 0.5f))
        }

    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // apply theme now that the content frame has been setup
        setupToolbar()
        setupListeners()
        setupToolbarListeners()

        // Looked up before onSheetReady, so subclasses can use getBottomSheet from that callback
        // on.
        bottomSheet = findViewById<View>(R.id.bottomsheet) as BottomSheetLayout
        onSheetReady()
        onContentReady()
    }

    override fun onResume() {
        super.onResume()
        // The title is reread on every resume, so a subclass can change getModalTitle's result
        // between resumes.
        setTitleText(getModalTitle())
        // onModalDismissed runs on every resume, including the first one after creation.
        onModalDismissed()
    }

    protected fun disableClose() {
        closeEnabled = false
    }

    fun getRobotoTypeface(): Typeface {
        return Fonts.robotoRegular(this)
    }

    protected fun hideActionButton() {
        // INVISIBLE keeps the button's space in the toolbar, unlike the GONE used by
        // hideToolbarView.
        actionButton!!.visibility = View.INVISIBLE
    }

    protected fun hideCloseButton() {
        closeButton!!.visibility = View.INVISIBLE
    }

    protected fun hideToolbarView() {
        toolbar!!.visibility = View.GONE
    }

    fun setTitleText(titleText: String) {
        titleView!!.text = titleText
    }

}
