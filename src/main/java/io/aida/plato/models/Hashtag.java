package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;

/** A hashtag of a feature: its name as shown, and the value put into the text ("#name"). */
public final class Hashtag extends BaseModel {

  public Hashtag(JSONObject json) {
    super(json.toString());
  }

  public String getName() {
    return JsonParser.getString(getJson(), "name", "");
  }

  public String getValue() {
    return "#" + getName();
  }
}
