/*
 * Shows one contact's profile from a contact JSON passed in the fragment arguments, lets the
 * viewer pick a hot, warm or cold category and type notes, and saves the result through
 * ContactLoader before finishing the activity. onCreate parses the contact into the user, category
 * and selectedTags fields and builds the loaders. refreshContent then binds those fields into the
 * cards and loads the badge permission and the tag list. The category buttons, the tag picker and
 * saveContact all read and write the same category and selectedTags fields, so the saved JSON
 * reflects whatever was picked last. Between onViewCreated and onDestroyView the fragment is
 * registered on the EventBus, and a PostEvent for the same user replaces the user and rebinds the
 * cards.
 */
package io.aida.plato.activities.my_contacts

import agency.tango.android.avatarview.views.AvatarView
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration
import de.greenrobot.event.EventBus
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pnikosis.materialishprogress.ProgressWheel
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.activities.event_calendars.EventCalendarAdapter
import io.aida.plato.activities.my_calendar.MeetingsWithUserModalActivity
import io.aida.plato.activities.my_calendar.SelectSlotModalActivity
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.CurrentUser
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.services.ContactLoader
import io.aida.plato.data.ResultCallback
import io.aida.plato.services.StatusLoader
import io.aida.plato.data.UserService
import io.aida.plato.util.AccessChecker
import io.aida.plato.util.ActionCallback
import io.aida.plato.util.BitmapUtils
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.avatar.AvatarLoader
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import io.aida.plato.models.Contact
import io.aida.plato.models.EventFilter
import io.aida.plato.models.EventSettings
import io.aida.plato.models.SlotData
import io.aida.plato.models.TagList
import io.aida.plato.models.User
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import java.util.ArrayList
import java.util.Arrays

class AddContactFragment : BaseFragment2() {
    private var tagCard: View? = null
    private var hotContainer: View? = null
    private var hotText: TextView? = null
    private var warmContainer: View? = null
    private var warmText: TextView? = null
    private var coldContainer: View? = null
    private var coldText: TextView? = null
    private var notesCard: View? = null
    private var notes: EditText? = null
    private var emailCard: View? = null

    private var profileCard: View? = null
    private var profileName: TextView? = null
    private var profileStatus: TextView? = null
    private var profileDesignation: TextView? = null
    private var profileCompany: TextView? = null
    private var profileImage: AvatarView? = null

    private var emailIcon: ImageView? = null

    private var assignBadgeIcon: ImageView? = null
    private var requestMeetingIcon: ImageView? = null

    private var addBtn: FloatingActionButton? = null

    /**
     * Category value that saveContact writes into the saved JSON. onCreate seeds it from the
     * contact, and afterwards only applyCategoryStyle changes it, and only when its argument
     * matches hot, warm or cold.
     */
    private var category: Int = 0

    private var selectTagContainer: View? = null
    private var selectTagTitleContainer: View? = null
    private var selectTagTitle: TextView? = null
    private var tagsList: RecyclerView? = null
    private var saveWithTagsBtn: Button? = null

    private var upcomingMeetingsCard: View? = null
    private var upcomingMeetingsText: TextView? = null
    private var upcomingMeetingsIcon: ImageView? = null
    private var requestMeetingCard: View? = null
    
    private var emailLabel: TextView? = null
    private var sessionsText: TextView? = null
    private var phoneCard: View? = null
    private var phone: TextView? = null
    private var phoneIcon: ImageView? = null
    private var assistantPhoneCard: View? = null
    private var assistantPhone: TextView? = null
    private var assistantPhoneIcon: ImageView? = null
    private var aboutCard: View? = null
    private var about: TextView? = null
    private var badgeCard: View? = null
    private var badgeList: RecyclerView? = null

    private var email: TextView? = null

    private var assignBadgeCard: View? = null
    private var assignBadgeText: TextView? = null
    private var badgeText: TextView? = null

    private var requestMeetingText: TextView? = null
    private var sessionsCard: View? = null
    private var sessionsList: RecyclerView? = null
    private var assistantPhoneLabel: TextView? = null
    private var phoneLabel: TextView? = null
    private var aboutLabel: TextView? = null


    /**
     * Created empty and sent, as its toString text, under "slot_requests" to the
     * meetings-with-user modal.
     */
    private val slotRequests = SlotData()

    /**
     * Person shown on the cards. It starts as the parsed contact's user and is replaced by onEvent
     * when an updated copy of the same user arrives.
     */
    private var user: User? = null

    private var avatarLoader: AvatarLoader? = null

    private var featureId: String? = null

    private var contactLoader: ContactLoader? = null

    private var mask: View? = null
    private var upcomingMeetingFetching: ProgressWheel? = null

    private var loadingOverlay: View? = null
    private var loadingContainer: View? = null
    private var loadingText: TextView? = null
    private var progressWheel: ProgressWheel? = null
    private var cardSeparatorMeeting: View? = null
    private var cardSeparatorUpcomingMeeting: View? = null
    private var cardSeparatorEmail: View? = null
    private var cardSeparatorPhone: View? = null
    private var cardSeparatorAssistantPhone: View? = null
    private var cardSeparatorAbout: View? = null
    private var cardSeparatorBadge: View? = null
    private var cardSeparatorNotes: View? = null
    private var notesLabel: TextView? = null

    /**
     * Contact parsed in onCreate. After that it is read only for its tags (to decide whether the
     * badge card shows) and for its notes (on the first bind).
     */
    private var contact: Contact? = null

    private var tagAdapter: ContactTagsAdapter? = null

    /**
     * Remembered so the next bind of the sessions list can remove this decoration before it adds a
     * new one.
     */
    private var sessionsDecoration: StickyHeaderDecoration? = null

    private var statusLoader: StatusLoader? = null

    /**
     * Tags offered in the picker. loadContent fills it from StatusLoader's cache and then from the
     * loaded result. While it is null or empty, the add button saves directly instead of opening
     * the picker.
     */
    private var tagItems: TagList? = null
    /**
     * Tags that saveContact stores. It starts as the contact's own tags, and setSelectedTags swaps
     * it for another list.
     */
    private var selectedTags: TagList? = null

    override fun getLayoutId(): Int {
        return R.layout.add_contact
    }

    /**
     * Resets all three category circles to the unselected look: each gets a fill in the background
     * colour, a 2 dp ring in its own colour, and its own colour on its text. Each call makes a new
     * GradientDrawable, so applyCategoryStyle can change the fill of the chosen circle without
     * touching the other two.
     */
    private fun styleTemperatureButtons() {
        val hotColor = styler().color("#e74c3c")
        val hotBackground = GradientDrawable()
        hotBackground.setColor(styler().backgroundColor())
        hotBackground.shape = GradientDrawable.OVAL
        hotBackground.setStroke(BitmapUtils.dpToPx(activity!!, 2), hotColor)
        hotContainer!!.background = hotBackground
        hotText!!.setTextColor(hotColor)

        val warmColor = styler().color("#f1c40f")
        val warmBackground = GradientDrawable()
        warmBackground.setColor(styler().backgroundColor())
        warmBackground.shape = GradientDrawable.OVAL
        warmBackground.setStroke(BitmapUtils.dpToPx(activity!!, 2), warmColor)
        warmContainer!!.background = warmBackground
        warmText!!.setTextColor(warmColor)

        val coldColor = styler().color("#2980b9")
        val coldBackground = GradientDrawable()
        coldBackground.setColor(styler().backgroundColor())
        coldBackground.shape = GradientDrawable.OVAL
        coldBackground.setStroke(BitmapUtils.dpToPx(activity!!, 2), coldColor)
        coldContainer!!.background = coldBackground
        coldText!!.setTextColor(coldColor)
    }

    /**
     * Copies the user and contact fields into the cards and hides each card that has nothing to
     * show. It is safe to call again: onEvent calls it after a user update, and refreshContent
     * calls it too. It needs bindViews to have run, and onCreate to have set user, contact and
     * selectedTags.
     */
    private fun bindContactDetails() {
        profileName!!.text = user!!.fullName

        // Status, designation, company and about are each hidden when StringUtils.isPresent is
        // false, so no empty rows appear.
        if(StringUtils.isPresent(user!!.status())) {
            profileStatus!!.visibility = View.VISIBLE
            profileStatus!!.text = user!!.status()
        } else {
            profileStatus!!.visibility = View.GONE
        }

        if(StringUtils.isPresent(user!!.designation)) {
            profileDesignation!!.visibility = View.VISIBLE
            profileDesignation!!.text = user!!.designation
        } else {
            profileDesignation!!.visibility = View.GONE
        }

        if(StringUtils.isPresent(user!!.company)) {
            profileCompany!!.visibility = View.VISIBLE
            profileCompany!!.text = user!!.company
        } else {
            profileCompany!!.visibility = View.GONE
        }

        // Phone, email and assistant phone need both the user's privacy flag and a present value.
        // For example, an email that is set but has showEmail false keeps the email card hidden.
        if(user!!.privacy().showPhone() && StringUtils.isPresent(user!!.phone())) {
            phoneCard!!.visibility = View.VISIBLE
            phone!!.text = user!!.phone()
        } else {
            phoneCard!!.visibility = View.GONE
        }
        if(user!!.privacy().showEmail() && StringUtils.isPresent(user!!.email())) {
            emailCard!!.visibility = View.VISIBLE
            email!!.text = user!!.email()
        } else {
            emailCard!!.visibility = View.GONE
        }

        if(user!!.privacy().showAssistantPhone() && StringUtils.isPresent(user!!.assistantPhone())) {
            assistantPhoneCard!!.visibility = View.VISIBLE
            assistantPhone!!.text = user!!.assistantPhone()
        } else {
            assistantPhoneCard!!.visibility = View.GONE
        }

        if(StringUtils.isPresent(user!!.about())) {
            aboutCard!!.visibility = View.VISIBLE
            about!!.text = user!!.about()
        } else {
            aboutCard!!.visibility = View.GONE
        }

        // Whether the card shows depends on the contact's parsed tags, while the list inside it
        // shows selectedTags. The same list is passed as both the items and the selection.
        if (contact!!.tags().size != 0) {
            badgeCard!!.visibility = View.VISIBLE
            var layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

            val badgeAdapter = ContactTagsAdapter(activity!!, selectedTags!!, selectedTags!!, level(), this@AddContactFragment, true)
            badgeList!!.layoutManager = layoutManager
            badgeList!!.adapter = wrapAdapter(badgeAdapter)
        } else {
            badgeCard!!.visibility = View.GONE
        }

        // A new AvatarLoader is made on each bind and loads the image URL, with avatarName passed
        // alongside it.
        avatarLoader = AvatarLoader()
        avatarLoader!!.loadImage(profileImage!!, user!!.imageUrl(), user!!.avatarName())

        // The request and upcoming-meetings cards show only where the user allows meeting requests.
        if (user!!.privacy().allowMeetingRequests()) {
            requestMeetingCard!!.visibility = View.VISIBLE
            upcomingMeetingsCard!!.visibility = View.VISIBLE
        }else {
            requestMeetingCard!!.visibility = View.GONE
            upcomingMeetingsCard!!.visibility = View.GONE
        }

        // Sessions are listed with sticky headers drawn by a StickyHeaderDecoration built on the
        // same adapter. When the user has no sessions, the card is hidden.
        if(user!!.sessions().isNotEmpty()) {
            sessionsCard!!.visibility = View.VISIBLE
            val adapter = EventCalendarAdapter(activity!!, user!!.sessions(), level(), null, EventFilter(), EventSettings(), true)
            sessionsList!!.layoutManager = LinearLayoutManager(activity)
            sessionsList!!.setHasFixedSize(true)
            sessionsList!!.adapter = adapter
            // The decoration of an earlier bind goes first, so headers are not drawn twice.
            sessionsDecoration?.let { sessionsList!!.removeItemDecoration(it) }
            val decoration = StickyHeaderDecoration(adapter)
            sessionsList!!.addItemDecoration(decoration)
            sessionsDecoration = decoration
        } else {
            sessionsCard!!.visibility = View.GONE
        }

        // Notes come from the contact parsed in onCreate, once per view, so a rebind keeps what
        // the viewer typed.
        if (notes!!.tag == null) {
            notes!!.setText(contact!!.notes())
            notes!!.tag = "bound"
        }

        // styleTemperatureButtons has just given every circle a fresh outline, so the current
        // category's fill is painted again on every bind.
        applyCategoryStyle(category)
    }

    /**
     * Builds the contact JSON from the current user, the typed notes, selectedTags and category.
     * The user and the tags go through their toString text and are parsed back into JSON. After
     * handing the contact to ContactLoader.save, it shows the success label and finishes the host
     * activity, so this screen closes on every save.
     */
    private fun saveContact() {
        val jsonBuilder = JsonBuilder()
        jsonBuilder.put("user", JsonParser.parse(user!!.toString()))
        jsonBuilder.put("notes", notes!!.text.toString())
        jsonBuilder.put("tags", JsonParser.parseArray(this@AddContactFragment.selectedTags!!.toString()))
        jsonBuilder.put("category", category)

        val json = jsonBuilder.build()
        val contact = Contact(json)

        contactLoader!!.save(contact)
        ToastUtils.show(getActivity(), labelProvider.getLabel("my_contact.message.add_success"))

        activity!!.finish()
    }

    /**
     * The arguments must hold a "contact" JSON string, and the loaders need "feature_id". If
     * either is missing, the !! operators throw before any view exists. All later binding reads
     * the fields set here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arg = arguments!!
        featureId = arg.getString("feature_id")

        val jsonString = arg.getString("contact")!!
        val json = JsonParser.parse(jsonString)
        this.contact = Contact(json)
        this.user = this.contact!!.user
        category = contact!!.category()
        this.selectedTags = contact!!.tags()

        UserService(activity!!, level())
        this.contactLoader = ContactLoader(activity!!, featureId!!, level())
        statusLoader = StatusLoader(activity!!, featureId!!, level())
    }

    fun onPostResume() {

    }

    /**
     * Unregistering here pairs with the register call in onViewCreated, so events never rebind
     * views that have been destroyed.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Only User-type events whose id matches the shown user are handled. The matching user
     * replaces the field and all cards are rebound; any other event is ignored.
     */
    fun onEvent(event: PostEvent) {
        if (event.type == User.modelType()) {
            val userJson = JsonParser.parse(event.json)
            val user = User(userJson)
            if (this.user!!.id == user.id) {
                this.user = user
                bindContactDetails()
            }
        }
    }

    /**
     * Registering in onViewCreated means a user update can reach onEvent only while the views
     * exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        EventBus.getDefault().register(this)
    }

    /**
     * Looks up every view the other methods use. It must run before applyTheme, setupListeners and
     * bindContactDetails, which dereference these fields with !!.
     */
    override fun bindViews() {
        val view = this.view!!
        profileCard = view.findViewById(R.id.profile_card)
        tagCard = view.findViewById(R.id.tag_card)
        hotContainer = view.findViewById(R.id.hot_container)
        hotText = view.findViewById(R.id.hot_text)
        warmContainer = view.findViewById(R.id.warm_container)
        warmText = view.findViewById(R.id.warm_text)
        coldContainer = view.findViewById(R.id.cold_container)
        coldText = view.findViewById(R.id.cold_text)
        notesCard = view.findViewById(R.id.notes_card)
        notes = view.findViewById(R.id.notes)
        emailCard = view.findViewById(R.id.email_card)
        email = view.findViewById(R.id.email)
        sessionsCard = view.findViewById(R.id.sessions_card)
        sessionsText = view.findViewById(R.id.sessions)
        sessionsList = view.findViewById(R.id.sessions_list)
        phoneCard = view.findViewById(R.id.phone_card)
        phone = view.findViewById(R.id.phone)
        phoneIcon = view.findViewById(R.id.phone_icon)
        assistantPhoneCard = view.findViewById(R.id.assistant_phone_card)
        assistantPhone = view.findViewById(R.id.assistant_phone)
        assistantPhoneIcon = view.findViewById(R.id.assistant_phone_icon)
        upcomingMeetingsCard = view.findViewById(R.id.upcoming_meetings_card)
        upcomingMeetingsText = view.findViewById(R.id.upcoming_meetings)
        upcomingMeetingsIcon = view.findViewById(R.id.upcoming_meetings_icon)
        requestMeetingCard = view.findViewById(R.id.request_meeting_card)
        requestMeetingText = view.findViewById(R.id.request_meeting)
        assignBadgeCard = view.findViewById(R.id.assign_badge_card)
        assignBadgeText = view.findViewById(R.id.assign_badge)
        aboutCard = view.findViewById(R.id.about_card)
        aboutLabel = view.findViewById(R.id.about_label)
        about = view.findViewById(R.id.about)
        badgeCard = view.findViewById(R.id.badge_card)
        badgeText = view.findViewById(R.id.badge)
        badgeList = view.findViewById(R.id.badge_list)
        view.findViewById<View>(R.id.badge_click_view)
        profileName = view.findViewById(R.id.profile_name)
        profileStatus = view.findViewById(R.id.profile_status)
        profileDesignation = view.findViewById(R.id.profile_designation)
        profileCompany = view.findViewById(R.id.profile_company)
        profileImage = view.findViewById(R.id.profile_image)
        emailIcon = view.findViewById(R.id.email_icon)
        assignBadgeIcon = view.findViewById(R.id.assign_badge_icon)
        requestMeetingIcon = view.findViewById(R.id.request_meeting_icon)
        addBtn = view.findViewById(R.id.add_btn)
        selectTagContainer = view.findViewById(R.id.select_tag_container)
        selectTagTitleContainer = view.findViewById(R.id.select_tag_title_container)
        selectTagTitle = view.findViewById(R.id.select_tag_title)
        tagsList = view.findViewById(R.id.tags_list)
        saveWithTagsBtn = view.findViewById(R.id.save_with_tags)
        cardSeparatorMeeting = view.findViewById(R.id.card_separator_meeting)
        cardSeparatorUpcomingMeeting = view.findViewById(R.id.card_separator_upcoming_meeting)
        cardSeparatorEmail = view.findViewById(R.id.card_separator_email)
        cardSeparatorPhone = view.findViewById(R.id.card_separator_phone)
        cardSeparatorAssistantPhone = view.findViewById(R.id.card_separator_assistant_phone)
        cardSeparatorAbout = view.findViewById(R.id.card_separator_about)
        cardSeparatorBadge= view.findViewById(R.id.card_separator_badge)
        cardSeparatorNotes = view.findViewById(R.id.card_separator_notes)
        view.findViewById<View>(R.id.card_separator_tag)
        emailLabel = view.findViewById(R.id.email_label)
        notesLabel = view.findViewById(R.id.notes_label)
        phoneLabel = view.findViewById(R.id.phone_label)
        assistantPhoneLabel = view.findViewById(R.id.assistant_phone_label)
        mask = view.findViewById(R.id.mask)

        val badgesView = view.findViewById<RelativeLayout>(R.id.badges_view)
        view.findViewById<View>(R.id.badges_container)
        val list = view.findViewById<RecyclerView>(R.id.list)
        val badgesLabel = view.findViewById<TextView>(R.id.badges_label)

        upcomingMeetingFetching = view.findViewById<ProgressWheel>(R.id.upcoming_meeting_fetching)
        // The mask starts hidden and is shown only while the tag picker is open.
        mask!!.visibility = View.GONE

        loadingOverlay = view.findViewById(R.id.loading_overlay)
        loadingContainer = view.findViewById(R.id.loading_container)
        loadingText = view.findViewById(R.id.loading_text)
        // The loading overlay starts hidden.
        loadingOverlay!!.visibility = View.GONE
        progressWheel = view.findViewById(R.id.progress_wheel)
    }

    /**
     * Styles the cards, icons, separators and the add button with the current styler, then sets
     * the label texts. Most labels come from labels(), while the notes label, the notes hint, the
     * category texts, the Save button and the picker title are fixed strings.
     */
    override fun applyTheme() {
        styler().styleRoot(view!!)
        styler().styleCard(selectTagContainer!!, ArrayList(), ArrayList())
        styler().styleTitleCard(selectTagTitleContainer!!, Arrays.asList(selectTagTitle!!), ArrayList())
        styler().styleButtons(Arrays.asList(saveWithTagsBtn!!))
        styler().styleCard(notesCard!!, Arrays.asList(notesLabel!!), ArrayList())
        styler().styleCard(tagCard!!, ArrayList(), Arrays.asList<TextView>(hotText, warmText, coldText))
        styler().styleInputs(Arrays.asList<TextView>(notes!!))
        styler().styleCard(emailCard!!, Arrays.asList<TextView>(email, emailLabel), ArrayList())
        styler().styleCard(phoneCard!!, Arrays.asList<TextView>(phone, phoneLabel), ArrayList())
        styler().styleCard(assistantPhoneCard!!, Arrays.asList<TextView>(assistantPhone, assistantPhoneLabel), ArrayList())
        styler().styleCard(upcomingMeetingsCard!!, Arrays.asList(upcomingMeetingsText!!), ArrayList())
        styler().styleCard(assignBadgeCard!!, Arrays.asList(assignBadgeText!!), ArrayList())
        styler().styleCard(aboutCard!!, Arrays.asList<TextView>(aboutLabel, about), ArrayList())
        styler().styleCard(badgeCard!!, Arrays.asList(badgeText!!), ArrayList())
        styler().styleCard(requestMeetingCard!!, Arrays.asList(requestMeetingText!!), ArrayList())
        styler().styleListCard(sessionsCard!!, Arrays.asList(sessionsText!!), ArrayList())
        styler().styleProfileCard(profileCard!!, Arrays.asList<TextView>(profileStatus, profileName, profileDesignation, profileCompany), ArrayList())

        upcomingMeetingFetching!!.setBarColor(styler().accentColor())

        // Every action icon is tinted with the accent colour. The two phone cards share the same
        // drawable.
        val phoneBitmap = BitmapUtils.tintedIcon(activity!!, R.drawable.phone_black_filled, viewStyler.accentColor())
        assistantPhoneIcon!!.setImageBitmap(phoneBitmap)
        phoneIcon!!.setImageBitmap(BitmapUtils.tintedIcon(activity!!, R.drawable.phone_black_filled, viewStyler.accentColor()))

        upcomingMeetingsIcon!!.setImageBitmap(BitmapUtils.tintedIcon(activity!!, R.drawable.today, viewStyler.accentColor()))
        emailIcon!!.setImageBitmap(BitmapUtils.tintedIcon(activity!!, R.drawable.email_black_filled, viewStyler.accentColor()))
        requestMeetingIcon!!.setImageBitmap(BitmapUtils.tintedIcon(activity!!, R.drawable.agenda_selected, viewStyler.accentColor()))
        assignBadgeIcon!!.setImageBitmap(BitmapUtils.tintedIcon(activity!!, R.drawable.sponsors_selected, viewStyler.accentColor()))

        cardSeparatorMeeting!!.setBackgroundColor(styler().dividerColor())
        cardSeparatorUpcomingMeeting!!.setBackgroundColor(styler().dividerColor())
        cardSeparatorPhone!!.setBackgroundColor(styler().dividerColor())
        cardSeparatorAssistantPhone!!.setBackgroundColor(styler().dividerColor())
        cardSeparatorAbout!!.setBackgroundColor(styler().dividerColor())
        cardSeparatorBadge!!.setBackgroundColor(styler().dividerColor())
        cardSeparatorEmail!!.setBackgroundColor(styler().dividerColor())
        cardSeparatorNotes!!.setBackgroundColor(styler().dividerColor())
        emailLabel!!.setTextColor(styler().accentColor())
        badgeText!!.setTextColor(styler().accentColor())
        phoneLabel!!.setTextColor(styler().accentColor())
        notesLabel!!.setTextColor(styler().accentColor())
        assistantPhoneLabel!!.setTextColor(styler().accentColor())

        styler().styleCard(loadingContainer!!, Arrays.asList(loadingText!!), ArrayList())

        progressWheel!!.setBarColor(styler().dividerColor())

        // The add button uses the accent colour in both its normal and pressed states, and its
        // check icon is tinted with the accent text colour.
        addBtn!!.setColorNormal(styler().accentColor())
        addBtn!!.setColorPressed(styler().accentColor())
        val resources = activity!!.getResources()
        val okBitmap = BitmapUtils.tintedIcon(activity!!, R.drawable.modal_ok, viewStyler.accentTextColor())
        addBtn!!.setIconDrawable(BitmapDrawable(resources, okBitmap))

        //Apply Default Category Style
        applyCategoryStyle(category)

        assignBadgeText!!.text = labels().label("profile.labels.assign_badge")
        sessionsText!!.text = labels().label("profile.labels.sessions")
        emailLabel!!.text = labels().label("global.labels.email")
        phoneLabel!!.text = labels().label("global.labels.phone")
        assistantPhoneLabel!!.text = labels().label("global.labels.assistant_phone")
        aboutLabel!!.text = labels().label("about.action")
        badgeText!!.text = labels().label("user_badges.action")
        requestMeetingText!!.text = labels().label("profile.labels.request_meeting")
        upcomingMeetingsText!!.text = labels().label("my_calendar.labels.meetings")
        notesLabel!!.text = "Notes"
        notes!!.hint = "Type your notes here"
        hotText!!.text = "HOT"
        warmText!!.text = "WARM"
        coldText!!.text = "COLD"
        saveWithTagsBtn!!.text = "Save"
        selectTagTitle!!.text = "SelectTags"
    }

    /**
     * Resets all three circles, then fills the one that matches the argument and stores that
     * category. For example, with warm, the warm circle is filled yellow, its text turns to the
     * background colour, and this.category becomes warm. A value that matches none leaves every
     * circle outlined and this.category unchanged. The cast to GradientDrawable holds because
     * styleTemperatureButtons has just set that background.
     */
    private fun applyCategoryStyle(category: Int) {
        styleTemperatureButtons()
        if(category == Contact.Category.hot()) {
            this.category = Contact.Category.hot()
            val hotColor = styler().color("#e74c3c")
            val shape = hotContainer!!.background as GradientDrawable
            shape.setColor(hotColor)
            hotText!!.setTextColor(styler().backgroundColor())
        }

        if(category == Contact.Category.warm()) {
            this.category = Contact.Category.warm()
            val warmColor = styler().color("#f1c40f")
            val shape = warmContainer!!.background as GradientDrawable
            shape.setColor(warmColor)
            warmText!!.setTextColor(styler().backgroundColor())
        }

        if(category == Contact.Category.cold()) {
            this.category = Contact.Category.cold()
            val coldColor = styler().color("#2980b9")
            val shape = coldContainer!!.background as GradientDrawable
            shape.setColor(coldColor)
            coldText!!.setTextColor(styler().backgroundColor())
        }
    }

    override fun setupListeners() {
        // A new contact with tags available toggles the tag picker; otherwise the contact is saved directly.
        addBtn!!.setOnClickListener {
            // A contact that ContactLoader already finds for this user id is saved again at once,
            // without the picker.
            val contact = contactLoader!!.find(user!!.id)

            if (contact == null && tagItems?.isNotEmpty() == true) {
                // A second tap while the picker is open closes it and the mask without saving.
                if (selectTagContainer!!.visibility == View.VISIBLE) {
                    selectTagContainer!!.visibility = View.GONE
                    mask!!.visibility = View.GONE
                    return@setOnClickListener
                }
                mask!!.visibility = View.VISIBLE
                selectTagContainer!!.visibility = View.VISIBLE
                // The picker is a three-column grid. Its adapter is rebuilt on every opening from
                // the current tagItems and selectedTags.
                val layoutManager = GridLayoutManager(activity, 3)
                tagAdapter = ContactTagsAdapter(activity!!, tagItems!!, selectedTags!!, level(), this@AddContactFragment, false)
                tagsList!!.layoutManager = layoutManager
                tagsList!!.adapter = wrapAdapter(tagAdapter!!)
            } else {
                saveContact()
            }
        }

        // Saves with whatever selectedTags holds at the moment of the tap.
        saveWithTagsBtn!!.setOnClickListener {
            saveContact()
        }

        // ACTION_DIAL opens the dialer with the number filled in and places no call. The assistant
        // phone card below works the same way.
        phoneCard!!.setOnClickListener {
            val uri = Uri.parse("tel:" + user!!.phone())
            val intent = Intent(Intent.ACTION_DIAL, uri)
            activity!!.startActivity(intent)
        }

        assistantPhoneCard!!.setOnClickListener {
            val uri = Uri.parse("tel:" + user!!.assistantPhone())
            val intent = Intent(Intent.ACTION_DIAL, uri)
            activity!!.startActivity(intent)
        }

        // The recipient is passed in EXTRA_EMAIL as a one-element array, with a null email sent as
        // an empty string. The subject and body start empty.
        emailCard!!.setOnClickListener {
            val intent = Intent(Intent.ACTION_SEND)
            intent.setData(Uri.parse("mailto:" + user!!.email()))
            intent.setType("message/rfc822")
            val builder = IntentBuilder(intent)
            builder.put(Intent.EXTRA_EMAIL, arrayOf(user!!.email() ?: ""))
            builder.put(Intent.EXTRA_SUBJECT, "")
            builder.put(Intent.EXTRA_TEXT, "")
            builder.build()
            activity!!.startActivity(intent)
        }

        // The slot-selection modal is started from inside the callback given to
        // AccessChecker.requireAccess, and it receives the level and the user's JSON text.
        requestMeetingCard!!.setOnClickListener {
            AccessChecker.requireAccess(activity, level, object: ActionCallback {
                override fun onAction() {
                    val intent = Intent(activity, SelectSlotModalActivity::class.java)
                    val builder = IntentBuilder(intent)
                    builder.putLevel(level())
                    builder.put("user", user!!.toString())
                    builder.build()
                    startActivity(intent)
                }
            })
        }

        // Opens the meetings modal with the level, the user JSON and the slotRequests text, also
        // from inside a requireAccess callback.
        upcomingMeetingsCard!!.setOnClickListener {
            AccessChecker.requireAccess(activity, level, object: ActionCallback {
                override fun onAction() {
                    val intent = Intent(activity, MeetingsWithUserModalActivity::class.java)
                    val builder = IntentBuilder(intent)
                    builder.putLevel(level())
                    builder.put("user", user!!.toString())
                    builder.put("slot_requests", slotRequests.toString())
                    builder.build()
                    startActivity(intent)
                }
            })
        }

        // The image opens full-size only when the user has an image URL. Otherwise the tap does
        // nothing.
        profileImage!!.setOnClickListener {
            if (StringUtils.isPresent(user!!.imageUrl())) {
                val intent = Intent(activity, ShowImageModalActivity::class.java)
                val builder = IntentBuilder(intent)
                builder.putLevel(level())
                builder.put("url", user!!.imageUrl())
                builder.build()
                startActivity(intent)
            }
        }

        // Tapping a circle only restyles it and stores the category. Nothing is saved until the
        // add or Save button is tapped.
        hotContainer!!.setOnClickListener {
            applyCategoryStyle(Contact.Category.hot())
        }

        warmContainer!!.setOnClickListener {
            applyCategoryStyle(Contact.Category.warm())
        }

        coldContainer!!.setOnClickListener {
            applyCategoryStyle(Contact.Category.cold())
        }
    }

    /**
     * Rebinds the cards from the current fields, then loads the badge permission and the tag list.
     */
    override fun refreshContent() {
        bindContactDetails()
        loadContent()
    }

    /**
     * AccessChecker.checkAccess gets two callbacks. The first one decides whether the badge card
     * is shown, and the second one hides it.
     */
    override fun loadContent() {
        AccessChecker.checkAccess(activity, level(), object: ActionCallback {
            override fun onAction() {
                val currentUser = CurrentUser.getUser(activity!!, level)
                val appConfig = level.forContext(activity!!).config()

                // Access is granted without sign-in when the config needs none, so a signed-out user
                // opens a contact's profile too; only a signed-in user assigns badges.
                if(currentUser != null && currentUser.canAssignBadge(user!!, appConfig.badgeSettings())) {
                    assignBadgeCard!!.visibility = View.VISIBLE
                } else {
                    assignBadgeCard!!.visibility = View.GONE
                }
            }
        },object: ActionCallback {
            override fun onAction() {
                assignBadgeCard!!.visibility = View.GONE
            }
        })

        // The cached tag list is used first, so the picker can open before the load returns.
        // onSuccess replaces it, and an error leaves the cached list, or null, in place.
        tagItems = statusLoader!!.cachedData()
        statusLoader!!.load(object : ResultCallback<TagList> {
            override fun onSuccess(data: TagList) {
                tagItems = data
            }

            override fun onError(errors: List<String>?) {

            }
        })
    }

    /**
     * Replaces the list that saveContact stores. The badge list already bound in
     * bindContactDetails keeps the list it was given until the next bind.
     */
    fun setSelectedTags(selectedTags: TagList) {
        this.selectedTags = selectedTags
    }
}
