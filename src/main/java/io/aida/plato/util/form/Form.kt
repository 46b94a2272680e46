/*
 * Backs a RecyclerView form whose rows are FormItem objects, each inflated from the form_item
 * layout. Binding styles a row by its type: group headers get a bold label in the theme's primary
 * color and no value field, while text rows get a plain label and an EditText filled from the
 * item's value. Edits flow back, because each Holder is its own TextWatcher and writes the field's
 * text into the FormItem it currently shows. As a result the FormItems list passed in holds the
 * edited values. The editable flag and the focused position are read only while rows bind.
 */
package io.aida.plato.util.form

import android.app.Activity
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.Level
import io.aida.plato.app.R
import io.aida.plato.models.FormItemOptions
import io.aida.plato.ui.theme.ViewStyler

/** One row of a form: a group header, or a labelled text value. */
class FormItem(
    val key: String,
    val label: String,
    val type: Int,
    val required: Boolean,
    val position: Int,
    val options: FormItemOptions,
    val minLength: Int,
    val maxLength: Int,
    var value: String
) {
    companion object {
        val textType = 0
        val groupType = 1
    }
}

class FormItems : ArrayList<FormItem>()

/** Shows form items: headers, and text values that can be edited when the form is editable. */
class FormAdapter(
    private val activity: Activity,
    private val fragmentManager: FragmentManager,
    private val items: FormItems,
    level: Level
) : RecyclerView.Adapter<FormAdapter.Holder>() {

    private val styler = ViewStyler(activity, level)
    /**
     * The value -1 matches no adapter position, so no row takes focus until setCurrentPosition is
     * called.
     */
    private var currentPosition = -1
    /**
     * Read only in bind, so a change shows only on rows bound afterwards; the adapter does not
     * notify itself.
     */
    var editable = false

    /** The row whose value takes the focus. */
    fun setCurrentPosition(position: Int) {
        currentPosition = position
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(activity).inflate(R.layout.form_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(items[position], position)

    inner class Holder(view: View) : RecyclerView.ViewHolder(view), TextWatcher {
        private val label: TextView = view.findViewById(R.id.label)
        private val value: EditText = view.findViewById(R.id.value)
        private var item: FormItem? = null

        fun bind(formItem: FormItem, position: Int) {
            // Cleared first because setText below fires the watcher still attached from an earlier
            // bind. With item null, that call does not copy this row's text into the previously
            // shown item.
            item = null
            label.text = formItem.label
            val group = formItem.type == FormItem.groupType
            label.setTypeface(null, if (group) Typeface.BOLD else Typeface.NORMAL)
            label.setTextColor(if (group) styler.primaryColor() else styler.textColor())
            value.visibility = if (group) View.GONE else View.VISIBLE
            value.setText(formItem.value)
            value.isEnabled = editable
            // Removing before adding keeps a recycled holder registered once, so each keystroke is
            // written a single time.
            value.removeTextChangedListener(this)
            value.addTextChangedListener(this)
            if (editable && position == currentPosition) value.requestFocus()
            // Set last, so only the user's edits after binding reach this item.
            item = formItem
        }

        override fun afterTextChanged(s: Editable?) {
            item?.value = s.toString()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }
}
