/*
 * Feeds a view pager one SurveyQuestionFragment per survey question. It tracks the pages the pager
 * currently holds, so the survey screen can reach a page's SurveyQuestionView by position.
 */
package io.aida.plato.survey

import android.os.Bundle
import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import io.aida.plato.Level
import io.aida.plato.models.Survey

/** One page per survey question. */
class SurveyPagerAdapter(fm: FragmentManager, private val level: Level, private val featureId: String, private val survey: Survey) :
    FragmentStatePagerAdapter(fm) {

    /**
     * Holds pages only between instantiateItem and destroyItem; a position the pager has dropped
     * gives null.
     */
    private val pages = SparseArray<SurveyQuestionView>()

    override fun getCount(): Int = survey.questions.size

    override fun getItem(position: Int): Fragment {
        val fragment = SurveyQuestionFragment()
        val args = Bundle()
        args.putString("level", level.toJsonString())
        args.putString("feature_id", featureId)
        // Each fragment gets the level and the whole survey as strings, plus its question's id, so
        // it can rebuild them from its arguments alone.
        args.putString("survey", survey.toString())
        args.putString("question_id", survey.questions[position].id)
        args.putInt("position", position)
        fragment.arguments = args
        return fragment
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = super.instantiateItem(container, position)
        pages.put(position, page as SurveyQuestionView)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
        pages.remove(position)
        super.destroyItem(container, position, page)
    }

    /** The page at a position, when the pager has made it. */
    fun getQuestionFragment(position: Int): SurveyQuestionView? = pages.get(position)
}
