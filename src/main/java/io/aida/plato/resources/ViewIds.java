package io.aida.plato.resources;

import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;

/** The view ids that screens look up by name. */
public final class ViewIds {
    public static final int email = R.id.email;
    public static final int password = R.id.password;
    public static final int pin = R.id.pin;
    public static final int phone = R.id.phone;
    public static final int code = R.id.code;
    public static final int external_id = R.id.external_id;
    public static final int login = R.id.login;
    public static final int skip_login = R.id.skip_login;
    public static final int have_trouble = R.id.have_trouble;
    public static final int reset = R.id.reset;
    public static final int enter_code = R.id.enter_code;
    public static final int signup = R.id.signup;
    public static final int overlay = R.id.overlay;
    public static final int overlay_text = R.id.overlay_text;
    public static final int login_container = R.id.login_container;
    public static final int fb_login = R.id.fb_login;
    public static final int twitter_login = R.id.twitter_login;
    public static final int google_login = R.id.google_login;
    public static final int fb_disclaimer = R.id.fb_disclaimer;

    private ViewIds() {
    }
}
