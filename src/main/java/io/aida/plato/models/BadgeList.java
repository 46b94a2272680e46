/*
 * Builds a list of badges from a JSON array, failing with NullPointerException on any entry that
 * is not an object, and can copy itself.
 */
package io.aida.plato.models;

import org.json.JSONArray;
import org.json.JSONObject;

import io.aida.plato.components.likes.ItemList;
import io.aida.plato.util.json.JsonParser;

public final class BadgeList extends ItemList<Badge> {
  @Override
  public ItemList<Badge> copy() {
    // Shallow copy: the new list holds the same Badge objects.
    BadgeList badgeList = new BadgeList();
    badgeList.addAll(this);
    return badgeList;
  }

  public BadgeList(JSONArray badge) {
    int length = badge.length();
    for (int i = 0; i < length; i++) {
      JSONObject object = JsonParser.parser.getObject(badge, i);
      if (object != null) {
        add(new Badge(object));
      } else {
        throw new NullPointerException();
      }
    }
  }

  public BadgeList() {
  }
}
