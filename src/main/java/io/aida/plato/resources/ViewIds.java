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
    public static final int name_edit = R.id.name_edit;
    public static final int email_edit = R.id.email_edit;
    public static final int phone_edit = R.id.phone_edit;
    public static final int description_edit = R.id.description_edit;
    public static final int selected_location_address = R.id.selected_location_address;
    public static final int job_type = R.id.job_type;
    public static final int scheduled_date = R.id.scheduled_date;
    public static final int request = R.id.request;
    public static final int email_card = R.id.email_card;
    public static final int phone_card = R.id.phone_card;
    public static final int name_card = R.id.name_card;
    public static final int job_type_card = R.id.job_type_card;
    public static final int description_card = R.id.description_card;
    public static final int select_location_container = R.id.select_location_container;
    public static final int scheduled_date_card = R.id.scheduled_date_card;
    public static final int location_card = R.id.location_card;
    public static final int map_container = R.id.map_container;
    public static final int email_divider = R.id.email_divider;
    public static final int phone_divider = R.id.phone_divider;
    public static final int customer_details_divider = R.id.customer_details_divider;
    public static final int job_type_divider = R.id.job_type_divider;
    public static final int description_divider = R.id.description_divider;
    public static final int scheduled_time_divider = R.id.scheduled_time_divider;
    public static final int email_label = R.id.email_label;
    public static final int email_star = R.id.email_star;
    public static final int phone_label = R.id.phone_label;
    public static final int phone_star = R.id.phone_star;
    public static final int name_label = R.id.name_label;
    public static final int name_star = R.id.name_star;
    public static final int select_location_label = R.id.select_location_label;
    public static final int job_type_label = R.id.job_type_label;
    public static final int job_type_star = R.id.job_type_star;
    public static final int description_label = R.id.description_label;
    public static final int description_star = R.id.description_star;
    public static final int scheduled_date_label = R.id.scheduled_date_label;
    public static final int scheduled_date_star = R.id.scheduled_date_star;
    public static final int additional_fields_card = R.id.additional_fields_card;
    public static final int top_card = R.id.top_card;
    public static final int customer_details_card = R.id.customer_details_card;
    public static final int location_progress_wheel = R.id.location_progress_wheel;

    private ViewIds() {
    }
}
