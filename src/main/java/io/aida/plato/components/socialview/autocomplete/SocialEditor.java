/*
 * Watches an EditText and, while the cursor sits in a query that a registered symbol spec
 * recognizes, loads that spec's presenter and shows its view in a drop-down under the field. On
 * each edit, afterTextChanged decides between show and dismiss, and those two share the single
 * popup field. Call start only after all specs, presenters and replacers are added.
 */
package io.aida.plato.components.socialview.autocomplete;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import java.util.ArrayList;
import java.util.List;

/**
 * Autocomplete for an EditText: while the cursor is in a query of a symbol spec (e.g. "#ab"), a
 * popup under the field shows the presenter's items for it; a picked item replaces the query.
 */
public final class SocialEditor {

    private SocialEditor() {
    }

    public static SocialEditorHelper on(EditText editText) {
        return new SocialEditorHelper(editText);
    }

    public static final class SocialEditorHelper implements TextWatcher {
        private final EditText editText;
        /**
         * The three lists are matched by index: spec i feeds presenter i, and a pick from
         * presenter i goes to replacer i.
         */
        private final List<SymbolSpec> specs = new ArrayList<>();
        private final List<AutocompletePresenter<Object>> presenters = new ArrayList<>();
        private final List<ItemInserter<Object>> replacers = new ArrayList<>();
        private PopupWindow popup;

        SocialEditorHelper(EditText editText) {
            this.editText = editText;
        }

        public SocialEditorHelper addSymbolSpec(SymbolSpec spec) {
            specs.add(spec);
            return this;
        }

        @SuppressWarnings("unchecked")
        public SocialEditorHelper addPresenter(AutocompletePresenter<?> presenter) {
            // The presenter is stored as taking Object, and its item reaches the replacer at the
            // same index, so both must use the same item type.
            presenters.add((AutocompletePresenter<Object>) presenter);
            return this;
        }

        @SuppressWarnings("unchecked")
        public SocialEditorHelper addReplacer(ItemInserter<?> replacer) {
            replacers.add((ItemInserter<Object>) replacer);
            return this;
        }

        /** Starts following the text; spec, presenter and replacer go together by position. */
        public SocialEditorHelper start() {
            for (int i = 0; i < presenters.size(); i++) {
                final int at = i;
                presenters.get(i).setListener(item -> {
                    // Every presenter needs a replacer at its position. The item goes in at the
                    // selection's end, then the popup closes.
                    replacers.get(at).insertItem(editText, item, editText.getSelectionEnd());
                    dismiss();
                });
            }
            editText.addTextChangedListener(this);
            return this;
        }

        /** The popup while it shows, else null. */
        public PopupWindow getPopup() {
            return popup;
        }

        @Override
        public void afterTextChanged(Editable text) {
            int cursor = editText.getSelectionEnd();
            // The first matching spec wins, and specs past the last presenter are never checked.
            // For example, "hi #ab" with the cursor at 6 gives range [3, 6], so the query passed
            // on is "ab", without the symbol.
            for (int i = 0; i < specs.size() && i < presenters.size(); i++) {
                int[] range = specs.get(i).getQueryRange(text, cursor);
                if (range != null) {
                    presenters.get(i).loadHashtags(text.subSequence(range[0] + 1, range[1]));
                    show(presenters.get(i));
                    return;
                }
            }
            dismiss();
        }

        private void show(AutocompletePresenter<Object> presenter) {
            // While a popup shows, it is kept as it is, so the view is built only once per
            // showing.
            if (popup != null) return;
            ViewGroup view = presenter.createView();
            popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOnDismissListener(presenter::destroyView);
            popup.showAsDropDown(editText);
            presenter.onResume();
        }

        private void dismiss() {
            if (popup == null) return;
            PopupWindow shown = popup;
            // The field is cleared before dismissing, so show and getPopup already see no popup
            // while the dismiss listener runs.
            popup = null;
            shown.dismiss();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
