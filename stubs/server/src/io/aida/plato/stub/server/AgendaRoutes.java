/*
 * The stand-in backend's agenda and event calendar routes: session RSVPs and ratings, events
 * with their RSVP counts and attendees, RSVPs counted against each event's seats and each
 * category's max_attendees (409 when full), event ratings, notes per user and item, and files.
 */
package io.aida.plato.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AgendaRoutes {
    private AgendaRoutes() {}

    public static void register(StubServer s) {
        s.route("POST", "/api/sessions/{id}/rsvp", r -> {
            s.require("sessions", r.param("id"));
            return upsert(s, "session_rsvps", "session_id", r.param("id"), userOf(r), status(r));
        });
        s.route("POST", "/api/sessions/{id}/rating", r -> {
            s.require("sessions", r.param("id"));
            return upsert(s, "session_ratings", "session_id", r.param("id"), userOf(r), rating(r));
        });
        s.route("GET", "/api/calendar_events", r -> {
            JSONArray out = new JSONArray();
            JSONArray all = s.collection("calendar_events");
            for (int i = 0; i < all.length(); i++) {
                JSONObject e = all.getJSONObject(i);
                String feature = r.param("feature_id");
                if (feature == null || feature.equals(e.optString("feature_id"))) out.put(withRsvps(s, e));
            }
            return new JSONObject().put("items", out).put("total", out.length());
        });
        s.route("GET", "/api/calendar_events/{id}", r -> withRsvps(s, s.require("calendar_events", r.param("id"))));
        s.route("GET", "/api/calendar_events/{id}/rsvps", r -> {
            JSONArray users = withRsvps(s, s.require("calendar_events", r.param("id"))).getJSONArray("attendees");
            return new JSONObject().put("items", users).put("total", users.length());
        });
        s.route("POST", "/api/calendar_events/{id}/rsvp", r -> {
            JSONObject event = s.require("calendar_events", r.param("id"));
            String user = userOf(r);
            JSONObject body = status(r);
            boolean going = attending(s, event.getString("id"), user);
            if ("yes".equals(body.getString("status")) && !going) {
                int seats = event.optInt("seats", -1);
                if (seats != -1 && countYes(s, event.getString("id")) >= seats) throw new StubServer.HttpError(409, "no seats left");
                JSONObject category = event.optJSONObject("category");
                int max = category == null ? -1 : category.optInt("max_attendees", -1);
                if (max != -1 && countCategory(s, category.optString("id")) >= max) throw new StubServer.HttpError(409, "category full");
            }
            body.put("user_name", r.body.optString("user_name", "Guest"));
            return upsert(s, "event_rsvps", "event_id", event.getString("id"), user, body);
        });
        s.route("POST", "/api/calendar_events/{id}/rating", r -> {
            s.require("calendar_events", r.param("id"));
            return upsert(s, "event_ratings", "event_id", r.param("id"), userOf(r), rating(r));
        });
        s.route("POST", "/api/notes", r -> {
            String item = r.body.optString("item_id", "");
            if (item.isEmpty()) throw new StubServer.HttpError(400, "item_id is required");
            return upsert(s, "notes", "item_id", item, userOf(r), new JSONObject().put("item_type", r.body.optString("item_type"))
                    .put("text", r.body.optString("text", "")));
        });
        s.route("GET", "/api/files/{id}", r -> s.require("files", r.param("id")).getString("content"));
    }

    private static String userOf(StubServer.Request r) {
        String user = r.body.optString("user_id", "");
        if (user.isEmpty()) throw new StubServer.HttpError(400, "user_id is required");
        return user;
    }

    private static JSONObject status(StubServer.Request r) throws JSONException {
        String status = r.body.optString("status");
        if (!status.equals("yes") && !status.equals("no")) throw new StubServer.HttpError(400, "status must be yes or no");
        return new JSONObject().put("status", status);
    }

    private static JSONObject rating(StubServer.Request r) throws JSONException {
        double rating = r.body.optDouble("rating", -1);
        if (rating < 0 || rating > 5) throw new StubServer.HttpError(400, "rating must be 0 to 5");
        return new JSONObject().put("rating", rating).put("feedback", r.body.optString("feedback", ""));
    }

    /** The one record of this user for this item, created or changed. */
    private static JSONObject upsert(StubServer s, String name, String key, String itemId, String user, JSONObject fields) throws JSONException {
        JSONArray items = s.collection(name);
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            if (itemId.equals(o.optString(key)) && user.equals(o.optString("user_id"))) return StubServer.merge(o, fields);
        }
        return s.create(name, new JSONObject(fields.toString()).put(key, itemId), user);
    }

    private static boolean attending(StubServer s, String eventId, String user) throws JSONException {
        JSONArray rsvps = s.collection("event_rsvps");
        for (int i = 0; i < rsvps.length(); i++) {
            JSONObject o = rsvps.getJSONObject(i);
            if (eventId.equals(o.optString("event_id")) && user.equals(o.optString("user_id")) && "yes".equals(o.optString("status"))) return true;
        }
        return false;
    }

    private static int countYes(StubServer s, String eventId) throws JSONException {
        JSONArray rsvps = s.collection("event_rsvps");
        int n = 0;
        for (int i = 0; i < rsvps.length(); i++) {
            JSONObject o = rsvps.getJSONObject(i);
            if (eventId.equals(o.optString("event_id")) && "yes".equals(o.optString("status"))) n++;
        }
        return n;
    }

    private static int countCategory(StubServer s, String categoryId) throws JSONException {
        JSONArray events = s.collection("calendar_events");
        int n = 0;
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            JSONObject c = e.optJSONObject("category");
            if (c != null && categoryId.equals(c.optString("id"))) n += countYes(s, e.getString("id"));
        }
        return n;
    }

    /** A copy of the event with its RSVP count and attendees (name and avatar). */
    private static JSONObject withRsvps(StubServer s, JSONObject event) throws JSONException {
        JSONObject out = new JSONObject(event.toString());
        JSONArray attendees = new JSONArray();
        JSONArray rsvps = s.collection("event_rsvps");
        for (int i = 0; i < rsvps.length(); i++) {
            JSONObject o = rsvps.getJSONObject(i);
            if (event.getString("id").equals(o.optString("event_id")) && "yes".equals(o.optString("status"))) {
                attendees.put(new JSONObject().put("id", o.optString("user_id")).put("name", o.optString("user_name", "Guest")));
            }
        }
        return out.put("rsvp_count", attendees.length()).put("attendees", attendees);
    }
}
