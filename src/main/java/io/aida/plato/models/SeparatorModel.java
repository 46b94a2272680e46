package io.aida.plato.models;

import org.json.JSONObject;

/** A separator between groups of timeline items. */
public final class SeparatorModel extends TimelineModel {

  public SeparatorModel() {
    super(new JSONObject());
  }

  public static String type() {
    return "Separator";
  }

  @Override
  public String getType() {
    return type();
  }
}
