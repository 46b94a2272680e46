package io.aida.plato.resources

import io.aida.plato.app.R

/** View ids of the layouts whose code looks views up by id. */
object ViewIds {
    @JvmField val rating_submit_container = R.id.rating_submit_container
    @JvmField val rating = R.id.rating
    @JvmField val feedback_edit = R.id.feedback_edit
    @JvmField val rsvp_badge = R.id.rsvp_badge
    @JvmField val rsvp = R.id.rsvp
    @JvmField val title = R.id.title
    @JvmField val time = R.id.time
    @JvmField val location = R.id.location
    @JvmField val location_container = R.id.location_container
    @JvmField val image = R.id.image
    @JvmField val card = R.id.card
    @JvmField val description = R.id.description
    @JvmField val track_badge = R.id.track_badge
    @JvmField val track_name = R.id.track_name
    @JvmField val speakers_list = R.id.speakers_list
    @JvmField val description_card = R.id.description_card
    @JvmField val rating_container = R.id.rating_container
    @JvmField val qanda_card = R.id.qanda_card
    @JvmField val notes_card = R.id.notes_card
    @JvmField val speakers_card = R.id.speakers_card
    @JvmField val presentation_card = R.id.presentation_card
    @JvmField val container = R.id.container
    @JvmField val bottom_bar = R.id.bottom_bar
    @JvmField val rating_ok = R.id.rating_ok
    @JvmField val rating_cancel = R.id.rating_cancel
    @JvmField val presentation_progress = R.id.presentation_progress
    @JvmField val location_image = R.id.location_image
    @JvmField val card_container = R.id.card_container
    @JvmField val top_separator = R.id.top_separator
    @JvmField val notes = R.id.notes
    @JvmField val notes_icon = R.id.notes_icon
    @JvmField val presentation = R.id.presentation
    @JvmField val speakers = R.id.speakers
    @JvmField val presentation_icon = R.id.presentation_icon
    @JvmField val qanda = R.id.qanda
    @JvmField val qanda_icon = R.id.qanda_icon
    @JvmField val rating_label = R.id.rating_label
    @JvmField val notes_more = R.id.notes_more
    @JvmField val qanda_more = R.id.qanda_more
    @JvmField val presentation_more = R.id.presentation_more
    @JvmField val error_view = R.id.error_view
    @JvmField val loading_view = R.id.loading_view
}
