package io.aida.plato.assessments

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.components.likes.CollectionAdapter
import io.aida.plato.components.likes.CollectionListener
import io.aida.plato.data.CourseLoader
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.Assessments
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.ToastUtils

/** The assessments of a feature; a tap opens one. The backend lists them all at once. */
class AssessmentListFragment : BaseFragment2(), CollectionListener {

    var adapter: AssessmentListAdapter? = null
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
        CourseLoader(requireActivity(), featureId, level).load(object : ResultCallback<Assessments> {
            override fun onResult(data: Assessments) {
                if (!isActive()) return
                data.sort()
                adapter?.replaceItems(data) ?: AssessmentListAdapter(requireActivity(), data, this@AssessmentListFragment, requireView(), level, featureId).also {
                    adapter = it
                    requireView().findViewById<RecyclerView>(R.id.list).adapter = wrapAdapter(it)
                }
            }

            override fun onError(messages: List<String>?) {
                if (isActive()) ToastUtils.show(activity, labelProvider.getLabel("assessment.message.error"))
            }
        })
    }

    override fun attach(adapter: CollectionAdapter<*, *>) {}

    override fun canLoadMore() = false

    override fun loadMore() {}

    override fun onDataChanged() {}
}
