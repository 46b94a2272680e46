/*
 * Parses the feature from the "feature" argument and shows its items as one TextView row each,
 * labelled by their name field. For Contacts the items come from OfflineContactsService on the
 * device, and an add button opens EditOfflineContactModalActivity. For any other type the list
 * comes from api/<type in lower case>?feature_id=…. Every path ends in show, which builds an
 * adapter over a JSONArray. A tap passes the feature id, the item id and the whole item JSON to
 * FeatureItemModalActivity.
 */
package io.aida.plato.components.fragments

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.activities.offline_contacts.EditOfflineContactModalActivity
import io.aida.plato.data.Api
import io.aida.plato.data.OfflineContactsService
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.Feature
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.json.JsonParser
import org.json.JSONArray
import org.json.JSONObject

/**
 * The items of a feature by name: exhibitors and sponsors from the backend, contacts from the
 * device (with a button to add one). A tap opens the item in FeatureItemModalActivity.
 */
class FeatureListFragment : BaseFragment2() {

    /**
     * Parsed once, on first use; requireArguments throws if there are no arguments.
     */
    private val feature by lazy { Feature(JsonParser.parse(requireArguments().getString("feature"))) }
    /**
     * An exact comparison, so "contacts" in any other case takes the backend path.
     */
    private val isContacts get() = feature.type == "Contacts"
    /**
     * Set in bindViews; loadContent and show use it, so they must run after bindViews.
     */
    private lateinit var list: RecyclerView

    override fun getLayoutId() = R.layout.feature_list

    override fun bindViews() {
        list = requireView().findViewById(R.id.list)
        list.layoutManager = LinearLayoutManager(activity)
        val add = requireView().findViewById<Button>(R.id.add)
        add.visibility = if (isContacts) View.VISIBLE else View.GONE
        add.setOnClickListener {
            val intent = Intent(activity, EditOfflineContactModalActivity::class.java)
            startActivity(IntentBuilder(intent).withLevel(level).put("feature_id", feature.id).build())
        }
    }

    override fun applyTheme() {
        viewStyler.styleRoot(requireView())
        viewStyler.styleButtons(listOf(requireView().findViewById(R.id.add)))
    }

    override fun loadContent() {
        if (isContacts) {
            // Device contacts are shown at once, their JSON wrapped in the same array shape the
            // backend path gives.
            show(JSONArray(OfflineContactsService(requireActivity(), feature.id!!, level).all().map { it.json }))
            return
        }
        // For example, type "Sponsors" with id "7" requests api/sponsors?feature_id=7.
        Api.get("api/" + feature.type.lowercase() + "?feature_id=" + feature.id, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                if (isActive()) show(JsonParser.getArray(data, "items"))
            }

            // An error leaves whatever list was shown before, and nothing is reported.
            override fun onError(messages: List<String>?) {}
        })
    }

    override fun refreshContent() = loadContent()

    override fun onEnter() {
        // Reloads every time the tab is entered, even if an earlier load has not finished.
        if (isActive()) loadContent()
    }

    private fun show(items: JSONArray) {
        // Each load builds a new adapter over the new array, replacing the old one.
        list.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = items.length()

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(activity).inflate(R.layout.tag_item, parent, false)) {}

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val item = items.getJSONObject(position)
                // tag_item must have a TextView as its root, or this cast throws.
                val text = holder.itemView as TextView
                text.text = item.optString("name")
                text.setTextColor(viewStyler.textColor())
                text.setOnClickListener {
                    val intent = Intent(activity, FeatureItemModalActivity::class.java)
                    // Device contacts are keyed by database_id and backend items by id.
                    val itemId = if (isContacts) item.optString("database_id") else item.optString("id")
                    startActivity(IntentBuilder(intent).withLevel(level).put("feature_id", feature.id)
                        .put("item_id", itemId).put("item", item.toString()).build())
                }
            }
        }
    }
}
