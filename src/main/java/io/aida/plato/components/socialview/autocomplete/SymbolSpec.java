package io.aida.plato.components.socialview.autocomplete;

import android.text.Spannable;

/** A query that starts with a symbol (e.g. '#') and runs to the cursor without spaces. */
public final class SymbolSpec {
    private final char symbol;

    public SymbolSpec(char symbol) {
        this.symbol = symbol;
    }

    /**
     * The range [start, end) of the query ending at the cursor, the symbol included, or null when
     * the cursor is not in such a query. A symbol counts at the start of the text or after a space.
     */
    public int[] getQueryRange(Spannable text, int cursor) {
        if (cursor < 0 || cursor > text.length()) return null;
        for (int i = cursor - 1; i >= 0; i--) {
            char c = text.charAt(i);
            if (Character.isWhitespace(c)) return null;
            if (c == symbol) {
                return i == 0 || Character.isWhitespace(text.charAt(i - 1)) ? new int[] {i, cursor} : null;
            }
        }
        return null;
    }
}
