/*
 * Loads the feature's assessments through CourseLoader, picks the one whose id matches the item_id
 * argument and hands it to an AssessmentPagerAdapter on the ViewPager. If no assessment matches,
 * the pager stays empty and no message is shown. A load error shows the assessment error label.
 */
package io.aida.plato.assessments

import androidx.viewpager.widget.ViewPager
import io.aida.plato.data.CourseLoader
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.Assessments
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.ToastUtils

/** Takes the assessment named by item_id one question per page. */
class AssessmentFragment : BaseFragment2() {

    /**
     * Null until the assessment loads. Other code can read it, but only this fragment sets it.
     */
    var adapter: AssessmentPagerAdapter? = null
        private set

    /**
     * Read from the arguments on each access, and throws if feature_id is missing.
     */
    private val featureId: String get() = arguments!!.getString("feature_id")!!

    override fun getLayoutId() = R.layout.assessment

    override fun loadContent() {
        CourseLoader(requireActivity(), featureId, level).load(object : ResultCallback<Assessments> {
            override fun onSuccess(data: Assessments) {
                if (!isActive()) return
                // With no match this returns quietly, leaving the pager without an adapter.
                val assessment = data.firstOrNull { it.id == arguments!!.getString("item_id") } ?: return
                adapter = AssessmentPagerAdapter(childFragmentManager, level, requireActivity(), featureId, assessment)
                requireView().findViewById<ViewPager>(R.id.assessment_pager).adapter = adapter
            }

            override fun onError(messages: List<String>?) {
                if (isActive()) ToastUtils.show(activity, labelProvider.getLabel("assessment.message.error"))
            }
        })
    }
}
