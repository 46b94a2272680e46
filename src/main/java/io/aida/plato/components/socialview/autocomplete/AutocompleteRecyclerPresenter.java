/*
 * Presents autocomplete items in a RecyclerView. createView builds the list from the subclass
 * hooks createAdapter and createLayoutManager. An observer given to setObserver is wrapped in a
 * bridge and kept until createView, which registers it on the new adapter and drops the reference;
 * destroyView clears both the view and any pending bridge. Subclasses report a chosen row through
 * deliverItem, which reaches the listener only after setListener has run.
 */
package io.aida.plato.components.socialview.autocomplete;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** An autocomplete presenter that shows its items in a [[RecyclerView]]. */
public abstract class AutocompleteRecyclerPresenter<T> extends AutocompletePresenter<T> {
    private RecyclerView recyclerView;
    private AutocompletePresenter.Listener<T> listener;
    private AutocompleteRecyclerPresenter.AdapterDataObserverBridge observerBridge;

    public AutocompleteRecyclerPresenter(Context context) {
        super(context);
    }

    /**
     * Called on every createView; whatever is returned becomes the new list's adapter and the
     * target of any pending observer.
     */
    protected abstract RecyclerView.Adapter createAdapter();

    @Override
    protected final void setListener(AutocompletePresenter.Listener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected ViewGroup createView() {
        this.recyclerView = new RecyclerView(this.getContext());
        RecyclerView.Adapter adapter = this.createAdapter();
        this.recyclerView.setAdapter(adapter);
        RecyclerView.LayoutManager lm = this.createLayoutManager();
        this.recyclerView.setLayoutManager(lm);
        // An observer set before the view existed is registered now, once
        AutocompleteRecyclerPresenter.AdapterDataObserverBridge bridge = this.observerBridge;
        if (bridge != null) {
            adapter.registerAdapterDataObserver((RecyclerView.AdapterDataObserver)bridge);
            // Clearing the bridge means a later createView registers nothing unless setObserver is
            // called again in between.
            this.observerBridge = null;
        }

        return this.recyclerView;
    }

    @Override
    protected void destroyView() {
        this.recyclerView = null;
        this.observerBridge = null;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        // Orientation 1 is vertical, and false keeps the list in normal, non-reversed order.
        return (RecyclerView.LayoutManager)(new LinearLayoutManager(this.getContext(), 1, false));
    }

    @Override
    protected final void setObserver(DataSetObserver observer) {
        // This replaces any bridge still waiting; when called after createView, the observer is
        // not registered until the next createView.
        this.observerBridge = new AutocompleteRecyclerPresenter.AdapterDataObserverBridge(observer);
    }

    @Override
    protected void onResume() {
    }

    protected final void deliverItem(T item) {
        AutocompletePresenter.Listener<T> listener = this.listener;
        if (listener != null) {
            listener.onSelected(item);
        }

    }

    /** Reports every adapter change to the [[DataSetObserver]] as a full change. */
    private static final class AdapterDataObserverBridge extends RecyclerView.AdapterDataObserver {
        private DataSetObserver observer;

        @Override
        public void onChanged() {
            // Each callback ignores the positions and counts it gets and reports a whole-set
            // change, so the observer redoes all of its work.
            this.observer.onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            this.observer.onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            this.observer.onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            this.observer.onChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            this.observer.onChanged();
        }

        AdapterDataObserverBridge(DataSetObserver observer) {
            this.observer = observer;
        }
    }
}
