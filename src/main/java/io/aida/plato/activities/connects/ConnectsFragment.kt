/*
 * Shows the users of one section in a list and lets the user open an invite dialog. onCreate reads
 * the feature id, connect id and section JSON from the arguments and builds a ConnectService from
 * them. loadConnects asks that service for a UserList and, on each result, builds a fresh adapter
 * for the RecyclerView. refreshContent asks the service for newer data and reloads only when the
 * result differs from the held list. The invite button passes the current level, as JSON, to
 * InviteUserFragment.
 */
package io.aida.plato.activities.connects

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.flipboard.bottomsheet.BottomSheetLayout
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.data.Callback
import io.aida.plato.services.ConnectService
import io.aida.plato.data.ResultCallback
import io.aida.plato.util.json.JsonParser
import io.aida.plato.util.view.RecyclerUtils
import io.aida.plato.models.Section
import io.aida.plato.models.UserList
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R

class ConnectsFragment : BaseFragment2() {


    private lateinit var recyclerView: RecyclerView

    private lateinit var loadingContainer: View

    private var adapter: ConnectsAdapter? = null
    private lateinit var layoutManager: LinearLayoutManager

    private lateinit var connectService: ConnectService

    private lateinit var connect: Section

    /**
     * Last list received from the service; it starts empty and is compared with refreshed results
     * to decide whether to reload.
     */
    var user: UserList = UserList()
        private set




    /**
     * On each result a new adapter replaces the old one, so the list always shows the latest
     * `user`; the success flag is not checked.
     */
    private fun loadConnects() {

        connectService.load(object : Callback<UserList>(this) {
            override fun onResult(success: Boolean, users: UserList) {
                user = users

                // activity!! throws if the fragment is no longer attached when the callback
                // arrives.
                adapter = ConnectsAdapter(activity!!, user, level, null)
                recyclerView.layoutManager = layoutManager
                recyclerView.setHasFixedSize(true)
                // The RecyclerView holds the wrapped adapter, while the `adapter` field keeps the
                // unwrapped one that refreshContent passes to updateAdapter.
                recyclerView.adapter = wrapAdapter(adapter!!)
                onContentLoaded()


            }
        })

    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        // The arguments, feature_id, connect_id and group must all be present, or the !! casts
        // throw here or below.
        val arguments = arguments!!
        val featureId = arguments.getString("feature_id")
        val connectId = arguments.getString("connect_id")
        // The "group" argument holds the section as JSON; its id is also passed to the service.
        connect = Section(JsonParser.parse(arguments.getString("group")!!))

        val activity = activity!!
        connectService = ConnectService(activity, level, featureId!!, connectId!!, connect.getId())


        layoutManager = LinearLayoutManager(activity)

    }

    override fun loadContent() {

        loadConnects()
    }

    override fun bindViews() {
        recyclerView = view!!.findViewById<View>(R.id.list) as RecyclerView
        val bottomSheetLayout = view!!.findViewById<View>(R.id.bottomsheet) as BottomSheetLayout
        loadingContainer = view!!.findViewById(R.id.loading_container)
        loadingContainer.setVisibility(View.GONE)

        RecyclerUtils.setup(recyclerView)
    }


    override fun refreshContent() {
        // Before the first load finishes, `adapter` is still null when it is passed here.
        RecyclerUtils.updateAdapter(adapter, layoutManager)

        // Search-only sections skip the network refresh entirely.
        if (!connect.isSearchOnly()) {
            connectService.refresh(object : ResultCallback<UserList> {
                override fun onSuccess(users: UserList) {
                    // A reload happens only while the fragment is active and the fresh list is not
                    // equal to the held one. loadConnects then calls load again rather than
                    // reusing `users`.
                    if (isActive() && user != users) {
                        loadConnects()
                    }
                }

                override fun onError(errorResponse: List<String>?) {

                }
            })
        }
    }

    override fun applyTheme() {
        viewStyler.styleRoot(view!!)
    }

    override fun setupListeners() {
        view!!.findViewById<View>(R.id.invite).setOnClickListener {
            val dialog = InviteUserFragment()
            // The dialog's onCreate throws unless this "level" argument is present.
            dialog.arguments = Bundle().apply { putString("level", level.toJsonString()) }
            dialog.show(childFragmentManager, "invite")
        }
    }

    /** The tab is shown again: the list is refreshed. */
    override fun onEnter() {
        if (isActive()) refreshContent()
    }

    /** The list is shown: the loading view goes. */
    private fun onContentLoaded() {
        loadingContainer.visibility = View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.users
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
