package io.aida.plato.components.likes

/** Feeds a CollectionAdapter more pages and hears when its list changed. */
interface CollectionListener {
    fun attach(adapter: CollectionAdapter<*, *>)
    fun canLoadMore(): Boolean
    fun loadMore()
    fun onDataChanged()
}
