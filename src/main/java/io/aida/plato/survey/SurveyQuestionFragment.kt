/*
 * Shows one survey question and saves the answer to it. onCreate reads the feature id, survey
 * JSON, question id and position from the arguments. Every view method then relies on these fields
 * through `!!`, so onCreate must run first, then bindViews. populateViews fills in the question
 * number, optional image and title, and then either a text field or an options list. Stored
 * answers are read from and written to a LocalSurveyStore keyed by survey id. Results are posted
 * on the default EventBus: a QuestionEvent for navigation, a PostEvent after a save, or an
 * AnswerEvent for locked optional surveys.
 */
package io.aida.plato.survey

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.app.R
import io.aida.plato.components.aspectviews.AspectImageTarget
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.data.LocalSurveyStore
import io.aida.plato.models.Survey
import io.aida.plato.models.SurveyQuestion
import io.aida.plato.models.SurveyResponse
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.AccessChecker
import io.aida.plato.util.BitmapUtils
import io.aida.plato.util.FileUtils
import io.aida.plato.util.StringUtils
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser

import java.io.File
import java.io.IOException
import java.util.Arrays

import nl.changer.audiowife.AudioWife

import org.json.JSONArray
import org.json.JSONException

import de.greenrobot.event.EventBus

/**
 * Implements SurveyQuestionView, so callers can ask it to save, resolve navigation, start or
 * release audio, and refresh, without knowing the fragment type.
 */
class SurveyQuestionFragment : BaseFragment2(), SurveyQuestionView {

    private var questionTypeContainer: RelativeLayout? = null
    private var audioPlayerContainer: LinearLayout? = null
    private var question: SurveyQuestion? = null
    private var contentImage: AspectImageView? = null
    /**
     * Zero-based index taken from the "position" argument. It decides whether audio starts
     * automatically and how the displayed question number is computed.
     */
    private var position: Int = 0
    /**
     * The one player this fragment keeps. startAudio releases any earlier player before storing a
     * new one, and releaseAudio clears it.
     */
    private var audioPlayer: AudioWife? = null
    private var featureId: String? = null
    private var survey: Survey? = null
    private var answerEdit: EditText? = null
    private var questionTitle: TextView? = null
    private var questionNumber: TextView? = null
    private var questionType: TextView? = null
    private var counterView: View? = null
    private var optionsList: RecyclerView? = null
    private var optionsAdapter: OptionsAdapter? = null
    private var questionContainer: LinearLayout? = null
    private var helpImage: ImageView? = null
    /**
     * Created once in onCreate and used only by saveAnswer for writing; loadAnswers opens its own
     * store for each read.
     */
    private var surveyRepository: LocalSurveyStore? = null


    override fun getLayoutId() = R.layout.survey_question

    /**
     * Opens a new LocalSurveyStore on each call and returns the saved response for this survey, or
     * SurveyResponse.create when nothing is stored yet.
     */
    private fun loadAnswers(): SurveyResponse? {
        val surveyRepository = LocalSurveyStore(activity!!, featureId!!, level())
        val response = surveyRepository.getResponse(survey!!.id) ?: SurveyResponse.create(survey!!.id)
        return response
    }

    private fun populateViews() {
        // Only the first page starts audio by itself; other pages play only when startAudio is
        // called from outside.
        if(position == 0) {
            startAudio()
        }
        val position = this@SurveyQuestionFragment.position + 1
        // Leaves out an intro page from the count. For example, position 2 becomes 3, and with an
        // intro it is shown as "2 of N".
        val position2 = if(survey!!.hasIntro()) position-1 else position
        questionNumber!!.text = "$position2 of ${survey!!.questionCount}"
        var optionsLayoutManager:RecyclerView.LayoutManager = LinearLayoutManager(activity)
        // Grid questions lay out options in three columns; all other questions use a vertical
        // list.
        if (question!!.isGrid) {
            optionsLayoutManager = GridLayoutManager(activity, 3)
        }
        if(StringUtils.isPresent(question!!.imageUrl)){
            contentImage!!.visibility = View.VISIBLE
            Picasso.get().load(question!!.imageUrl).into(AspectImageTarget(activity, contentImage, true))
        } else {
            contentImage!!.visibility = View.GONE
        }
        questionTitle!!.text = question!!.title
        if (question!!.isTextAnswer) {
            answerEdit!!.visibility = View.VISIBLE
            optionsList!!.visibility = View.GONE
            questionType!!.text = labelProvider.getLabel("assessment.labels.text")
        } else {
            // The type label is set only for text, single-select and multi-select questions; any
            // other type keeps whatever text the label already has.
            if (question!!.isSingleSelect) {
                questionType!!.text = labelProvider.getLabel("assessment.labels.single_select")
            }
            else if (question!!.isMultiSelect) {
                questionType!!.text = labelProvider.getLabel("assessment.labels.multi_select")
            }
            answerEdit!!.visibility = View.GONE
            // Each call builds a new adapter, so repeated refreshes replace the option views
            // instead of adding to them.
            optionsAdapter = OptionsAdapter(activity!!, level(), featureId!!, survey!!, question!!)
            optionsList!!.visibility = View.VISIBLE
            optionsList!!.layoutManager = optionsLayoutManager
            optionsList!!.setHasFixedSize(true)
            optionsList!!.adapter = wrapAdapter(optionsAdapter!!)
        }
        // A saved text answer is put back into the field only when the user has access, and a
        // blank saved text leaves the field as it is.
        if (AccessChecker.hasAccess(activity, level())) {
            val response = loadAnswers()
            if (response != null) {
                val text = response.getAnswer(question!!.id).getText()
                if(StringUtils.isPresent(text))
                    answerEdit!!.setText(text)
            }
        }
    }

    /**
     * Only a single-select question with exactly one chosen option changes navigation. An
     * end-of-survey option takes precedence over a jump target. For example, one chosen option
     * with toQuestionId "q5" and no end flag gives AnswerState(false, "q5"). With a null argument
     * the stored response is read.
     */
    override fun resolveAnswerState(s: SurveyResponse?): AnswerState {
        var endOfSurvey = false
        var nextQuestionId: String? = null
        val question = this.question
        if (question != null && question.isSingleSelect) {
            val surveyResponse = if (s != null) s else loadAnswers()
            val selectedOptions = surveyResponse!!.getAnswer(question.id).options
            if (selectedOptions.size == 1) {
                val surveyQuestionOption = question.options.findById(selectedOptions[0])
                if (surveyQuestionOption != null) {
                    if (surveyQuestionOption.isEndOfSurvey) {
                        endOfSurvey = true
                    } else if (surveyQuestionOption.toQuestionId != null) {
                        nextQuestionId = surveyQuestionOption.toQuestionId
                    }
                }
            }
        }
        return AnswerState(endOfSurvey, nextQuestionId)
    }

    /**
     * Stores the layout's child views in fields; populateViews and applyTheme dereference them, so
     * this must run before either.
     */
    override fun bindViews() {
        val parentView = this.view!!
        val counterView = parentView.findViewById<View>(R.id.counter)
        this.counterView = counterView
        this.questionTitle = parentView.findViewById(R.id.question) as TextView
        this.questionNumber = parentView.findViewById(R.id.question_number) as TextView
        this.questionType = parentView.findViewById(R.id.question_type) as TextView
        this.helpImage = parentView.findViewById(R.id.help) as ImageView
        this.contentImage = parentView.findViewById(R.id.content_image) as AspectImageView
        this.optionsList = parentView.findViewById(R.id.options) as RecyclerView
        this.questionContainer = parentView.findViewById(R.id.question_container) as LinearLayout
        val optionsContainer = parentView.findViewById(R.id.options_container) as LinearLayout
        this.answerEdit = parentView.findViewById(R.id.answer_edit) as EditText
        this.questionTypeContainer = parentView.findViewById(R.id.question_type_container) as RelativeLayout
        this.audioPlayerContainer = parentView.findViewById<LinearLayout>(R.id.audio_player_container)
    }

    /**
     * Styles the root, the number and title, and the type label with the shared viewStyler, tints
     * the help icon with the accent colour, and hides the counter.
     */
    override fun applyTheme() {
        viewStyler.styleContainer(this.view!!, emptyList(), emptyList())
        viewStyler.styleContainer(this.questionContainer!!, Arrays.asList<TextView>(this.questionNumber), Arrays.asList<TextView>(this.questionTitle))
        this.questionTypeContainer!!.setBackgroundColor(viewStyler.backgroundColor())
        this.answerEdit!!.setTextColor(viewStyler.textColor())
        this.helpImage!!.setImageBitmap(BitmapUtils.tintedIcon(activity!!, R.drawable.help, viewStyler.accentColor()))
        viewStyler.styleContainer(this.view!!, Arrays.asList(this.questionType!!), ArrayList<TextView>())
        this.counterView!!.visibility = View.GONE
    }

    override fun startAudio() {
        // Plays audio only when the question has an audio URL and a file named audioFileName
        // exists in the feature directory.
        if(StringUtils.isPresent(question!!.audioUrl)) {
            audioPlayerContainer!!.visibility = View.VISIBLE
            val player = AudioWife()
            val file = try {
                File(
                    FileUtils.getFeatureDirectory(activity, level(), featureId),
                    question!!.audioFileName!!)
            } catch (e: IOException) {
                // Rethrows the checked IOException as unchecked, so a failure here ends the call
                // instead of returning a value.
                throw RuntimeException(e)
            }
            if(file.exists()) {
                player.init(activity, Uri.fromFile(file))
                player.useDefaultUi(audioPlayerContainer!!, layoutInflater)
                // The earlier player is paused and released before it is replaced, so two question
                // audios never play at once from this fragment.
                if (audioPlayer != null) {
                    audioPlayer!!.pause()
                    audioPlayer!!.release()
                    audioPlayer = null
                }
                audioPlayer = player
                player.play()
            }
        }
    }

    /**
     * Returns false on every path. For a locked survey nothing is stored: an optional survey with
     * a text question posts the current text as an AnswerEvent instead. Otherwise, when
     * isAnswerValid accepts the response, the text answer is merged in and the whole response is
     * saved and announced.
     */
    override fun saveAnswer(): Boolean {
        if(hasAccess()) {
            val survey = this.survey
            if (survey != null) {
                if(survey.isLocked) {
                    if(!survey.isRequired) {
                        if (question?.isTextAnswer == true) {
                            EventBus.getDefault().post(AnswerEvent(question!!.id, answerEdit!!.getText().toString()))
                        }
                    }
                    return false
                }

                val surveyResponse = loadAnswers()
                val question = this.question
                if(question != null && survey.isAnswerValid(surveyResponse)) {
                    val surveyAnswers = surveyResponse!!.answers
                    if (question.isTextAnswer) {
                        try {
                            val answerText = answerEdit!!.getText().toString()
                            if (StringUtils.isPresent(answerText)) {
                                val answer = JsonBuilder()
                                answer.put("answer_text", answerEdit!!.getText().toString())
                                answer.put("options", JSONArray())
                                // A text answer is stored as JSON with "answer_text" and an empty
                                // "options" array, under the question id.
                                surveyAnswers.put(question.id, answer.build())
                            } else {
                                if (surveyAnswers.has(question.id)) {
                                    // A blank field removes any earlier answer, so clearing the
                                    // text also clears the stored answer.
                                    surveyAnswers.remove(question.id)
                                }
                            }
                        } catch (e: JSONException) {
                            throw RuntimeException(e)
                        }
                    }
                    var response = JsonBuilder()
                    response.put("survey_id", survey.id)
                    response.put("survey_answers", surveyAnswers)
                    // Saves from this method mark the response as not complete, whatever its
                    // earlier state was.
                    response.put("is_complete", false)
                    surveyRepository!!.save(SurveyResponse(response.build()))
                    EventBus.getDefault().post(PostEvent(survey.toString(), Survey.modelType()))
                }
            }
        }
        return false
    }

    override fun getQuestionId(): String {
        return question!!.id
    }

    override fun releaseAudio() {
        if (audioPlayer != null) {
            audioPlayer!!.pause()
            audioPlayer!!.release()
            audioPlayer = null
        }
    }

    /**
     * The "survey" and "question_id" arguments are required, because `!!` throws without them.
     * question stays null if the id is not among the survey's questions.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = this.arguments!!
        this.featureId = extras.getString("feature_id")
        val jsonObject = JsonParser.parse(extras.getString("survey")!!)
        this.survey = Survey(jsonObject)
        val questionId = extras.getString("question_id")!!
        this.position = extras.getInt("position")
        this.question = this.survey!!.questions.findById(questionId)
        this.surveyRepository = LocalSurveyStore(activity!!, this.featureId!!, this.level())
    }

    override fun onDestroy() {
        // Releasing before super stops playback when the fragment is destroyed.
        releaseAudio()
        super.onDestroy()
    }

    override fun loadContent() {
        // Redraws the question, then applies the edit lock, so the lock is decided after the field
        // has been refilled.
        refreshContent()
        updateEditState()
    }

    override fun refreshContent() {
        populateViews()
        // Posts navigation after repopulating, so the end-of-survey flag matches the answers
        // stored at that moment.
        updateNavigation()
    }

    private fun hasAccess() = AccessChecker.hasAccess(activity, level)

    /** Tells the survey screen whether the chosen answer ends the survey. */
    private fun updateNavigation() {
        // With a null argument, resolveAnswerState reads the stored response itself.
        EventBus.getDefault().post(QuestionEvent(resolveAnswerState(null).endOfSurvey))
    }

    override fun onResumeQuestion() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun updateEditState() {
        // Locked surveys skip this check and leave the field's enabled state as it is.
        if(!survey!!.isLocked) {
            val response = loadAnswers()
            // Answers stay editable unless a required survey is already complete
            val editable = (!survey!!.isRequired)
                    || (!response!!.isComplete!!)
            if (editable) {
                return
            }
            // Reached only for a required survey whose stored response is complete; the text field
            // is then disabled. Nothing here enables it again.
            this.answerEdit!!.isEnabled = false
        }

    }
}
