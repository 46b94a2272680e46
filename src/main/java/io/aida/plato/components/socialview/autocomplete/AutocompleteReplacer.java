/*
 * Puts a chosen autocomplete string into the text. insertItem asks the SymbolSpec for the query
 * token range at the cursor, replaces that token with the item and inserts a space right after it.
 * It returns false when no range is found.
 */
package io.aida.plato.components.socialview.autocomplete;

import android.text.Editable;
import android.widget.EditText;

/** Replaces the query token with the selected item and puts a space after it **/
public final class AutocompleteReplacer implements ItemInserter<String> {
    private final SymbolSpec policy;

    @Override
    public void setActive(boolean active) {
    }

    public AutocompleteReplacer(SymbolSpec policy) {
        this.policy = policy;
    }

    @Override
    public boolean insertItem(EditText editText, String item, int pos) {
        Editable text = editText.getText();
        int[] str = policy.getQueryRange(text, pos);

        if(str != null) {
            int tokenStart= str[0];
            int tokenEnd = str[1];
            text.replace(tokenStart, tokenEnd, item);
            int itemLength = item.length();
            int distance = tokenEnd - tokenStart;
            // The item's end is tokenEnd shifted by the length change. For a token 3 to 6 and a
            // four-character item, it ends at 6 + 4 - 3 = 7, and replacing the empty range 7 to 7
            // inserts the space there.
            text.replace(tokenEnd + itemLength - distance, tokenEnd + item.length() - distance, " ");
            return true;
        } else {
            return false;
        }
    }
}
