/*
 * Shows one appointment slot for a user, with their name and avatar, the slot time, and actions to
 * invite someone to the slot or delete it. onCreate parses the user and slot JSON from the
 * fragment arguments, and the base fragment's hooks then style, fill and wire up the views. Every
 * view lookup goes through findView, which caches views by id until onDestroyView clears the
 * cache. Deleting asks for confirmation, calls InviteClient and finishes the activity on success.
 * The invite card passes the current user and the slot to AddUserToSlotModalActivity and finishes
 * the activity.
 */
package io.aida.plato.activities.my_calendar

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.material.appbar.AppBarLayout
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.data.InviteClient
import io.aida.plato.data.ResultCallback
import io.aida.plato.data.UserService
import io.aida.plato.models.Appointment
import io.aida.plato.models.Reservation
import io.aida.plato.models.User
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.resources.ViewIds
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.AppBarHelper
import io.aida.plato.util.BitmapUtils
import io.aida.plato.util.ConfirmDialog
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonParser

import java.util.Arrays
import java.util.Date

class AppointmentDetailFragment : BaseFragment2() {

    /**
     * Set only when the arguments carry a "slot" JSON string; it stays null when the screen is
     * opened from "slot_request" instead.
     */
    private var slot: Appointment? = null

    private lateinit var user: User

    /**
     * Maps view ids to looked-up views; it is created lazily by findView and emptied in
     * onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    private var userService: UserService? = null

    private fun populateViews() {

        findView<TextView>(ViewIds.profile_name).text = user.fullName

        // With no image URL, the bundled default drawable is loaded so the avatar is never left
        // empty.
        if(StringUtils.isNotEmpty(user.imageUrl)) {
            Picasso.get().load(user.imageUrl).into(findView<CircleImageView>(ViewIds.profile_image))
        } else {
            Picasso.get().load(R.drawable.profile_default).into(findView<CircleImageView>(ViewIds.profile_image))
        }

        // Time label and icon are filled only when a slot was parsed.
        if(slot != null) {
            findView<TextView>(ViewIds.time).text = slot!!.dateLabel
            findView<ImageView>(ViewIds.time_icon).setImageBitmap(BitmapUtils.tintedIcon(activity!!, R.drawable.agenda, viewStyler.primaryColor()))
        }

        val now = Date()

        // The invite card shows only while the slot has not ended; a null slot falls back to now,
        // and now compared with now is 0, so the card is hidden.
        findView<RelativeLayout>(ViewIds.add_user_card).visibility = if ((slot?.endTime ?: now).compareTo(now) > 0 ) View.VISIBLE else View.GONE
    }

    override fun getLayoutId(): Int {
        return R.layout.my_slot
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The arguments bundle and its "user" entry are required; a missing one throws here.
        val args = this.arguments!!

        val userJson = args.getString("user")!!
        val userJsonObject = JsonParser.parse(userJson)

        user = User(userJsonObject)

        val slotJson = args.getString("slot")
        val cancelSlotRequest = args.getBoolean("cancel", false)

        // A "slot" argument takes precedence; only without it is "slot_request" required.
        if(slotJson != null) {
            val slotJsonObject = JsonParser.parse(slotJson)
            slot = Appointment(slotJsonObject)
        } else {
            var slotRequestJson = args.getString("slot_request")!!
            var slotRequestJsonObject = JsonParser.parse(slotRequestJson)

            var reservation = Reservation(slotRequestJsonObject)
        }

        register(UserService(activity!!, level))
    }

    /** The user service the screen works with. */
    private fun register(service: UserService) {
        userService = service
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Views cached for the old hierarchy must not be reused once a new view is created.
        clearViewCache()
    }

    override fun loadContent() {
        populateViews()
        // Asks for a new layout pass after the texts and images have changed.
        view!!.requestLayout()
    }

    override fun refreshContent() {

    }

    override fun setupListeners() {

        findView<CircleImageView>(ViewIds.profile_image).setOnClickListener {

            // Tapping the avatar opens the full image only when a URL exists, so the default
            // drawable is never shown as a modal.
            if(StringUtils.isNotEmpty(user.imageUrl)) {
                var showImageIntent = Intent(activity, ShowImageModalActivity::class.java)
                val transBuilder = IntentBuilder(showImageIntent)
                transBuilder.withLevel(level)
                transBuilder.put("url", user.imageUrl)
                transBuilder.build()
                startActivity(showImageIntent)
            }

        }

        findView<Button>(ViewIds.delete_btn).setOnClickListener{
            ConfirmDialog.show(activity, level, labelProvider.getLabel("appointment.labels.delete"), labelProvider.getLabel("appointment.message.confirm_delete"), object : ResultCallback<Boolean> {
                override fun onSuccess(result: Boolean) {
                    // A declined dialog ends here and nothing is sent to the server.
                    if (!result) return
                    val client = InviteClient(context!!, level)
                    // The slot is asserted non-null, which holds when the screen was opened with a
                    // "slot" argument.
                    client.delete(slot!!, object: ResultCallback<Appointment> {
                        override fun onError(messages: List<String>?) {
                            ToastUtils.showError(activity, translator.translate("appointment.message.delete_error"))
                        }

                        override fun onSuccess(data: Appointment) {
                            ToastUtils.showSuccess(activity, translator.translate("appointment.message.delete_success"))
                            // On success the hosting activity closes; on error it stays open and
                            // only a toast is shown.
                            activity?.finish()
                        }
                    })
                }

                override fun onError(messages: List<String>?) {

                }
            })
        }

        findView<RelativeLayout>(ViewIds.add_user_card).setOnClickListener {

            var invite = Intent(activity, AddUserToSlotModalActivity::class.java)
            var builder = IntentBuilder(invite)
            builder.withLevel(level)

            val userService = UserService(activity!!, level)
            // A fresh UserService supplies the signed-in user, passed as its string form.
            builder.put("user", userService.getCurrentUser().toString())

            builder.put("slot", slot.toString())
            builder.build()
            activity?.startActivity(invite)
            // The detail screen finishes after launching the invite modal, so it is not left in
            // the back stack.
            activity?.finish()
        }

    }

    override fun bindViews() {
        AppBarHelper.setup(view!!.findViewById<View>(R.id.appbarlayout) as ViewGroup)
    }

    override fun applyTheme() {
        styler.styleView(view!!)
        viewStyler.styleCard(findView<AppBarLayout>(ViewIds.appbarlayout), Arrays.asList(findView<TextView>(ViewIds.profile_name)), arrayListOf())
        styler.styleCard(findView<RelativeLayout>(ViewIds.time_card), Arrays.asList(findView<TextView>(ViewIds.time)), arrayListOf())
        styler.styleCard(findView<RelativeLayout>(ViewIds.add_user_card), Arrays.asList(findView<TextView>(ViewIds.add_user)), arrayListOf())

        viewStyler.styleButtons(listOf(findView<Button>(ViewIds.delete_btn)))

        val now = Date()

        // Delete is offered only before the slot starts; for example, a slot starting in an hour
        // is deletable, one that started a minute ago is not, and a null slot hides the button.
        findView<Button>(ViewIds.delete_btn).visibility = if((slot?.startTime ?: now).compareTo(now) > 0) View.VISIBLE else View.GONE
        findView<Button>(ViewIds.delete_btn).text = translator.translate("appointment.labels.delete")
        findView<TextView>(ViewIds.add_user).setTextColor(viewStyler.primaryColor())
        findView<TextView>(ViewIds.add_user).text = translator.translate("appointment.labels.invite")
        findView<ImageView>(ViewIds.add_user_icon).setImageBitmap(BitmapUtils.tintedIcon(activity!!, R.drawable.invite, viewStyler.primaryColor()))

    }

    // Looks up a view in the fragment's root view, caching the result by id
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findView(id: Int): T {
        // The cache is created on first use, so lookups work after clearViewCache or before any
        // call.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var found = viewCache!![id]
        // A stored null counts as a miss, so an id absent from the layout is searched again on
        // every call.
        if (found == null) {
            val root = view ?: return null as T
            found = root.findViewById<View>(id)
            // The result is cached even when null, keyed by the requested id.
            viewCache!![id] = found
        }
        return found as T
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

}
