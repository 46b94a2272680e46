/*
 * Fills the shared CollectionFragment with assessments. load fetches them through CourseLoader for
 * this feature and level, and createAdapter turns the loaded list into rows; errorLabel names the
 * label key for failures.
 */
package io.aida.plato.assessments

import io.aida.plato.components.likes.CollectionFragment
import io.aida.plato.data.CourseLoader
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.Assessment
import io.aida.plato.models.Assessments

/** The assessments of a feature; a tap opens one. */
class AssessmentListFragment : CollectionFragment<Assessment, Assessments>() {

    override val errorLabel = "assessment.message.error"

    override fun load(callback: ResultCallback<Assessments>) = CourseLoader(requireActivity(), featureId, level).load(callback)

    /**
     * Passes this fragment and its root view, so it may only be called once the view exists;
     * requireView throws otherwise.
     */
    override fun createAdapter(items: Assessments) = AssessmentListAdapter(requireActivity(), items, this, requireView(), level, featureId)
}
