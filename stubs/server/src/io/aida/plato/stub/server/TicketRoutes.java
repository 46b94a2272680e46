/*
 * Ticket-master routes of the stand-in backend: organisations download with their config,
 * check-ins (logs) checked against the ticket's organisation, its locations and the adult, kid
 * and total caps of its ticket config, ticket edits, and check-in counts. Tickets and logs are
 * listed (and searched with q) by the built-in routes of tm_tickets and tm_ticket_logs.
 */
package io.aida.plato.stub.server;

import io.aida.plato.stub.server.StubServer.HttpError;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TicketRoutes {
    private static final String[] TICKET_KEYS = {"first_name", "last_name", "email", "phone", "external_id"};
    private static final String[] USER_KEYS = {"company", "designation"};

    private TicketRoutes() {
    }

    public static void register(StubServer s) {
        s.route("GET", "/api/organisations/{id}/download", r -> download(s, r.param("id")));
        s.route("POST", "/api/tm_ticket_logs", r -> checkIn(s, r.body));
        s.route("PUT", "/api/tm_tickets/{id}", r -> edit(s.require("tm_tickets", r.param("id")), r.body));
        s.route("GET", "/api/organisations/{id}/analytics", r -> analytics(s, s.require("organisations", r.param("id"))));
    }

    /** An organisation's whole config; one without a ticket config can't be used for check-ins. */
    private static JSONObject download(StubServer s, String id) {
        JSONObject org = s.require("organisations", id);
        if (org.optJSONObject("ticket_config") == null) throw new HttpError(409, "organisation " + id + " has no ticket configuration");
        return org;
    }

    private static JSONObject checkIn(StubServer s, JSONObject log) throws JSONException {
        JSONObject org = s.require("organisations", log.optString("organisation_id"));
        JSONObject ticket = s.require("tm_tickets", log.optString("ticket_id"));
        if (!org.optString("id").equals(ticket.optString("organisation_id"))) throw new HttpError(400, "ticket is not of this organisation");
        if (!hasLocation(org, log.optString("location_id"))) throw new HttpError(400, "unknown location");
        int adults = log.optInt("adults", 0);
        int kids = log.optInt("kids", 0);
        if (adults < 0 || kids < 0 || adults + kids == 0) throw new HttpError(400, "no guests to check in");
        int[] done = checkedIn(s, ticket.optString("id"));
        JSONObject caps = org.getJSONObject("ticket_config");
        if (done[0] + adults > caps.optInt("max_adults", 1)) throw new HttpError(409, "adult cap reached");
        if (done[1] + kids > caps.optInt("max_kids", 0)) throw new HttpError(409, "kid cap reached");
        if (done[0] + done[1] + adults + kids > caps.optInt("max_total", 1)) throw new HttpError(409, "guest cap reached");
        return s.create("tm_ticket_logs", log, null);
    }

    /** Adults and kids already checked in on a ticket. */
    private static int[] checkedIn(StubServer s, String ticketId) throws JSONException {
        int[] sum = new int[2];
        JSONArray logs = s.collection("tm_ticket_logs");
        for (int i = 0; i < logs.length(); i++) {
            JSONObject l = logs.getJSONObject(i);
            if (!ticketId.equals(l.optString("ticket_id"))) continue;
            sum[0] += l.optInt("adults", 0);
            sum[1] += l.optInt("kids", 0);
        }
        return sum;
    }

    private static boolean hasLocation(JSONObject org, String locationId) {
        JSONArray locations = org.optJSONArray("locations");
        for (int i = 0; locations != null && i < locations.length(); i++) {
            if (locationId.equals(locations.optJSONObject(i).optString("id"))) return true;
        }
        return false;
    }

    /** Ticket fields are edited on the ticket, the company and designation on its user. */
    private static JSONObject edit(JSONObject ticket, JSONObject changes) throws JSONException {
        for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (contains(TICKET_KEYS, key)) {
                ticket.put(key, changes.get(key));
            } else if (contains(USER_KEYS, key)) {
                if (ticket.optJSONObject("user") == null) ticket.put("user", new JSONObject());
                ticket.getJSONObject("user").put(key, changes.get(key));
            } else {
                throw new HttpError(400, key + " can't be edited");
            }
        }
        return ticket;
    }

    private static JSONObject analytics(StubServer s, JSONObject org) throws JSONException {
        String orgId = org.optString("id");
        int tickets = 0;
        JSONArray all = s.collection("tm_tickets");
        for (int i = 0; i < all.length(); i++) if (orgId.equals(all.getJSONObject(i).optString("organisation_id"))) tickets++;
        int adults = 0, kids = 0, checkIns = 0;
        Set<String> checkedTickets = new HashSet<>();
        JSONObject byLocation = new JSONObject();
        JSONArray logs = s.collection("tm_ticket_logs");
        for (int i = 0; i < logs.length(); i++) {
            JSONObject l = logs.getJSONObject(i);
            if (!orgId.equals(l.optString("organisation_id"))) continue;
            checkIns++;
            adults += l.optInt("adults", 0);
            kids += l.optInt("kids", 0);
            checkedTickets.add(l.optString("ticket_id"));
            String loc = l.optString("location_id");
            byLocation.put(loc, byLocation.optInt(loc, 0) + l.optInt("adults", 0) + l.optInt("kids", 0));
        }
        JSONArray locations = new JSONArray();
        JSONArray orgLocations = org.optJSONArray("locations");
        for (int i = 0; orgLocations != null && i < orgLocations.length(); i++) {
            JSONObject loc = orgLocations.getJSONObject(i);
            locations.put(new JSONObject().put("id", loc.optString("id")).put("title", loc.optString("title"))
                    .put("guests", byLocation.optInt(loc.optString("id"), 0)));
        }
        return new JSONObject().put("tickets", tickets).put("tickets_checked_in", checkedTickets.size())
                .put("check_ins", checkIns).put("adults", adults).put("kids", kids).put("guests", adults + kids)
                .put("locations", locations);
    }

    private static boolean contains(String[] keys, String key) {
        for (String k : keys) if (k.equals(key)) return true;
        return false;
    }
}
