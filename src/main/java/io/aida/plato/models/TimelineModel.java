/*
 * Base for timeline items read from the JSON held by BaseModel: each accessor reads a field of
 * getJson() on each call. It serves both the TimelineItem feed interface and the likes component
 * through Likable, with identity and getKey both giving the JSON id. compareTo sorts newest first
 * and breaks ties by id, while equals and hashCode combine the subclass's getType with the id.
 */
package io.aida.plato.models;

import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;
import io.aida.plato.util.json.JsonParser;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/** A timeline item from the backend's JSON; items of one type are equal when their ids are. */
public abstract class TimelineModel extends BaseModel implements TimelineItem, Likable {

  protected TimelineModel(JSONObject json) {
    super(json.toString());
  }

  @Override
  public String getId() {
    // Null when the JSON has no id; compareTo, equals and hashCode then treat it as the text
    // "null" through String.valueOf or string concatenation.
    return JsonParser.getString(getJson(), "id");
  }

  @Override
  public String identity() {
    return getId();
  }

  @Override
  public String getKey() {
    return getId();
  }

  @Override
  public Date getTime() {
    return JsonParser.getDate(getJson(), "time");
  }

  @Override
  public Date getDate() {
    return getTime();
  }

  @Override
  public String itemType() {
    return getType();
  }

  @Override
  public Date createdAt() {
    return getTime();
  }

  @Override
  public String getImageUrl() {
    return JsonParser.getString(getJson(), "image_url");
  }

  @Override
  public String sourceName() {
    return JsonParser.getString(getJson(), "source_name");
  }

  @Override
  public String description() {
    return JsonParser.getString(getJson(), "description");
  }

  @Override
  public String videoPath() {
    return JsonParser.getString(getJson(), "video_path");
  }

  @Override
  public Integer sourceImageRes() {
    // Every item gives the default profile drawable as its source image unless a subclass
    // overrides this.
    return R.drawable.profile_default;
  }

  public String featureId() {
    return JsonParser.getString(getJson(), "feature_id");
  }

  @Override
  public List<User> likers() {
    JSONArray array = JsonParser.getArray(getJson(), "likers");
    // A new list is built on each call, so changes to it do not reach the JSON.
    List<User> users = new ArrayList<>();
    for (int i = 0; i < array.length(); i++) users.add(new User(array.optJSONObject(i)));
    return users;
  }

  @Override
  public int likeCount() {
    return JsonParser.getInt(getJson(), "like_count", 0);
  }

  public Integer commentCount() {
    return JsonParser.getInt(getJson(), "comment_count", 0);
  }

  /** Newer items first; items of the same time by id. */
  @Override
  public int compareTo(TimelineItem other) {
    // The reversed arguments put later times first: an item at time 200 sorts before one at time
    // 100.
    int byTime = other.getTime().compareTo(getTime());
    if (byTime != 0) return byTime;
    // Equal times fall back to the ids' text order, e.g. "a" before "b"; a missing id compares as
    // "null".
    return String.valueOf(getId()).compareTo(String.valueOf(other.getId()));
  }

  @Override
  public boolean equals(Object other) {
    // Any TimelineItem may be equal, not only a TimelineModel, but type and id must both match, so
    // a Tweet and a PostModel with one id differ.
    if (!(other instanceof TimelineItem)) return false;
    TimelineItem item = (TimelineItem) other;
    return getType().equals(item.getType()) && String.valueOf(getId()).equals(String.valueOf(item.getId()));
  }

  @Override
  public int hashCode() {
    // Built from the same type and id as equals, so equal items hash alike; type Tweet and id 7
    // hash the text "Tweet:7".
    return (getType() + ":" + getId()).hashCode();
  }
}
