/*
 * Reads an item id from JSON and keeps the raw JSON; unlike most models here, a missing id does
 * not throw.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public final class NamedItem extends BaseModel {
  private final String id;

  public final String getId() {
    return this.id;
  }

  public NamedItem(JSONObject json) {
    super(json.toString());
    this.id = JsonParser.parser.getString(json, "id");
    JsonParser.parser.getString(json, "name");
  }
}
