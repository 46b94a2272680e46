package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;

/** One user's like of one item: {"user_id", "item_id"}. */
public final class Like extends BaseModel {

  public Like(JSONObject json) {
    super(json.toString());
  }

  public String getItemId() {
    return JsonParser.getString(getJson(), "item_id");
  }
}
