package io.aida.plato.assessments

import androidx.viewpager.widget.ViewPager
import io.aida.plato.data.Api
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.Assessment
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject
import java.net.URLEncoder

/**
 * Takes an assessment one question per page: the one named by item_id, else the feature's first.
 */
class AssessmentFragment : BaseFragment2() {

    var adapter: AssessmentPagerAdapter? = null
        private set

    private val featureId: String get() = arguments!!.getString("feature_id")!!

    override fun getLayoutId() = R.layout.assessment

    override fun loadContent() {
        Api.get("api/assessments?feature_id=" + URLEncoder.encode(featureId, "UTF-8"), object : ResultCallback<JSONObject> {
            override fun onResult(data: JSONObject) {
                if (!isActive()) return
                val items = JsonParser.getArray(data, "items")
                val itemId = arguments!!.getString("item_id")
                val json = (0 until items.length()).map { items.getJSONObject(it) }
                    .firstOrNull { itemId == null || it.optString("id") == itemId } ?: return
                val assessment = Assessment(json)
                adapter = AssessmentPagerAdapter(childFragmentManager, level, requireActivity(), featureId, assessment)
                requireView().findViewById<ViewPager>(R.id.assessment_pager).adapter = adapter
            }

            override fun onError(messages: List<String>?) {
                if (isActive()) ToastUtils.show(activity, labelProvider.getLabel("assessment.message.error"))
            }
        })
    }
}
