/*
 * Shows one poll, fetched from api/polls/<item_id>. Each option gets a button while the user can
 * vote, and each option's percentage is shown when results may be shown. Whether the user has
 * voted comes from a response saved through ContentRepository for the feature, not from the
 * server. A vote posts the option, user id and device id to the poll's votes path, saves the
 * response and redraws from the reply; if the vote fails, the screen shows the error and reloads.
 */
package io.aida.plato.activities.polls

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import io.aida.plato.CurrentUser
import io.aida.plato.data.Api
import io.aida.plato.data.ContentRepository
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.Poll
import io.aida.plato.models.PollResponse
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.ToastUtils
import org.json.JSONObject
import java.net.URLEncoder
import java.text.DecimalFormat

/**
 * One poll (item_id): its options to vote on; after a vote, or when the poll is closed or shows
 * its results, the percentage of votes per option.
 */
class PollFragment : BaseFragment2() {

    private val featureId: String get() = arguments!!.getString("feature_id")!!
    private val pollId: String get() = arguments!!.getString("item_id")!!
    /**
     * The item id is URL-encoded so that characters such as "/" or spaces stay within one path
     * segment. Votes are posted under this same path.
     */
    private val path: String get() = "api/polls/" + URLEncoder.encode(pollId, "UTF-8")
    /**
     * Created on first use, once requireActivity() and the feature_id argument are available.
     */
    private val responses by lazy { ContentRepository(requireActivity(), level, featureId) }

    override fun getLayoutId() = R.layout.poll

    override fun applyTheme() {
        viewStyler.styleContainer(requireView(), listOf(requireView().findViewById(R.id.poll_question)),
            listOf(requireView().findViewById(R.id.poll_status)))
    }

    /** The modal loads it as it resumes (onModalResume), so a vote's result is not overtaken by a second load. */
    override fun refreshContent() {
        Api.get(path, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                // The poll is drawn only while the fragment is active, because the reply can
                // arrive after it has gone.
                if (isActive()) show(Poll(data))
            }

            override fun onError(messages: List<String>?) {
                if (isActive()) ToastUtils.show(activity, labelProvider.getLabel("polls.message.error"))
            }
        })
    }

    private fun show(poll: Poll) {
        val view = requireView()
        view.findViewById<TextView>(R.id.poll_question).text = poll.question
        // A saved response counts as answered; null means no response is saved.
        val answered = responses.getResponse(poll.id) as PollResponse?
        val status = view.findViewById<TextView>(R.id.poll_status)
        // Closed wins over answered, and an open poll with no answer shows an empty status.
        status.text = when {
            poll.isClosed -> labelProvider.getLabel("polls.labels.closed")
            answered != null -> labelProvider.getLabel("polls.labels.answered")
            else -> ""
        }
        val options = view.findViewById<LinearLayout>(R.id.poll_options)
        val results = view.findViewById<LinearLayout>(R.id.poll_results)
        options.removeAllViews()
        results.removeAllViews()
        // Buttons appear only for an open poll with no saved answer, so a second vote cannot be
        // cast from this screen.
        val canVote = !poll.isClosed && answered == null
        if (canVote) {
            val buttons = poll.options.map { option ->
                Button(activity).also { button ->
                    button.text = option.text
                    button.setOnClickListener { vote(poll, option.id) }
                    options.addView(button)
                }
            }
            viewStyler.styleButtons(buttons)
        }
        // Results appear when the poll is closed, when it always shows them, or after an answer if
        // the poll allows that. For example, an open poll that was answered, with
        // showsResultsAfterAnswer false, shows neither buttons nor results.
        if (poll.isClosed || poll.showsResults() || (answered != null && poll.showsResultsAfterAnswer())) {
            // One decimal place with at least one integer digit: 12.345 shows as 12.3 and 7 shows
            // as 7.0.
            val format = DecimalFormat("#0.0")
            poll.options.forEach { option ->
                val row = TextView(activity)
                // The check mark marks the option saved as this user's answer.
                val mine = if (answered?.optionId == option.id) " ✓" else ""
                row.text = option.text + ": " + format.format(poll.getPercentage(option.id)) + "%" + mine
                row.setTextColor(viewStyler.textColor())
                results.addView(row)
            }
        }
        // The results block is hidden when no rows were added.
        results.visibility = if (results.childCount > 0) View.VISIBLE else View.GONE
    }

    private fun vote(poll: Poll, optionId: String) {
        val ctx = requireActivity()
        val body = JSONObject().put("option_id", optionId)
            .put("user_id", CurrentUser.getUserId(ctx, level)).put("device_id", CurrentUser.getDeviceId(ctx))
        Api.post("$path/votes", body, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                // The response is saved before the active check, so the vote is remembered even if
                // the fragment has gone.
                responses.saveResponse(PollResponse(JSONObject().put("poll_id", poll.id).put("option_id", optionId)))
                // The reply is parsed as the poll itself and drawn, with the saved response now
                // marking it as answered.
                if (isActive()) show(Poll(data))
            }

            override fun onError(messages: List<String>?) {
                if (!isActive()) return
                ToastUtils.show(activity, messages?.firstOrNull() ?: labelProvider.getLabel("polls.message.error"))
                // Reloading redraws from the server's poll. No response was saved on failure, so
                // the options stay open.
                refreshContent()
            }
        })
    }
}
