/*
 * Shows one agenda session in detail and lets the user RSVP, rate it, and open its notes, Q&A,
 * location and PDF presentation. onCreate reads the feature config and builds the session, RSVP
 * and rating services. loadContent finds the session by the "item_id" argument in the loaded list,
 * or fetches it alone through loadSession, and stores it in the shared session field before
 * bindSession fills the views. The handlers wired in setupListeners all read that field when
 * tapped, so they need a bound session. RSVP changes are saved through their service and also
 * schedule or cancel a start reminder under the companion's tag.
 */
package io.aida.plato.activities.agenda

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso
import com.easyandroidanimations.library.SlideInAnimation
import com.easyandroidanimations.library.SlideOutAnimation
import androidx.core.content.FileProvider
import de.greenrobot.event.EventBus
import logging.errors.ErrorLogger

import io.aida.plato.activities.blog.LocationModalActivity
import io.aida.plato.activities.connects.SpeakersAdapter
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.components.LoadingIndicator
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.notifications.NotificationService
import io.aida.plato.components.observablescroll.ObservableScrollView
import io.aida.plato.components.observablescroll.ScrollDirection
import io.aida.plato.components.observablescroll.ScrollListener
import io.aida.plato.data.Callback
import io.aida.plato.data.ResultCallback
import io.aida.plato.data.SessionRatingService
import io.aida.plato.data.SessionRsvpService
import io.aida.plato.data.SessionsService
import io.aida.plato.models.AppConfig
import io.aida.plato.models.Session
import io.aida.plato.models.SessionList
import io.aida.plato.models.SessionRating
import io.aida.plato.models.SessionRsvp
import io.aida.plato.resources.ViewIds
import io.aida.plato.util.AccessChecker
import io.aida.plato.util.ActionCallback
import io.aida.plato.util.BitmapUtils
import io.aida.plato.util.Downloads
import io.aida.plato.util.FileUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import io.aida.plato.app.R

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import me.zhanghai.android.materialratingbar.MaterialRatingBar

class AgendaSessionFragment: BaseFragment2() {

    /**
     * Feature options wrapped as AgendaConfig; they decide which cards applyCardVisibility hides
     * and whether rating waits until the session has ended.
     */
    private lateinit var agendaConfig: AgendaConfig
    private lateinit var sessionsService: SessionsService
    private lateinit var sessionRsvpService: SessionRsvpService
    private lateinit var sessionRatingService: SessionRatingService
    /**
     * The session on screen, set by loadContent or loadSession and read by every listener and by
     * submitRating; reading it before either has set it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var session: Session
    private lateinit var speakersAdapter: SpeakersAdapter
    /**
     * Both icons are tinted once in onCreate with the theme text color and then reused by
     * bindViews for the location row and the three "more" arrows.
     */
    private lateinit var locationIcon: Bitmap
    private lateinit var moreIcon: Bitmap
    /**
     * Created lazily by findCachedViewById and emptied in onDestroyView; an id that found no view
     * is stored as null, so the next call looks it up again.
     */
    private var viewCache: HashMap<Int, View?>? = null
    private lateinit var notificationService: NotificationService
    /**
     * Config for the current level; it supplies the feature options and the branding default
     * image.
     */
    private lateinit var organisation: AppConfig

    override fun getLayoutId(): Int {
        return R.layout.session
    }

    /**
     * Slides the rating submit bar out over 300 ms and marks it GONE only when the animation ends,
     * which is the state the rating listener checks before sliding the bar back in.
     */
    private fun hideRatingSubmitContainer() {
        val animation = SlideOutAnimation(requireView().findViewById<LinearLayout>(ViewIds.rating_submit_container))
        animation.setDuration(300L)
        animation.setListener {
            val ratingContainer = requireView().findViewById<LinearLayout>(ViewIds.rating_submit_container)
            ratingContainer.visibility = View.GONE
        }
        animation.animate()
    }

    /**
     * Returns a view from the cache, looking it up in the fragment's view on a miss; while the
     * fragment has no view it returns null and caches nothing.
     */
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Called from onDestroyView so views of a destroyed hierarchy are never handed out after a new
     * one is created.
     */
    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Opens the store page of a PDF viewer; if no app handles the market link, the exception is
     * dropped and the tap has no visible effect.
     */
    private fun openPdfViewerInMarket() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.apps.pdfviewer"))
        try {
            activity?.startActivity(intent)
        } catch (anfe: ActivityNotFoundException) {
        }
    }

    /**
     * Saves the current stars and feedback text as a new SessionRating for this session; the stars
     * go as a string, so 3.5 stars becomes "3.5". It runs on each user star change and again on
     * the OK button, which adds whatever feedback was typed by then.
     */
    private fun submitRating() {
        val rating = requireView().findViewById<MaterialRatingBar>(ViewIds.rating).rating
        val feedback = requireView().findViewById<EditText>(ViewIds.feedback_edit).text.toString()
        val jsonBuilder = JsonBuilder()
        jsonBuilder.put("session_id", session.getId())
        jsonBuilder.put("rating", rating.toString())
        jsonBuilder.put("feedback", feedback)
        val sessionRatingJson = jsonBuilder.build()
        val sessionRating = SessionRating(sessionRatingJson)
        sessionRatingService.save(sessionRating)
    }

    /**
     * The badge and the button are exclusive: the badge means the user is attending and offers
     * cancelling on tap, the button creates the RSVP.
     */
    private fun showRsvpBadge() {
        requireView().findViewById<TextView>(ViewIds.rsvp_badge).visibility = View.VISIBLE
        requireView().findViewById<Button>(ViewIds.rsvp).visibility = View.GONE
    }

    private fun showRsvpButton() {
        requireView().findViewById<TextView>(ViewIds.rsvp_badge).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.rsvp).visibility = View.VISIBLE
    }

    /**
     * Fills every view from the session field and hides parts that have no data. It must run after
     * session is set and while the view exists, as every lookup goes through requireView.
     */
    private fun bindSession() {
        requireView().findViewById<TextView>(ViewIds.title).text = session.getTitle()
        // The pattern gives 12-hour times, so a session from 9:05 to 13:30 reads "9:05 AM - 1:30
        // PM"; the AM/PM text follows the default locale.
        val timeFormat = SimpleDateFormat("h:mm a")
        requireView().findViewById<TextView>(ViewIds.time).text = "${timeFormat.format(session.getStartTime())} - ${timeFormat.format(session.getEndTime())}"
        val location = session.getLocation()
        // Without a location the whole row is hidden, which also removes its click target.
        if (location != null) {
            requireView().findViewById<TextView>(ViewIds.location).text = location.getTitle()
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.location_container).visibility = View.GONE
        }
        val sessionImage = session.getImage()
        // The branding default image is used when the session has no image or its URL is empty.
        if (sessionImage != null && StringUtils.isPresent(sessionImage.getUrl())) {
            Picasso.get().load(sessionImage.getUrl()).into(requireView().findViewById<AspectImageView>(ViewIds.image))
        } else {
            Picasso.get().load(organisation.branding().getDefaultImage()).into(requireView().findViewById<AspectImageView>(ViewIds.image))
        }
        val baseColor = session.getColor()
        // The header card takes the session's own color when one is given, otherwise the theme
        // primary color.
        if (baseColor == null) {
            requireView().findViewById<RelativeLayout>(ViewIds.card).setBackgroundColor(viewStyler.primaryColor())
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.card).setBackgroundColor(themer.parseColor(baseColor))
        }
        // The attending badge shows only when a stored RSVP for this session says attending; a
        // missing or declined RSVP shows the RSVP button.
        AccessChecker.checkAccess(activity, level, object : ActionCallback {
            override fun onAction() {
                val rsvp = sessionRsvpService.find(session.getId())
                if (rsvp != null && rsvp.isAttending()) {
                    showRsvpBadge()
                } else {
                    showRsvpButton()
                }
            }
        })
        AccessChecker.checkAccess(activity, level, object : ActionCallback {
            override fun onAction() {
                // Restores a saved rating and feedback so a returning user sees what they last
                // submitted; with nothing saved the bar and text stay as laid out.
                val rating = sessionRatingService.find(session.getId())
                if (rating != null) {
                    requireView().findViewById<MaterialRatingBar>(ViewIds.rating).rating = rating.getRating().toFloat()
                    requireView().findViewById<EditText>(ViewIds.feedback_edit).setText(rating.getFeedback())
                }
            }
        })
        // Hides the cards that the config switches off or that would be empty, before the
        // description and track are filled.
        applyCardVisibility()
        requireView().findViewById<TextView>(ViewIds.description).text = session.getDescription()
        val track = session.getTrack()
        // The track badge shows the track title; its background must be a GradientDrawable or the
        // cast throws, and it takes the track color or the primary color, with text on primary
        // color either way.
        if (track != null) {
            requireView().findViewById<RelativeLayout>(ViewIds.track_badge).visibility = View.VISIBLE
            requireView().findViewById<TextView>(ViewIds.track_name).text = track.getTitle()
            val trackColor = track.getColor()
            if (trackColor != null) {
                val color = themer.parseColor(trackColor)
                (requireView().findViewById<RelativeLayout>(ViewIds.track_badge).background as GradientDrawable).setColor(color)
                requireView().findViewById<TextView>(ViewIds.track_name).setTextColor(viewStyler.textOnPrimaryColor())
            } else {
                (requireView().findViewById<RelativeLayout>(ViewIds.track_badge).background as GradientDrawable).setColor(viewStyler.primaryColor())
                requireView().findViewById<TextView>(ViewIds.track_name).setTextColor(viewStyler.textOnPrimaryColor())
            }

        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.track_badge).visibility = View.GONE
        }
        val layoutManager = LinearLayoutManager(activity)
        // Throws when the fragment is detached, since the speakers adapter needs a host activity.
        val hostActivity = activity ?: throw NullPointerException()
        speakersAdapter = SpeakersAdapter(hostActivity, session.getSpeakers(),
                level(), null)
        requireView().findViewById<RecyclerView>(ViewIds.speakers_list).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(ViewIds.speakers_list).adapter = wrapAdapter(speakersAdapter)
    }


    /**
     * Hides cards switched off by config or with nothing to show. Rating hides when disabled, and
     * with rating-after-end on also while the session's end is still ahead, so a session ending at
     * 17:00 viewed at 16:30 shows no rating card. The presentation card is the only one this
     * method can also make visible.
     */
    private fun applyCardVisibility() {
        if (StringUtils.isEmpty(session.getDescription())) {
            requireView().findViewById<RelativeLayout>(ViewIds.description_card).visibility = View.GONE
        }
        if (!agendaConfig.isRatingEnabled()) {
            requireView().findViewById<RelativeLayout>(ViewIds.rating_container).visibility = View.GONE
        }
        if (agendaConfig.isRatingAfterEnd()) {
            val now = Date()
            if (session.getEndDateTime().after(now)) {
                requireView().findViewById<RelativeLayout>(ViewIds.rating_container).visibility = View.GONE
            }
        }
        if (!agendaConfig.isQuestionsEnabled()) {
            requireView().findViewById<RelativeLayout>(ViewIds.qanda_card).visibility = View.GONE
        }
        if (!agendaConfig.isNotesEnabled()) {
            requireView().findViewById<RelativeLayout>(ViewIds.notes_card).visibility = View.GONE
        }
        // With RSVP disabled, showRsvpBadge hides the button and the next line hides the badge, so
        // neither RSVP control is shown.
        if (!agendaConfig.isRsvpEnabled()) {
            showRsvpBadge()
            requireView().findViewById<TextView>(ViewIds.rsvp_badge).visibility = View.GONE
        }
        if (session.getSpeakers().isEmpty()) {
            requireView().findViewById<RelativeLayout>(ViewIds.speakers_card).visibility = View.GONE
        }

        if (session.hasPresentation()) {
            requireView().findViewById<RelativeLayout>(ViewIds.presentation_card).visibility = View.VISIBLE
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.presentation_card).visibility = View.GONE
        }
    }

    /**
     * Passes every activity result on to each child fragment, so nested fragments that started an
     * activity for a result receive it too.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        val fragments = childFragmentManager.fragments
        for (fragment in fragments) {
            fragment.onActivityResult(requestCode, resultCode, intent)
        }
    }

    /**
     * Builds config and services from the host activity and throws when detached. If the feature
     * id is missing from the config the activity is finished and the lateinit services stay unset,
     * so any later use of them throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        organisation = level.forContext(activity ?: throw NullPointerException()).config()
        val feature = organisation.findFeature(featureId())
        if (feature != null) {
            val featureOptions = feature.options
            agendaConfig = AgendaConfig(featureOptions)
            sessionsService = SessionsService(activity ?: throw NullPointerException(), featureId(), level())
            val hostActivity = activity ?: throw NullPointerException()
            sessionRsvpService = SessionRsvpService(hostActivity, featureId(), level())
            notificationService = NotificationService(activity)
            sessionRatingService = SessionRatingService(activity ?: throw NullPointerException(), featureId(), level())
            locationIcon = BitmapUtils.tintedIcon(requireActivity(), R.drawable.location_black_filled, viewStyler.textColor())
            moreIcon = BitmapUtils.tintedIcon(requireActivity(), R.drawable.faqs_more, viewStyler.textColor())
        } else {
            getActivity()?.finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    fun onStartLoading() {

    }

    fun onResumeHook() {

    }

    /**
     * Loads the session list and picks this session by id; if the list lacks it, the single
     * session is fetched through loadSession. The local session shadows the field, hence the
     * qualified assignment.
     */
    override fun loadContent() {
        sessionsService.load(object : Callback<SessionList>(this) {
            override fun onResult(online: Boolean, data: SessionList) {
                val session = data.findSession(sessionId())
                if (session != null) {
                    this@AgendaSessionFragment.session = session
                    bindSession()
                } else {
                    loadSession(true)
                }
                hideLoading()
            }
        })
    }

    /**
     * Does nothing once the fragment is inactive, so a download that finishes after the user left
     * opens no viewer.
     */
    private fun openPresentation(file: File) {
        if (isActive()) {
            val intent = Intent(Intent.ACTION_VIEW)
            // A content URI from the app's FileProvider, with the package name plus
            // ".fileprovider" as authority and read permission granted, lets an outside viewer
            // open a file kept in app storage; NO_HISTORY keeps that viewer off the back stack.
            intent.setDataAndType(FileProvider.getUriForFile(requireActivity(), requireActivity().packageName + ".fileprovider", file), "application/pdf")
            intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION
            try {
                activity?.startActivity(intent)
            } catch (anfe: ActivityNotFoundException) {
                ToastUtils.show(getActivity(), labels().get("document.message.install_pdf_viewer"))
                openPdfViewerInMarket()
            }
        }
    }

    /**
     * Wires all click, scroll and rating listeners; each reads the session field when it fires,
     * not when it is set up.
     */
    override fun setupListeners() {
        requireView().findViewById<Button>(ViewIds.rsvp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The RSVP needs access; on success it saves a "yes" RSVP, shows a snackbar, swaps
                // in the attending badge, schedules the reminder and posts a PostEvent carrying
                // the session JSON.
                AccessChecker.requireAccess(activity, level(), object : ActionCallback {
                    override fun onAction() {
                        val rsvpBuilder = JsonBuilder()
                        rsvpBuilder.put("status", "yes")
                        rsvpBuilder.put("session_id", session.getId())
                        val rsvpJson = rsvpBuilder.build()
                        sessionRsvpService.save(SessionRsvp(rsvpJson))
                        Snackbar.make(view ?: throw NullPointerException(), labelProvider.getLabel("session.message.rsvp_update"), Snackbar.LENGTH_LONG).show()
                        showRsvpBadge()
                        val bundle = Bundle()
                        // The bundle carries session JSON, feature id and level id and is passed
                        // along with the scheduled reminder.
                        bundle.putString("session", session.toString())
                        bundle.putString("feature_id", featureId())
                        bundle.putString("level", level.id)
                        // remind 15 minutes before the session starts
                        notificationService.schedule(Date(session.getStartTime().time - 900000), getRsvpNotificationTag(), session.getId(), SendSessionReminder::class.java, bundle)
                        EventBus.getDefault().post(PostEvent(session.toString(), Session.now()))
                    }
                })
            }
        })

        // Tapping the attending badge asks for confirmation before the RSVP is cancelled.
        requireView().findViewById<View>(ViewIds.rsvp_badge).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AccessChecker.checkAccess(activity, level, object : ActionCallback {
                    override fun onAction() {
                        val alertDialogBuilder = AlertDialog.Builder(activity ?: throw NullPointerException())
                        alertDialogBuilder.setMessage(labelProvider.getLabel("session.message.rsvp_cancel"))
                        alertDialogBuilder.setTitle(labelProvider.getLabel("session.labels.rsvp_cancel_title"))
                        alertDialogBuilder.setPositiveButton(labelProvider.getLabel("session.labels.rsvp_cancel_ok"),
                                DialogInterface.OnClickListener({
                                    _, _ ->
                                    val rsvp = sessionRsvpService.find(session.getId())
                                    if (rsvp != null && rsvp.isAttending()) {
                                        val rsvpBuilder = JsonBuilder()
                                        rsvpBuilder.put("status", "no")
                                        rsvpBuilder.put("session_id", session.getId())
                                        val rsvpJson = rsvpBuilder.build()
                                        sessionRsvpService.save(SessionRsvp(rsvpJson))
                                        Snackbar.make(view ?: throw NullPointerException(), labelProvider.getLabel("session.message.rsvp_update"), Snackbar.LENGTH_LONG).show()
                                        // Uses the same tag, session id and class as the schedule
                                        // call, so it targets the reminder set when the user
                                        // RSVPed.
                                        notificationService.cancel(getRsvpNotificationTag(), session.getId(), SendSessionReminder::class.java)
                                        EventBus.getDefault().post(PostEvent(session.toString(), Session.now()))
                                        showRsvpButton()
                                    }
                                }))
                        alertDialogBuilder.setNegativeButton(labelProvider.getLabel("session.labels.rsvp_cancel_cancel"),
                                DialogInterface.OnClickListener({ dialog, _ -> dialog.dismiss() }))
                        val alertDialog = alertDialogBuilder.create()
                        alertDialog.show()
                    }
                })
            }
        })

        // Opens the notes modal with a title, the session JSON, the feature id and the level, so
        // the modal works on this same session.
        requireView().findViewById<RelativeLayout>(ViewIds.notes_card).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, SessionNotesModalActivity::class.java)
                val intentBuilder = IntentBuilder(intent)
                intentBuilder.withLevel(level())
                intentBuilder.put("title", labels().get("session.labels.notes"))
                intentBuilder.put("session", session.toString())
                intentBuilder.put("feature_id", featureId())
                intentBuilder.build()
                startActivity(intent)
            }
        })

        // Opens the Q&A modal with the same extras as notes but its own title.
        requireView().findViewById<RelativeLayout>(ViewIds.qanda_card).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(activity, SessionQuestionsModalActivity::class.java)
                val intentBuilder = IntentBuilder(intent)
                intentBuilder.withLevel(level())
                intentBuilder.put("title", labels().get("session.labels.q_and_a"))
                intentBuilder.put("session", session.toString())
                intentBuilder.put("feature_id", featureId())
                intentBuilder.build()
                startActivity(intent)
            }
        })

        // Scrolling up hides the bottom bar and scrolling down brings it back, each as a 100 ms
        // slide; the visibility checks keep an animation from starting when the bar is already in
        // that state.
        requireView().findViewById<ObservableScrollView>(ViewIds.container).setScrollListener(object : ScrollListener {
            override fun onScrollStopped(direction: ScrollDirection) {
                if (direction == ScrollDirection.UP) {
                    if (requireView().findViewById<LinearLayout>(ViewIds.bottom_bar).visibility == View.VISIBLE) {
                        val animation = SlideOutAnimation(requireView().findViewById<LinearLayout>(ViewIds.bottom_bar))
                        animation.setDuration(100L)
                        animation.setListener {
                            val bottomBar = requireView().findViewById<LinearLayout>(ViewIds.bottom_bar)
                            // GONE is set only after the slide-out ends, so the bar stays laid out
                            // while it moves.
                            bottomBar.visibility = View.GONE
                        }
                        animation.animate()
                    }
                } else if (direction == ScrollDirection.DOWN) {
                    if (requireView().findViewById<LinearLayout>(ViewIds.bottom_bar).visibility != View.VISIBLE) {
                        val animation = SlideInAnimation(requireView().findViewById<LinearLayout>(ViewIds.bottom_bar))
                        animation.setDuration(100L)
                        animation.setListener {
                            val bottomBar = requireView().findViewById<LinearLayout>(ViewIds.bottom_bar)
                            bottomBar.visibility = View.VISIBLE
                        }
                        animation.animate()
                    }
                }
            }

            override fun onDownMotion() {

            }

            override fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean) {

            }
        })

        // Only changes made by the user count, so setting a saved rating in bindSession or
        // resetting the bar to zero does not submit again.
        requireView().findViewById<MaterialRatingBar>(ViewIds.rating).setOnRatingBarChangeListener(object : RatingBar.OnRatingBarChangeListener {
            override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
                if (fromUser) {
                    // Submitting needs access; a ResetRatingAction for this bar is passed as a
                    // second callback, and when run it sets the stars back to zero.
                    AccessChecker.requireAccess(activity, level(), object : ActionCallback {
                        override fun onAction() {
                            submitRating()
                            // The submit bar slides in on the first star change while it is GONE;
                            // later changes only save again.
                            if (requireView().findViewById<LinearLayout>(ViewIds.rating_submit_container).visibility == View.GONE) {
                                val animation = SlideInAnimation(requireView().findViewById<LinearLayout>(ViewIds.rating_submit_container))
                                animation.setDuration(300L)
                                animation.animate()
                            }
                        }
                    }, ResetRatingAction(ratingBar ?: throw NullPointerException()))
                }
            }
        })

        // OK saves once more so the typed feedback is stored with the stars, then closes the bar
        // and the keyboard and confirms with a snackbar.
        requireView().findViewById<Button>(ViewIds.rating_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                submitRating()
                hideRatingSubmitContainer()
                BitmapUtils.hideKeyboard(requireActivity())
                Snackbar.make(view ?: throw NullPointerException(), labelProvider.getLabel("session.message.feedback_success"), Snackbar.LENGTH_LONG).show()
            }
        })
        // Cancel closes the bar and keyboard without saving, though the stars were already saved
        // when they changed.
        requireView().findViewById<Button>(ViewIds.rating_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hideRatingSubmitContainer()
                BitmapUtils.hideKeyboard(requireActivity())
            }
        })

        // The location modal opens only when the location has coordinates or an address; otherwise
        // the tap does nothing.
        requireView().findViewById<RelativeLayout>(ViewIds.location_container).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val location = session.getLocation()
                val intent = Intent(activity, LocationModalActivity::class.java)
                if (location != null && (location.hasCoordinates() || location.hasAddress())) {
                    val intentBuilder = IntentBuilder(intent)
                    intentBuilder.withLevel(level())
                    intentBuilder.put("location", location.toString())
                    intentBuilder.build()
                    activity?.startActivity(intent)
                }
            }
        })
        // Opens the presentation from the level's documents folder under the document's file name;
        // if that file is not there yet, it is downloaded first and opened when done.
        requireView().findViewById<RelativeLayout>(ViewIds.presentation_card).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                val presentationFile: File
                val document = session.getPresentation()
                try {
                    presentationFile = File(FileUtils.getDocumentsDir(activity, level()), document.getFileName())
                } catch (ioe: IOException) {
                    ToastUtils.show(activity, labels().get("global.message.unable_to_allocate_space"))
                    return
                }
                // Existence alone decides: a file already on disk is opened without any download.
                if (presentationFile.exists()) {
                    openPresentation(presentationFile)
                } else {
                    val presentationProgress = requireView().findViewById<ProgressBar>(ViewIds.presentation_progress)
                    if (presentationProgress != null) {
                        presentationProgress.visibility = View.VISIBLE
                    }
                    // The request drives the presentation progress bar and also reports progress
                    // through ProgressPrinter while writing to the target file.
                    val request = Downloads.request(activity, level, null).load(document.getUrl())
                    request.progressBar(requireView().findViewById<ProgressBar>(ViewIds.presentation_progress))
                    request.progress(ProgressPrinter)
                    request.write(presentationFile).setCallback { e, file ->
                        if (e == null && file.exists() && isActive()) {
                            val presentationProgress = requireView().findViewById<ProgressBar>(ViewIds.presentation_progress)
                            if (presentationProgress != null) {
                                presentationProgress.visibility = View.GONE
                            }
                            openPresentation(file)
                        } else {
                            ErrorLogger.log(e)
                            // A failed download keeps no part of the file, so a later tap fetches
                            // it again instead of opening it.
                            if (e != null) {
                                presentationFile.delete()
                                if (isActive()) {
                                    requireView().findViewById<ProgressBar>(ViewIds.presentation_progress)?.visibility = View.GONE
                                    ToastUtils.show(activity, labels().get("document.message.download_error"))
                                }
                            }
                        }
                    }

                }
            }
        })
    }

    /**
     * Styles and labels the static views from the theme and labels; it sets locationIcon and
     * moreIcon, so onCreate must have made them first.
     */
    override fun bindViews() {
        super.bindViews()
        viewStyler.styleContainer(requireView().findViewById<ObservableScrollView>(ViewIds.container), listOf(), listOf())
        viewStyler.styleToolbar(requireView().findViewById<RelativeLayout>(ViewIds.card), listOf(), listOf())
        requireView().findViewById<AspectImageView>(ViewIds.location_image).setImageBitmap(locationIcon)
        viewStyler.styleContainer(requireView().findViewById<LinearLayout>(ViewIds.card_container), listOf(requireView().findViewById<TextView>(ViewIds.location), requireView().findViewById<TextView>(ViewIds.time)), listOf(requireView().findViewById<TextView>(ViewIds.title)))
        viewStyler.styleContainer(requireView().findViewById<RelativeLayout>(ViewIds.rating_container), listOf(), listOf())
        viewStyler.styleButtons(listOf(requireView().findViewById<Button>(ViewIds.rsvp)))
        requireView().findViewById<View>(ViewIds.top_separator).setBackgroundColor(viewStyler.textColor())
        requireView().findViewById<Button>(ViewIds.rsvp).text = labels().get("session.labels.rsvp")
        (requireView().findViewById<TextView>(ViewIds.rsvp_badge).background as GradientDrawable).setColor(viewStyler.accentColor())
        requireView().findViewById<TextView>(ViewIds.rsvp_badge).setTextColor(viewStyler.textOnPrimaryColor())
        requireView().findViewById<TextView>(ViewIds.rsvp_badge).text = labels().get("session.labels.attending")
        viewStyler.styleContainer(requireView().findViewById<RelativeLayout>(ViewIds.notes_card), listOf(requireView().findViewById<TextView>(ViewIds.notes)), arrayListOf())
        requireView().findViewById<ImageView>(ViewIds.notes_icon).setImageBitmap(BitmapUtils.tintedIcon(requireActivity(), R.drawable.documents, viewStyler.accentColor()))
        requireView().findViewById<TextView>(ViewIds.notes).text = labels().get("session.labels.notes")
        viewStyler.styleContainer(requireView().findViewById<RelativeLayout>(ViewIds.presentation_card), listOf(requireView().findViewById<TextView>(ViewIds.presentation), requireView().findViewById<TextView>(ViewIds.speakers)), arrayListOf())
        requireView().findViewById<ImageView>(ViewIds.presentation_icon).setImageBitmap(BitmapUtils.tintedIcon(requireActivity(), R.drawable.presentations, viewStyler.accentColor()))
        requireView().findViewById<TextView>(ViewIds.presentation).text = labels().get("session.labels.presentation")
        requireView().findViewById<TextView>(ViewIds.speakers).text = labels().get("session.labels.speakers")
        viewStyler.styleContainer(requireView().findViewById<RelativeLayout>(ViewIds.qanda_card), listOf(requireView().findViewById<TextView>(ViewIds.qanda)), arrayListOf())
        requireView().findViewById<ImageView>(ViewIds.qanda_icon).setImageBitmap(BitmapUtils.tintedIcon(requireActivity(), R.drawable.faqs, viewStyler.accentColor()))
        requireView().findViewById<TextView>(ViewIds.qanda).text = labels().get("session.labels.q_and_a")

        viewStyler.styleContainer(requireView().findViewById<RelativeLayout>(ViewIds.description_card), listOf(requireView().findViewById<TextView>(ViewIds.description)), arrayListOf())
        val ratingView = requireView().findViewById<MaterialRatingBar>(ViewIds.rating)
        val stars = ratingView.progressDrawable
        // Only a LayerDrawable is tinted: its third layer, the filled stars in Android's standard
        // rating bar drawable, takes the accent color.
        if (stars is LayerDrawable) {
            (requireView().findViewById<MaterialRatingBar>(ViewIds.rating).progressDrawable as LayerDrawable).getDrawable(2).setColorFilter(viewStyler.accentColor(), PorterDuff.Mode.SRC_ATOP)
        }
        viewStyler.styleContainer(requireView().findViewById<Button>(ViewIds.rating_ok), listOf(requireView().findViewById<TextView>(ViewIds.rating_label)), arrayListOf())
        viewStyler.styleContainer(requireView().findViewById<Button>(ViewIds.rating_cancel), listOf(), listOf())
        requireView().findViewById<Button>(ViewIds.rating_ok).setTextColor(viewStyler.accentColor())
        requireView().findViewById<Button>(ViewIds.rating_cancel).setTextColor(viewStyler.textColor())
        requireView().findViewById<EditText>(ViewIds.feedback_edit).setBackgroundColor(themer.textOnCardColor)
        requireView().findViewById<EditText>(ViewIds.feedback_edit).setTextColor(themer.inputTextColor)
        requireView().findViewById<EditText>(ViewIds.feedback_edit).setHintTextColor(themer.inputTextColor)

        requireView().findViewById<EditText>(ViewIds.feedback_edit).hint = labels().get("session.labels.feedback_hint")
        requireView().findViewById<TextView>(ViewIds.rating_label).text = labels().get("session.labels.rate_now")
        requireView().findViewById<ImageView>(ViewIds.notes_more).setImageBitmap(moreIcon)
        requireView().findViewById<ImageView>(ViewIds.qanda_more).setImageBitmap(moreIcon)
        requireView().findViewById<ImageView>(ViewIds.presentation_more).setImageBitmap(moreIcon)
    }

    /**
     * Fetches this one session by id while hiding content and error and showing the loader. On
     * error, while still active, a toast and the error view replace the loader; on success the
     * parsed JSON becomes the session field, is bound, and the content is shown.
     */
    fun loadSession(online: Boolean) {
        requireView().findViewById<ObservableScrollView>(ViewIds.container).visibility = View.GONE
        errorView().visibility = View.GONE
        loadingView().visibility = View.VISIBLE
        loadingState().show()
        sessionsService.fetch(sessionId(), object : ResultCallback<String> {
            override fun onError(errors: List<String>?) {
                if (isActive()) {
                    ToastUtils.show(activity, labels().get("session.message.error"))
                    loadingView().visibility = View.GONE
                    errorView().visibility = View.VISIBLE
                }
            }

            override fun onSuccess(response: String) {
                if (isActive()) {
                    session = Session(JsonParser.parse(response))
                    bindSession()
                    loadingView().visibility = View.GONE
                    requireView().findViewById<ObservableScrollView>(ViewIds.container).visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Both ids come from fragment arguments; a missing key throws NullPointerException through the
     * !! operator.
     */
    private fun featureId(): String = requireArguments().getString("feature_id")!!

    private fun sessionId(): String = requireArguments().getString("item_id")!!

    private fun errorView(): View = requireView().findViewById(ViewIds.error_view)

    private fun loadingView(): View = requireView().findViewById(ViewIds.loading_view)

    /**
     * Each call wraps the loading view in a new indicator; none is kept between calls.
     */
    private fun loadingState(): LoadingIndicator = LoadingIndicator(loadingView())

    private fun hideLoading() {
        loadingView().visibility = View.GONE
    }

    /**
     * The same tag must be used to schedule and to cancel, so an RSVP reminder can be found again
     * when the RSVP is withdrawn.
     */
    companion object {

        private var RSVP_NOTIFICATION_TAG = "AIDA_RSVP_NOTIFICATION"

        fun getRsvpNotificationTag(): String {
            return RSVP_NOTIFICATION_TAG
        }
    }

}
