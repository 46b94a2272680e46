/*
 * A social post whose type is "Tweet", the string TimelineItems matches to build it.
 */
package io.aida.plato.models;

import org.json.JSONObject;

public final class Tweet extends SocialPost {

  public Tweet(JSONObject json) {
    super(json);
  }

  public static String type() {
    return "Tweet";
  }

  @Override
  public String getType() {
    return type();
  }
}
