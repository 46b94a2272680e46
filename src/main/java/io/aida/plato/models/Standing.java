package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;

/** A user's standing: its image, title and colour. */
public final class Standing extends BaseModel {

  public Standing(JSONObject json) {
    super(json.toString());
  }

  public String getImageUrl() {
    return JsonParser.getString(getJson(), "image_url");
  }

  public String getTitle() {
    return JsonParser.getString(getJson(), "title", "");
  }

  public String color() {
    return JsonParser.getString(getJson(), "color", "#888888");
  }
}
