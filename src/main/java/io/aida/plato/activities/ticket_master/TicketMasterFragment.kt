/*
 * Lists the sub-organisations of the organisation named in the feature's JSON, fetched once in
 * loadContent. The result is kept in a field so onResume can rebuild the adapter from it without
 * fetching again. Both callbacks check isActive before touching views.
 */
package io.aida.plato.activities.ticket_master

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.app.R
import io.aida.plato.data.ResultCallback
import io.aida.plato.data.SubOrganisationsService
import io.aida.plato.models.Organisations
import io.aida.plato.theme.fragments.BaseFragment2
import org.json.JSONObject

/** The ticket-master feature: the organisations one can download ("Get") and open. */
class TicketMasterFragment : BaseFragment2() {

    /**
     * Null until the fetch succeeds; onResume skips the rebuild while it is null.
     */
    private var organisations: Organisations? = null

    override fun getLayoutId() = R.layout.tm_organisations

    private val list get() = requireView().findViewById<RecyclerView>(R.id.list)

    override fun bindViews() {
        list.layoutManager = LinearLayoutManager(requireActivity())
    }

    override fun applyTheme() {
        viewStyler.styleContainer(requireView(), listOf(), listOf(requireView().findViewById(R.id.empty)))
    }

    override fun loadContent() {
        val service = SubOrganisationsService(requireActivity(), level.id, level)
        // The feature names the organisation whose sub-organisations it offers.
        val parentId = JSONObject(requireArguments().getString("feature", "{}")).optString("organisation_id")
        service.fetchAll(parentId, object : ResultCallback<Organisations> {
            override fun onSuccess(data: Organisations) {
                organisations = data
                // The data is stored even when the view is inactive, so a later onResume can still
                // show it.
                if (isActive()) showOrganisations()
            }

            override fun onError(messages: List<String>?) {
                if (isActive()) requireView().findViewById<TextView>(R.id.empty).visibility = View.VISIBLE
            }
        })
    }

    /** Back on this page, the list shows which organisations are on the device now. */
    override fun onResume() {
        super.onResume()
        if (organisations != null) showOrganisations()
    }

    private fun showOrganisations() {
        val orgs = organisations!!
        // An empty result shows the empty view above an empty list.
        requireView().findViewById<TextView>(R.id.empty).visibility = if (orgs.isEmpty()) View.VISIBLE else View.GONE
        list.adapter = wrapAdapter(OrganisationsAdapter(requireActivity(), level, orgs))
    }
}
