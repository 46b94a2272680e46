package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;

/** An Instagram or Twitter item that an admin may hide from the timeline. */
public abstract class SocialPost extends TimelineModel {

  protected SocialPost(JSONObject json) {
    super(json);
  }

  public boolean isHidden() {
    return JsonParser.getBoolean(getJson(), "hidden", false);
  }

  public void markShown() {
    JsonParser.put(getJson(), "hidden", false);
  }

  public void markHidden() {
    JsonParser.put(getJson(), "hidden", true);
  }

  public String profileImageUrl() {
    return JsonParser.getString(getJson(), "profile_image_url");
  }
}
