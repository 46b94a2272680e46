package io.aida.plato.components.likes

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.data.ResultCallback
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.ToastUtils

/**
 * A feature's items in a CollectionAdapter, in their own order. The backend lists them all at once, so
 * there are no more pages; entering the page again (back from an item's modal) reloads them.
 */
abstract class CollectionFragment<T : Comparable<T>, L : ItemList<T>> : BaseFragment2(), CollectionListener {

    var adapter: CollectionAdapter<T, *>? = null
        private set

    protected val featureId: String get() = arguments!!.getString("feature_id")!!

    /** The label shown when the items can't be loaded. */
    protected abstract val errorLabel: String

    protected abstract fun load(callback: ResultCallback<L>)

    protected abstract fun createAdapter(items: L): CollectionAdapter<T, *>

    override fun getLayoutId() = R.layout.collection

    override fun bindViews() {
        val list = requireView().findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(activity)
        // A page the pager built again keeps its adapter: the new list shows it at once.
        adapter?.let { list.adapter = wrapAdapter(it) }
    }

    override fun applyTheme() = viewStyler.styleRoot(requireView())

    override fun loadContent() = refreshContent()

    override fun onEnter() {
        if (adapter != null) refreshContent()
    }

    override fun refreshContent() {
        load(object : ResultCallback<L> {
            override fun onSuccess(data: L) {
                if (!isActive()) return
                data.sort()
                adapter?.replaceItems(data) ?: createAdapter(data).also {
                    adapter = it
                    requireView().findViewById<RecyclerView>(R.id.list).adapter = wrapAdapter(it)
                }
            }

            override fun onError(messages: List<String>?) {
                if (isActive()) ToastUtils.show(activity, labelProvider.getLabel(errorLabel))
            }
        })
    }

    override fun attach(adapter: CollectionAdapter<*, *>) {}

    override fun canLoadMore() = false

    override fun loadMore() {}

    override fun onDataChanged() {}
}
