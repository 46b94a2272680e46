/*
 * Shows one survey as a pager of question pages with optional start and end screens and audio, and
 * records, checks and submits the answers. loadContent takes the survey from a learning module or
 * the survey loader, else from fetchSurvey; beginSurvey then downloads audio and builds the pager,
 * behind an access check in local mode. AnswerEvents from EventBus fill one SurveyResponse, kept
 * in memory for remote submission or reread from and saved to LocalSurveyStore otherwise. The next
 * and previous buttons move the pager along branch targets and backStack, then relabel through
 * updateNavigation; the last step submits. onCreate must run first, as it sets featureId and both
 * loaders.
 */
package io.aida.plato.survey

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import de.greenrobot.event.EventBus
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.components.LoadingIndicator
import io.aida.plato.components.fragments.NonSwipeableViewPager
import io.aida.plato.data.Callback
import io.aida.plato.data.LearningModuleLoader
import io.aida.plato.data.LocalSurveyStore
import io.aida.plato.data.RemoteSurveyStore
import io.aida.plato.data.ResultCallback
import io.aida.plato.data.SurveyLoader
import io.aida.plato.models.LearningModule
import io.aida.plato.models.Survey
import io.aida.plato.models.SurveyItem
import io.aida.plato.models.SurveyQuestion
import io.aida.plato.models.SurveyResponse
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.util.AccessChecker
import io.aida.plato.util.ActionCallback
import io.aida.plato.util.BitmapUtils
import io.aida.plato.util.CallbackDispatcher
import io.aida.plato.util.Downloads
import io.aida.plato.util.FileUtils
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonArrayBuilder
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import io.aida.plato.resources.ViewIds
import logging.errors.ErrorLogger
import nl.changer.audiowife.AudioWife
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Arrays
import java.util.Stack
import org.json.JSONArray
import org.json.JSONException

class SurveyFragment : BaseFragment2() {
    /**
     * Set once in onCreate from the "feature_id" argument; every store, loader and audio directory
     * here is scoped by it together with level.
     */
    private lateinit var featureId: String
    /**
     * Read from the arguments on each access; a missing "survey_id" argument throws.
     */
    private val surveyId: String get() = arguments!!.getString("survey_id")!!
    /**
     * Created in onCreate; loadContent loads the survey item through it and fetchSurvey fetches a
     * single survey by id.
     */
    private var surveyRequest: SurveyLoader? = null
    /**
     * Replaced on every local-mode read of orCreateAnswers; onEvent(AnswerEvent) saves through it
     * right after such a read, so that read must come first.
     */
    private var localSurveyStore: LocalSurveyStore? = null
    /**
     * Set by the load callbacks or by fetchSurvey; most methods read it without checking, so they
     * may only run after a survey has arrived.
     */
    private lateinit var survey: Survey
    /**
     * Null until showQuestions builds it, which is why onStop and updateNavigation reach it with
     * safe calls.
     */
    private var pagerAdapter: SurveyPagerAdapter? = null
    private var learningModuleLoader: LearningModuleLoader? = null
    /**
     * In remote mode the only copy of the answers, replaced by an empty response after each
     * submission; in local mode the response last read from the store.
     */
    private var surveyAnswers: SurveyResponse? = null
    /**
     * The start or end screen player, at most one at a time; it is paused and released before
     * being replaced and whenever either screen closes.
     */
    private var audioPlayer: AudioWife? = null
    /**
     * Map from view id to view, filled by findViewCached.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Both throw when the layout has no such view or the fragment has no view.
     */
    private val errorView: View get() = findViewCached(ViewIds.error_view)!!
    private val loadingView: View get() = findViewCached(ViewIds.loading_view)!!

    private fun notifyLoaded() {
        onLoadComplete()
    }

    // Indices of the questions shown before the current one, used by the "previous" button
    private val backStack: Stack<Int> = Stack()

    // Answers are kept in memory for online submission, otherwise they come from the local store
    private val orCreateAnswers: SurveyResponse
        get() {

            // Remote mode creates the response once, with the survey id, and then returns the same
            // object on each read.
            if (survey.isRemoteSubmission) {
                if (surveyAnswers == null) {
                    surveyAnswers = SurveyResponse.create(survey.id)
                }
                return surveyAnswers!!
            } else {

                // Each local read builds a new store and rereads the saved response, falling back
                // to an empty one when nothing is saved yet, so a change must be saved before the
                // next read to survive it.
                localSurveyStore = LocalSurveyStore(activity!!, featureId, level)
                surveyAnswers = localSurveyStore!!.getResponse(survey.id)
                if (surveyAnswers == null) {
                    surveyAnswers = SurveyResponse.create(survey.id)
                }
                return surveyAnswers!!
            }
        }


    /**
     * Leaves the end screen: stops its audio, then either starts the survey again or finishes the
     * activity.
     */
    private fun closeSurvey() {


        val endScreen = findViewCached(ViewIds.end_container) as RelativeLayout
        endScreen.visibility = View.GONE

        audioPlayer?.apply {
            pause()
            release()
            audioPlayer = null
        }


        // A true isCompleteOnSubmit reruns beginSurvey, which requests any missing audio again and
        // builds a fresh pager with an empty backStack; the flag must not be null here.
        if (survey.isCompleteOnSubmit!!) {


            beginSurvey()
        } else {
            activity!!.finish()
        }
    }

    /**
     * The pager is already built under the start screen by showQuestions, so hiding the screen is
     * enough to reveal the first question; the start audio stops with it.
     */
    private fun hideStartScreen() {
        val startScreen = findViewCached(ViewIds.start_container) as RelativeLayout
        startScreen.visibility = View.GONE

        audioPlayer?.apply {
            pause()
            release()
            audioPlayer = null
        }

    }

    /**
     * fetchAudio runs first so downloads start before the screens that play them are shown.
     */
    private fun beginSurvey() {
        fetchAudio()
        if (survey.isRemoteSubmission) {
            showQuestions()
        } else {

            // Local mode shows the questions only through AccessChecker: the first callback shows
            // them, the second does nothing and the third finishes the activity.
            AccessChecker.check(activity, level, object : ActionCallback {
                override fun onAction() {
                    showQuestions()
                }
            }, NoOpCallback.instance, object : ActionCallback {
                override fun onAction() {
                    activity!!.finish()
                }
            })
        }
    }

    /**
     * Downloads the audio files that the survey names and that are not here yet, into the files
     * that the players read: the start and end audio in the survey directory (named as playAudio
     * names them), each question's audio in the feature directory. The start screen, while
     * shown, plays its audio once it arrives.
     */
    private fun fetchAudio() {
        val files = ArrayList<Pair<String, File>>()
        // Start and end files are named from the URL part beginning at "survey_audio/", slashes
        // turned into underscores: a URL ending in survey_audio/s1/intro.mp3 gives
        // survey_audio_s1_intro.mp3. The URL must contain that marker, since indexOf returns -1
        // otherwise and substring throws.
        for (url in listOf(survey.startAudio, survey.endAudio)) {
            if (StringUtils.isPresent(url)) files.add(url!! to File(FileUtils.getSurveyDirectory(activity, level, featureId),
                    url.substring(url.indexOf("survey_audio/")).replace('/', '_')))
        }
        for (question in survey.questions) {
            // Question audio goes to the feature directory under the question's own audioFileName.
            if (StringUtils.isPresent(question.audioUrl)) files.add(question.audioUrl to File(FileUtils.getFeatureDirectory(activity, level, featureId), question.audioFileName))
        }
        // Files already on disk are not downloaded again, so new content behind the same URL is
        // not picked up.
        for ((url, file) in files.filter { !it.second.exists() }) {
            // Written aside first, so that a player never reads a file half downloaded.
            val part = File(file.path + ".part")
            Downloads.request(activity, level, null).load(url).write(part).withResponse().setCallback { e, response ->
                if (e != null) {
                    ErrorLogger.log(e)
                } else if (response.headers.code() / 100 != 2) {
                    // An error's body is no audio: nothing is kept, so a later load fetches it again.
                    part.delete()
                } else if (part.renameTo(file) && url == survey.startAudio && isActive()
                        && findViewCached(ViewIds.start_container)!!.visibility == View.VISIBLE) {
                    playAudio(url, findViewCached(ViewIds.start_audio_player_container) as LinearLayout?)
                }
            }
        }
    }

    /**
     * Each call builds a new adapter and clears backStack, since indices pushed during an earlier
     * run would lead back into it.
     */
    private fun showQuestions() {
        pagerAdapter = SurveyPagerAdapter(childFragmentManager, level, featureId, survey)
        val page = findViewCached(ViewIds.survey_questions_pager) as NonSwipeableViewPager
        page.adapter = pagerAdapter
        backStack.clear()

        // isStarted counts only when it is true, so a null value also shows the start screen.
        if (survey.isStartScreenEnabled && orCreateAnswers.isStarted != true) {
            showStartScreen()
        }

        // Labels the navigation for the first question, where the new adapter opens.
        updateNavigation(0)
    }

    /**
     * The end screen plays its audio only if fetchAudio has already stored it.
     */
    private fun showEndScreen() {
        val endScreen = findViewCached(ViewIds.end_container) as RelativeLayout
        endScreen.visibility = View.VISIBLE

        val title = findViewCached(ViewIds.end_title) as TextView
        title.text = survey.endTitle

        val description = findViewCached(ViewIds.end_description) as TextView
        description.text = survey.endDescription

        playAudio(survey.endAudio, findViewCached(ViewIds.end_audio_player_container) as LinearLayout?)
    }

    private fun showStartScreen() {
        val startScreen = findViewCached(ViewIds.start_container) as RelativeLayout
        startScreen.visibility = View.VISIBLE

        val title = findViewCached(ViewIds.start_title) as TextView
        title.text = survey.startTitle

        val description = findViewCached(ViewIds.start_description) as TextView
        description.text = survey.startDescription

        playAudio(survey.startAudio, findViewCached(ViewIds.start_audio_player_container) as LinearLayout?)
    }

    /**
     * Marks the collected answers complete and either sends or stores them, then shows the end
     * screen or closes, and posts a PostEvent in both modes.
     */
    private fun submitSurvey() {


        if (survey.isRemoteSubmission) {

            // The result goes to SubmitAnswersCallback, whose methods do nothing, so neither
            // success nor failure reaches the user, and surveyAnswers is replaced right after the
            // call returns, without waiting for a reply.
            val remoteSurveyStore = RemoteSurveyStore(activity!!, featureId, level)
            val builder = JsonBuilder()
            builder.put("survey_id", survey.id)
            // surveyAnswers is set here because updateNavigation read orCreateAnswers when the
            // questions were shown.
            builder.put("survey_answers", surveyAnswers!!.answers)
            builder.put("is_complete", true)

            val json = builder.build()


            remoteSurveyStore.submit(SurveyResponse(json), SubmitAnswersCallback())
            surveyAnswers = SurveyResponse.create(survey.id)

        } else {

            // Local mode rebuilds the stored response with is_complete true and saves it back; a
            // response must already be stored, as the !! requires.
            val localSurveyStore = LocalSurveyStore(activity!!, featureId, level)
            val surveyAnswers = localSurveyStore.getResponse(survey.id)!!

            val builder = JsonBuilder()
            builder.put("survey_id", survey.id)
            builder.put("survey_answers", surveyAnswers.answers)
            builder.put("is_complete", true)

            val json = builder.build()

            localSurveyStore.save(SurveyResponse(json))

        }

        if (survey.isShowEndScreen) {

            showEndScreen()
        } else {
            closeSurvey()
        }

        // Posted after the screen change, carrying the survey's string form and its model type.
        EventBus.getDefault().post(PostEvent(this.survey.toString(), Survey.modelType()))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both loaders need the activity, so they are built here rather than at field
        // initialization.
        featureId = arguments!!.getString("feature_id")!!
        surveyRequest = SurveyLoader(activity!!, featureId, level)
        learningModuleLoader = LearningModuleLoader(activity!!, featureId, level)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
        // Cleared after super so views of the destroyed layout are not returned once a new layout
        // is created.
        clearViewCache()
    }

    /**
     * Relabels the next button for the question shown (also after a branch jump): it follows
     * event.isEnd, except on the last question, where the label set by updateNavigation is kept.
     */
    fun onEvent(event: QuestionEvent) {

        // The nullable cast lets a late event pass silently when the view is gone.
        val page = findViewCached(ViewIds.survey_questions_pager) as NonSwipeableViewPager?
        if (page != null) {
            val currentIndex = page.currentItem

            // With 5 questions, index 4 keeps the label updateNavigation set; indices 0-3 follow
            // the event.
            if (!(currentIndex == survey.getQuestionCount() - 1)) {
                val finishText = findViewCached(ViewIds.finish) as TextView
                if (event.isEnd) {
                    finishText.setText(labelProvider.getLabel("survey.labels.finish"))
                } else {
                    finishText.setText(labelProvider.getLabel("survey.labels.next"))
                }
            }
        }
    }

    override fun onStop() {


        // Does nothing when the survey was never shown or the view is gone.
        CallbackDispatcher.dispatch(object : ActionCallback {
            override fun onAction() {
                val page = findViewCached(ViewIds.survey_questions_pager) as NonSwipeableViewPager? ?: return
                val currentIndex = page.currentItem
                pagerAdapter?.getQuestionFragment(currentIndex)?.releaseAudio()
            }
        })




        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so both onEvent methods get events
        // only while this view exists, which their view lookups need.
        EventBus.getDefault().register(this)
    }

    override fun loadContent() {


        // The feature must exist in the config; a "LearningModule" key in its JSON picks the
        // learning module loader, any other feature the survey loader.
        val config = level.forContext(activity!!).config()
        val feature = config.findFeature(featureId)!!.json

        if (feature.has("LearningModule")) {
            learningModuleLoader!!.load(object : Callback<LearningModule>(this) {
                // The cached flag is not read: every result sets the survey and begins it, and a
                // survey missing from the loaded data is fetched by id with the loading view
                // shown.
                override fun onResult(cached: Boolean, data: LearningModule) {
                    val survey = data.getSurvey(surveyId)
                    if (survey != null) {
                        this@SurveyFragment.survey = survey
                        beginSurvey()
                    } else {
                        fetchSurvey(true)
                    }
                    // Runs after either branch, including the fetch case, where the survey is not
                    // ready yet.
                    notifyLoaded()
                }
            })
        } else {
            surveyRequest!!.load(object : Callback<SurveyItem>(this) {
                public override fun onResult(cached: Boolean, data: SurveyItem) {
                    val survey = data.getSurvey(surveyId)
                    if (survey != null) {
                        this@SurveyFragment.survey = survey
                        beginSurvey()
                    } else {
                        fetchSurvey(true)
                    }

                    notifyLoaded()
                }
            })
        }


    }

    override fun setupListeners() {
        (findViewCached(ViewIds.start_button) as Button).setOnClickListener {
            // Only the start screen and its audio go; the first question is already in place.
            hideStartScreen()
        }

        (findViewCached(ViewIds.end_button) as Button).setOnClickListener {
            closeSurvey()
        }


        (findViewCached(ViewIds.next_container) as RelativeLayout).setOnClickListener(View.OnClickListener {
            val page = findViewCached(ViewIds.survey_questions_pager) as NonSwipeableViewPager
            val currentIndex = page.currentItem
            // The adapter and the current page's fragment must both exist here.
            val surveyQuestion = pagerAdapter!!.getQuestionFragment(currentIndex)!!

            // The audio of the page being left is stopped before the page changes.
            surveyQuestion.releaseAudio()


            // The page's own answer (typed text) is saved first, so the check sees it.
            surveyQuestion.saveAnswer()

            // Pages without a question id skip the mandatory check.
            if (StringUtils.isNotEmpty(surveyQuestion.questionId)) {

                // Options are recorded by AnswerEvent as they are tapped.
                val answers = orCreateAnswers.getAnswer(surveyQuestion.questionId)
                val question = survey.questions.findById(surveyQuestion.questionId)
                // An unanswered mandatory question stops navigation with a message; an unanswered
                // optional one passes.
                if (!answers.isAnswered) {
                    if (question!!.isMandatory) {
                        ToastUtils.show(activity, labelProvider.getLabel("survey.message.mandatory"))
                        return@OnClickListener
                    }
                }
            }

            // surveyAnswers holds the response from the latest orCreateAnswers read, here or in
            // updateNavigation; the result carries an end flag and an optional branch target.
            val navigation = surveyQuestion.resolveAnswerState(surveyAnswers)

            val count = survey.getQuestionCount()
            // An incomplete survey makes this press do nothing, with no message; a complete one
            // asks for confirmation, and only the dialog's submit button calls submitSurvey.
            if (currentIndex == count - 1 || navigation.endOfSurvey) {
                if (survey.isComplete(orCreateAnswers)) {

                    val builder = AlertDialog.Builder(activity!!)
                    builder.setMessage(labelProvider.getLabel("survey.message.finish"))

                    builder.setPositiveButton(labelProvider.getLabel("survey.labels.submit")) { _, _ -> submitSurvey() }
                    builder.setNegativeButton(labelProvider.getLabel("survey.labels.cancel"), NoOpDialogClickListener.instance)

                    val alert = builder.create()
                    alert.show()
                }
            } else {

                // Without a branch target, or with an id not found in the survey, the next index
                // is current + 1. E.g. on index 2 with a target at index 5, the pager jumps to 5
                // and 2 is pushed, so previous returns to 2, not 4.
                var toQuestionIndex = currentIndex + 1
                if (navigation.nextQuestionId != null) {
                    val index = survey.getQuestionIndex(navigation.nextQuestionId)
                    if (index != null) {
                        toQuestionIndex = index
                    }
                }

                val pager = findViewCached(ViewIds.survey_questions_pager) as NonSwipeableViewPager
                pager.currentItem = toQuestionIndex


                backStack.push(currentIndex)

                updateNavigation(toQuestionIndex)
            }
        })

        (findViewCached(ViewIds.previous_container) as RelativeLayout).setOnClickListener(View.OnClickListener {

            val page = findViewCached(ViewIds.survey_questions_pager) as NonSwipeableViewPager
            val currentIndex = page.currentItem
            val surveyQuestion = pagerAdapter!!.getQuestionFragment(currentIndex)!!
            surveyQuestion.releaseAudio()
            // The answer is saved even when going back, so typed text is kept.
            surveyQuestion.saveAnswer()

            // An empty stack, as on the first question, leaves the pager where it is; the dimmed
            // previous button still takes clicks.
            if (!backStack.isEmpty()) {
                val index = backStack.pop()
                val pager = findViewCached(ViewIds.survey_questions_pager) as NonSwipeableViewPager
                pager.currentItem = index
                updateNavigation(index)
            }
        })
    }

    override fun bindViews() {
        super.bindViews()

        // Styling only: colors, tinted arrow icons and the labels of the start and end buttons.
        viewStyler.styleContainer(view!!, emptyList(), emptyList())


        val previousButton = findViewCached(ViewIds.previous_container) as RelativeLayout
        previousButton.setBackgroundColor(viewStyler.primaryColor())


        val nextButton = findViewCached(ViewIds.next_container) as RelativeLayout
        viewStyler.styleToolbar(nextButton, Arrays.asList(findViewCached(ViewIds.finish) as TextView), ArrayList())

        val startScreen = findViewCached(ViewIds.start_container) as RelativeLayout
        viewStyler.styleContainer(startScreen, listOf(findViewCached(ViewIds.start_title) as TextView,
                findViewCached(ViewIds.start_description) as TextView), emptyList())


        val endScreen = findViewCached(ViewIds.end_container) as RelativeLayout
        viewStyler.styleContainer(endScreen, listOf(findViewCached(ViewIds.end_title) as TextView,
                findViewCached(ViewIds.end_description) as TextView), emptyList())


        viewStyler.styleButtons(listOf(findViewCached(ViewIds.start_button) as Button, findViewCached(ViewIds.end_button) as Button))


        (findViewCached(ViewIds.next) as ImageView).setImageBitmap(
                BitmapUtils.tintedIcon(activity!!, R.drawable.circled_right, viewStyler.accentColor()))

        (findViewCached(ViewIds.previous) as ImageView).setImageBitmap(
                BitmapUtils.tintedIcon(activity!!, R.drawable.circled_left, viewStyler.accentColor()))


        (findViewCached(ViewIds.start_button) as Button).text = labelProvider.getLabel("survey.labels.take_survey")
        (findViewCached(ViewIds.end_button) as Button).text = labelProvider.getLabel("survey.labels.close")
    }

    /**
     * Plays a start or end audio from the survey directory, under the same name fetchAudio gives
     * it; nothing plays when the URL is empty or the file is not downloaded yet.
     */
    fun playAudio(audioUrl: String?, playerContainer: LinearLayout?) {

        if (StringUtils.isNotEmpty(audioUrl)) {
            playerContainer?.visibility = View.VISIBLE


            val newAudioPlayer = AudioWife()
            val parentFolder: File
            try {
                val surveyAudioDirectory = FileUtils.getSurveyDirectory(activity, level, featureId)
                // As in fetchAudio, the URL must contain "survey_audio/" or substring throws on
                // index -1.
                val indexSign = audioUrl!!.indexOf("survey_audio/")
                val fileName = audioUrl.substring(indexSign, audioUrl.length).replace('/', '_')
                parentFolder = File(surveyAudioDirectory, fileName)
            } catch (e: IOException) {
                throw RuntimeException(e)
            }


            if (parentFolder.exists()) {
                newAudioPlayer.init(activity, Uri.fromFile(parentFolder))
                newAudioPlayer.useDefaultUi(playerContainer, layoutInflater)

                // The old player is released only after the new one is set up, and before it
                // plays, so two players do not sound together.
                audioPlayer?.apply {
                    pause()
                    release()
                    audioPlayer = null
                }
                audioPlayer = newAudioPlayer
                audioPlayer?.play()
            }
        }
    }

    /**
     * Refreshes the navigation buttons for the page at currentIndex and starts that page's audio.
     */
    private fun updateNavigation(currentIndex: Int) {
        val answers = orCreateAnswers
        var isSingleSelectAnswerSelected = false

        // The guard keeps an out-of-range index from reading the question list.
        if (currentIndex <= survey.questions.size - 1) {

            val question = survey.questions[currentIndex] as SurveyQuestion

            // A single-select question whose one chosen option ends the survey turns next into
            // finish early.
            if (question.isSingleSelect()) {
                val answer = answers.getAnswer(question.id)
                if (answer.options.size == 1) {

                    val option = question.options.findById(answer.options[0])
                    if (option != null) {
                        isSingleSelectAnswerSelected = option.isEndOfSurvey
                    }
                }
            }
        }

        val questionCount = survey.getQuestionCount()


        (findViewCached(ViewIds.next_container) as RelativeLayout).alpha = 1f
        (findViewCached(ViewIds.previous_container) as RelativeLayout).alpha = 1f

        (findViewCached(ViewIds.finish) as TextView).text = labelProvider.getLabel("survey.labels.next")

        if (currentIndex == 0) {
            (findViewCached(ViewIds.previous_container) as RelativeLayout).alpha = 0.5f
        }


        // E.g. with 5 questions, index 4, or an end-of-survey option chosen on index 2, shows
        // finish; if the answers are then incomplete, next is dimmed to 0.5, though it still takes
        // clicks.
        if (currentIndex == questionCount - 1 || isSingleSelectAnswerSelected) {
            (findViewCached(ViewIds.finish) as TextView).text = labelProvider.getLabel("survey.labels.finish")


            if (survey.isIncomplete(answers)) {
                (findViewCached(ViewIds.next_container) as RelativeLayout).alpha = 0.5f
            }
        }


        // Started through CallbackDispatcher, as onStop releases through it; a missing adapter or
        // page skips it.
        CallbackDispatcher.dispatch(object : ActionCallback {
            override fun onAction() {
                pagerAdapter?.getQuestionFragment(currentIndex)?.startAudio()
            }
        })
    }

    fun onEvent(event: AnswerEvent) {
        // In local mode the response is read from the store, so the changed one is saved back.
        val response = orCreateAnswers
        applyAnswer(event, response)
        // localSurveyStore is the one the orCreateAnswers read above just created, so the save
        // goes to the current store.
        if (!survey.isRemoteSubmission) localSurveyStore!!.save(response)
    }

    /**
     * Writes one answer into response.answers, keyed by question id, as an object with
     * "answer_text" and "options"; the event's text is the typed text for text questions and an
     * option id for select questions. Other question types are left unchanged, and JSON errors are
     * logged.
     */
    private fun applyAnswer(event: AnswerEvent, response: SurveyResponse) {
        try {
            val question = survey.questions.findById(event.getQuestionId())
            val answers = response.answers

            if (question!!.isTextAnswer) {

                // Empty text removes the answer instead of storing a blank one.
                if (StringUtils.isNotEmpty(event.getText())) {
                    val builder = JsonBuilder()
                    builder.put("answer_text", event.getText())
                    builder.put("options", JSONArray())
                    answers.put(question.id, builder.build())
                } else if (answers.has(question.id)) {
                    answers.remove(question.id)
                }
                return
            }

            // A single-select answer is replaced whole, so a new choice drops the previous one.
            if (question.isSingleSelect()) {
                val builder = JsonBuilder()
                builder.put("answer_text", "")

                val array = JsonArrayBuilder()
                array.add(event.getText())
                builder.put("options", array.build())

                val json = builder.build()
                answers.put(question.id, json)

                return
            }

            if (question.isMultiSelect()) {

                val optionsBuilder = JsonArrayBuilder()

                // Read before any change; e.g. with [a, b] selected, tapping b leaves [a] and
                // tapping c gives [a, b, c].
                val selectedOptions = response.getAnswer(question.id).options

                // Selecting an already selected option removes it
                var toggle = false
                for (selectedOptionId in selectedOptions) {
                    if (selectedOptionId == event.getText()) {
                        toggle = true
                        continue
                    }

                    optionsBuilder.add(selectedOptionId)
                }

                if (!toggle) {
                    optionsBuilder.add(event.getText())
                }

                val options = optionsBuilder.build()

                // Deselecting the last option, e.g. tapping a with [a] selected, removes the key
                // rather than storing an empty list.
                if (options.length() == 0) {
                    answers.remove(question.id)
                    return
                }


                val builder = JsonBuilder()
                builder.put("answer_text", "")
                builder.put("options", options)

                val json = builder.build()

                try {
                    answers.put(question.id, json)
                } catch (e1: JSONException) {
                    e1.printStackTrace()
                }

                return
            }
        } catch (e: JSONException) {
            ErrorLogger.log(e)
        }
    }

    fun onLoadComplete() {

    }

    /**
     * Fetches the survey by id through the loader; with showLoading, the content is hidden behind
     * a loading indicator until success, or replaced by the error view on failure. Both results
     * are ignored once isActive is false.
     */
    fun fetchSurvey(showLoading: Boolean) {

        if (showLoading) {
            (findViewCached(ViewIds.content_container) as RelativeLayout).visibility = View.GONE
            errorView.visibility = View.GONE
            loadingView.visibility = View.VISIBLE
            val indicator = LoadingIndicator(loadingView)
            indicator.show()
        }

        surveyRequest!!.fetch(surveyId, object : ResultCallback<String> {

            override fun onError(errors: List<String>?) {

                if (!isActive()) {
                    return
                }

                // The toast shows either way; the error view replaces the loading view only when
                // showLoading hid the content.
                ToastUtils.show(activity, labelProvider.getLabel("survey.message.error"))

                if (showLoading) {
                    loadingView.visibility = View.GONE
                    errorView.visibility = View.VISIBLE
                }
            }

            override fun onSuccess(rawData: String) {
                if (!isActive()) {
                    return
                }

                val survey = Survey(JsonParser.parse(rawData))
                // The survey restarts only when the fetched survey differs from the current one by
                // equals, or when none was loaded yet (a survey missing from the loaded data).
                if (!this@SurveyFragment::survey.isInitialized || survey != this@SurveyFragment.survey) {

                    this@SurveyFragment.survey = survey

                    beginSurvey()
                }

                if (showLoading) {
                    loadingView.visibility = View.GONE
                    (findViewCached(ViewIds.content_container) as RelativeLayout).visibility = View.VISIBLE
                }
            }
        })
    }

    fun onAfterLoad() {

    }

    /**
     * Looks each view up by id once and keeps it; returns null when the fragment has no view.
     * Cached views belong to the current layout, hence clearViewCache in onDestroyView.
     */
    fun findViewCached(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v = viewCache!![viewId]
        if (v == null) {
            val root = view ?: return null
            v = root.findViewById(viewId)
            viewCache!![viewId] = v
        }
        return v
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.survey
    }
}
