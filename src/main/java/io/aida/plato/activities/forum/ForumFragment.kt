/*
 * Shows a forum feature's posts, loaded from the timeline endpoint for the feature id and the
 * current user. bindViews() registers the fragment on the default EventBus, and onDestroyView()
 * unregisters it, so post events reload the list only while the view exists. Each successful load
 * replaces the adapter with a new ForumAdapter built from the response's "items".
 * ForumPostViewHolder binds the rows and also gets the bottom sheet.
 */
package io.aida.plato.activities.forum

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flipboard.bottomsheet.BottomSheetLayout
import de.greenrobot.event.EventBus
import io.aida.plato.CurrentUser
import io.aida.plato.activities.posts.PostDeletedEvent
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.data.Api
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.Post
import io.aida.plato.models.PostList
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject
import java.net.URLEncoder

/** A forum feature: its posts, newest first, each row with votes, comments and the author's menu. */
class ForumFragment : BaseFragment2() {

    private lateinit var list: RecyclerView
    private lateinit var bottomSheet: BottomSheetLayout

    override fun getLayoutId(): Int = R.layout.forum

    override fun bindViews() {
        list = requireView().findViewById(R.id.list)
        bottomSheet = requireView().findViewById(R.id.bottomsheet)
        list.layoutManager = LinearLayoutManager(activity)
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun loadContent() {
        // A missing user id becomes an empty string; the id is URL-encoded as UTF-8 so it can sit
        // in the query.
        val user = URLEncoder.encode(CurrentUser.getUserId(requireActivity(), level) ?: "", "UTF-8")
        Api.get("api/timeline/" + arguments?.getString("feature_id") + "?user_id=" + user, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                // The result is skipped when isActive() is false, so a late response does not
                // touch the list.
                if (isActive()) list.adapter = ForumAdapter(PostList(JsonParser.getArray(data, "items")))
            }

            // An error leaves the current list as it is.
            override fun onError(messages: List<String>?) {}
        })
    }

    override fun refreshContent() = loadContent()

    /** A post was voted on, edited or deleted: the list is loaded again (other items' events pass). */
    fun onEvent(event: PostEvent) {
        if (event.type == Post.postType()) loadContent()
    }

    /**
     * Every deletion reloads the list; there is no type check here.
     */
    fun onEvent(event: PostDeletedEvent) = loadContent()

    /**
     * An inner class, so it can use the fragment's level, viewStyler, bottomSheet and
     * requireActivity().
     */
    private inner class ForumAdapter(private val posts: PostList) : RecyclerView.Adapter<ForumPostViewHolder>() {
        override fun getItemCount() = posts.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ForumPostViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.forum_post, parent, false),
            level, requireActivity(), viewStyler, true, bottomSheet)

        override fun onBindViewHolder(holder: ForumPostViewHolder, position: Int) = holder.bindTimelineItem(position, posts[position])
    }
}
