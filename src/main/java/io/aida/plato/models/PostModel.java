/*
 * A timeline post whose source name is its author's full name, built from the "user" object on
 * each call.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;

/** A user's post on a timeline feature. */
public final class PostModel extends TimelineModel {

  public PostModel(JSONObject json) {
    super(json);
  }

  /**
   * The same "Post" tag that Post.postType() returns.
   */
  public static String type() {
    return "Post";
  }

  @Override
  public String getType() {
    return type();
  }

  public User author() {
    return new User(JsonParser.getObject(getJson(), "user", new JSONObject()));
  }

  @Override
  public String sourceName() {
    return author().getFullName();
  }
}
