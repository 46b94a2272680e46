package io.aida.plato.activities.polls

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.components.likes.CollectionAdapter
import io.aida.plato.components.likes.CollectionListener
import io.aida.plato.data.Api
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.PollList
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject
import java.net.URLEncoder

/** The polls of a feature, newest first; a tap opens one. The backend lists them all at once. */
class PollsFragment : BaseFragment2(), CollectionListener {

    var adapter: PollsAdapter? = null
        private set

    private val featureId: String get() = arguments!!.getString("feature_id")!!

    override fun getLayoutId() = R.layout.collection

    override fun bindViews() {
        requireView().findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(activity)
    }

    override fun applyTheme() = viewStyler.styleRoot(requireView())

    override fun loadContent() = refreshContent()

    /** Back from an item's modal: what it changed shows on the rows. */
    override fun onEnter() {
        if (adapter != null) refreshContent()
    }

    override fun refreshContent() {
        Api.get("api/polls?feature_id=" + URLEncoder.encode(featureId, "UTF-8"), object : ResultCallback<JSONObject> {
            override fun onResult(data: JSONObject) {
                if (!isActive()) return
                val polls = PollList(JsonParser.getArray(data, "items"))
                polls.sort()
                adapter?.replaceItems(polls) ?: PollsAdapter(requireActivity(), polls, this@PollsFragment, requireView(), level, featureId).also {
                    adapter = it
                    requireView().findViewById<RecyclerView>(R.id.list).adapter = wrapAdapter(it)
                }
            }

            override fun onError(messages: List<String>?) {
                if (isActive()) ToastUtils.show(activity, labelProvider.getLabel("polls.message.error"))
            }
        })
    }

    override fun attach(adapter: CollectionAdapter<*, *>) {}

    override fun canLoadMore() = false

    override fun loadMore() {}

    override fun onDataChanged() {}
}
