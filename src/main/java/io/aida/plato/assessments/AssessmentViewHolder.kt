/*
 * Binds one assessment to a list row. The click listener is set once in init and reads whichever
 * assessment was bound last, so a row reused by the list opens the right item. bind must run
 * before the row can be tapped, or the !! throws. The status label comes from CourseLoader:
 * "continue" once the assessment is started, "start" otherwise.
 */
package io.aida.plato.assessments

import android.content.Context
import android.view.View
import android.widget.TextView
import io.aida.plato.Level
import io.aida.plato.components.fragments.PollNavigator
import io.aida.plato.data.CourseLoader
import io.aida.plato.models.Assessment
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.activities.themables.BaseViewHolder
import io.aida.plato.ui.theme.LabelProvider
import io.aida.plato.ui.theme.ViewStyler

/** A row of the assessment list: the title and whether the user has begun it; a tap opens it. */
class AssessmentViewHolder(
    view: View,
    private val context: Context,
    private val level: Level,
    private val featureId: String,
    private val courseLoader: CourseLoader,
    private val styler: ViewStyler,
    private val labels: LabelProvider
) : BaseViewHolder(view) {

    private val title: TextView = view.findViewById(R.id.assessment_title)
    private val status: TextView = view.findViewById(R.id.assessment_status)
    /**
     * Replaced on every bind, so the single listener from init finds the current item.
     */
    private var assessment: Assessment? = null

    init {
        view.setOnClickListener {
            // Opens the assessment through PollNavigator with its id only, not the whole
            // assessment.
            context.startActivity(PollNavigator.createIntent(context, level, featureId, assessment!!.id))
        }
        applyStyle()
    }

    fun bind(assessment: Assessment) {
        this.assessment = assessment
        title.text = assessment.title
        status.text = labels.getLabel(if (courseLoader.isStarted(assessment)) "assessment.labels.continue" else "assessment.labels.start")
    }

    /**
     * Also called from init, so the row is styled before its first bind.
     */
    override fun applyStyle() = styler.styleItem(itemView, listOf(status), listOf(title))
}
