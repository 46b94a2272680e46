/*
 * The stand-in backend's routes for meetings (my calendar): each user's slots, meeting requests
 * on them (status 0 pending, 1 approved, 2 cancelled), offers, invitations and deletions.
 * Collections: "users", "slots" {id, user_id, start, end (epoch seconds), status 0 free / 1 taken,
 * title, location}, "slot_requests" {id, slot_id, user_id (the slot's owner), requestor_id,
 * status, start, end, user, requestor (both as others see them), location}. A request for a time
 * the requestor chose has no slot_id until accepted. 400 answers a request the rules refuse.
 */
package io.aida.plato.stub.server;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CalendarRoutes {
    private CalendarRoutes() {
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    public static void register(StubServer s) {
        s.route("GET", "/api/users/{id}/slots", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject slot : all(s, "slots")) {
                if (r.param("id").equals(slot.optString("user_id")) && slot.optLong("end") > now()) out.add(slot);
            }
            return items(out);
        });
        s.route("GET", "/api/users/{id}/meetings", r -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject req : all(s, "slot_requests")) {
                if (r.param("id").equals(req.optString("user_id")) || r.param("id").equals(req.optString("requestor_id"))) out.add(req);
            }
            return items(out);
        });
        s.route("POST", "/api/slot_requests", r -> {
            String requestor = r.body.optString("requestor_id", "");
            s.require("users", requestor);
            JSONObject slot = s.require("slots", r.body.optString("slot_id"));
            if (requestor.equals(slot.optString("user_id"))) throw new StubServer.HttpError(400, "own slot");
            checkFree(slot);
            for (JSONObject req : all(s, "slot_requests")) {
                if (req.optString("slot_id").equals(slot.optString("id")) && requestor.equals(req.optString("requestor_id"))
                        && req.optInt("status") != 2) throw new StubServer.HttpError(400, "already requested");
            }
            return request(s, slot, requestor, 0);
        });
        s.route("POST", "/api/slot_requests/{id}/accept", r -> {
            JSONObject req = s.require("slot_requests", r.param("id"));
            if (!req.optString("user_id").equals(r.body.optString("by"))) throw new StubServer.HttpError(403, "not the slot's owner");
            if (req.optInt("status") != 0) throw new StubServer.HttpError(400, "not pending");
            // A request for a time of the requestor's choosing gets its slot of the user when accepted.
            if (!req.has("slot_id")) req.put("slot_id", newSlot(s, req).get("id"));
            JSONObject slot = s.require("slots", req.optString("slot_id"));
            checkFree(slot);
            take(s, slot, req);
            return req;
        });
        s.route("POST", "/api/slot_requests/{id}/cancel", r -> {
            JSONObject req = s.require("slot_requests", r.param("id"));
            String by = r.body.optString("by");
            if (!by.equals(req.optString("user_id")) && !by.equals(req.optString("requestor_id"))) {
                throw new StubServer.HttpError(403, "not part of the meeting");
            }
            if (req.optInt("status") == 2) throw new StubServer.HttpError(400, "already cancelled");
            if (req.optInt("status") == 1) {
                JSONObject slot = s.find("slots", req.optString("slot_id"));
                if (slot != null) slot.put("status", 0);
            }
            req.put("status", 2);
            return req;
        });
        s.route("POST", "/api/users/{id}/slot_requests", r -> {
            // The requestor asks the user for a time of their own choosing, outside the user's slots.
            String user = s.require("users", r.param("id")).optString("id");
            String requestor = s.require("users", r.body.optString("requestor_id", "")).optString("id");
            if (requestor.equals(user)) throw new StubServer.HttpError(400, "own calendar");
            long start = r.body.optLong("start"), end = r.body.optLong("end");
            if (end <= start || start <= now()) throw new StubServer.HttpError(400, "a meeting runs forward, in the future");
            return request(s, new JSONObject().put("user_id", user).put("start", start).put("end", end), requestor, 0);
        });
        s.route("POST", "/api/slots", r -> newSlot(s, r.body));
        s.route("POST", "/api/slots/offer", r -> {
            JSONObject requestor = s.require("users", r.body.optString("requestor_id"));
            JSONObject slot = newSlot(s, r.body);
            JSONObject req = request(s, slot, requestor.optString("id"), 0);
            take(s, slot, req);
            return req;
        });
        s.route("POST", "/api/slots/{id}/invite", r -> {
            JSONObject slot = s.require("slots", r.param("id"));
            if (!slot.optString("user_id").equals(r.body.optString("by"))) throw new StubServer.HttpError(403, "not the slot's owner");
            JSONObject invitee = s.require("users", r.body.optString("user_id"));
            if (invitee.optString("id").equals(slot.optString("user_id"))) throw new StubServer.HttpError(400, "own slot");
            checkFree(slot);
            JSONObject req = request(s, slot, invitee.optString("id"), 0);
            if (r.body.has("message")) req.put("message", r.body.get("message"));
            take(s, slot, req);
            return req;
        });
        s.route("DELETE", "/api/slots/{id}", r -> {
            JSONObject slot = s.require("slots", r.param("id"));
            if (!slot.optString("user_id").equals(r.param("by"))) throw new StubServer.HttpError(403, "not the slot's owner");
            for (JSONObject req : all(s, "slot_requests")) {
                if (req.optString("slot_id").equals(slot.optString("id"))) req.put("status", 2);
            }
            s.delete("slots", slot.optString("id"));
            return slot;
        });
    }

    private static List<JSONObject> all(StubServer s, String name) throws JSONException {
        JSONArray items = s.collection(name);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) out.add(items.getJSONObject(i));
        return out;
    }

    private static JSONObject items(List<JSONObject> list) throws JSONException {
        list.sort((a, b) -> Long.compare(a.optLong("start"), b.optLong("start")));
        return new JSONObject().put("items", new JSONArray(list)).put("total", list.size());
    }

    private static void checkFree(JSONObject slot) {
        if (slot.optInt("status") != 0) throw new StubServer.HttpError(400, "slot is taken");
        if (slot.optLong("end") <= now()) throw new StubServer.HttpError(400, "slot is over");
    }

    /**
     * A new request of requestor for the slot (or for a time without one), with both people as
     * others see them (no PIN, e-mail or phone) and the slot's time and place.
     */
    private static JSONObject request(StubServer s, JSONObject slot, String requestor, int status) throws JSONException {
        JSONObject req = new JSONObject().put("slot_id", slot.opt("id")).put("user_id", slot.optString("user_id"))
                .put("requestor_id", requestor).put("status", status).put("start", slot.optLong("start"))
                .put("end", slot.optLong("end")).put("user", TimelineRoutes.publicUser(s, slot.optString("user_id")))
                .put("requestor", TimelineRoutes.publicUser(s, requestor));
        if (slot.has("location")) req.put("location", slot.get("location"));
        return s.create("slot_requests", req, null);
    }

    /** The request is approved and holds the slot; other pending requests for it are cancelled. */
    private static void take(StubServer s, JSONObject slot, JSONObject req) throws JSONException {
        for (JSONObject other : all(s, "slot_requests")) {
            if (other != req && other.optString("slot_id").equals(slot.optString("id")) && other.optInt("status") == 0) other.put("status", 2);
        }
        req.put("status", 1);
        slot.put("status", 1);
    }

    /** A slot of body.user_id from start to end: in the future, and not overlapping their others. */
    private static JSONObject newSlot(StubServer s, JSONObject body) throws JSONException {
        String owner = s.require("users", body.optString("user_id")).optString("id");
        long start = body.optLong("start"), end = body.optLong("end");
        if (end <= start || start <= now()) throw new StubServer.HttpError(400, "a slot runs forward, in the future");
        for (JSONObject slot : all(s, "slots")) {
            if (owner.equals(slot.optString("user_id")) && start < slot.optLong("end") && slot.optLong("start") < end) {
                throw new StubServer.HttpError(400, "overlaps slot " + slot.optString("id"));
            }
        }
        return s.create("slots", new JSONObject().put("user_id", owner).put("start", start).put("end", end).put("status", 0)
                .put("title", body.optString("title", "")), null);
    }
}
