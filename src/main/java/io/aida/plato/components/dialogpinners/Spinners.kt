/*
 * Two text fields that stand in for spinners. Each takes an ArrayAdapter of labels and opens an
 * AlertDialog on tap. SingleSpinner picks one index and shows its label; MultiSpinner ticks
 * several and shows the ticked labels joined by commas. setItems or setChoices must run before
 * selected is set, since the text is looked up in the adapter.
 */
package io.aida.plato.components.dialogpinners

import android.content.Context
import android.util.AttributeSet
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView

/** A field that shows its chosen item; a tap opens a dialog to choose one. */
class SingleSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private var items: ArrayAdapter<String>? = null

    var selected: Int? = null
        set(value) {
            // An out-of-range or null index clears the choice. With no adapter yet the count is 0,
            // so any value becomes null. With 3 items, 2 is kept and 3 becomes null.
            field = if (value != null && value < (items?.count ?: 0)) value else null
            text = field?.let { items!!.getItem(it) } ?: ""
        }

    fun setItems(adapter: ArrayAdapter<String>, listener: (Int) -> Unit) {
        items = adapter
        setOnClickListener {
            AlertDialog.Builder(context).setAdapter(adapter) { _, which ->
                selected = which
                // Runs after selected is set, so the field already shows the pick when the
                // listener is told.
                listener(which)
            }.show()
        }
    }
}

/** A field that shows its chosen items; a tap opens a dialog to tick them. */
class MultiSpinner @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {

    private var items: ArrayAdapter<String>? = null

    /**
     * The setter reads labels through items!!, so setting a non-empty array before setChoices
     * throws.
     */
    var selected: BooleanArray = BooleanArray(0)
        set(value) {
            field = value
            text = value.indices.filter { value[it] }.joinToString(", ") { items!!.getItem(it)!! }
        }

    fun setChoices(adapter: ArrayAdapter<String>, allSelected: Boolean, listener: (BooleanArray) -> Unit) {
        items = adapter
        // Every call to setChoices resets the ticks to all on or all off.
        selected = BooleanArray(adapter.count) { allSelected }
        setOnClickListener {
            // The dialog edits a copy, so cancelling leaves selected untouched; only OK replaces
            // it.
            val ticks = selected.copyOf()
            AlertDialog.Builder(context)
                .setMultiChoiceItems(Array(adapter.count) { adapter.getItem(it) as CharSequence }, ticks) { _, which, checked -> ticks[which] = checked }
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    selected = ticks
                    listener(ticks)
                }.show()
        }
    }
}
