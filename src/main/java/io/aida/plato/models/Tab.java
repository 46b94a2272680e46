/*
 * Builds one ordered tab from JSON for a given owner type, keeping its title, content, position
 * and the sections stored under a key derived from that type. A title is required; without one
 * construction throws NullPointerException.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class Tab extends Orderable<Tab> {
  private final SectionList sections;

  public final SectionList getSections() {
    return this.sections;
  }

  private final String title;

  /**
   * True only when the parsed section list has at least one section.
   */
  public final boolean hasSections() {
    return this.sections.size() > 0;
  }

  private final String belongsTo;
  private final String content;
  private final int position;

  public final String getTitle() {
    return this.title;
  }

  public final String getBelongsTo() {
    return this.belongsTo;
  }

  public final String getContent() {
    return this.content;
  }

  @Override
  public int getPosition() {
    return this.position;
  }

  public Tab(JSONObject json, String belongsTo) {
    super(json.toString());
    String emptyDefault = "";
    this.belongsTo = belongsTo;
    if (JsonParser.parser.getString(json, "title") != null) {
      this.title = JsonParser.parser.getString(json, "title");
      this.content = JsonParser.parser.getString(json, "content", emptyDefault);
      // Content defaults to "" and position to 0; position is what getPosition exposes for
      // ordering.
      this.position = JsonParser.parser.getInt(json, "position", 0);
      // Sections are stored under "<belongsTo>_sections"
      this.sections = new SectionList(JsonParser.parser.getArray(json, this.belongsTo + "_sections"));
    } else {
      throw new NullPointerException();
    }
  }
}
