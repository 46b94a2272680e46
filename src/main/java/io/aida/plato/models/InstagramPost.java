/*
 * A social post tagged "Instagram"; the static type() and getType() return the same tag.
 */
package io.aida.plato.models;

import org.json.JSONObject;

public final class InstagramPost extends SocialPost {

  public InstagramPost(JSONObject json) {
    super(json);
  }

  public static String type() {
    return "Instagram";
  }

  @Override
  public String getType() {
    return type();
  }
}
