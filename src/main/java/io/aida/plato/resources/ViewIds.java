package io.aida.plato.resources;

import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;

/** The view ids the screens look up, by their layout names. */
public final class ViewIds {
    public static final int bottom_bar = R.id.bottom_bar;
    public static final int card = R.id.card;
    public static final int completed_image = R.id.completed_image;
    public static final int description = R.id.description;
    public static final int divider = R.id.divider;
    public static final int image = R.id.image;
    public static final int image_option = R.id.image_option;
    public static final int photo_bottom_bar = R.id.photo_bottom_bar;
    public static final int photo_title = R.id.photo_title;
    public static final int points = R.id.points;
    public static final int print = R.id.print;
    public static final int profile_image = R.id.profile_image;
    public static final int start = R.id.start;
    public static final int status = R.id.status;
    public static final int status_image = R.id.status_image;
    public static final int task_image = R.id.task_image;
    public static final int task_title = R.id.task_title;
    public static final int title = R.id.title;
    public static final int top_bar = R.id.top_bar;
    public static final int user_image = R.id.user_image;
    public static final int user_image_container = R.id.user_image_container;

    private ViewIds() {
    }
}
