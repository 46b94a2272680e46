/*
 * Stand-in backend routes for connects and contacts (part of the stand-in for the app's backend):
 * the users of a connect section, invitations, and the contacts saved in a contacts feature.
 * Exhibitors, sponsors, contact tags and users are served by the generic collection routes.
 */
package io.aida.plato.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class ConnectRoutes {
    private ConnectRoutes() {
    }

    /** A user as other users see them: without the sign-in secrets (as a sign-in answers) and the sign-in state. */
    private static JSONObject withoutSignIn(JSONObject user) throws JSONException {
        JSONObject out = LoginRoutes.withoutSecrets(user);
        for (String key : new String[] {"devices", "verified", "confirmed"}) out.remove(key);
        return out;
    }

    static void register(StubServer s) {
        s.route("GET", "/api/connects/{connect_id}/sections/{section_id}/users", r -> {
            JSONObject feature = s.require("features", r.param("connect_id"));
            String section = r.param("section_id");
            if (!contains(feature.optJSONArray("sections"), section, true)) {
                throw new StubServer.HttpError(404, "no section " + section + " in " + r.param("connect_id"));
            }
            JSONArray users = s.collection("users");
            JSONArray out = new JSONArray();
            for (int i = 0; i < users.length(); i++) {
                JSONObject user = users.getJSONObject(i);
                if (contains(user.optJSONArray("section_ids"), section, false)) out.put(withoutSignIn(user));
            }
            return new JSONObject().put("items", out).put("total", out.length());
        });

        s.route("POST", "/api/invitations", r -> {
            String name = r.body.optString("name").trim();
            String phone = r.body.optString("phone").trim();
            String email = r.body.optString("email").trim();
            if (name.isEmpty()) throw new StubServer.HttpError(422, "name is required");
            if (!phone.matches("\\+[1-9][0-9]{6,14}")) throw new StubServer.HttpError(422, "invalid phone " + phone);
            if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new StubServer.HttpError(422, "invalid email " + email);
            JSONArray invitations = s.collection("invitations");
            for (int i = 0; i < invitations.length(); i++) {
                if (phone.equals(invitations.getJSONObject(i).optString("phone"))) throw new StubServer.HttpError(409, phone + " is already invited");
            }
            return s.create("invitations", new JSONObject().put("name", name).put("phone", phone).put("email", email), null);
        });

        // Saves (or updates) the contact of one user in a contacts feature, with rating, notes and tags.
        s.route("POST", "/api/features/{feature_id}/contacts", r -> {
            String featureId = r.param("feature_id");
            s.require("features", featureId);
            JSONObject user = r.body.optJSONObject("user");
            String userId = user == null ? "" : user.optString("id");
            s.require("users", userId);
            int category = r.body.optInt("category", 0);
            if (category < 0 || category > 3) throw new StubServer.HttpError(422, "category must be 0 (none), 1 (cold), 2 (warm) or 3 (hot)");
            JSONArray tags = r.body.optJSONArray("tags") == null ? new JSONArray() : r.body.getJSONArray("tags");
            for (int i = 0; i < tags.length(); i++) {
                JSONObject tag = s.find("contact_tags", tags.getJSONObject(i).optString("id"));
                if (tag == null || !featureId.equals(tag.optString("feature_id"))) throw new StubServer.HttpError(422, "unknown tag " + tags.get(i));
            }
            JSONObject contact = new JSONObject().put("feature_id", featureId).put("user_id", userId).put("user", user)
                    .put("notes", r.body.optString("notes")).put("tags", tags).put("category", category);
            JSONArray contacts = s.collection("contacts");
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject stored = contacts.getJSONObject(i);
                if (featureId.equals(stored.optString("feature_id")) && userId.equals(stored.optString("user_id"))) {
                    return StubServer.merge(stored, contact);
                }
            }
            return s.create("contacts", contact, null);
        });
    }

    private static boolean contains(JSONArray array, String id, boolean objects) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            String v = objects ? array.getJSONObject(i).optString("id") : array.getString(i);
            if (id.equals(v)) return true;
        }
        return false;
    }
}
