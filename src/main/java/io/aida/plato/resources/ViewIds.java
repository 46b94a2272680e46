package io.aida.plato.resources;

import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;

/** The view ids the screens look up by name. */
public final class ViewIds {
  private ViewIds() {}

  public static final int add_to_calendar = R.id.add_to_calendar;
  public static final int add_to_calendar_card = R.id.add_to_calendar_card;
  public static final int add_to_calendar_icon = R.id.add_to_calendar_icon;
  public static final int add_user = R.id.add_user;
  public static final int add_user_card = R.id.add_user_card;
  public static final int add_user_icon = R.id.add_user_icon;
  public static final int appbarlayout = R.id.appbarlayout;
  public static final int assistant_phone_container = R.id.assistant_phone_container;
  public static final int bottom_bar = R.id.bottom_bar;
  public static final int cancel = R.id.cancel;
  public static final int code = R.id.code;
  public static final int container = R.id.container;
  public static final int date_container = R.id.date_container;
  public static final int date_text = R.id.date_text;
  public static final int delete_btn = R.id.delete_btn;
  public static final int email = R.id.email;
  public static final int emergency_phone = R.id.emergency_phone;
  public static final int emergency_text = R.id.emergency_text;
  public static final int enter_code = R.id.enter_code;
  public static final int external_id = R.id.external_id;
  public static final int fb_disclaimer = R.id.fb_disclaimer;
  public static final int fb_login = R.id.fb_login;
  public static final int google_login = R.id.google_login;
  public static final int have_trouble = R.id.have_trouble;
  public static final int list = R.id.list;
  public static final int loading_container = R.id.loading_container;
  public static final int loading_overlay = R.id.loading_overlay;
  public static final int loading_text = R.id.loading_text;
  public static final int location = R.id.location;
  public static final int location_card = R.id.location_card;
  public static final int location_icon = R.id.location_icon;
  public static final int login = R.id.login;
  public static final int login_container = R.id.login_container;
  public static final int next_date = R.id.next_date;
  public static final int no_slots_available = R.id.no_slots_available;
  public static final int no_slots_available_card = R.id.no_slots_available_card;
  public static final int overlay = R.id.overlay;
  public static final int overlay_text = R.id.overlay_text;
  public static final int password = R.id.password;
  public static final int phone = R.id.phone;
  public static final int pin = R.id.pin;
  public static final int prev_date = R.id.prev_date;
  public static final int profile_card = R.id.profile_card;
  public static final int profile_image = R.id.profile_image;
  public static final int profile_name = R.id.profile_name;
  public static final int progress_wheel = R.id.progress_wheel;
  public static final int request = R.id.request;
  public static final int reset = R.id.reset;
  public static final int retry = R.id.retry;
  public static final int retry_overlay = R.id.retry_overlay;
  public static final int signup = R.id.signup;
  public static final int skip_login = R.id.skip_login;
  public static final int time = R.id.time;
  public static final int time_card = R.id.time_card;
  public static final int time_icon = R.id.time_icon;
  public static final int twitter_login = R.id.twitter_login;
  public static final int video_call = R.id.video_call;
  public static final int video_call_card = R.id.video_call_card;
  public static final int video_call_icon = R.id.video_call_icon;
}
