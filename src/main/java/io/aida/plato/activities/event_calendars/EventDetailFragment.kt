/*
 * Shows one event from an event-calendar feature, picked by the "feature_id" and "item_id"
 * arguments, and lets the user RSVP or cancel, rate it, and open its Q&A, notes and attendee
 * screens. onCreate builds three services for the feature and reads its config. loadContent looks
 * the event up in the events list, or fetches it alone through refresh. bindEvent fills the views
 * and ends with applyConfigVisibility, which hides the sections the config turns off;
 * showRsvpAvailable and showRsvpConfirmed switch the RSVP button, badge and rating area between
 * two states. The nullable event field is shared by all of these, and every binder and listener
 * force-unwraps it, so it must be set before they run.
 */
package io.aida.plato.activities.event_calendars

import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.activities.connects.SpeakersAdapter
import io.aida.plato.components.LoadingIndicator
import io.aida.plato.data.ApiCallback
import io.aida.plato.data.Callback
import io.aida.plato.data.EventRatingService
import io.aida.plato.data.EventRsvpService
import io.aida.plato.data.EventsService
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.Event
import io.aida.plato.models.EventRating
import io.aida.plato.models.EventsResponse
import io.aida.plato.models.Rsvp
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import com.easyandroidanimations.library.SlideInAnimation
import de.greenrobot.event.EventBus
import io.aida.plato.util.AccessChecker
import io.aida.plato.util.ActionCallback
import io.aida.plato.util.BitmapUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import kotlinx.android.synthetic.main.event.*
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date

class EventDetailFragment : BaseFragment2() {
    /**
     * Both ids are read lazily from the arguments. onCreate force-unwraps featureId, so a missing
     * "feature_id" argument throws there; eventId is force-unwrapped only when refresh runs.
     */
    private val featureId: String? by lazy { arguments?.getString("feature_id") }
    private val eventId: String? by lazy { arguments?.getString("item_id") }
    private lateinit var adapter: SpeakersAdapter
    /**
     * Null until loadContent finds the event or refresh parses it. A successful refetch replaces
     * the whole object, and bindEvent runs again on it.
     */
    private var event: Event? = null
    private lateinit var eventsService: EventsService
    private lateinit var eventRatingService: EventRatingService
    private lateinit var eventRsvpService: EventRsvpService
    private var descriptionExpanded: Boolean = false
    /**
     * Built in onCreate from the feature's options. Its show* flags decide which cards bindViews
     * and applyConfigVisibility hide.
     */
    private lateinit var eventCalendarConfig: EventCalendarConfig

    override fun getLayoutId(): Int {
        return R.layout.event
    }

    /**
     * Needs an attached activity and a feature_id argument. All three services are scoped to the
     * same feature and level.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        eventsService = EventsService(activity!!, featureId!!, level)
        eventRsvpService = EventRsvpService(activity!!, featureId!!, level)
        eventRatingService = EventRatingService(activity!!, featureId!!, level)

        // If the feature is not found in the app config, the safe call passes null options to
        // EventCalendarConfig.
        val appConfig = level.forContext(activity!!).config()
        val feature = appConfig.findFeature(featureId!!)
        eventCalendarConfig = EventCalendarConfig(feature?.options)
    }

    /**
     * Reads the events list from the service rather than asking for this one event. Only a miss
     * falls back to a network fetch of the single event with the full loader shown.
     */
    override fun loadContent() {
        eventsService.load(object : Callback<EventsResponse>(this) {
            override fun onResult(online: Boolean, data: EventsResponse) {
                //find event
                val foundEvent = data.getEvent(eventId)
                if (foundEvent == null) {
                    //refresh
                    refresh(true)
                } else {
                    event = foundEvent
                    bindEvent()
                }
                onLoadComplete()
            }
        })
    }

    /**
     * Fills every view from the current event. Runs after the first load and again after each
     * successful refresh, on the new event object.
     */
    private fun bindEvent() {
        // Past events lose the RSVP button. showRsvpAvailable and showRsvpConfirmed compare the
        // end time with now again when they run later.
        if (event!!.endTime.before(Date())) {
            rsvp.visibility = View.GONE
        }

        title.text = event!!.title

        // A placeholder cover loads a bundled drawable through Picasso. Otherwise the cover view
        // is given the cover object itself.
        if (event!!.cover.placeholder) {
            Picasso.get().load(R.drawable.event_placeholder).into(cover)
        } else {
            cover.cover = event!!.cover
        }
        // SimpleDateFormat with no locale uses the device's default locale, so month names and
        // AM/PM follow it.
        val dateFormat = SimpleDateFormat("MMM d, h:mm a")
        // When start and end fall on the same date, only the end's time is printed, e.g. "Mar 4,
        // 9:00 AM - 5:00 PM". Otherwise both ends carry the date, e.g. "Mar 4, 9:00 AM - Mar 5,
        // 1:00 PM".
        if (event!!.startDate == event!!.endDate) {
            val timeFormat = SimpleDateFormat("h:mm a")

            time.text = String.format("%s - %s", dateFormat.format(event!!.startTime),
                    timeFormat.format(event!!.endTime))

        } else {
            time.text = String.format("%s - %s", dateFormat.format(event!!.startTime),
                    dateFormat.format(event!!.endTime))
        }

        // Location and category each set both the shown and the hidden state, so a rebind after
        // the event lost one of them hides its view again.
        if (event!!.location != null) {
            location_title.text = event!!.location?.getTitle()
            location_container.visibility = View.VISIBLE
        } else {
            location_container.visibility = View.GONE
        }

        if (event!!.category != null) {
            categories.text = event!!.category?.title
            categories.visibility = View.VISIBLE
        } else {
            categories.visibility = View.GONE
        }
        description.text = event!!.description

        val layoutManager = LinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL, false)

        // A new adapter is built on every bind from the current speakers list and shown in a
        // horizontal strip.
        adapter = SpeakersAdapter(activity!!, event!!.speakers, level)
        speakers_list.layoutManager = layoutManager
        speakers_list.adapter = wrapAdapter(adapter)

        rsvps_title.text = labelProvider.getLabel("event_calendar.labels.attending")

        // checkAccess gets two callbacks. The first reads the locally saved RSVP to pick between
        // the confirmed and the available state. The second only shows the seat count.
        AccessChecker.checkAccess(activity,
                level,
                object : ActionCallback {
                    override fun onAction() {
                        val rsvp = eventRsvpService.get(event!!.id)
                        // A saved RSVP that is attending selects the confirmed state. No RSVP, or
                        // one that is not attending, selects the available state with seats.
                        if (rsvp != null && rsvp.isAttending) {
                            showRsvpConfirmed()
                        } else {
                            showSeats(event!!)
                            showRsvpAvailable()
                        }
                    }
        }, object : ActionCallback {
            override fun onAction() {
                showSeats(event!!)
            }
        })


        // Restores a saved rating and feedback text into the inputs. A rating set from code
        // reaches the change listener with fromUser false, and that check keeps it from being
        // saved again.
        AccessChecker.checkAccess(activity, level, object : ActionCallback {
            override fun onAction() {
                //load rating
                val rating = eventRatingService.get(event!!.id)
                if (rating != null) {
                    // The qualifier is needed because the local val rating shadows the RatingBar
                    // view of the same name.
                    this@EventDetailFragment.rating.rating = rating.rating.toFloat()
                    feedback_edit.setText(rating.feedback)
                }
            }
        })

        // Runs last so the config flags override the RSVP and rating states chosen above.
        applyConfigVisibility()
    }

    private fun applyConfigVisibility() {
        // With RSVPs off there is no attending state to unlock rating. showRatingViews is called
        // directly, and it still honours showRating.
        if (!eventCalendarConfig.showRsvps) {
            rsvps_card.visibility = View.GONE
            rsvp.visibility = View.GONE
            showRatingViews()
        }
        if (!eventCalendarConfig.showRating) {
            rating_container.visibility = View.GONE
        }
        if (!eventCalendarConfig.showQanda) {
            qanda_card.visibility = View.GONE
        }
        if (!eventCalendarConfig.showNotes) {
            notes_card.visibility = View.GONE
        }
        // The card hides when the speaker list is empty or the flag is off. `or` evaluates both
        // sides, which is harmless here.
        if (event!!.speakers.isEmpty() or !eventCalendarConfig.showSpeakers) {
            speakers_card.visibility = View.GONE
        }
        // The avatar card hides when avatars are off or nobody has RSVPed.
        if (!eventCalendarConfig.showRsvpAvatars ||
                event!!.rsvpCount == 0) {
            rsvps_card.visibility = View.GONE
        } else {
            // The card is shown again only when RSVPs are on, so hiding it under the showRsvps
            // check above still wins.
            if (eventCalendarConfig.showRsvps) rsvps_card.visibility = View.VISIBLE
            val users = event!!.attendees
            // All four slots are reset first so a rebind with fewer attendees doesn't leave old
            // slots visible. INVISIBLE keeps their layout space.
            rsvp1.visibility = View.INVISIBLE
            rsvp2.visibility = View.INVISIBLE
            rsvp3.visibility = View.INVISIBLE
            rsvp4.visibility = View.INVISIBLE
            // The first three attendees each get a slot. A slot whose avatar URL is not present
            // stays visible but gets no image loaded.
            if (users.size >= 1) {
                rsvp1.visibility = View.VISIBLE
                if (StringUtils.isPresent(users[0].avatarUrl)) {
                    Picasso.get().load(users[0].avatarUrl).into(rsvp1)
                }
            }

            if (users.size >= 2) {
                rsvp2.visibility = View.VISIBLE
                if (StringUtils.isPresent(users[1].avatarUrl)) {
                    Picasso.get().load(users[1].avatarUrl).into(rsvp2)
                }
            }

            if (users.size >= 3) {
                rsvp3.visibility = View.VISIBLE
                if (StringUtils.isPresent(users[2].avatarUrl)) {
                    Picasso.get().load(users[2].avatarUrl).into(rsvp3)
                }
            }

            // The counter uses rsvpCount, not the attendee list size. With rsvpCount 10 it reads
            // "+7"; with 3 or fewer it stays hidden.
            if (event!!.rsvpCount >= 4) {
                rsvp4.visibility = View.VISIBLE
                rsvp4.text = "+" + (event!!.rsvpCount - 3).toString()
            }
        }
    }

    private fun showRatingViews() {
        // Reveals the rating area and the event actions. Called when the user is attending, or
        // directly when RSVPs are off.
        rating_container.visibility = View.VISIBLE
        event_actions.visibility = View.VISIBLE
        rating.visibility = View.VISIBLE
        // Ratings turned off in the feature's options stay hidden.
        if (!eventCalendarConfig.showRating) {
            rating_container.visibility = View.GONE
        }
    }

    /**
     * Passes each activity result on to every child fragment too.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragments = childFragmentManager.fragments
        for (fragment in fragments) {
            fragment.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Styling and labels only; nothing here reads the event. It does read eventCalendarConfig, so
     * onCreate must have run.
     */
    override fun bindViews() {
        super.bindViews()

        viewStyler.styleContainer(container, listOf(), listOf())

        viewStyler.styleContainer(event_header, listOf(
                title,
                time,
                location_title,
                description
        ),
                ArrayList())

        viewStyler.styleContainer(rating_container,
                listOf(rating_label),
                emptyList())

        categories.setTextColor(viewStyler.accentColor())

        viewStyler.styleButtons(listOf(
                rsvp))

        (rsvp_badge.background as GradientDrawable).setColor(viewStyler.accentColor())
        // The badge fill was just set to the accent color, so its text uses the on-primary color
        // to stay readable.
        rsvp_badge.setTextColor(viewStyler.textOnPrimaryColor())

        // Avatar borders use the text color at half alpha.
        val lighterTextColor = BitmapUtils.withAlpha(viewStyler.textColor(), 0.5f)
        rsvp1.setBorderColor(lighterTextColor)
        rsvp2.setBorderColor(lighterTextColor)
        rsvp3.setBorderColor(lighterTextColor)

        viewStyler.styleContainer(notes_card,
                listOf(
                        notes
                ),
                ArrayList())

        notes_icon.setImageBitmap(BitmapUtils.tintedIcon(requireActivity(), R.drawable.documents, viewStyler.textColor()))
        notes.text = labelProvider.getLabel("event_calendar.labels.notes")

        viewStyler.styleContainer(speakers_card,
                Arrays.asList(
                        speakers), ArrayList())
        speakers.text = labelProvider.getLabel("event_calendar.labels.speakers")

        viewStyler.styleContainer(qanda_card,
                Arrays.asList(
                        qanda), ArrayList())
        qanda_icon.setImageBitmap(BitmapUtils.tintedIcon(requireActivity(), R.drawable.faqs, viewStyler.textColor()))
        qanda.text = labelProvider.getLabel("event_calendar.labels.q_and_a")


        viewStyler.styleContainer(rsvps_card,
                Arrays.asList(
                        rsvps_title,
                        rsvp4), ArrayList())

        viewStyler.styleToolbar(bottom_bar, listOf(), listOf())

        feedback_edit.setTextColor(viewStyler.textColor())

        location.setImageBitmap(BitmapUtils.tintedIcon(requireActivity(), R.drawable.location_black_filled, viewStyler.textColor()))

        // RatingBar's default progress drawable is a LayerDrawable of background, secondary
        // progress and progress. Index 2 is the filled stars, tinted to the accent color.
        if (rating.progressDrawable is LayerDrawable) {
            (rating.progressDrawable as LayerDrawable).getDrawable(2)
                    .setColorFilter(viewStyler.accentColor(), PorterDuff.Mode.SRC_ATOP)
        }

        viewStyler.styleButtons(listOf(rating_ok))
        viewStyler.styleButtons(listOf(rating_cancel))
        // These text colors are set after styleButtons, so they take the place of whatever text
        // color the styling gave the two buttons.
        rating_ok.setTextColor(viewStyler.accentColor())
        rating_cancel.setTextColor(viewStyler.textColor())

        (rsvp4.background as GradientDrawable).setColor(viewStyler.accentColor())
        rsvp4.setTextColor(viewStyler.textOnPrimaryColor())

        feedback_edit.hint = labelProvider.getLabel("event_calendar.labels.feedback_hint")

        // The time row is hidden by the config here, once, rather than in applyConfigVisibility.
        if (!eventCalendarConfig.showTime) {
            time.visibility = View.GONE
        }
        // One tinted bitmap is shared by both "more" arrows.
        val more = BitmapUtils.tintedIcon(requireActivity(), R.drawable.faqs_more, viewStyler.textColor())
        notes_more.setImageBitmap(more)
        qanda_more.setImageBitmap(more)

        rating_label.text = labelProvider.getLabel("session.labels.rating")
        rating_ok.text = labelProvider.getLabel("global.labels.ok")
        rating_cancel.text = labelProvider.getLabel("global.labels.cancel")
    }

    override fun setupListeners() {

        // The RSVP button works as a toggle. requireAccess and then checkAccess must both pass
        // before the locally saved RSVP decides between cancelling and attending.
        rsvp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                AccessChecker.requireAccess(activity, level,
                        object : ActionCallback {
                            override fun onAction() {
                                AccessChecker.checkAccess(activity, level, object : ActionCallback {
                                    override fun onAction() {
                                        // The RSVP is read at click time rather than inferred from
                                        // the button label.
                                        val currentRsvp = eventRsvpService.get(event!!.id)
                                        if (currentRsvp != null && currentRsvp.isAttending) {
                                            val builder = AlertDialog.Builder(activity!!)
                                            builder.setMessage(labelProvider.getLabel("event_calendar.message.rsvp_cancel_confirm"))
                                            builder.setPositiveButton(labelProvider.getLabel("event_calendar.labels.rsvp_cancel_ok"),
                                                    object : DialogInterface.OnClickListener {
                                                        override fun onClick(dialog: DialogInterface?, which: Int) {

                                                            //check again before cancelling
                                                            val currentRsvp = eventRsvpService.get(event!!.id)
                                                            if (currentRsvp != null && currentRsvp.isAttending) {
                                                                // A cancel is an RSVP with status "no" that carries
                                                                // the event id and the event's JSON string.
                                                                val rsvpJson = JsonBuilder()
                                                                rsvpJson.put("status", "no")
                                                                rsvpJson.put("event_id", event!!.id)
                                                                rsvpJson.put("event", event!!.toString())
                                                                // With seats -1, showSeats shows no seat count, and
                                                                // the cancel goes through save() with the UI
                                                                // switched at once. Events with seats go through
                                                                // saveWithCallback and switch the UI only on
                                                                // success.
                                                                if (event!!.seats == -1) {
                                                                    eventRsvpService.save(Rsvp(rsvpJson.build()))
                                                                    ToastUtils.show(activity,
                                                                            labelProvider.getLabel("event_calendar.message.rsvp_cancel"))
                                                                    // Posts the event and its post type on the default
                                                                    // EventBus for other subscribers.
                                                                    EventBus.getDefault().post(PostEvent(event!!.toString(), Event.getPostType()))
                                                                    showRsvpAvailable()
                                                                } else {
                                                                    // The badge is dimmed while the cancel request is
                                                                    // pending and restored to full alpha when it ends.
                                                                    rsvp_badge.alpha = 0.7f
                                                                    eventRsvpService.saveWithCallback(Rsvp(rsvpJson.build()),
                                                                            object : ApiCallback<String>() {
                                                                                override fun onError(code: Int) {
                                                                                    ToastUtils.show(activity,
                                                                                            labelProvider.getLabel("event_calendar.message.rsvp_cancel_failed"))
                                                                                    // The failure toast is shown before the isAdded
                                                                                    // check. View changes come after it, because once
                                                                                    // the fragment is detached its views may be gone.
                                                                                    if (!isAdded) {
                                                                                        return
                                                                                    }
                                                                                    rsvp_badge.alpha = 1f
                                                                                    // The refetch runs without the full-screen loader
                                                                                    // and rebinds the counts and states from the server
                                                                                    // copy.
                                                                                    refresh(false)
                                                                                }

                                                                                override fun onSuccess(code: Int, data: String) {
                                                                                    if (!isAdded) {
                                                                                        return
                                                                                    }
                                                                                    rsvp_badge.alpha = 1f
                                                                                    ToastUtils.show(activity,
                                                                                            labelProvider.getLabel("event_calendar.message.rsvp_cancel"))
                                                                                    showRsvpAvailable()
                                                                                    EventBus.getDefault().post(PostEvent(event!!.toString(), Event.getPostType()))

                                                                                    refresh(false)

                                                                                }

                                                                            })
                                                                }
                                                            }
                                                        }

                                                    })
                                            // Declining only closes the dialog; no request is
                                            // sent.
                                            builder.setNegativeButton(labelProvider.getLabel("event_calendar.labels.rsvp_cancel_cancel"),
                                                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
                                            builder.create().show()

                                        } else {
                                            // Attending is an RSVP with status "yes" and the same
                                            // id and event fields as a cancel.
                                            val tmpRsvp = JsonBuilder()
                                            tmpRsvp.put("status", "yes")
                                            tmpRsvp.put("event_id", event!!.id)
                                            tmpRsvp.put("event", event!!.toString())
                                            val rsvpJson = tmpRsvp.build()
                                            // && binds tighter than ||, so this reads: seats !=
                                            // -1, or (a category exists and its maxAttendees !=
                                            // -1). Either limit makes the request wait for the
                                            // server; e.g. seats -1 with a category capped at 5
                                            // still takes this path.
                                            if (event!!.seats != -1 || event!!.category != null && event!!.category?.maxAttendees != -1) {
                                                // While the request is pending the button is dimmed
                                                // and disabled, so another tap can't send a second
                                                // request. Both callbacks restore it.
                                                rsvp.alpha = 0.5f
                                                rsvp.isEnabled = false
                                                eventRsvpService.saveWithCallback(Rsvp(rsvpJson),
                                                        object : ApiCallback<String>() {
                                                            override fun onError(code: Int) {
                                                                if (!isAdded) {
                                                                    return
                                                                }
                                                                rsvp.alpha = 1f
                                                                rsvp.isEnabled = true
                                                                // Code 409 shows the category-limit message, and any
                                                                // other code the generic failure. Both branches
                                                                // refetch the event.
                                                                if (code == 409) {
                                                                    ToastUtils.show(activity,
                                                                            labelProvider.getLabel("event_calendar.message.rsvp_failed_max_categories"))
                                                                    refresh(false)

                                                                } else {
                                                                    ToastUtils.show(activity,
                                                                            labelProvider.getLabel("event_calendar.message.rsvp_failed"))
                                                                    refresh(false)
                                                                }

                                                            }

                                                            override fun onSuccess(code: Int, data: String) {
                                                                if (!isAdded) {
                                                                    return
                                                                }
                                                                rsvp.alpha = 1f
                                                                rsvp.isEnabled = true
                                                                ToastUtils.show(activity,
                                                                        labelProvider.getLabel("event_calendar.message.rsvp_attending"))
                                                                showRsvpConfirmed()
                                                                EventBus.getDefault().post(PostEvent(event!!.toString(), Event.getPostType()))

                                                                refresh(false)

                                                            }

                                                        })
                                            } else {
                                                // With no seat or category limit, the RSVP is saved,
                                                // confirmed on screen and announced right away, with
                                                // no refetch.
                                                eventRsvpService.save(Rsvp(rsvpJson))
                                                ToastUtils.show(activity,
                                                        labelProvider.getLabel("event_calendar.message.rsvp_attending"))
                                                showRsvpConfirmed()
                                                EventBus.getDefault().post(PostEvent(event!!.toString(), Event.getPostType()))
                                            }
                                        }
                                    }

                                })
                            }
                        })
            }

        })

        // Each modal gets the level, a title, the whole event as its JSON string and the feature
        // id. build() runs on the builder before the same intent is started.
        qanda_card.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, EventQuestionsModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.setLevel(level)
                builder.put("title", labelProvider.getLabel("event_calendar.labels.q_and_a"))
                builder.put("event", event!!.toString())
                builder.put("feature_id", featureId)
                builder.build()
                startActivity(intent)
            }
        })

        rsvps_card.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, EventRsvpsModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.setLevel(level)
                // This title is a fixed string, not a label from labelProvider.
                builder.put("title", "Rsvps")
                builder.put("event", event!!.toString())
                builder.put("feature_id", featureId)
                builder.build()
                startActivity(intent)
            }
        })

        notes_card.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, EventNotesModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.setLevel(level)
                builder.put("title", labelProvider.getLabel("event_calendar.labels.notes"))
                builder.put("event", event!!.toString())
                builder.put("feature_id", featureId)
                builder.build()
                startActivity(intent)
            }
        })
        rsvp_badge.setOnClickListener {
            AccessChecker.checkAccess(activity, level, object : ActionCallback {
                override fun onAction() {
                }
            })
        }

        // Every change the user makes saves at once through submitRating. The submit panel slides
        // in only if it is hidden, so OK can save again with the typed feedback.
        rating.setOnRatingBarChangeListener(object : RatingBar.OnRatingBarChangeListener {
            override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
                AccessChecker.requireAccess(activity, level, object : ActionCallback {
                    override fun onAction() {
                        if (fromUser) {
                            submitRating()
                            if (rating_submit_container.visibility == View.GONE) {
                                val animator = SlideInAnimation(rating_submit_container)
                                animator.setDuration(300L)
                                animator.animate()
                            }
                        }
                    }

                })

            }

        })

        // Saves the rating with the current feedback text, then closes the panel and keyboard.
        // view!! needs the fragment's view to exist.
        rating_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                submitRating()
                rating_submit_container.visibility = View.GONE
                BitmapUtils.hideKeyboard(requireActivity())
                Snackbar.make(view!!, labelProvider.getLabel("event_calendar.message.rating_saved"), Snackbar.LENGTH_LONG)
                        .show()
            }

        })

        // Cancel only closes the panel. The rating already saved by the change listener stays
        // saved.
        rating_cancel.setOnClickListener {
            rating_submit_container.visibility = View.GONE
            BitmapUtils.hideKeyboard(requireActivity())
        }

        // Lifts the line limit for good: the button hides itself, so the text cannot collapse
        // again.
        read_more.setOnClickListener {
            description.maxLines = Integer.MAX_VALUE
            descriptionExpanded = !descriptionExpanded
            description.requestLayout()
            description.invalidate()
            read_more.visibility = View.GONE
        }
    }

    /**
     * Hides the badge, then showSeats may show it again with a seat count. Rating is hidden
     * because it is offered only once the user is attending. The button stays only for events that
     * have not ended.
     */
    private fun showRsvpAvailable() {
        rsvp_badge.visibility = View.GONE
        if (event!!.endTime.after(Date())) {
            rsvp.visibility = View.VISIBLE
        } else {
            rsvp.visibility = View.GONE
        }
        event_actions.visibility = View.GONE
        rating_container.visibility = View.GONE
        showSeats(event!!)

        rsvp.text = labelProvider.getLabel("event_calendar.labels.rsvp")
    }

    /**
     * The badge shows the confirmed label in place of any seat count, and the button turns into a
     * cancel action. The rating views open because the user is now attending.
     */
    private fun showRsvpConfirmed() {
        rsvp_badge.visibility = View.VISIBLE
        rsvp_badge.text = labelProvider.getLabel("event_calendar.labels.rsvp_confirmed")
        if (event!!.endTime.after(Date())) {
            rsvp.visibility = View.VISIBLE
        } else {
            rsvp.visibility = View.GONE
        }
        rsvp.text = labelProvider.getLabel("event_calendar.labels.rsvp_cancel")
        showRatingViews()
    }

    /**
     * Seats -1 leaves the badge untouched. Otherwise the seats left is seats minus rsvpCount, e.g.
     * 50 seats and 47 RSVPs give "3 " plus the seats label.
     */
    private fun showSeats(event: Event) {
        if (event.seats != -1) {
            val seatsLeft = event.seats - event.rsvpCount
            rsvp_badge.text = seatsLeft.toString() + " " + labelProvider.getLabel("event_calendar.labels.seats")
            rsvp_badge.visibility = View.VISIBLE
        }
    }

    /**
     * Refetches quietly only for events with a seat count, where the counts shown may have
     * changed. Does nothing before the event has loaded.
     */
    override fun onEnter() {
        if (event != null && event!!.seats != -1) {
            refresh(false)
        }
    }

    /** The event's modal calls this as it comes back: the same quiet refresh. */
    override fun refreshContent() {
        onEnter()
    }

    override fun onLeave() {

    }

    /**
     * With showLoader true, the content hides and the loading indicator runs until a result
     * arrives. With false, the refetch is silent and the screen changes only on success.
     */
    fun refresh(showLoader: Boolean) {
        if (showLoader) {
            container.visibility = View.GONE
            getContentView().visibility = View.GONE
            loaderView.visibility = View.VISIBLE
            loader.start()
        }

        // Needs the item_id argument.
        eventsService.fetchEvent(eventId!!, object : ResultCallback<String> {
            override fun onError(errors: List<String>?) {
                if (!isAdded) {
                    return
                }
                // A silent refresh that fails leaves the screen as it was. A loud one hides the
                // loader and shows the content again.
                if (showLoader) {
                    loaderView.visibility = View.GONE
                    getContentView().visibility = View.VISIBLE
                }
            }

            override fun onSuccess(result: String) {
                if (!isAdded) {
                    return
                }
                // The parsed event replaces the current one and is rebound. Showing the container
                // undoes the hide from a loud refresh.
                event = Event(JsonParser.parse(result))
                bindEvent()
                loaderView.visibility = View.GONE
                container.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Sends the bar's float value as a string, e.g. 3.5 becomes "3.5", along with the feedback
     * text, which may be empty.
     */
    private fun submitRating() {
        val rating = this.rating.rating
        val feedback = feedback_edit.text.toString()
        val ratingJson = JsonBuilder()
        ratingJson.put("event_id", event!!.id)
        ratingJson.put("rating", rating.toString())
        ratingJson.put("feedback", feedback)
        val eventRating = EventRating(ratingJson.build())
        eventRatingService.save(eventRating)
    }

    /**
     * The content view is the same container that refresh hides and shows again.
     */
    private fun getContentView(): View = container

    private val loaderView: View get() = loader_view

    /**
     * Each access builds a new LoadingIndicator around loaderView.
     */
    private val loader: LoadingIndicator get() = LoadingIndicator(loaderView)

    /**
     * Only hides the loader. The content's visibility is not changed here.
     */
    private fun onLoadComplete() {
        loaderView.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
