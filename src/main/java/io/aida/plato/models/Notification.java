/*
 * Wraps an organiser's timeline notification and turns its optional action object into an Android
 * Intent. The instance getters read the stored JSON on each call. The action getters return null
 * when there is no action object. actionIntent is static, so it works on any action JSON, not only
 * this notification's.
 */
package io.aida.plato.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import io.aida.plato.Level;
import io.aida.plato.activities.navigation.FeatureModalActivity;
import io.aida.plato.util.IntentBuilder;
import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;

/** An organiser's notification on the timeline, with an optional action. */
public final class Notification extends TimelineModel {

  public Notification(JSONObject json) {
    super(json);
  }

  public static String type() {
    return "Notification";
  }

  @Override
  public String getType() {
    return type();
  }

  /** The action: {"type": "feature", "feature_id"} or {"type": "url", "url"}, with a "label". */
  public JSONObject action() {
    return JsonParser.getObject(getJson(), "action");
  }

  public String actionLabel() {
    // Null when there is no action, or when the action has no label.
    return action() == null ? null : JsonParser.getString(action(), "label");
  }

  public String actionUrl() {
    return action() == null ? null : JsonParser.getString(action(), "url");
  }

  public String actionType() {
    return action() == null ? null : JsonParser.getString(action(), "type");
  }

  public String tagColor() {
    return JsonParser.getString(getJson(), "tag_color");
  }

  public String tagText() {
    return JsonParser.getString(getJson(), "tag_text");
  }

  public Boolean pinned() {
    // Boxed Boolean, with false as the fallback passed for a missing "pinned".
    return JsonParser.getBoolean(getJson(), "pinned", false);
  }

  public String sourceImageUrl() {
    return JsonParser.getString(getJson(), "source_image_url");
  }

  /** The screen an action opens: a feature's modal or the browser; null for others. */
  public static Intent actionIntent(Context context, JSONObject action, Level level, String id, boolean fromPush) {
    // A null action gives a null Intent, so callers must treat null as "nothing to open".
    if (action == null) return null;
    String type = JsonParser.getString(action, "type", "");
    // A feature action opens the modal screen, with the caller's level and the target feature_id
    // put in as extras.
    if (type.equals("feature")) {
      Intent intent = new Intent(context, FeatureModalActivity.class);
      return new IntentBuilder(intent).withLevel(level).put("feature_id", JsonParser.getString(action, "feature_id")).build();
    }
    // A url action without a url falls through to null rather than parsing a null Uri. Any other
    // type also gives null.
    if (type.equals("url") && JsonParser.getString(action, "url") != null) {
      return new Intent(Intent.ACTION_VIEW, Uri.parse(JsonParser.getString(action, "url")));
    }
    return null;
  }
}
