package io.aida.plato.components.socialview.autocomplete;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.ViewGroup;

/**
 * What a popup of suggestions shows while the user types a query (e.g. after '#'): the view of
 * the items, loaded for the query, and the item the user picks.
 */
public abstract class AutocompletePresenter<T> {

    /** Hears which item the user picked. */
    public interface Listener<T> {
        void onSelected(T item);
    }

    private final Context context;

    public AutocompletePresenter(Context context) {
        this.context = context;
    }

    protected final Context getContext() {
        return context;
    }

    protected abstract void setListener(Listener<T> listener);

    protected abstract ViewGroup createView();

    protected abstract void destroyView();

    protected abstract void setObserver(DataSetObserver observer);

    protected abstract void onResume();

    /** Loads the items for the query (the text after the symbol). */
    protected abstract void loadHashtags(CharSequence query);
}
