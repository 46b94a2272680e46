/*
 * Shows a leaderboard feature's ranked users with a search box. refreshContent(), which also
 * serves the first load, fetches the board for the URL-encoded feature id. It builds a new
 * LeaderboardAdapter from the "items" array and the feature's points-only option, and sets it on
 * the list through wrapAdapter(). The search text is applied to the adapter on every change and
 * again right after each load, so a query typed before the data arrives still takes effect.
 */
package io.aida.plato.activities.leaderboards

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.data.Api
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.User
import io.aida.plato.models.UserList
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject
import java.net.URLEncoder

/** A leaderboard feature: the users by rank from the backend, searched as the user types. */
class LeaderboardFragment : BaseFragment2() {

    private lateinit var list: RecyclerView
    private lateinit var search: EditText
    /**
     * Null until the first successful load, so the text watcher's call does nothing before then;
     * only this class sets it.
     */
    var adapter: LeaderboardAdapter? = null
        private set

    /**
     * Read on each access; throws when the arguments or "feature_id" are missing.
     */
    private val featureId: String get() = arguments!!.getString("feature_id")!!

    override fun getLayoutId() = R.layout.leaderboard

    override fun bindViews() {
        list = requireView().findViewById(R.id.leaderboard_list)
        search = requireView().findViewById(R.id.leaderboard_search)
        list.layoutManager = LinearLayoutManager(activity)
        search.hint = labelProvider.getLabel("leaderboard.labels.search")
    }

    override fun applyTheme() {
        viewStyler.styleContainer(requireView(), emptyList(), listOf(search))
    }

    override fun setupListeners() {
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                adapter?.filter(s.toString())
            }
        })
    }

    override fun loadContent() {
        refreshContent()
    }

    override fun refreshContent() {
        Api.get("api/leaderboards/" + URLEncoder.encode(featureId, "UTF-8"), object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                // A response that arrives after the fragment stops being active is dropped.
                if (!isActive()) return
                val items = JsonParser.getArray(data, "items")
                val users = UserList((0 until items.length()).map { User(items.getJSONObject(it)) })
                // The level's config must contain this feature id, or the !! throws.
                val pointsOnly = RankingSettings(level.forContext(requireActivity()).config().findFeature(featureId)!!.options).isPointsOnly()
                adapter = LeaderboardAdapter(requireActivity(), users, level, featureId, pointsOnly)
                list.adapter = wrapAdapter(adapter!!)
                adapter!!.filter(search.text.toString())
            }

            override fun onError(messages: List<String>?) {
                // The error toast appears only while the fragment is active.
                if (isActive()) ToastUtils.show(activity, labelProvider.getLabel("leaderboard.message.error"))
            }
        })
    }
}
