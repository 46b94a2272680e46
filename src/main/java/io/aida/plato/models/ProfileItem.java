package io.aida.plato.models;

import org.json.JSONObject;

/** The signed-in user's profile card at the top of a timeline. */
public final class ProfileItem extends TimelineModel {

  public ProfileItem(JSONObject json) {
    super(json);
  }

  public static String type() {
    return "Profile";
  }

  @Override
  public String getType() {
    return type();
  }
}
