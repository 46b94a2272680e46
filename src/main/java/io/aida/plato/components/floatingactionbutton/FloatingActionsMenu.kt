/*
 * A vertical, end-aligned LinearLayout that adds its own round "+" text view after inflation,
 * below the buttons declared in the layout. Taps on that view toggle expanded, and expand and
 * collapse switch the visibility of every other child and tell the listener. Setting the add
 * button's colour replaces its background with a new oval each time.
 */
package io.aida.plato.components.floatingactionbutton

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView

/**
 * Stands for com.getbase's floating action menu (the project's copy): a column of action buttons
 * over a "+" button; a tap on "+" shows or hides them. The buttons are the layout's children.
 */
class FloatingActionsMenu(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface UpdateListener {
        fun onMenuExpanded()
        fun onMenuCollapsed()
    }

    private var listener: UpdateListener? = null
    /**
     * Starts false, matching the buttons that onFinishInflate hides.
     */
    private var expanded = false
    private val addButton = AppCompatTextView(context).apply {
        text = "+"
        textSize = 28f
        gravity = Gravity.CENTER
        // A fixed id, so the expand button can be found with findViewById.
        id = io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R.id.fab_expand_menu_button
    }

    init {
        orientation = VERTICAL
        gravity = Gravity.END
        addButton.setOnClickListener { if (expanded) collapse() else expand() }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // 56 dp in pixels: at density 2.0 the button is 112 px square.
        val size = (56 * resources.displayMetrics.density).toInt()
        // Added after inflation, so it is the last child and sits below the declared buttons.
        addView(addButton, LayoutParams(size, size))
        // Buttons declared in the layout start INVISIBLE and keep their space, unless they are
        // already GONE.
        showButtons(false)
    }

    fun setOnFloatingActionsMenuUpdateListener(listener: UpdateListener) {
        this.listener = listener
    }

    fun setmAddButtonColorNormal(color: Int) {
        addButton.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(color)
        }
    }

    fun setmAddButtonPlusColor(color: Int) = addButton.setTextColor(color)

    fun expand() {
        expanded = true
        showButtons(true)
        listener?.onMenuExpanded()
    }

    fun collapse() {
        expanded = false
        showButtons(false)
        listener?.onMenuCollapsed()
    }

    /** Collapsed buttons are INVISIBLE; those the screen set GONE stay GONE. */
    private fun showButtons(show: Boolean) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // The add button is skipped, so it always stays visible.
            if (child !== addButton && child.visibility != View.GONE) child.visibility = if (show) View.VISIBLE else View.INVISIBLE
        }
    }
}
