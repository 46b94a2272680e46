package io.aida.plato.models;

import io.aida.plato.util.json.JsonParser;
import org.json.JSONObject;

/** One user's up vote of one item (a comment or a forum post): {"user_id", "item_id"}. */
public final class UpVote extends BaseModel {

  public UpVote(JSONObject json) {
    super(json.toString());
  }

  public String getItemId() {
    return JsonParser.getString(getJson(), "item_id");
  }
}
