/*
 * Stand-in for com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager (Sticky-Header-Grid),
 * which no registry here serves: a grid whose section headers take a full row (not sticky).
 */
package com.codewaves.stickyheadergrid;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderGridLayoutManager extends GridLayoutManager {

    public StickyHeaderGridLayoutManager(int spanCount) {
        super(null, spanCount);
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        super.onAdapterChanged(oldAdapter, newAdapter);
        final int spans = getSpanCount();
        setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return newAdapter instanceof StickyHeaderGridAdapter
                        && newAdapter.getItemViewType(position) == StickyHeaderGridAdapter.TYPE_HEADER ? spans : 1;
            }
        });
    }
}
