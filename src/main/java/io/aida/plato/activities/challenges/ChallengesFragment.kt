/*
 * Lists challenges and one challenge's tasks. ChallengesFragment fetches all challenges, shows
 * their names through TitleAdapter and opens a tapped one in FeatureItemModalActivity with the
 * feature id and the challenge id as item id. ChallengeTasksFragment fetches the challenge by that
 * item id, then loads its tasks through ChallengePresenter and shows them as ChallengeTaskAdapter
 * cards; errors from either request are shown as a toast.
 */
package io.aida.plato.activities.challenges

import android.content.Intent
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.components.TitleAdapter
import io.aida.plato.data.Api
import io.aida.plato.data.ChallengePresenter
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.Challenge
import io.aida.plato.models.ChallengeTaskList
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.IntentBuilder
import org.json.JSONObject

/** The challenges feature: its challenges; a tap opens the challenge's task chain. */
class ChallengesFragment : BaseFragment2() {

    override fun getLayoutId() = R.layout.challenges

    override fun loadContent() {
        Api.get("api/challenges", object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                // The response may arrive after the fragment has left, so views are touched only
                // while it is active.
                if (!isActive()) return
                val items = data.getJSONArray("items")
                val challenges = (0 until items.length()).map { Challenge(items.getJSONObject(it)) }
                val list = requireView().findViewById<RecyclerView>(R.id.list)
                list.layoutManager = LinearLayoutManager(activity)
                // TitleAdapter passes the tapped row's position, which indexes challenges because
                // the names list keeps the same order.
                list.adapter = TitleAdapter(challenges.map { it.name }) { open(challenges[it]) }
            }

            override fun onError(messages: List<String>?) {
                if (isActive()) Toast.makeText(activity, messages?.joinToString() ?: "", Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun open(challenge: Challenge) {
        val intent = Intent(activity, FeatureItemModalActivity::class.java)
        startActivity(IntentBuilder(intent).withLevel(level).put("feature_id", arguments!!.getString("feature_id"))
            .put("item_id", challenge.id).build())
    }
}

/** One challenge's tasks as a chain of cards (ChallengeTaskAdapter); shown again on return. */
class ChallengeTasksFragment : BaseFragment2() {

    private var adapter: ChallengeTaskAdapter? = null

    override fun getLayoutId() = R.layout.challenges

    override fun loadContent() {
        val featureId = arguments!!.getString("feature_id")!!
        // Two requests in sequence: the challenge first, because the presenter needs its id, then
        // its tasks.
        Api.get("api/challenges/" + arguments!!.getString("item_id"), object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                val challenge = Challenge(data)
                ChallengePresenter(requireActivity(), featureId, challenge.id, level).loadTasks(object : ResultCallback<ChallengeTaskList> {
                    override fun onSuccess(data: ChallengeTaskList) {
                        if (!isActive()) return
                        val list = requireView().findViewById<RecyclerView>(R.id.list)
                        list.layoutManager = LinearLayoutManager(activity)
                        adapter = ChallengeTaskAdapter(requireActivity(), challenge, data, level, featureId)
                        // Kept in a field so refreshContent can redraw these cards later.
                        list.adapter = adapter
                    }

                    override fun onError(messages: List<String>?) = showError(messages)
                })
            }

            override fun onError(messages: List<String>?) = showError(messages)
        })
    }

    private fun showError(messages: List<String>?) {
        // Messages are joined with the default ", " separator, or an empty toast when there are
        // none.
        if (isActive()) Toast.makeText(activity, messages?.joinToString() ?: "", Toast.LENGTH_LONG).show()
    }

    /**
     * Redraws the cards from the existing adapter without fetching again; before the first load
     * the adapter is null and nothing happens.
     */
    override fun refreshContent() {
        adapter?.notifyDataSetChanged()
    }
}
