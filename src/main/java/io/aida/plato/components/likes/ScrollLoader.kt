package io.aida.plato.components.likes

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.AppHelper
import io.aida.plato.data.ResultCallback
import io.aida.plato.data.TimelineRepository
import io.aida.plato.models.TimelineItem
import io.aida.plato.models.TimelineItems

/**
 * Pages a timeline: when the list nears its end it asks the repository for the next page (of the
 * hashtag's items, when there is one) and adds it to the adapter, until a page comes back short.
 * It tells the adapter which rows show, for the videos.
 */
class ScrollLoader(
    private val repository: TimelineRepository,
    private val view: View?,
    private val layoutManager: LinearLayoutManager,
    private val reverse: Boolean,
    private val hashtag: String?
) : RecyclerView.OnScrollListener(), CollectionListener {

    private var adapter: CollectionAdapter<TimelineItem, *>? = null
    private var page = 1
    private var more = true
    private var loading = false

    @Suppress("UNCHECKED_CAST")
    override fun attach(adapter: CollectionAdapter<*, *>) {
        this.adapter = adapter as CollectionAdapter<TimelineItem, *>
    }

    override fun canLoadMore(): Boolean = more && !loading

    override fun loadMore() {
        loading = true
        val next = page + 1
        repository.loadPage(next, hashtag, object : ResultCallback<TimelineItems> {
            override fun onSuccess(data: TimelineItems) {
                loading = false
                page = next
                more = data.size >= AppHelper.AppSettings.pageSize
                adapter?.addItems(data)
            }

            override fun onError(messages: List<String>?) {
                loading = false
            }
        })
    }

    /** The list was replaced by a first page: paging starts again after it. */
    override fun onDataChanged() {
        page = 1
        more = true
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        adapter?.onItemsMoved(first, last)
        if (last >= layoutManager.itemCount - 3 && canLoadMore()) loadMore()
    }
}
