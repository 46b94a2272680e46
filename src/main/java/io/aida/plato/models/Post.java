/*
 * Exposes a forum post by reading its stored JSON on every getter call, so nothing is cached. The
 * author is built as a new User each time getUser or getSourceName runs.
 */
package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import java.util.Date;
import org.json.JSONObject;

/** A post of a forum feature: its author, title, text, image, comment count and votes. */
public final class Post extends BaseModel {

  public Post(JSONObject json) {
    super(json.toString());
  }

  public static String postType() {
    return "Post";
  }

  public String getIdentity() {
    return JsonParser.getString(getJson(), "id");
  }

  public String getType() {
    // The JSON's own "type" is used when present, with postType() passed as the fallback.
    return JsonParser.getString(getJson(), "type", postType());
  }

  public String getFeatureId() {
    return JsonParser.getString(getJson(), "feature_id");
  }

  public User getUser() {
    return new User(JsonParser.getObject(getJson(), "user", new JSONObject()));
  }

  public Date getCreatedAt() {
    return JsonParser.getDate(getJson(), "time");
  }

  public String getTopDescription() {
    return JsonParser.getString(getJson(), "description");
  }

  public String getTitle() {
    return JsonParser.getString(getJson(), "title");
  }

  public String getSourceName() {
    return getUser().getFullName();
  }

  public String getImageUrl() {
    return JsonParser.getString(getJson(), "image_url");
  }

  /**
   * The counts fall back to 0 and are returned boxed as Integer.
   */
  public Integer getCommentsCount() {
    return JsonParser.getInt(getJson(), "comment_count", 0);
  }

  public Integer getUpVotesCount() {
    return JsonParser.getInt(getJson(), "up_votes", 0);
  }
}
