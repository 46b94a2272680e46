package io.aida.plato.resources;

import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;

/** View ids the code reads by name. */
public final class ViewIds {
  public static final int top_description = R.id.top_description;
  public static final int bottom_bar = R.id.bottom_bar;
  public static final int bottom_separator = R.id.bottom_separator;
  public static final int camera = R.id.camera;
  public static final int card = R.id.card;
  public static final int comment = R.id.comment;
  public static final int comments_count = R.id.comments_count;
  public static final int container = R.id.container;
  public static final int content_image = R.id.content_image;
  public static final int created_time = R.id.created_time;
  public static final int crop_image_view = R.id.crop_image_view;
  public static final int dot = R.id.dot;
  public static final int downvote = R.id.downvote;
  public static final int hashtag = R.id.hashtag;
  public static final int image_container = R.id.image_container;
  public static final int message_text = R.id.message_text;
  public static final int overlay = R.id.overlay;
  public static final int post = R.id.post;
  public static final int sep = R.id.sep;
  public static final int source_image_profile = R.id.source_image_profile;
  public static final int source_name = R.id.source_name;
  public static final int standing_container = R.id.standing_container;
  public static final int standing_image = R.id.standing_image;
  public static final int standing_image_card = R.id.standing_image_card;
  public static final int standing_title = R.id.standing_title;
  public static final int star_container = R.id.star_container;
  public static final int star_image = R.id.star_image;
  public static final int star_text = R.id.star_text;
  public static final int title_text = R.id.title_text;
  public static final int upvote = R.id.upvote;
  public static final int upvote_count = R.id.upvote_count;
  public static final int video_container = R.id.video_container;
  public static final int video_player = R.id.video_player;
  public static final int video_progress = R.id.video_progress;
}
