/*
 * Shows a survey question's options as a list and keeps the ids of the chosen ones in memory. The
 * set starts from the response stored on the device, unless the survey is submitted remotely. Each
 * tap updates the set, posts an AnswerEvent and a QuestionEvent on the default EventBus, and
 * redraws every row from the set.
 */
package io.aida.plato.survey

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import de.greenrobot.event.EventBus
import io.aida.plato.Level
import io.aida.plato.app.R
import io.aida.plato.data.LocalSurveyStore
import io.aida.plato.models.AnswerOption
import io.aida.plato.models.Survey
import io.aida.plato.models.SurveyQuestion
import io.aida.plato.models.SurveyResponse
import io.aida.plato.ui.theme.ViewStyler
import io.aida.plato.util.StringUtils

/**
 * The options of a question. A tap posts the answer (the option's id) and whether it ends the
 * survey; the chosen options are marked from the answers the survey screen keeps.
 */
class OptionsAdapter(
    private val activity: FragmentActivity, level: Level, private val featureId: String,
    private val survey: Survey, private val question: SurveyQuestion
) : RecyclerView.Adapter<OptionsAdapter.OptionHolder>() {

    private val styler = ViewStyler(activity, level)
    private val store = LocalSurveyStore(activity, featureId, level)
    private val chosen = LinkedHashSet<String>()

    init {
        if (!survey.isRemoteSubmission) {
            // With no stored response, a fresh one is created for the survey, and its answer for
            // this question gives the starting choices.
            chosen.addAll((store.getResponse(survey.id) ?: SurveyResponse.create(survey.id)).getAnswer(question.id).options)
        }
    }

    inner class OptionHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(R.id.option_text)
        val image: ImageView = view.findViewById(R.id.option_image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        OptionHolder(LayoutInflater.from(activity).inflate(R.layout.survey_option, parent, false))

    override fun getItemCount() = question.options.size

    override fun onBindViewHolder(holder: OptionHolder, position: Int) {
        val option: AnswerOption = question.options[position]
        holder.text.text = option.option
        val selected = chosen.contains(option.id)
        holder.itemView.isSelected = selected
        holder.itemView.setBackgroundColor(if (selected) styler.primaryColor() else styler.backgroundColor())
        holder.text.setTextColor(if (selected) Color.WHITE else styler.textColor())
        // Rows are recycled, so the image view is hidden when the option has no image; otherwise
        // it would keep a previous row's picture.
        if (StringUtils.isPresent(option.imageUrl)) {
            holder.image.visibility = View.VISIBLE
            Picasso.get().load(option.imageUrl).into(holder.image)
        } else {
            holder.image.visibility = View.GONE
        }
        holder.itemView.setOnClickListener {
            // Single select replaces the choice. Multi select toggles it: remove returns false
            // when the id was absent, and the id is then added.
            if (question.isSingleSelect) {
                chosen.clear()
                chosen.add(option.id)
            } else if (!chosen.remove(option.id)) {
                chosen.add(option.id)
            }
            EventBus.getDefault().post(AnswerEvent(question.id, option.id))
            // Only a single-select option can end the survey, so a multi-select tap always posts
            // false.
            EventBus.getDefault().post(QuestionEvent(question.isSingleSelect && option.isEndOfSurvey))
            // Every row is redrawn, since a single-select tap can unmark another row.
            notifyDataSetChanged()
        }
    }
}
