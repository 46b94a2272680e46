package io.aida.plato.resources;

import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R;

/** The view ids the screens look up. */
public final class ViewIds {
    private ViewIds() {
    }

    public static final int container = R.id.container;
    public static final int country_code = R.id.country_code;
    public static final int description = R.id.description;
    public static final int directory = R.id.directory;
    public static final int edit = R.id.edit;
    public static final int email = R.id.email;
    public static final int email_card = R.id.email_card;
    public static final int email_icon = R.id.email_icon;
    public static final int email_label = R.id.email_label;
    public static final int invite = R.id.invite;
    public static final int message = R.id.message;
    public static final int name = R.id.name;
    public static final int phone = R.id.phone;
    public static final int phone_card = R.id.phone_card;
    public static final int phone_icon = R.id.phone_icon;
    public static final int phone_label = R.id.phone_label;
    public static final int picker_container = R.id.picker_container;
    public static final int profile_card = R.id.profile_card;
    public static final int profile_company = R.id.profile_company;
    public static final int profile_designation = R.id.profile_designation;
    public static final int profile_name = R.id.profile_name;
    public static final int title = R.id.title;
}
