/*
 * A ScrollView that forwards each scroll change to one listener, together with whether a finger is
 * down, and reports the touch-down and the net direction when the finger lifts. startY is saved at
 * ACTION_DOWN and compared with scrollY at ACTION_UP or ACTION_CANCEL.
 */
package io.aida.plato.components.observablescroll

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

enum class ScrollDirection { UP, DOWN, STOP }

interface ScrollListener {
    fun onScrollStopped(direction: ScrollDirection)
    fun onDownMotion()
    fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean)
}

/** A ScrollView that reports its scrolling, and the direction when the finger lifts. */
class ObservableScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {
    private var listener: ScrollListener? = null
    private var startY = 0
    private var dragging = false

    fun setScrollListener(listener: ScrollListener) {
        this.listener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // firstScroll is true when the previous offset was 0, that is, when the view has just left
        // the top.
        listener?.onScrollChanged(t, oldt == 0, dragging)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                startY = scrollY
                dragging = true
                listener?.onDownMotion()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                // A scrollY larger than at touch-down (0 to 120, say) reports UP, a smaller one
                // reports DOWN, and an equal one STOP. A fling that goes on after the lift is not
                // counted.
                listener?.onScrollStopped(if (scrollY > startY) ScrollDirection.UP else if (scrollY < startY) ScrollDirection.DOWN else ScrollDirection.STOP)
            }
        }
        // ScrollView still handles the touch, so scrolling itself works as usual.
        return super.onTouchEvent(ev)
    }
}
