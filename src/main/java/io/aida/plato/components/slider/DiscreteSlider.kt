/*
 * A SeekBar whose ticks map to progress values 0 to count-1. position and the change listener read
 * and write progress directly.
 */
package io.aida.plato.components.slider

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

/** A slider that stops on tick marks; its position counts ticks from the first. */
class DiscreteSlider @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatSeekBar(context, attrs) {

    var position: Int
        get() = progress
        set(value) {
            progress = value
        }

    fun setTickMarkCount(count: Int) {
        // count ticks give positions 0 to count-1, so 5 ticks set max to 4.
        max = count - 1
    }

    fun setBackdropFillColor(color: Int) = setBackgroundColor(color)

    fun setBackdropStrokeColor(color: Int) {}

    fun setOnDiscreteSliderChangeListener(listener: (Int) -> Unit) {
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            // Fires on every progress change, whether from the user or from code such as setting
            // position.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = listener(progress)
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }
}
