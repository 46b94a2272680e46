/*
 * The stand-in backend's workforce routes: the job feature's config, job requests checked against
 * the role's required fields and opened as jobs, a worker's jobs with their workflow and the
 * transitions open to each state, transitions applied (and logged) when allowed, notes; contact
 * logs use the generic routes.
 */
package io.aida.plato.stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WorkforceRoutes {
    private WorkforceRoutes() {
    }

    public static void register(StubServer s) {
        s.route("GET", "/api/job_config", r -> {
            JSONObject config = s.store().getJSONObject("job_config");
            JSONArray ids = config.getJSONArray("feature_ids");
            boolean known = false;
            for (int i = 0; i < ids.length(); i++) known |= ids.getString(i).equals(r.param("feature_id"));
            if (!known) {
                throw new StubServer.HttpError(404, "no job config for feature " + r.param("feature_id"));
            }
            return config;
        });

        s.route("POST", "/api/job_requests", r -> {
            JSONObject config = s.store().getJSONObject("job_config");
            JSONObject b = r.body;
            String role = b.optString("role", config.optString("current_role"));
            JSONArray fields = config.getJSONObject("field_configs").optJSONArray(role);
            for (int i = 0; fields != null && i < fields.length(); i++) {
                JSONObject f = fields.getJSONObject(i);
                String key = keyOf(f.getString("field"));
                if (f.optBoolean("mandatory") && !present(b, key)) throw new StubServer.HttpError(422, f.getString("field") + " is required");
            }
            JSONObject type = null;
            JSONArray types = config.getJSONArray("job_types");
            for (int i = 0; i < types.length(); i++) {
                if (types.getJSONObject(i).getString("id").equals(b.optString("job_type_id"))) type = types.getJSONObject(i);
            }
            if (type == null) throw new StubServer.HttpError(422, "Unknown job type");
            JSONObject values = b.optJSONObject("additional_fields") == null ? new JSONObject() : b.getJSONObject("additional_fields");
            JSONArray extra = config.getJSONArray("additional_fields");
            for (int i = 0; i < extra.length(); i++) {
                JSONObject f = extra.getJSONObject(i);
                if (f.optBoolean("required") && has(f.optJSONArray("roles"), role) && values.optString(f.getString("id")).isEmpty()) {
                    throw new StubServer.HttpError(422, f.getString("name") + " is required");
                }
            }
            JSONObject request = s.create("job_requests", b, null);
            JSONObject location = b.optJSONObject("location");
            JSONObject job = new JSONObject().put("request_id", request.getString("id"))
                    .put("display_id", "J-" + (s.collection("jobs").length() + 1)).put("job_title", type.getString("title"))
                    .put("customer_name", b.optString("customer_name")).put("customer_email", b.optString("customer_email"))
                    .put("customer_phone", b.optString("customer_phone")).put("description", b.optString("description"))
                    .put("scheduled_at", b.opt("scheduled_at")).put("additional_fields", values)
                    .put("address", location == null ? "" : location.optString("address")).put("location", location == null ? JSONObject.NULL : location)
                    .put("state", s.require("job_states", "new"));
            return withTransitions(s, s.create("jobs", job, null));
        });

        s.route("GET", "/api/jobs", r -> {
            JSONArray all = s.collection("jobs");
            JSONArray items = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject job = all.getJSONObject(i);
                if (r.param("worker_id") == null || r.param("worker_id").equals(job.optString("worker_id"))) items.put(withTransitions(s, job));
            }
            return new JSONObject().put("items", items).put("total", items.length());
        });

        s.route("GET", "/api/jobs/{id}", r -> withTransitions(s, s.require("jobs", r.param("id"))));

        s.route("POST", "/api/jobs/{id}/notes", r -> withTransitions(s, s.require("jobs", r.param("id")).put("notes", r.body.optString("notes"))));

        s.route("POST", "/api/jobs/{id}/transitions", r -> {
            JSONObject job = s.require("jobs", r.param("id"));
            JSONObject asked = r.body.optJSONObject("job_transition");
            JSONObject t = s.require("job_transitions", asked == null ? "" : asked.optString("id"));
            String from = job.getJSONObject("state").getString("id");
            if (!from.equals(t.getString("from"))) throw new StubServer.HttpError(409, t.getString("title") + " is not allowed from " + from);
            JSONObject sent = r.body.optJSONObject("job");
            JSONObject values = sent == null || sent.optJSONObject("additional_fields") == null ? new JSONObject() : sent.getJSONObject("additional_fields");
            JSONArray extra = s.store().getJSONObject("job_config").getJSONArray("additional_fields");
            for (int i = 0; i < extra.length(); i++) {
                JSONObject f = extra.getJSONObject(i);
                if (f.optBoolean("required") && has(f.optJSONArray("transitions"), t.getString("id")) && values.optString(f.getString("id")).isEmpty()) {
                    throw new StubServer.HttpError(422, f.getString("name") + " is required");
                }
            }
            JSONObject stored = job.getJSONObject("additional_fields");
            for (java.util.Iterator<String> k = values.keys(); k.hasNext(); ) {
                String key = k.next();
                stored.put(key, values.get(key));
            }
            job.put("state", s.require("job_states", t.getString("to")));
            s.create("job_transition_logs", new JSONObject().put("job_id", job.getString("id")).put("transition_id", t.getString("id"))
                    .put("from", from).put("to", t.getString("to")), null);
            return withTransitions(s, job);
        });
    }

    private static String keyOf(String field) {
        switch (field) {
            case "name": return "customer_name";
            case "phone": return "customer_phone";
            case "email": return "customer_email";
            case "job_type": return "job_type_id";
            case "scheduled_time": return "scheduled_at";
            default: return field;
        }
    }

    private static boolean present(JSONObject body, String key) {
        Object v = body.opt(key);
        return v != null && v != JSONObject.NULL && !String.valueOf(v).trim().isEmpty();
    }

    private static boolean has(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) if (value.equals(array.optString(i))) return true;
        return false;
    }

    /**
     * A copy of the job with its workflow (every transition, each with the state it leads to) and
     * the transitions open from its state.
     */
    private static JSONObject withTransitions(StubServer s, JSONObject job) throws JSONException {
        JSONObject out = new JSONObject(job.toString());
        JSONArray open = new JSONArray();
        JSONArray workflow = new JSONArray();
        JSONArray all = s.collection("job_transitions");
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = new JSONObject(all.getJSONObject(i).toString()).put("to_state", s.require("job_states", all.getJSONObject(i).getString("to")));
            workflow.put(t);
            if (t.getString("from").equals(job.getJSONObject("state").getString("id"))) open.put(t);
        }
        return out.put("available_transitions", open).put("workflow", workflow);
    }
}
