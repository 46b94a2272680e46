package io.aida.plato.resources;

import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;

/** The view ids the screens look up by name. */
public final class ViewIds {
  private ViewIds() {}

  // survey
  public static final int end_container = R.id.end_container;
  public static final int start_container = R.id.start_container;
  public static final int survey_questions_pager = R.id.survey_questions_pager;
  public static final int end_title = R.id.end_title;
  public static final int end_description = R.id.end_description;
  public static final int end_audio_player_container = R.id.end_audio_player_container;
  public static final int start_title = R.id.start_title;
  public static final int start_description = R.id.start_description;
  public static final int start_audio_player_container = R.id.start_audio_player_container;
  public static final int finish = R.id.finish;
  public static final int start_button = R.id.start_button;
  public static final int end_button = R.id.end_button;
  public static final int next_container = R.id.next_container;
  public static final int previous_container = R.id.previous_container;
  public static final int next = R.id.next;
  public static final int previous = R.id.previous;
  public static final int content_container = R.id.content_container;
  public static final int error_view = R.id.error_view;
  public static final int loading_view = R.id.loading_view;

  // leaderboard
  public static final int name = R.id.name;
  public static final int rank = R.id.rank;
  public static final int image = R.id.image;
  public static final int separator = R.id.separator;
  public static final int points_only_container = R.id.points_only_container;
  public static final int points = R.id.points;
  public static final int points_shadow_container = R.id.points_shadow_container;
  public static final int standing_image_card = R.id.standing_image_card;
  public static final int standing_image = R.id.standing_image;
  public static final int standing_title = R.id.standing_title;
  public static final int points_only = R.id.points_only;
  public static final int container = R.id.container;
  public static final int card_separator = R.id.card_separator;
}
