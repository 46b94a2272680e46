package io.aida.plato.data

import android.content.Context
import io.aida.plato.Level
import io.aida.plato.data.base.OrganisationListService
import io.aida.plato.models.AppConfig
import io.aida.plato.models.Organisations
import io.aida.plato.models.TMTicketLogs
import io.aida.plato.models.TMTickets
import io.aida.plato.util.json.JsonParser
import org.json.JSONObject

/**
 * The ticket master's organisations: the sub-organisations the backend offers, and the ones
 * downloaded to this device (kept in shared preferences per scope) with their tickets.
 */
class SubOrganisationsService(context: Context, private val scopeId: String, private val level: Level) :
    OrganisationListService {

    private val prefs = context.getSharedPreferences("ticket_master", Context.MODE_PRIVATE)

    fun getLocalOrganisations(): Organisations =
        Organisations(JsonParser.parseArray(prefs.getString("organisations.$scopeId", null)))

    override fun getOrganisations(): Organisations = getLocalOrganisations()

    /** The organisations under a parent (the app's config id) that the backend offers. */
    fun fetchAll(parentId: String, callback: ResultCallback<Organisations>) {
        Api.get("api/organisations?parent_id=$parentId", object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) = callback.onSuccess(Organisations(JsonParser.getArray(data, "items")))
            override fun onError(messages: List<String>?) = callback.onError(messages)
        })
    }

    /** Downloads an organisation ("Get") and keeps it on this device. */
    fun addOrganisation(organisation: AppConfig, callback: ResultCallback<AppConfig>, reload: Boolean) =
        fetch(organisation, callback, reload)

    /**
     * Downloads an organisation's config. It is kept on the device, in place of the older copy;
     * a reload of one that has left the device meanwhile is not kept.
     */
    fun fetch(organisation: AppConfig, callback: ResultCallback<AppConfig>, reload: Boolean) {
        Api.get("api/organisations/${organisation.id}/download", object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                val downloaded = AppConfig(data)
                val local = getLocalOrganisations()
                val index = local.indexOfFirst { it.id == downloaded.id }
                if (index >= 0) local[index] = downloaded else if (!reload) local.add(downloaded)
                save(local)
                callback.onSuccess(downloaded)
            }

            override fun onError(messages: List<String>?) = callback.onError(messages)
        })
    }

    /** Leaves an organisation: its copy is removed from this device. */
    fun removeOrganisation(organisation: AppConfig) {
        save(getLocalOrganisations().apply { removeAll { it.id == organisation.id } })
    }

    /** An organisation's tickets (attendees) and their check-in logs, from the backend. */
    fun fetchTickets(organisation: AppConfig, callback: ResultCallback<Pair<TMTickets, TMTicketLogs>>) {
        Api.get("api/tm_tickets?organisation_id=${organisation.id}", object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                val tickets = TMTickets(JsonParser.getArray(data, "items"))
                Api.get("api/tm_ticket_logs?organisation_id=${organisation.id}", object : ResultCallback<JSONObject> {
                    override fun onSuccess(data: JSONObject) =
                        callback.onSuccess(Pair(tickets, TMTicketLogs(JsonParser.getArray(data, "items"))))

                    override fun onError(messages: List<String>?) = callback.onError(messages)
                })
            }

            override fun onError(messages: List<String>?) = callback.onError(messages)
        })
    }

    private fun save(organisations: Organisations) {
        prefs.edit().putString("organisations.$scopeId", organisations.toJsonArray().toString()).apply()
    }
}
