/*
 * Shows one meeting with another user and lets the current user book it, accept it, cancel it,
 * reschedule it, join its video call or add it to the device calendar. onCreate reads the
 * arguments into the user, slot, slotRequest and slotRequestId fields. loadContent then either
 * binds them at once or first fetches the request by id. bindContent sets each card and button
 * from the request's status and times, and setupListeners wires the buttons to SlotRequestsService
 * calls, each gated by AccessChecker. Every asynchronous callback checks isActive before it
 * touches the view, because the screen may be gone by the time the result arrives.
 */
package io.aida.plato.activities.my_calendar

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.pnikosis.materialishprogress.ProgressWheel
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.data.ApiCallback
import io.aida.plato.data.ResultCallback
import io.aida.plato.data.SlotRequestsService
import io.aida.plato.data.UserService
import io.aida.plato.models.Appointment
import io.aida.plato.models.Reservation
import io.aida.plato.models.User
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.resources.ViewIds
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.ActionCallback
import io.aida.plato.util.AccessChecker
import io.aida.plato.util.AppBarHelper
import io.aida.plato.util.BitmapUtils
import io.aida.plato.util.DateFormatter
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import java.util.Arrays
import java.util.Date

class ConfirmMeetingSlotFragment() : BaseFragment2() {

    /**
     * The other party, whose name and picture fill the profile card. It comes from the "user"
     * argument, or fetchSlotRequest picks it from the fetched request.
     */
    private var user: User? = null
    /**
     * Set only from the "slot" argument. When it is non-null, bindContent takes its slot branch
     * and the request button creates a new reservation for it.
     */
    private var slot: Appointment? = null
    /**
     * Set only when neither "slot" nor "slot_request" was passed. fetchSlotRequest dereferences it
     * with !!, so in that case the caller must pass "slot_request_id".
     */
    private var slotRequestId: String? = null
    /**
     * The existing request being shown. It comes from the "slot_request" argument or from the
     * fetch, and the cancel, video call and calendar actions read it.
     */
    private var slotRequest: Reservation? = null
    /**
     * Gives the current user for the role checks. It is initialised in onCreate, so reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var loader: UserService

    override fun getLayoutId(): Int {
        return R.layout.confirm_meeting_slot
    }

    /**
     * Hides both overlays, so the content stays visible unless fetchSlotRequest later shows the
     * loading overlay.
     */
    override fun bindViews() {
        AppBarHelper.setup(view!!.findViewById<View>(R.id.appbarlayout) as ViewGroup)
        view!!.findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(ViewIds.retry_overlay).visibility = View.GONE
    }

    /**
     * Styles each card with its label, the request and cancel buttons and the loading card. It
     * then tints the wheel, the video call text and the icons with the theme's primary colour.
     */
    override fun applyTheme() {
        viewStyler.styleView(view!!)

        viewStyler.styleCard(view!!.findViewById<LinearLayout>(ViewIds.profile_card),
                Arrays.asList(view!!.findViewById<TextView>(ViewIds.profile_name)),
                ArrayList())

        viewStyler.styleCard(view!!.findViewById<RelativeLayout>(ViewIds.time_card),
                Arrays.asList(view!!.findViewById<TextView>(ViewIds.time)),
                ArrayList())

        viewStyler.styleCard(view!!.findViewById<RelativeLayout>(ViewIds.add_to_calendar_card),
                Arrays.asList(view!!.findViewById<TextView>(ViewIds.add_to_calendar)),
                ArrayList())

        viewStyler.styleCard(view!!.findViewById<RelativeLayout>(ViewIds.location_card),
                Arrays.asList(view!!.findViewById<TextView>(ViewIds.location)),
                ArrayList())

        viewStyler.styleCard(view!!.findViewById<RelativeLayout>(ViewIds.video_call_card),
                Arrays.asList(view!!.findViewById<TextView>(ViewIds.video_call)),
                ArrayList())

        viewStyler.styleButtons(Arrays.asList<Button>(view!!.findViewById<Button>(ViewIds.request)))
        viewStyler.styleOutlineButton(listOf(view!!.findViewById<Button>(ViewIds.cancel)))

        viewStyler.styleCard(view!!.findViewById<LinearLayout>(ViewIds.loading_container),
                Arrays.asList(view!!.findViewById<TextView>(ViewIds.loading_text)),
                ArrayList())

        view!!.findViewById<ProgressWheel>(ViewIds.progress_wheel).setBarColor(viewStyler.primaryColor())

        view!!.findViewById<TextView>(ViewIds.video_call).setTextColor(viewStyler.primaryColor())
        view!!.findViewById<TextView>(ViewIds.video_call).setText(translator.translate("appointment.labels.join_video_call"))
        view!!.findViewById<TextView>(ViewIds.add_to_calendar).setText(translator.translate("appointment.labels.add_to_calendar"))

        view!!.findViewById<ImageView>(ViewIds.location_icon).setImageBitmap(
                BitmapUtils.tintedIcon(activity!!,
                        R.drawable.location_black_filled,
                        viewStyler.primaryColor()))

        view!!.findViewById<ImageView>(ViewIds.video_call_icon).setImageBitmap(
                BitmapUtils.tintedIcon(activity!!,
                        R.drawable.video_call_filled,
                        viewStyler.primaryColor()))

        view!!.findViewById<ImageView>(ViewIds.video_call_icon).setImageBitmap(
                BitmapUtils.tintedIcon(activity!!,
                        R.drawable.video_call_filled,
                        viewStyler.primaryColor()))

        view!!.findViewById<ImageView>(ViewIds.add_to_calendar_icon).setImageBitmap(
                BitmapUtils.tintedIcon(activity!!,
                        R.drawable.event_selected,
                        viewStyler.primaryColor()))

    }

    /**
     * pass in slot to be presented, or slot request id to load slot request details for
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Throws if the fragment was created without an arguments bundle.
        val args = arguments!!
        val userJson = args.getString("user")
        if (userJson != null) {
            user = User(JsonParser.parse(userJson))
        }
        val slotJson = args.getString("slot")
        val slotRequestJson = args.getString("slot_request")
        // Arguments are taken in this order: "slot" wins over "slot_request", and
        // "slot_request_id" is read only when both are absent.
        if (slotJson != null) {
            slot = Appointment(JsonParser.parse(slotJson))

        } else if (slotRequestJson != null) {
            slotRequest = Reservation(JsonParser.parse(slotRequestJson))


        } else {
            slotRequestId = args.getString("slot_request_id")
        }

        loader = UserService(activity!!, level)
    }

    /**
     * Binds at once when either object came in the arguments. With only "slot_request_id" passed,
     * both are null and the request is fetched first.
     */
    override fun loadContent() {
        if (slot == null && slotRequest == null) {
            fetchSlotRequest()
        } else {
            bindContent()
        }
    }

    /**
     * Hides the content and the retry overlay and shows a spinning loading overlay. The retry
     * button calls this method again after a failure.
     */
    private fun fetchSlotRequest() {
        view!!.findViewById<CoordinatorLayout>(ViewIds.container).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(ViewIds.retry_overlay).visibility = View.GONE
        view!!.findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.VISIBLE
        view!!.findViewById<ProgressWheel>(ViewIds.progress_wheel).spin()
        val service = SlotRequestsService(activity!!, level)
        // Read once before the call, so onSuccess compares the fetched request against this user.
        val currentUser = loader.getCurrentUser()
        service.fetch(slotRequestId!!, object :ResultCallback<Reservation> {
            override fun onSuccess(data: Reservation) {
                // The screen may have been left before the result arrives.
                if (!isActive()) return
                view!!.findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
                view!!.findViewById<CoordinatorLayout>(ViewIds.container).visibility = View.VISIBLE
                slotRequest = data
                // Shows whichever side is not the current user. For example, if the current user's
                // id equals requestor.id, the profile shows slotRequest.user; otherwise it shows
                // the requestor.
                if (slotRequest?.requestor?.id == currentUser!!.id) {
                    user = slotRequest?.user
                } else {
                    user = slotRequest?.requestor
                }
                bindContent()
            }

            // Leaves the content hidden and shows the retry overlay in place of the spinner.
            override fun onError(messages: List<String>?) {
                if (!isActive()) return
                view!!.findViewById<RelativeLayout>(ViewIds.retry_overlay).visibility = View.VISIBLE
                view!!.findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
            }
        })
    }

    /**
     * Needs user to be non-null and at least one of slot or slotRequest to be set; both paths into
     * it (loadContent and the fetch) ensure the second.
     */
    private fun bindContent() {
        val profileName = view!!.findViewById<TextView>(ViewIds.profile_name)
        profileName.text = user!!.fullName

        view!!.findViewById<Button>(ViewIds.request)?.text = translator.translate("appointment.labels.request")
        view!!.findViewById<Button>(ViewIds.cancel)?.text = translator.translate("appointment.labels.cancel_appointment")

        val appConfig = level.forContext(activity!!).config()

        // Visible only for a request with status 1, with video calls enabled, and when now lies
        // between the start time shifted by -5 through DateFormatter.shift and the end time. A
        // missing end time counts as Date(0), which hides the card. With only a slot, the status
        // is null, so the card stays hidden.
        view!!.findViewById<RelativeLayout>(ViewIds.video_call_card).visibility =
                if (slotRequest?.status == 1
                        && appConfig.featureFlags.isVideoCallEnabled()
                        && DateFormatter.shift(slotRequest?.startTime, -5) <= Date()
                        && (slotRequest?.endTime ?: Date(0)) >= Date()
                ) View.VISIBLE else View.GONE

        // Loads the remote picture when a URL is present, otherwise the bundled default image.
        if (StringUtils.isPresent(user!!.imageUrl)) {
            val profileImage = view!!.findViewById<CircleImageView>(ViewIds.profile_image)
            Picasso.get().load(user!!.imageUrl).into(profileImage)
        } else {
            val profileImage = view!!.findViewById<CircleImageView>(ViewIds.profile_image)
            Picasso.get().load(R.drawable.profile_default).into(profileImage)
        }

        // Hidden by default. It is shown again only for an approved request whose start time is
        // still in the future.
        view!!.findViewById<RelativeLayout>(ViewIds.add_to_calendar_card).visibility = View.GONE

        slotRequest?.let {
            if (it.isApproved()) {
                view!!.findViewById<RelativeLayout>(ViewIds.add_to_calendar_card).visibility =
                        if (it.startTime > Date()) View.VISIBLE else View.GONE
            }
        }

        // Slot branch, a booking not made yet: the request button shows and cancel is hidden.
        if (slot != null) {
            view!!.findViewById<TextView>(ViewIds.time).text = slot!!.getDateLabel()
            val timeIcon = view!!.findViewById<ImageView>(ViewIds.time_icon)
            timeIcon.setImageBitmap(
                    BitmapUtils.tintedIcon(activity!!, R.drawable.time_black_filled, viewStyler.primaryColor()))

            if (slot!!.getLocation() != null) {
                view!!.findViewById<TextView>(ViewIds.location).text = slot!!.getLocation()!!.getTitle()
            } else {
                val locationCard = view!!.findViewById<RelativeLayout>(ViewIds.location_card)
                locationCard.visibility = View.GONE
            }

            view!!.findViewById<Button>(ViewIds.request).visibility = View.VISIBLE
            view!!.findViewById<Button>(ViewIds.cancel).visibility = View.GONE

        } else {
            // Request branch: it shows the request's own date label and location, and relabels the
            // request button as accept.
            view!!.findViewById<TextView>(ViewIds.time).text = slotRequest!!.dateLabel
            val timeIcon = view!!.findViewById<ImageView>(ViewIds.time_icon)
            timeIcon.setImageBitmap(
                    BitmapUtils.tintedIcon(activity!!, R.drawable.agenda, viewStyler.primaryColor()))

            if (slotRequest!!.location != null) {
                view!!.findViewById<TextView>(ViewIds.location).text = slotRequest!!.location!!.getTitle()
            } else {
                val locationCard = view!!.findViewById<RelativeLayout>(ViewIds.location_card)
                locationCard.visibility = View.GONE
            }

            val requestButton = view!!.findViewById<Button>(ViewIds.request)
            requestButton.text = translator.translate("appointment.labels.accept")
            val now = Date()
            // The local copy shadows the field so it can be used without !! in the checks below.
            val slotRequest = slotRequest!!
            // Accept is shown only to the invited user of a request with status 0 that has not yet
            // ended. For example, if the current user's id equals slotRequest.user.id and status
            // is 0, the button shows; the requestor never sees it.
            requestButton.visibility =
                    if (slotRequest.status == 0
                            && loader.getCurrentUser()!!.id == slotRequest.user?.id
                            && slotRequest.endTime.compareTo(now) > 0
                    )
                        View.VISIBLE else View.GONE

            // Cancel is shown for any request that has not ended, unless its status is 2; once the
            // end time has passed it is always hidden.
            view!!.findViewById<Button>(ViewIds.cancel).visibility = if (slotRequest.endTime.compareTo(
                            now) > 0) {
                if (this.slotRequest!!.status == 2) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            } else {
                View.GONE
            }
        }
    }

    fun onSessionChanged() {}

    override fun setupListeners() {
        view!!.findViewById<Button>(ViewIds.retry).setOnClickListener { view -> fetchSlotRequest() }

        // Opens the full-size picture only when a URL is present; tapping the default image does
        // nothing.
        view!!.findViewById<CircleImageView>(ViewIds.profile_image).setOnClickListener {
            if (StringUtils.isPresent(user!!.imageUrl)) {
                val showPic = Intent(activity, ShowImageModalActivity::class.java)
                val showPicBuilder = IntentBuilder(showPic)
                showPicBuilder.withLevel(level)
                showPicBuilder.put("url", user!!.imageUrl)
                showPicBuilder.build()
                startActivity(showPic)
            }
        }

        // The request button serves two purposes. A status of 0 accepts the existing request. Any
        // other status, or no request at all (defaulting to 1), creates a new one from slot.
        view!!.findViewById<Button>(ViewIds.request).setOnClickListener {
            AccessChecker.checkAccess(this.activity, level, object :ActionCallback {
                override fun onAction() {
                    val status = slotRequest?.status ?: 1
                    if (status == 0) {
                        val service = SlotRequestsService(activity!!, level)
                        view!!.findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.VISIBLE
                        view!!.findViewById<ProgressWheel>(ViewIds.progress_wheel).spin()
                        val button = view!!.findViewById<Button>(ViewIds.request)
                        // Disabled while the call is in flight so repeated taps do not send it
                        // twice. onError enables it again, and onSuccess finishes the activity
                        // instead.
                        button.setEnabled(false)
                        service.accept(slotRequest!!, object :ApiCallback<Reservation>() {
                            override fun onSuccess(code: Int, data: Reservation) {
                                // A screen left before the result arrives has no overlay to clear.
                                if (!isActive()) return
                                view!!.findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
                                // The success toast is raised after finish on the same, now
                                // finishing, activity.
                                activity?.finish()
                                ToastUtils.showSuccess(activity, translator.translate("appointment.message.accept_success"))
                            }

                            override fun onError(errorCode: Int) {
                                if (!isActive()) return
                                view!!.findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
                                val button = view!!.findViewById<Button>(ViewIds.request)
                                button.setEnabled(true)
                                ToastUtils.showError(activity, translator.translate("appointment.message.accept_error"))
                            }

                        })
                    } else {
                        // Reached from the slot branch of bindContent, where the button is shown.
                        // In the request branch the button is visible only with status 0, so slot
                        // is non-null here.
                        val service = SlotRequestsService(activity!!, level)
                        val builder = JsonBuilder()
                        builder.put("user_id", user!!.id)
                        builder.put("slot_id", slot!!.id)
                        // Times are sent in seconds: a start of 1,700,000,000,123 ms becomes
                        // 1,700,000,000, and the milliseconds are dropped by integer division.
                        builder.put("start", slot!!.startDate.time / 1000)
                        builder.put("end", slot!!.endDate.time / 1000)
                        builder.put("id", "-1")
                        val requestSlot = Reservation(builder.build())
                        view!!.findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.VISIBLE
                        view!!.findViewById<ProgressWheel>(ViewIds.progress_wheel).spin()
                        val button = view!!.findViewById<Button>(ViewIds.request)
                        button.setEnabled(false)
                        service.create(requestSlot, object :ApiCallback<Reservation>() {
                            override fun onSuccess(code: Int, data: Reservation) {
                                if (!isActive()) return
                                view!!.findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
                                activity!!.finish()
                                ToastUtils.showSuccess(activity, translator.translate("appointment.message.success"))
                            }

                            override fun onError(errorCode: Int) {
                                if (!isActive()) return
                                view!!.findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
                                val button = view!!.findViewById<Button>(ViewIds.request)
                                button.setEnabled(true)
                                val appConfig = level.forContext(activity!!).config()
                                // The validation message is shown only when the feature flag is on
                                // and the server answered 400; every other failure gets the
                                // generic error.
                                if (appConfig.featureFlags.showsValidationErrors() && errorCode == 400)
                                    ToastUtils.showError(activity, translator.translate("appointment.message.validation_error"))
                                else
                                    ToastUtils.showError(activity, translator.translate("appointment.message.error"))
                            }
                        })
                    }
                }
            })
        }

        view!!.findViewById<Button>(ViewIds.cancel).setOnClickListener { view -> buildCancelDialog() }

        // Passes user and slotRequest to the call screen as their string forms through string
        // templates; a null field would arrive as the text "null".
        view!!.findViewById<RelativeLayout>(ViewIds.video_call_card).setOnClickListener {
            val joinCall = Intent(activity, VideoCallModalActivity::class.java)
            val joinCallBuilder = IntentBuilder(joinCall)
            joinCallBuilder.withLevel(level)
            joinCallBuilder.put("user", "$user")
            joinCallBuilder.put("slot_request", "$slotRequest")
            joinCallBuilder.put("hide_toolbar", true)
            joinCallBuilder.build()
            startActivity(joinCall)
        }

        // Opens the calendar editor prefilled with the request's times in epoch milliseconds. This
        // card is shown only for an approved, future request, so those times are present.
        view!!.findViewById<TextView>(ViewIds.add_to_calendar).setOnClickListener {
            val intent = Intent(Intent.ACTION_EDIT)
            intent.type = "vnd.android.cursor.item/event"
            // The event is titled with the other person of the meeting, whom the profile shows.
            intent.putExtra("title", labelProvider.getLabel("appointment.labels.appointment_with") + " " + user?.fullName)
            intent.putExtra("beginTime", slotRequest?.startTime?.time)
            intent.putExtra("endTime", slotRequest?.endTime?.time)
            intent.putExtra("allDay", false)
            activity?.startActivity(intent)
        }
    }

    /**
     * Used for the dialog's "no" button. It does nothing beyond the dismissal the AlertDialog
     * already performs.
     */
    private object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {

        }
    }

    /**
     * Cancels slotRequest behind the loading overlay, with the cancel button disabled and the
     * loading text changed to "cancelling". The reschedule flag travels through CancelCallback to
     * FinishRunnable.
     */
    private inner class CancelAction internal constructor(private val reschedule: Boolean) : ActionCallback {
        override fun onAction() {
            val service = SlotRequestsService(activity!!, level)
            view!!.findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.VISIBLE
            view!!.findViewById<ProgressWheel>(ViewIds.progress_wheel).spin()
            val cancelButton = view!!.findViewById<Button>(ViewIds.cancel)
            cancelButton.setEnabled(false)
            view!!.findViewById<TextView>(ViewIds.loading_text).setText(
                    translator.translate("appointment.labels.cancelling"))
            service.cancel(slotRequest!!, CancelCallback(this))
        }

        /**
         * Keeps the action so the runnable can read its reschedule flag after the delay.
         */
        private inner class CancelCallback internal constructor(private val action: CancelAction) : ResultCallback<Reservation> {

            override fun onSuccess(data: Reservation) {
                if (!this@ConfirmMeetingSlotFragment.isActive()) return
                view!!.findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
                ToastUtils.showSuccess(activity, translator.translate("appointment.message.cancel_success"))
                // The activity is not finished at once. The runnable runs on the looper of the
                // thread that created the Handler, 2000 ms later.
                Handler().postDelayed(FinishRunnable(this), 2000)
            }

            /**
             * Hides the overlay and enables the cancel button again so the user can retry. The
             * screen stays open.
             */
            override fun onError(messages: List<String>?) {
                if (!isActive()) return
                view!!.findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
                val cancelButton = view!!.findViewById<Button>(ViewIds.cancel)
                cancelButton.setEnabled(true)
                ToastUtils.showError(activity, translator.translate("appointment.message.cancel_error"))
            }

            /**
             * Checks isActive again because the screen may have closed during the 2000 ms wait.
             * When rescheduling, it opens slot selection before finishing this activity.
             */
            private inner class FinishRunnable internal constructor(private val callback: CancelCallback) : Runnable {
                override fun run() {
                    if (!this@ConfirmMeetingSlotFragment.isActive()) return
                    if (callback.action.reschedule) startSelectSlotActivity()
                    activity!!.finish()
                }
            }
        }
    }


    /**
     * After the access check, it shows a yes/no confirmation. A third "reschedule" button is added
     * only when the current user's id equals the request's userId.
     */
    private fun buildCancelDialog() {
        AccessChecker.checkAccess(activity, level, object :ActionCallback {
            override fun onAction() {
                val builder = AlertDialog.Builder(activity!!)
                builder.setMessage(translator.translate("appointment.message.confirm_cancel"))
                builder.setTitle(translator.translate("appointment.labels.cancel_appointment"))
                val dialog = builder.create()
                val yesClick = DialogInterface.OnClickListener { dialogInterface, i -> confirmCancel(false) }
                dialog.setButton(AlertDialog.BUTTON_POSITIVE, translator.translate("appointment.labels.yes"), yesClick)
                dialog.setButton(AlertDialog.BUTTON_NEGATIVE, translator.translate("appointment.labels.no"), NoOpClickListener)

                val slotRequest = slotRequest
                slotRequest?.let {
                    // Throws if there is no current user; only reached when a request is loaded.
                    val currentUser = loader.getCurrentUser()!!
                    if (currentUser!!.id == it.userId) {
                        val rescheduleClick = DialogInterface.OnClickListener { dialogInterface, i -> confirmCancel(true) }
                        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, translator.translate("appointment.labels.reschedule"),
                                rescheduleClick)
                    }
                }

                dialog.show()
            }
        })
    }

    /**
     * Runs a second access check before the cancel call itself.
     */
    private fun confirmCancel(reschedule: Boolean) {
        AccessChecker.checkAccess(activity, level, CancelAction(reschedule))
    }

    /**
     * Passes the current user and the request's requestor as strings. The requestor value is null
     * when the request or its requestor is missing.
     */
    private fun startSelectSlotActivity() {
        val i = Intent(activity!!, SelectSlotModalActivity::class.java)
        val ib = IntentBuilder(i)
        ib.withLevel(level)
        ib.put("user", "${loader.getCurrentUser()}")
        ib.put("requestor", slotRequest?.requestor?.toString())
        ib.build()
        activity!!.startActivity(i)
    }

    /**
     * Only delegates to the base class; no extra cleanup is done here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
