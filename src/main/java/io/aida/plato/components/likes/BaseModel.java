package io.aida.plato.components.likes;

import java.util.Date;

/** What a timeline card reads of the item it shows. */
public interface BaseModel {
  String itemType();

  String getImageUrl();

  String sourceName();

  String description();

  String videoPath();

  Date createdAt();

  Integer sourceImageRes();
}
