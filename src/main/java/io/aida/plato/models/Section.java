/*
 * Builds an ordered section from JSON with its group, position, title and search-only flag; the
 * group is built from an empty JSONObject default when "group" is absent.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;
import kotlin.text.StringsKt;

public final class Section extends Orderable<Section> {
  private final String id;
  private final int position;
  private final Group group;
  private final String title;
  private final boolean searchOnly;

  public final String getId() {
    return this.id;
  }

  @Override
  public int getPosition() {
    return this.position;
  }

  public final String getTitle() {
    return this.title;
  }

  public final Group getGroup() {
    return this.group;
  }

  public final boolean isSearchOnly() {
    return this.searchOnly;
  }

  public Section(JSONObject json) {
    super(json.toString());
    String emptyDefault = "";
    String idKey = "id";
    this.group = new Group(JsonParser.parser.getObject(json, "group", new JSONObject()));
    // Position defaults to 0 and is what getPosition reports to Orderable. The title below counts
    // as missing when blank, so a title of "   " also yields the group's name.
    this.position = JsonParser.parser.getInt(json, "position", 0);
    // Falls back to the group's name when no title is given
    this.title = !StringsKt.isBlank(JsonParser.parser.getString(json, "title", emptyDefault)) ? JsonParser.parser.getString(json, "title", emptyDefault) : this.group.getName();
    if (JsonParser.parser.getString(json, idKey) != null) {
      this.id = JsonParser.parser.getString(json, idKey);
      // Search-only defaults to false when the key is absent.
      this.searchOnly = JsonParser.parser.getBoolean(json, "is_search_only", false);
    } else {
      throw new NullPointerException();
    }
  }
}
