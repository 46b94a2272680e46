/*
 * Shows one worker job with its title, state, customer contact actions, amount, signature, notes,
 * address, scheduled time and configurable extra fields, and offers buttons for the state
 * transitions open to the current user. The job comes either as JSON in the "item" argument or,
 * when that is empty, from JobFetcher using "item_id". bindJob is the single render step: it runs
 * after the first load, after an edited-job PostEvent arrives on EventBus, and after a transition
 * is submitted, and each time it reads visibility rules and permissions from JobStore for the
 * job's current state. A transition either opens the field editor, when input is required, or is
 * confirmed in a dialog and sent through JobSyncer, which first stores it locally when offline
 * mode is on. The fragment registers on EventBus in onViewCreated and unregisters in
 * onDestroyView.
 */
package io.aida.plato.activities.workforce

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.squareup.picasso.Picasso
import io.aida.plato.CurrentUser
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.components.LoadingIndicator
import io.aida.plato.data.ContactActionsLoader
import io.aida.plato.data.ContactLogger
import io.aida.plato.data.JobFetcher
import io.aida.plato.data.JobStore
import io.aida.plato.data.JobSyncer
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.AdditionalField
import io.aida.plato.models.ContactLog
import io.aida.plato.models.Job
import io.aida.plato.models.JobData
import io.aida.plato.models.JobFieldList
import io.aida.plato.models.JobRequest
import io.aida.plato.models.JobTransition
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.Level
import io.aida.plato.data.UserService
import de.greenrobot.event.EventBus
import io.aida.plato.util.IntentBuilder
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder
import io.aida.plato.util.json.JsonParser
import java.text.SimpleDateFormat
import java.util.Arrays

/**
 * Every lateinit view field is assigned in bindViews, so bindViews must run before applyTheme,
 * setupListeners or bindJob touch them.
 */
class WorkerJobFragment : BaseFragment2() {
    /**
     * Set from the "feature_id" argument in onCreate; every later use dereferences it with !!, so
     * that argument is required.
     */
    private var featureId: String? = null
    /**
     * Read through the base class's level on each access; it scopes labels, stores, syncers and
     * user lookups to one organisation.
     */
    private val orgId: Level get() = level
    private lateinit var container: View
    private lateinit var card: View
    private lateinit var title: TextView
    private lateinit var jobState: TextView
    private lateinit var jobIdText: TextView
    private lateinit var customerCard: View
    private lateinit var contactName: TextView
    private lateinit var phoneIcon: ImageView
    private lateinit var emailIcon: ImageView
    private lateinit var addressCard: View
    private lateinit var addressLabel: TextView
    private lateinit var address: TextView
    private lateinit var scheduledTimeCard: View
    private lateinit var scheduledTime: TextView
    private lateinit var scheduledTimeIcon: ImageView
    private lateinit var amountContainer: View
    private lateinit var amountCard: View
    private lateinit var amount: TextView
    private lateinit var amountLabel: TextView
    private lateinit var signatureContainer: View
    private lateinit var signatureCard: View
    private lateinit var signature: ImageView
    private lateinit var signatureLabel: TextView
    private lateinit var notesContainer: View
    private lateinit var notesCard: View
    private lateinit var notes: TextView
    private lateinit var notesIcon: ImageView
    private lateinit var notesLabel: TextView
    private lateinit var workerMessageContainer: View
    private lateinit var workerMessageCard: View
    private lateinit var workerMessage: TextView
    private lateinit var workerMessageLabel: TextView
    private lateinit var additionalFieldsContainer: View
    private lateinit var customerContainer: View
    private lateinit var fieldsContainer: LinearLayout
    private lateinit var jobStore: JobStore
    private lateinit var action1: Button
    private lateinit var action2: Button
    private lateinit var action3: Button
    private lateinit var jobIdLabel: TextView

    /**
     * Built from the feature's options; offlineMode and showsTime are dereferenced with !!, so
     * both options must be present.
     */
    private lateinit var jobRules: JobRules
    /**
     * Used for submitting transitions. bindJob builds a second JobSyncer with false as the last
     * argument, only to read queued requests.
     */
    private lateinit var jobSyncer: JobSyncer

    /**
     * Initialized in onCreate when "item" is given, otherwise by loadJob; loadContent checks
     * isInitialized to choose between the two.
     */
    private lateinit var job: Job
    /**
     * Set only when "item" is empty; loadJob dereferences it with !!, so one of the two arguments
     * must be present.
     */
    private var itemId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val args = this.arguments
        // Arguments must be non-null. A non-empty "item" JSON takes precedence, and "item_id" is
        // then not read at all.
        val item = args!!.getString("item")
        if (StringUtils.isNotEmpty(item)) {
            val jsonObject = JsonParser.parse(item!!)
            job = Job(jsonObject)
        } else {
            itemId = args.getString("item_id")
        }

        val featureId = args.getString("feature_id")

        this.featureId = featureId

        // Labels are loaded here, before any label lookup that this fragment makes later through
        // labelProvider!!.
        val labelProvider = io.aida.plato.theme.LabelProvider(activity!!, orgId)
        loadLabels(labelProvider)
        val appConfig = ContactActionsLoader(activity!!, orgId).load()
        // The feature is dereferenced with !! two lines down, so an unknown feature id throws
        // while the fragment is being created.
        val feature = appConfig.findFeature(this.featureId!!)
        jobStore = JobStore(activity!!, this.featureId!!, orgId)
        jobRules = JobRules(feature!!.options)

        jobSyncer = JobSyncer(activity!!, this.featureId!!, orgId, true)
    }


    /**
     * Unregistering here, paired with the registration in onViewCreated, stops edit events from
     * rebinding views that no longer exist.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Greenrobot EventBus delivers events by this method name and parameter type. Only edited-job
     * events whose job id matches the shown job replace it and trigger a rebind; all other events
     * are ignored.
     */
    fun onEvent(event: PostEvent) {
        if (event.type == Job.editedEventType()) {
            val editedJob = Job(JsonParser.parse(event.json))
            if (editedJob.id == job.id) {
                job = editedJob
                bindJob()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }


    fun onAfterBind() {

    }

    /**
     * A job passed in as JSON is rendered at once; otherwise it is fetched over the network by
     * itemId.
     */
    override fun loadContent() {
        if (!this::job.isInitialized) {
            loadJob(true)
        } else {
            bindJob()
        }

    }

    /**
     * These helpers look the view up again on each call, and loadingIndicator creates a new
     * LoadingIndicator each time.
     */
    private fun errorView(): View = requireView().findViewById(R.id.error_view)

    private fun loadingView(): View = requireView().findViewById(R.id.loading_view)

    private fun loadingIndicator(): LoadingIndicator = LoadingIndicator(loadingView())

    override fun getLayoutId(): Int {
        return R.layout.worker_job
    }

    /**
     * The listeners read job when clicked, not when attached, so they act on whatever job the
     * latest bindJob left in place.
     */
    override fun setupListeners() {
        phoneIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    // A null or empty phone makes the tap do nothing; bindJob also hides the icon
                    // in that case.
                    if (job.customerPhone == null) {
                        return
                    }
                    if (job.customerPhone.length == 0) {
                        return
                    }

                    // The contact is logged before the dialer opens. Any exception, including one
                    // from logging, lands in the catch below and skips the dial.
                    val contactLogger = ContactLogger(activity!!, featureId!!, orgId)
                    val jsonBuilder = JsonBuilder()
                    jsonBuilder.put("user_id", CurrentUser.getUserId(activity!!, orgId))
                    jsonBuilder.put("item_id", job.id)
                    contactLogger.log(ContactLog(jsonBuilder.build()))

                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call, so no call permission is needed.
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:" + job.customerPhone)
                    startActivity(intent)
                } catch (e: Exception) {
                    Log.e("ExhibitorFragment", "Call Swahaa!", e)
                }
            }
        })
        emailIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    if (job.customerEmail == null) {
                        return
                    }
                    if (job.customerEmail.length == 0) {
                        return
                    }
                    // ACTION_SEND with a plain-text type and an EXTRA_EMAIL array goes through a
                    // chooser so the user picks the mail app.
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    val intentBuilder = IntentBuilder(intent)
                    intentBuilder.put(Intent.EXTRA_EMAIL, arrayOf<String>(job.customerEmail))
                    intentBuilder.build()
                    startActivity(Intent.createChooser(intent, "Send Email"))
                } catch (e: Exception) {
                    Log.e("ExhibitorFragment", "Email Swahaa!", e)
                }
            }
        })

        notesCard.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The whole job is passed to the notes screen as its JSON string. No result is
                // read back here, so any change has to arrive through onEvent or a later load.
                val intent = Intent(activity, JobNotesModalActivity::class.java)
                val intentBuilder = IntentBuilder(intent)
                intentBuilder.withLevel(orgId)
                intentBuilder.putExtra("feature_id", featureId)
                intentBuilder.putExtra("item", job.toString())
                intentBuilder.build()
                startActivity(intent)
            }
        })

    }

    override fun bindViews() {
        container = view!!.findViewById(R.id.container)
        card = view!!.findViewById(R.id.card)
        title = view!!.findViewById(R.id.title)
        jobState = view!!.findViewById(R.id.job_state)
        jobIdLabel = view!!.findViewById(R.id.job_id_label)
        jobIdText = view!!.findViewById(R.id.job_id)
        customerCard = view!!.findViewById(R.id.customer_card)
        val image: ImageView = view!!.findViewById(R.id.image)
        contactName = view!!.findViewById(R.id.name)
        phoneIcon = view!!.findViewById(R.id.phone_icon)
        emailIcon = view!!.findViewById(R.id.email_icon)
        scheduledTimeCard = view!!.findViewById(R.id.scheduled_time_card)
        scheduledTime = view!!.findViewById(R.id.scheduled_time)
        scheduledTimeIcon = view!!.findViewById(R.id.scheduled_time_icon)
        amountContainer = view!!.findViewById(R.id.amount_container)
        amountCard = view!!.findViewById(R.id.amount_card)
        amount = view!!.findViewById(R.id.amount)
        amountLabel = view!!.findViewById(R.id.amount_label)
        signatureContainer = view!!.findViewById(R.id.signature_container)
        signatureCard = view!!.findViewById(R.id.signature_card)
        signature = view!!.findViewById(R.id.signature)
        signatureLabel = view!!.findViewById(R.id.signature_label)
        notesContainer = view!!.findViewById(R.id.notes_container)
        notesCard = view!!.findViewById(R.id.notes_card)
        notes = view!!.findViewById(R.id.notes)
        notesLabel = view!!.findViewById(R.id.notes_label)
        notesIcon = view!!.findViewById(R.id.notes_icon)
        address = view!!.findViewById(R.id.address)
        addressCard = view!!.findViewById(R.id.address_card)
        addressLabel = view!!.findViewById(R.id.address_label)
        workerMessageContainer = view!!.findViewById(R.id.worker_message_container)
        workerMessage = view!!.findViewById(R.id.worker_message)
        workerMessageCard = view!!.findViewById(R.id.worker_message_card)
        workerMessageLabel = view!!.findViewById(R.id.worker_message_label)

        additionalFieldsContainer = view!!.findViewById(R.id.additional_fields_container)
        customerContainer = view!!.findViewById(R.id.customer_container)
        fieldsContainer = view!!.findViewById(R.id.fields_container)
        action1 = view!!.findViewById(R.id.act1)
        action2 = view!!.findViewById(R.id.act2)
        action3 = view!!.findViewById(R.id.act3)

    }


    /**
     * Icons are tinted with the styler's icon colour. action1 and action3 get primary styling and
     * action2 secondary. Some of the labels set here are set again in bindJob.
     */
    override fun applyTheme() {
        viewStyler.styleCard(card, Arrays.asList(title, jobIdText, jobIdLabel), ArrayList())
        viewStyler.styleHighlight(jobState)
        jobIdLabel.alpha = 0.5f
        viewStyler.styleCard(workerMessageCard, Arrays.asList(workerMessage, workerMessageLabel), ArrayList())
        viewStyler.styleCard(addressCard, Arrays.asList(address, addressLabel), ArrayList())
        viewStyler.styleCard(customerCard, Arrays.asList(contactName), ArrayList())
        viewStyler.styleCard(scheduledTimeCard, Arrays.asList(scheduledTime), ArrayList())
        viewStyler.styleCard(amountCard, Arrays.asList(amount, amountLabel), ArrayList())
        viewStyler.styleCard(signatureCard, Arrays.asList(signatureLabel), ArrayList())
        viewStyler.styleCard(notesCard, Arrays.asList(notes, notesLabel), ArrayList())

        phoneIcon.setImageBitmap(
                io.aida.plato.util.BitmapUtils.tintedIcon(activity!!, R.drawable.phone_black_filled, viewStyler.iconColor()))
        emailIcon.setImageBitmap(
                io.aida.plato.util.BitmapUtils.tintedIcon(activity!!, R.drawable.email_black_filled, viewStyler.iconColor()))
        scheduledTimeIcon.setImageBitmap(
                io.aida.plato.util.BitmapUtils.tintedIcon(activity!!, R.drawable.clock_selected, viewStyler.iconColor()))
        notesIcon.setImageBitmap(
                io.aida.plato.util.BitmapUtils.tintedIcon(activity!!, R.drawable.edit, viewStyler.iconColor()))
        viewStyler.stylePrimaryButtons(Arrays.asList(action1, action3))
        viewStyler.styleSecondaryButtons(Arrays.asList(action2))
        amountLabel.text = labelProvider!!.getLabel("jobs.labels.amount")
        notesLabel.text = labelProvider!!.getLabel("jobs.labels.notes")
        addressLabel.text = labelProvider!!.getLabel("global.labels.address")
        signatureLabel.text = labelProvider!!.getLabel("job.labels.customer_signature")

    }

    /**
     * Rebuilds every part of the screen from job. It can run many times, so each section sets its
     * visibility in both branches and the dynamic field list is cleared before it is refilled.
     */
    private fun bindJob() {
        // Locally queued versions of this job replace the current one when enabled
        if (jobRules.offlineMode!!) {
            // The loop keeps the job of the last pending request in list order and skips null
            // entries. For example, with requests [pending A, completed B, pending C], job becomes
            // C's job.
            val jobRequests = JobSyncer(activity!!, featureId!!, orgId, false).requestsForJob(job.id)
             for (r in jobRequests) {
                 r?.let {
                     if (it.isPending) {
                         job = it.job
                     }
                 }
             }
        }

        // The title text is set even when it is empty; only its visibility depends on the content.
        title.visibility = if (!StringUtils.isEmpty(job.jobTitle)) View.VISIBLE else View.GONE
        title.text = job.jobTitle
        jobIdText.text = job.displayId
        jobIdLabel.text = labelProvider!!.getLabel("job.labels.job_id")

        // The store is read again on every bind, so a transition that changes job.state also
        // changes which fields and customer details are shown.
        val jobData = jobStore.load() as JobData
        val additionalFields = jobData.additionalFields
        val additionalFieldsForType = additionalFields.getFieldsVisibleFor(job.state)

        val applicationFields = jobData.fieldGroups
        val userFieldsForType = applicationFields.getFieldsVisibleFor(job.state)

        val jobPermissions = jobData.permissionSettings
        val permissions = jobPermissions.fieldPermissions

        // Each permission is checked against the job's current state, not against a fixed role.
        val showEmail = permissions.canSeeEmail(job.state)
        val showName = permissions.canSeeName(job.state)
        val showAmount = permissions.canSeeAmount(job.state)
        val showNotes = permissions.canSeeNotes(job.state)
        val showAddress = permissions.canSeeAddress(job.state)
        val showPhone = permissions.canSeePhone(job.state)
        val showSignture = permissions.canSeeSignature(job.state)
        val workerMessageText = job.state.workerMessage

        // The worker message belongs to the state. When it is empty the container is hidden and
        // the old text is left as it was.
        if (StringUtils.isEmpty(workerMessageText)) {
            workerMessageContainer.visibility = View.GONE
        } else {
            workerMessageContainer.visibility = View.VISIBLE
        }

        workerMessageLabel.text = labelProvider!!.getLabel("job.labels.worker_message")

        if (StringUtils.isNotEmpty(workerMessageText)) {
            workerMessage.text = workerMessageText
        }

        // The customer card is hidden only when name, email and phone are all forbidden. If, for
        // example, only the phone is allowed, the card shows the generic "job.labels.customer"
        // label with a phone icon.
        if (!showEmail && !showName && !showPhone) {
            customerContainer.visibility = View.GONE
        } else {
            customerContainer.visibility = View.VISIBLE

            var displayName: String
            // The generic customer label is used when the name is empty or when the name is not
            // permitted in this state.
            if (StringUtils.isEmpty(job.customerName) || !showName) {
                displayName = this.labelProvider!!.getLabel("job.labels.customer")
            } else {
                displayName = job.customerName
            }

            contactName.text = displayName

            // Email
            if (StringUtils.isEmpty(job.customerEmail) || !showEmail) {
                emailIcon.visibility = View.GONE
            } else {
                emailIcon.visibility = View.VISIBLE
            }

            // Phone
            if (StringUtils.isEmpty(job.customerPhone) || !showPhone) {
                phoneIcon.visibility = View.GONE
            } else {
                phoneIcon.visibility = View.VISIBLE
            }
        }

        // The amount shows only when it is non-null and allowed; the text comes from
        // formattedAmount, not from the raw value.
        if (job.amount != null && showAmount) {

            amountContainer.visibility = View.VISIBLE
            amountLabel.text = labelProvider!!.getLabel("jobs.labels.amount")
            amount.text = job.formattedAmount
        } else {
            amountContainer.visibility = View.GONE
        }

        // Signature
        if (StringUtils.isEmpty(job.signatureUrl) || !showSignture) {
            signatureContainer.visibility = View.GONE
        } else {
            signatureContainer.visibility = View.VISIBLE
            signatureLabel.text = labelProvider!!.getLabel("job.labels.customer_signature")
            // Picasso loads the signature image asynchronously into the view.
            Picasso.get()
                    .load(job.signatureUrl)
                    .into(signature)
        }

        // Notes
        if (!showNotes) {
            notesContainer.visibility = View.GONE
        } else {
            notesContainer.visibility = View.VISIBLE
            notesLabel.text = labelProvider!!.getLabel("jobs.labels.notes")
            notes.text = job.notes
        }

        // Address
        if (StringUtils.isEmpty(job.address) || !showAddress) {
            addressCard.visibility = View.GONE
        } else {
            addressCard.visibility = View.VISIBLE
            address.text = job.address
        }

        // Time
        val showTime = jobRules.showsTime!!
        var pattern = "MMM d"
        if (showTime) {
            pattern = "MMM d, h:mm a"
        }

        val sdf = SimpleDateFormat(pattern)

        scheduledTime.text = sdf.format(job.scheduledAt)

        jobState.text = job.state.title

        // All three buttons are hidden first, so transitions from an earlier bind do not stay
        // visible after the state changes.
        action1.visibility = View.GONE
        action2.visibility = View.GONE
        action3.visibility = View.GONE

        val user = UserService(activity!!, level).getCurrentUser()

        // Index 0 maps to action1, 1 to action2 and 2 to action3. With four transitions, the
        // fourth gets no button. Each listener captures its own transition value.
        val transitions = job.getAvailableTransitions(user)
        for (i in 0 until transitions.size) {
            val transition: JobTransition = transitions[i]
            if (i == 0) {
                action1.visibility = View.VISIBLE
                action1.text = transition.title
                action1.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onTransitionClicked(transition)
                    }

                })
            }

            if (i == 1) {
                action2.visibility = View.VISIBLE
                action2.text = transition.title
                action2.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onTransitionClicked(transition)
                    }

                })
            }

            if (i == 2) {
                action3.visibility = View.VISIBLE
                action3.text = transition.title
                action3.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onTransitionClicked(transition)
                    }

                })
            }
        }

        // The section is hidden only when both lists are empty. In that branch the old rows are
        // not removed, only hidden.
        if (additionalFieldsForType.size == 0 && userFieldsForType.size == 0) {
            additionalFieldsContainer.visibility = View.GONE
        } else {
            // Clearing first stops rows from piling up when bindJob runs again after an edit or a
            // transition.
            fieldsContainer.removeAllViews()
            additionalFieldsContainer.visibility = View.VISIBLE
            val layoutInflater = LayoutInflater.from(activity)

            // Each row is inflated without a parent, added to the container, then filled by
            // bindAdditionalField using the job's stored value for that field id.
            for (i in 0 until additionalFieldsForType.size) {
                var view: View = layoutInflater.inflate(
                        R.layout.job_additional_field, null, false)
                val attr = job.getFieldValue(additionalFieldsForType[i].id)
                fieldsContainer.addView(view)
                bindAdditionalField(additionalFieldsForType, i, view, attr)
            }

            // Each group header is shown read-only: the star, the filled count and the expand icon
            // are hidden. A group whose fields all have empty values still shows its header.
            for (applicationField in userFieldsForType) {
                var groupLayout: View = layoutInflater.inflate(
                        R.layout.user_field_group, null, false)
                val groupName: TextView = groupLayout.findViewById(R.id.group_name)
                val groupFilled: TextView = groupLayout.findViewById(R.id.group_filled)
                val star: TextView = groupLayout.findViewById(R.id.star)
                val expandCollapseIcon: ImageView = groupLayout.findViewById(R.id.exapand_collapse_icon)
                star.visibility = View.GONE
                groupFilled.visibility = View.GONE
                expandCollapseIcon.visibility = View.GONE

                groupName.setTextColor(viewStyler.groupTitleColor())
                groupName.text = applicationField.name
                fieldsContainer.addView(groupLayout)

                // Inside a group, fields are filtered again by state, so a visible group can still
                // hide some of its fields.
                val fields = applicationField.getVisibleFieldsFor(job.state)

                for (i in 0 until fields.size) {
                    var view: View = layoutInflater.inflate(
                            R.layout.job_additional_field, null, false)
                    val attr = job.getFieldValue(fields[i].id)
                    fieldsContainer.addView(view)
                    bindAdditionalField(fields, i, view, attr)
                }
            }
        }
    }

    /**
     * Fills one row for the field at position. A row with an empty value is hidden completely; the
     * no-data text is still set, but it is never seen while the row is gone.
     */
    private fun bindAdditionalField(additionalFields: JobFieldList, position: Int, convertView: View, attr: String?) {
        val additionalField: AdditionalField = additionalFields[position]

        val card: View = convertView.findViewById(R.id.card)
        val text: TextView = convertView.findViewById(R.id.text)
        val image: ImageView = convertView.findViewById(R.id.image)
        val label: TextView = convertView.findViewById(R.id.label)


        viewStyler.styleCard(card, Arrays.asList(label, text), ArrayList())

        label.text = additionalField.name
        if (StringUtils.isEmpty(attr)) {
            convertView.visibility = View.GONE
            text.text = labelProvider!!.getLabel("job.labels.no_data")
            image.visibility = View.GONE

        } else {
            convertView.visibility = View.VISIBLE
            // For image and signature fields the display value is used as an image URL. Tapping
            // the image opens ShowImageModalActivity with that same URL.
            val displayValue = additionalField.getDisplayValue(attr)
            if (additionalField.isImage || additionalField.isSignature) {
                text.visibility = View.GONE
                image.visibility = View.VISIBLE
                Picasso.get().load(displayValue).into(image)
                image.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(activity, ShowImageModalActivity::class.java)
                        val intentBuilder = IntentBuilder(intent)
                        intentBuilder.withLevel(orgId)
                        intentBuilder.putExtra("url", displayValue)
                        intentBuilder.build()
                        activity!!.startActivity(intent)
                    }

                })
            } else {
                text.visibility = View.VISIBLE
                image.visibility = View.GONE
                text.text = displayValue
            }
        }
    }

    /**
     * Reloads JobData and asks three checks whether the transition needs input. If any one is
     * true, the editor activity takes over and the host activity is finished; otherwise a
     * confirmation dialog submits the transition directly.
     */
    private fun onTransitionClicked(transition: JobTransition) {
        val jobStore = JobStore(activity!!, featureId!!, orgId)
        val jobData = jobStore.load() as JobData

        if (jobData.additionalFields.isVisibleFor(transition)
                || jobData.permissionSettings.requiresInputFor(transition)
                || jobData.needsInputFor(transition)) {
            val intent = Intent(activity, EditAdditionalJobFieldsActivity::class.java)
            val intentBuilder = IntentBuilder(intent)
            intentBuilder.withLevel(orgId)
            intentBuilder.putExtra("feature_id", featureId)
            intentBuilder.putExtra("job", job.toString())
            intentBuilder.putExtra("job_transition", transition.toString())
            intentBuilder.build()
            activity!!.startActivity(intent)
            // Finishing the host activity means this screen is not on the back stack once the
            // editor opens.
            activity!!.finish()
        } else {
            val builder = AlertDialog.Builder(activity!!)
            var confirmationMessage = transition.confirmationMessage
            // With no confirmation message for the transition, the text becomes the confirm label,
            // a space and the transition title. For example, label X and title Y give "X Y".
            if (StringUtils.isEmpty(confirmationMessage)) {
                confirmationMessage = labelProvider!!.getLabel("job_form.labels.confirm") + " " + transition.title
            }

            builder.setMessage(confirmationMessage)

            builder.setTitle(labelProvider!!.getLabel("job_form.labels.confirm"))
            builder.setPositiveButton(labelProvider!!.getLabel("job_form.labels.submit"), object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // The job is re-serialised and its additional_fields are set from
                    // job.additionalFields. The request then wraps the job, the transition JSON
                    // and item_id.
                    val jsonJob = JsonParser.parse(job.toString())

                    JsonParser.put(jsonJob,
                            "additional_fields",
                            job.additionalFields)

                    val jsonBuilder = JsonBuilder()
                    jsonBuilder.put("job", jsonJob)
                    val jsonJobTransition = JsonParser.parse(transition.toString())
                    jsonBuilder.put("job_transition", jsonJobTransition)
                    jsonBuilder.put("item_id", job.id)
                    val jsonJobRequest = jsonBuilder.build()

                    // In offline mode the request is stored and synced, and the screen rebinds at
                    // once without waiting for the callback. The warning text on error says the
                    // request is kept locally.
                    if (jobRules.offlineMode!!) {
                        jobSyncer.saveAndSync(JobRequest(jsonJobRequest), object : ResultCallback<String> {
                            override fun onSuccess(result: String) {
                                io.aida.plato.util.ToastUtils.showSuccess(activity, transition.title + " Successful!")
                            }

                            override fun onError(messages: List<String>?) {
                                io.aida.plato.util.ToastUtils.showWarning(activity, transition.title + " Failed to Sync, It is saved locally!")
                            }

                        })
                        job = Job(jsonJob)
                        bindJob()

                    } else {
                        // Online, the job is replaced only with the server's returned JSON, on
                        // success. On error the messages are joined with ", ", and null messages
                        // add nothing.
                        jobSyncer.submit(JobRequest(jsonJobRequest), object : ResultCallback<String> {
                            override fun onSuccess(result: String) {
                                job = Job(JsonParser.parse(result))
                                bindJob()
                                io.aida.plato.util.ToastUtils.showSuccess(activity, transition.title + " Successful!")
                            }

                            override fun onError(messages: List<String>?) {
                                io.aida.plato.util.ToastUtils.showWarning(activity, transition.title + " Failed! " + (messages?.joinToString() ?: ""))
                            }

                        })
                    }
                }

            })
            builder.setNegativeButton(labelProvider!!.getLabel("global.labels.cancel"),
                    DialogInterface.OnClickListener { dialogInterface, _ -> dialogInterface.dismiss() })
            builder.create().show()
        }
    }

    /**
     * Hides the content and error views and shows the loading indicator before fetching by itemId.
     * The local JobFetcher named jobSyncer shadows the field of that name only inside this method.
     */
    fun loadJob(showLoadingUi: Boolean) {
        container.visibility = View.GONE
        errorView().visibility = View.GONE
        loadingView().visibility = View.VISIBLE
        loadingIndicator().start()

        val jobSyncer = JobFetcher(activity!!, featureId!!, orgId)
        jobSyncer.fetch(itemId!!, object : ResultCallback<Job> {
            override fun onSuccess(result: Job) {
                // The result is applied only while the fragment is active, so a late response does
                // not bind views after the fragment has been torn down.
                if (isActive()) {
                    job = result
                    bindJob()
                    loadingView().visibility = View.GONE
                    container.visibility = View.VISIBLE
                }
            }

            // On failure the loading view is swapped for the error view and the content container
            // stays hidden.
            override fun onError(messages: List<String>?) {
                ToastUtils.showError(activity, labelProvider!!.getLabel("session.message.error"))
                loadingView().visibility = View.GONE
                errorView().visibility = View.VISIBLE
            }

        })
    }

}
