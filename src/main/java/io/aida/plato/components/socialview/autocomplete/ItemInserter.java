package io.aida.plato.components.socialview.autocomplete;

import android.widget.EditText;

/** Puts a picked item into the text at the cursor. */
public interface ItemInserter<T> {
    void setActive(boolean active);

    /** True when the item was put in. */
    boolean insertItem(EditText editText, T item, int pos);
}
