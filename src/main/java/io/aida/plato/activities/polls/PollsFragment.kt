/*
 * Supplies CollectionFragment with the polls of a feature and with a PollsAdapter to draw them.
 * load fetches api/polls filtered by feature id, wraps the reply's "items" array in a PollList,
 * and passes errors on unchanged.
 */
package io.aida.plato.activities.polls

import io.aida.plato.components.likes.CollectionFragment
import io.aida.plato.data.Api
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.Poll
import io.aida.plato.models.PollList
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject
import java.net.URLEncoder

/** The polls of a feature; a tap opens one. */
class PollsFragment : CollectionFragment<Poll, PollList>() {

    override val errorLabel = "polls.message.error"

    override fun load(callback: ResultCallback<PollList>) {
        // featureId is encoded so that it stays a single query value even if it contains "&" or
        // "=".
        Api.get("api/polls?feature_id=" + URLEncoder.encode(featureId, "UTF-8"), object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) = callback.onSuccess(PollList(JsonParser.getArray(data, "items")))

            override fun onError(messages: List<String>?) = callback.onError(messages)
        })
    }

    override fun createAdapter(items: PollList) = PollsAdapter(requireActivity(), items, this, requireView(), level, featureId)
}
