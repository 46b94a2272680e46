/*
 * Compares each JSON object's type string with each model class's type() in turn, and the first
 * match decides the class built. copy returns another TimelineItems holding the same item objects.
 */
package io.aida.plato.models;

import io.aida.plato.components.likes.ItemList;
import io.aida.plato.util.json.JsonParser;
import org.json.JSONArray;
import org.json.JSONObject;

/** A page of timeline items, each made by its "type"; unknown types are left out. */
public final class TimelineItems extends ItemList<TimelineItem> {

  public TimelineItems() {
  }

  public TimelineItems(JSONArray items) {
    for (int i = 0; i < items.length(); i++) {
      JSONObject json = items.optJSONObject(i);
      // optJSONObject gives null for an element that is not an object; such an element skips the
      // type lookup and is given an empty type.
      String type = json == null ? "" : JsonParser.getString(json, "type", "");
      if (type.equals(PostModel.type())) add(new PostModel(json));
      else if (type.equals(Notification.type())) add(new Notification(json));
      else if (type.equals(Poll.type())) add(new Poll(json));
      else if (type.equals(InstagramPost.type())) add(new InstagramPost(json));
      else if (type.equals(Tweet.type())) add(new Tweet(json));
      else if (type.equals(LinkModel.type())) add(new LinkModel(json));
      else if (type.equals(ProfileItem.type())) add(new ProfileItem(json));
    }
  }

  @Override
  public ItemList<TimelineItem> copy() {
    // A new list, but the items in it are the same objects as in this one.
    TimelineItems copy = new TimelineItems();
    copy.addAll(this);
    return copy;
  }
}
