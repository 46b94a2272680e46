/*
 * Shows a job request form whose visible cards, required checks and extra custom fields come from
 * a per-role JobData configuration loaded through JobStore. onCreate reads the feature id and
 * creates the store, and loadContent calls loadConfig. On success, loadConfig stores the data in
 * jobConfig and calls applyFieldVisibility, which reveals the configured cards, inflates the
 * additional field views once, fills the job type spinner and prefills the user's details. The
 * request button disables itself and calls submitRequest, which validates input for the current
 * role, reads each additional field view at the same index as its field, and sends one JSON
 * request through JobFetcher. A place picker result arriving under request code 1003 sets
 * selectedPlace and the address text, and submitRequest sends both as the location.
 */
package io.aida.plato.activities.workforce

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.maps.SupportMapFragment
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener

import io.aida.plato.components.dialogpinners.MultiSpinner
import io.aida.plato.components.dialogpinners.SingleSpinner
import io.aida.plato.components.slideDateTimePicker.DateTimeListener
import io.aida.plato.components.slideDateTimePicker.DateTimePicker
import io.aida.plato.components.slider.DiscreteSlider
import io.aida.plato.data.JobFetcher
import io.aida.plato.data.JobStore
import io.aida.plato.data.ResultCallback
import io.aida.plato.data.UserService
import io.aida.plato.models.AdditionalField
import io.aida.plato.models.Job
import io.aida.plato.models.JobFieldList
import io.aida.plato.models.JobData
import io.aida.plato.models.JobLocation
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.resources.ViewIds
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.AccessChecker
import io.aida.plato.util.ActionCallback
import io.aida.plato.util.BitmapUtils
import io.aida.plato.util.DateFormatter
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonBuilder

import java.util.ArrayList
import java.util.Arrays
import java.util.Date

import org.json.JSONObject

/**
 * Form state lives in fields between lifecycle callbacks: the picked place, the scheduled date,
 * the inflated custom field views and the loaded configuration.
 */
class JobRequestFragment : BaseFragment2() {
    /**
     * Set only from a successful place picker result; while non-null, submitRequest adds its
     * coordinates and the address text to the request.
     */
    private var selectedPlace: com.google.android.gms.location.places.Place? = null

    /**
     * Created in onCreate; loadConfig loads through it, and applyFieldVisibility reads its cached
     * data afterwards.
     */
    private var configLoader: JobStore? = null
    /**
     * Taken from the "feature_id" argument and passed to both JobStore and JobFetcher, so loading
     * and submitting use the same feature.
     */
    private var featureId: String? = null
    /**
     * Either found in or added to the child fragment manager by setupMapFragment;
     * showSelectedLocation uses it through a safe call.
     */
    private var mapFragment: SupportMapFragment? = null
    /**
     * Starts as the moment the fragment was constructed, the date picker replaces it, and
     * submitRequest sends it as whole seconds since the epoch.
     */
    private var scheduledDate: Date? = Date()
    /**
     * One inflated view per additional field, added in field list order, so submitRequest can pair
     * view i with field i.
     */
    private val additionalFieldViews = ArrayList<View>()
    private var jobConfig: JobData? = null
    /**
     * Guards loadConfig against starting a second load while one is in flight; both callbacks
     * clear it.
     */
    private var loading = false

    /**
     * Gives jobConfig a JobData built from an empty JSONObject until loadConfig replaces it with
     * the loaded configuration.
     */
    init {
        jobConfig = JobData(JSONObject())
    }

    /**
     * Runs after the request button has disabled itself, so every early return calls
     * resetSubmitButton to re-enable it. The checks run in a fixed order: name, phone, email,
     * location, description, job type and scheduled time, then additional fields in list order.
     * Only the first failure is reported and focused. Each standard check applies only when the
     * current role's permissions mark that field as required.
     */
    private fun submitRequest() {
        // A new JobFetcher is built for each submission, using the same feature id and level as
        // the config store.
        val jobService = JobFetcher(activity!!, featureId!!, level)
        val name = requireView().findViewById<EditText>(ViewIds.name_edit)!!.text.toString()
        val email = requireView().findViewById<EditText>(ViewIds.email_edit)!!.text.toString()
        val phone = requireView().findViewById<EditText>(ViewIds.phone_edit)!!.text.toString()
        val description = requireView().findViewById<EditText>(ViewIds.description_edit)!!.text.toString()
        val jobTypeSpinner = requireView().findViewById<SingleSpinner>(ViewIds.job_type)!!
        var jobType = ""

        // The spinner holds a position, not an id; that position indexes jobTypes, which
        // applyFieldVisibility used to fill the spinner in the same order. With position 2
        // selected, jobType becomes the id of the third job type. With nothing selected it stays
        // empty, and the job type check then treats it as missing.
        if ((jobTypeSpinner.selected) != null)
            jobType = jobConfig!!.jobTypes().get(jobTypeSpinner.selected!!).id

        // The same role decides which checks apply, which additional fields are read, and is sent
        // as "role" in the request.
        val role = (jobConfig!!.userRoles()).current()!!
        if (jobConfig!!.permissions().isNameRequired(role) && StringUtils.isEmpty(name)) {
            requireView().findViewById<EditText>(ViewIds.name_edit)!!.requestFocus()
            ToastUtils.showError(activity, localizer().translate("jobs.message.name_empty"))
            resetSubmitButton()
            return
        }

        if (jobConfig!!.permissions().isPhoneRequired(role) && StringUtils.isEmpty(phone)) {
            requireView().findViewById<EditText>(ViewIds.phone_edit)!!.requestFocus()
            ToastUtils.showError(activity, localizer().translate("jobs.message.phone_empty"))
            resetSubmitButton()
            return
        }

        if (jobConfig!!.permissions().isEmailRequired(role) && StringUtils.isEmpty(email)) {
            requireView().findViewById<EditText>(ViewIds.email_edit)!!.requestFocus()
            ToastUtils.showError(activity, localizer().translate("jobs.message.email_empty"))
            resetSubmitButton()
            return
        }

        // A required location needs both a picked place and a non-empty address text, because the
        // address EditText can still be cleared after a place is picked.
        if (jobConfig!!.permissions().isLocationRequired(role)) {
            if (this.selectedPlace == null) {
                ToastUtils.showError(activity, localizer().translate("jobs.message.location_empty"))
                resetSubmitButton()
                return
            }
            val locationAddress = requireView().findViewById<EditText>(ViewIds.selected_location_address)
            if (StringUtils.isEmpty(locationAddress!!.text.toString())) {
                ToastUtils.showError(activity, localizer().translate("jobs.message.location_empty"))
                resetSubmitButton()
                return
            }
        }

        if (jobConfig!!.permissions().isDescriptionRequired(role) && StringUtils.isEmpty(description)) {
            requireView().findViewById<EditText>(ViewIds.description_edit)!!.requestFocus()
            ToastUtils.showError(activity, localizer().translate("jobs.message.description_empty"))
            resetSubmitButton()
            return
        }


        if (jobConfig!!.permissions().isJobTypeRequired(role) && StringUtils.isEmpty(jobType)) {
            requireView().findViewById<SingleSpinner>(ViewIds.job_type)!!.requestFocus()
            ToastUtils.showError(activity, localizer().translate("jobs.message.job_type_empty"))
            resetSubmitButton()
            return
        }

        if (jobConfig!!.permissions().isScheduledTimeRequired(role) && scheduledDate == null) {
            requireView().findViewById<TextView>(ViewIds.scheduled_date)!!.requestFocus()
            ToastUtils.showError(activity, localizer().translate("jobs.message.scheduled_time_empty"))
            resetSubmitButton()
            return
        }

        // The property getter looks up the current role's list on every access, so one local copy
        // is taken and used for the whole loop.
        val additionalFields = additionalFields
        val customFields = JsonBuilder()

        if (!additionalFields.isEmpty()) {
            var i = 0
            val size = additionalFields.size
            // The index i addresses both the field list and additionalFieldViews; this holds only
            // because applyFieldVisibility built the views by walking the same list in order.
            while (i < size) {

                val value: String

                val fieldView = additionalFieldViews.get(i)
                // Every field layout names its input label_edit, and the branches below cast it to
                // the widget type that createFieldView inflated for this field kind.
                val fieldValue = fieldView.findViewById<View>(R.id.label_edit)

                val additionalField = additionalFields[i]

                // The kind checks run in the same precedence as createFieldView (multiple, single
                // select, range, date, then free text), so each cast matches the inflated widget.
                if (additionalField.isMultiple()) {
                    val multiSpinner = fieldValue as MultiSpinner
                    val booleanArray = multiSpinner.selected
                    val optionSize = additionalField.options.size
                    var selectedValues = ""

                    // Joins the ids of the checked options with commas in option order. For
                    // example, options with ids a, b and c, checked as true, false, true, give
                    // "a,c". If no option is checked, the value stays empty.
                    for (j in 0 until optionSize) {
                        if (booleanArray[j]) {
                            if (StringUtils.isEmpty(selectedValues)) {
                                selectedValues = additionalField.options[j].id
                            } else {
                                selectedValues += "," + additionalField.options[j].id
                            }
                        }
                    }

                    value = selectedValues
                } else if (additionalField.isSingleSelect()) {
                    val singleSpinner = fieldValue as SingleSpinner
                    // Maps the selected spinner position back to that option's id, or sends an
                    // empty string when nothing is chosen.
                    value = if (singleSpinner.selected != null) {
                        additionalField.options[singleSpinner.selected!!].id
                    } else {
                        ""
                    }
                } else if (additionalField.isRange()) {
                    val discreteSlider = fieldValue as DiscreteSlider
                    // The slider position is an offset counted from zero, so the minimum is added
                    // back. With minValue 5 and position 3, the value sent is "8".
                    value = (additionalField.minValue() + discreteSlider.position).toString()
                } else if (additionalField.isDate()) {
                    val textView = fieldValue as TextView
                    // bindFieldView writes "Select Date" as placeholder text, so that exact text
                    // means no date was picked. Any other text is the dd/MM/yyyy string written by
                    // the date dialog.
                    if (textView.text.toString() == "Select Date") {
                        value = ""
                    } else {
                        value = textView.text.toString()
                    }
                } else {
                    val editText = fieldValue as EditText
                    value = editText.text.toString()
                }

                // Only fields that are both required and enabled block submission. The message is
                // the field name followed by the localized "profile.message.empty" label.
                if (additionalField.isRequired() && additionalField.isEnabled() && StringUtils.isEmpty(value)) {
                    ToastUtils.showError(activity, additionalField.name + " " + labelProvider.getLabel("profile.message.empty"))
                    fieldValue?.requestFocus()
                    resetSubmitButton()
                    return
                }

                // Every field is added under its id, so optional fields left blank are sent with
                // an empty string.
                customFields.put(additionalField.id!!, value)
                i++
            }
        }

        // The location goes with the request whenever a place was picked; the required check
        // above returned early when it was needed and missing.
        var jobLocation: JobLocation? = null
        // The address is read from the text field at submit time, so edits made after picking the
        // place are what get sent.
        if (selectedPlace != null) {
            val location = JsonBuilder()
            location.put("lat", selectedPlace!!.latLng.latitude)
            location.put("lng", selectedPlace!!.latLng.longitude)


            val locationAddress = requireView().findViewById<EditText>(ViewIds.selected_location_address)
            location.put("address", locationAddress!!.text.toString())

            jobLocation = JobLocation(location.build())
        }

        // The request, its custom fields, location and time go to the backend through JobFetcher;
        // the button comes back whatever the answer.
        val request = JsonBuilder().put("customer_name", name).put("customer_email", email).put("customer_phone", phone)
            .put("description", description).put("job_type_id", jobType).put("scheduled_at", scheduledDate!!.time / 1000)
            .put("additional_fields", customFields.build()).put("location", jobLocation?.json).put("role", role).build()
        // Both callbacks return without touching views when the fragment is no longer active.
        // Otherwise they re-enable the button and show either the new job's displayId or the
        // server messages joined into one string.
        jobService.request(request, object : ResultCallback<Job> {
            override fun onSuccess(data: Job) {
                if (!isActive()) return
                resetSubmitButton()
                ToastUtils.showSuccess(activity, labelProvider.getLabel("jobs.message.requested") + " " + data.displayId)
            }

            override fun onError(messages: List<String>?) {
                if (!isActive()) return
                resetSubmitButton()
                ToastUtils.showError(activity, messages?.joinToString() ?: "")
            }
        })
    }

    /**
     * Undoes the click handler's disabled state and 0.7 alpha; it is called on every validation
     * failure and on both server outcomes.
     */
    private fun resetSubmitButton() {
        requireView().findViewById<Button>(ViewIds.request)!!.isEnabled = true
        requireView().findViewById<Button>(ViewIds.request)!!.alpha = 1f
    }

    /**
     * Reads the current role at each access, so the list follows whichever role userRoles reports
     * as current at that moment.
     */
    private val additionalFields: JobFieldList
        get() {
            val selectedRole = jobConfig!!.userRoles().current()!!

            return jobConfig!!.additionalFieldsFor(selectedRole)
        }

    /**
     * First hides every standard card and divider, then shows only those named in the role's field
     * configs. A field absent from the config therefore stays hidden. Required stars are only ever
     * turned on here, never hidden.
     */
    private fun applyFieldVisibility() {
        // Role and field configs come from the store's cached data cast to JobData, while the
        // additional fields and job types further down come from jobConfig.
        val data = configLoader!!.cachedData() as JobData
        val role = data.userRoles().current()!!
        val fieldConfigs = data.fieldConfigsFor(role)

        requireView().findViewById<RelativeLayout>(ViewIds.email_card)!!.visibility = View.GONE
        requireView().findViewById<View>(ViewIds.email_divider)!!.visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.phone_card)!!.visibility = View.GONE
        requireView().findViewById<View>(ViewIds.phone_divider)!!.visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.name_card)!!.visibility = View.GONE
        requireView().findViewById<View>(ViewIds.customer_details_divider)!!.visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.job_type_card)!!.visibility = View.GONE
        requireView().findViewById<View>(ViewIds.job_type_divider)!!.visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.description_card)!!.visibility = View.GONE
        requireView().findViewById<View>(ViewIds.description_divider)!!.visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.select_location_container)!!.visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.scheduled_date_card)!!.visibility = View.GONE
        requireView().findViewById<View>(ViewIds.scheduled_time_divider)!!.visibility = View.GONE

        // A config entry can reveal more than one card if several kind checks match it. The
        // location container has no divider or star to toggle.
        for (fieldConfig in fieldConfigs) {
            if (fieldConfig.isEmail()) {
                requireView().findViewById<RelativeLayout>(ViewIds.email_card)!!.visibility = View.VISIBLE
                requireView().findViewById<View>(ViewIds.email_divider)!!.visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.email_label)!!.text = localizer().translate("job.labels.customer_email")
                if (fieldConfig.isMandatory()) {
                    requireView().findViewById<TextView>(ViewIds.email_star)!!.visibility = View.VISIBLE
                }
            }
            if (fieldConfig.isPhone()) {
                requireView().findViewById<RelativeLayout>(ViewIds.phone_card)!!.visibility = View.VISIBLE
                requireView().findViewById<View>(ViewIds.phone_divider)!!.visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.phone_label)!!.text = localizer().translate("job.labels.customer_phone")
                if (fieldConfig.isMandatory()) {
                    requireView().findViewById<TextView>(ViewIds.phone_star)!!.visibility = View.VISIBLE
                }
            }
            if (fieldConfig.isName()) {
                requireView().findViewById<RelativeLayout>(ViewIds.name_card)!!.visibility = View.VISIBLE
                requireView().findViewById<View>(ViewIds.customer_details_divider)!!.visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.name_label)!!.text = localizer().translate("job.labels.customer_name")
                if (fieldConfig.isMandatory()) {
                    requireView().findViewById<TextView>(ViewIds.name_star)!!.visibility = View.VISIBLE
                }
            }
            if (fieldConfig.isLocation()) {
                requireView().findViewById<RelativeLayout>(ViewIds.select_location_container)!!.visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.select_location_label)!!.text = localizer().translate("job.labels.select_location")
            }
            if (fieldConfig.isJobType()) {
                requireView().findViewById<RelativeLayout>(ViewIds.job_type_card)!!.visibility = View.VISIBLE
                requireView().findViewById<View>(ViewIds.job_type_divider)!!.visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.job_type_label)!!.text = localizer().translate("job.labels.job_type")
                if (fieldConfig.isMandatory()) {
                    requireView().findViewById<TextView>(ViewIds.job_type_star)!!.visibility = View.VISIBLE
                }
            }
            if (fieldConfig.isDescription()) {
                requireView().findViewById<RelativeLayout>(ViewIds.description_card)!!.visibility = View.VISIBLE
                requireView().findViewById<View>(ViewIds.description_divider)!!.visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.description_label)!!.text = localizer().translate("job.labels.description")
                if (fieldConfig.isMandatory()) {
                    requireView().findViewById<TextView>(ViewIds.description_star)!!.visibility = View.VISIBLE
                }
            }
            if (fieldConfig.isScheduledTime()) {
                requireView().findViewById<RelativeLayout>(ViewIds.scheduled_date_card)!!.visibility = View.VISIBLE
                requireView().findViewById<View>(ViewIds.scheduled_time_divider)!!.visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.scheduled_date_label)!!.text = localizer().translate("job.labels.scheduled_time")
                // Shows the scheduled date that the form currently holds; the picker listener
                // refreshes this text whenever a new date is set.
                requireView().findViewById<TextView>(ViewIds.scheduled_date)!!.text = DateFormatter.formatDateTime(scheduledDate!!)
                if (fieldConfig.isMandatory()) {
                    requireView().findViewById<TextView>(ViewIds.scheduled_date_star)!!.visibility = View.VISIBLE
                }
            }
        }

        val additionalFields = additionalFields
        val inflater = LayoutInflater.from(activity)
        // the additional field views are only built once
        if (!additionalFields.isEmpty() && additionalFieldViews.size == 0) {
            for (i in 0 until additionalFields.size) {
                val fieldView = createFieldView(inflater, additionalFields[i])
                bindFieldView(additionalFields, i, fieldView, "")
                additionalFieldViews.add(fieldView)
                requireView().findViewById<LinearLayout>(ViewIds.additional_fields_card)!!.addView(fieldView)
            }
        }

        // The adapter is rebuilt from jobConfig on every call, in jobTypes order, so spinner
        // positions line up with the lookup in submitRequest.
        val jobTypeAdapter = ArrayAdapter<String>(activity!!, android.R.layout.simple_spinner_item)
        for (jobType in jobConfig!!.jobTypes()) {
            jobTypeAdapter.add(jobType.title)
        }
        requireView().findViewById<SingleSpinner>(ViewIds.job_type)!!.setItems(jobTypeAdapter) { }

        // prefill the customer details from the current user
        AccessChecker.requireAccess(activity!!, level, object : ActionCallback {
            override fun onAction() {
                val user = UserService(activity!!, level).getCurrentUser()
                requireView().findViewById<SingleSpinner>(ViewIds.job_type)!!.selected = 0
                val nameEdit = requireView().findViewById<EditText>(ViewIds.name_edit)!!
                nameEdit.setText(user?.fullName)
                requireView().findViewById<EditText>(ViewIds.email_edit)!!.setText(user?.email)
                requireView().findViewById<EditText>(ViewIds.phone_edit)!!.setText(user?.phone)
            }
        })
    }


    /**
     * Inflates the new_job layout, which holds every view id this fragment looks up.
     */
    override fun getLayoutId(): Int {
        return R.layout.new_job
    }

    /**
     * Results that arrive after the fragment stopped being active are dropped before any view is
     * touched.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!isActive())
            return

        //place picker result
        if (requestCode == 1003) {
            // Hides the progress wheel shown before launching the picker, whatever the result was.
            requireView().findViewById<ProgressBar>(ViewIds.location_progress_wheel)!!.visibility = View.GONE
            if (resultCode == Activity.RESULT_OK) {
                // On RESULT_OK the picked place is read from the result intent. It fills and
                // reveals the address field, shows the map, and is kept for submitRequest.
                val place = com.google.android.gms.location.places.ui.PlacePicker.getPlace(activity!!, data!!)
                requireView().findViewById<EditText>(ViewIds.selected_location_address)!!.setText(place.address)
                requireView().findViewById<EditText>(ViewIds.selected_location_address)!!.visibility = View.VISIBLE
                showSelectedLocation(place)
                selectedPlace = place
                requireView().findViewById<EditText>(ViewIds.selected_location_address)!!.requestFocus()
            } else {
                ToastUtils.show(activity, "Error setting place")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment needs a "feature_id" argument; the store is built right away so loadConfig
        // can use it.
        featureId = arguments!!.getString("feature_id")
        configLoader = JobStore(activity!!, featureId!!, level)
    }

    override fun loadContent() {
        // Content loading is just the configuration load; the form is filled once it succeeds.
        this.loadConfig()
    }

    /**
     * The loading flag stops overlapping loads and is cleared on both outcomes. On success the
     * data is applied only if the fragment is still active, and onContentReady runs after the form
     * is filled. On error a toast is shown.
     */
    fun loadConfig() {
        if (isLoading())
            return

        loading = true
        configLoader!!.load(object : ResultCallback<JobData> {
            override fun onSuccess(data: JobData) {
                loading = false
                if (isActive()) {
                    jobConfig = data
                    applyFieldVisibility()
                    onContentReady()
                }
            }

            override fun onError(messages: List<String>?) {
                loading = false
                ToastUtils.show(activity, "Unable to load configuration")
            }
        })
    }

    private fun isLoading(): Boolean = loading

    /**
     * Wires the location card to the place picker, the request button to submitRequest, and the
     * scheduled date text to a date and time picker.
     */
    override fun setupListeners() {
        requireView().findViewById<RelativeLayout>(ViewIds.location_card)!!.setOnClickListener {

            // Asks for fine location permission first. Only onPermissionGranted is overridden, so
            // a denial launches nothing.
            Dexter.withActivity(activity)
                    .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(object : BasePermissionListener() {
                        override fun onPermissionGranted(response: PermissionGrantedResponse) {
                            val builder = com.google.android.gms.location.places.ui.PlacePicker.IntentBuilder()
                            try {
                                requireView().findViewById<ProgressBar>(ViewIds.location_progress_wheel)!!.visibility = View.VISIBLE
                                // The request code 1003 here is the same one onActivityResult
                                // checks to recognize the picker result. Both Play services
                                // exceptions are caught and reported with a toast.
                                startActivityForResult(builder.build(activity!!), 1003)
                            } catch (e: com.google.android.gms.common.GooglePlayServicesRepairableException) {
                                ToastUtils.show(activity, "Repair google play services")
                            } catch (e: com.google.android.gms.common.GooglePlayServicesNotAvailableException) {
                                ToastUtils.show(activity, "Google play services not present")
                            }
                        }
                    }).check()

        }
        // The button is disabled and dimmed before submitting, so repeated taps cannot send a
        // second request while one is being validated or is in flight.
        requireView().findViewById<Button>(ViewIds.request)!!.setOnClickListener {
            requireView().findViewById<Button>(ViewIds.request)!!.isEnabled = false
            requireView().findViewById<Button>(ViewIds.request)!!.alpha = .7f
            submitRequest()
        }

        requireView().findViewById<TextView>(ViewIds.scheduled_date)!!.setOnClickListener({
            // The picker opens on the current time rather than on the stored scheduledDate.
            // Picking a value updates both the field and the displayed text.
            val dateDialog = DateTimePicker.Builder(childFragmentManager)
            dateDialog.setListener(object : DateTimeListener {
                @SuppressLint("SetTextI18n")
                override fun onDateTimeSet(date: Date) {
                    scheduledDate = date
                    requireView().findViewById<TextView>(ViewIds.scheduled_date)!!.text = DateFormatter.formatDateTime(scheduledDate!!)
                }

            })
            dateDialog.setInitialDate(Date())
            dateDialog.build().show()
        })

    }

    override fun bindViews() {
        // Only the map fragment is set up at bind time; the rest of the views are filled once the
        // configuration loads.
        setupMapFragment()
    }

    /**
     * Reuses a map fragment already attached to map_container, for example after the fragment
     * manager restores one. Otherwise it adds a new one, so only one map fragment sits in the
     * container.
     */
    fun setupMapFragment() {
        val supportFragmentManager = childFragmentManager
        mapFragment = supportFragmentManager.findFragmentById(R.id.map_container) as SupportMapFragment?
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance()
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.map_container, mapFragment!!)
            fragmentTransaction.commit()
        }
    }

    /**
     * Styles the fixed cards, the request button, the standard inputs and their labels, and the
     * dividers. Additional field views are styled separately in bindFieldView.
     */
    override fun applyTheme() {
        val styler = theme()
        styler.styleCard(requireView().findViewById<LinearLayout>(ViewIds.top_card))
        styler.styleCard(requireView().findViewById<LinearLayout>(ViewIds.customer_details_card))
        styler.styleCard(requireView().findViewById<RelativeLayout>(ViewIds.location_card))
        theme().styleButtons(listOf(requireView().findViewById<Button>(ViewIds.request)!!))
        theme().styleInputs(Arrays.asList(requireView().findViewById<EditText>(ViewIds.name_edit),
                requireView().findViewById<EditText>(ViewIds.email_edit),
                requireView().findViewById<EditText>(ViewIds.phone_edit),
                requireView().findViewById<SingleSpinner>(ViewIds.job_type),
                requireView().findViewById<TextView>(ViewIds.scheduled_date),
                requireView().findViewById<EditText>(ViewIds.description_edit),
                requireView().findViewById<EditText>(ViewIds.selected_location_address)))

        theme().styleLabels(Arrays.asList(requireView().findViewById<TextView>(ViewIds.job_type_label)!!,
                requireView().findViewById<TextView>(ViewIds.description_label)!!,
                requireView().findViewById<TextView>(ViewIds.scheduled_date_label)!!,
                requireView().findViewById<TextView>(ViewIds.name_label)!!,
                requireView().findViewById<TextView>(ViewIds.email_label)!!,
                requireView().findViewById<TextView>(ViewIds.phone_label)!!))

        requireView().findViewById<TextView>(ViewIds.select_location_label)!!.setTextColor(theme().accentColor())
        requireView().findViewById<View>(ViewIds.email_divider)!!.setBackgroundColor(theme().dividerColor())
        requireView().findViewById<View>(ViewIds.phone_divider)!!.setBackgroundColor(theme().dividerColor())
        requireView().findViewById<View>(ViewIds.job_type_divider)!!.setBackgroundColor(theme().dividerColor())
        requireView().findViewById<View>(ViewIds.description_divider)!!.setBackgroundColor(theme().dividerColor())
        requireView().findViewById<View>(ViewIds.customer_details_divider)!!.setBackgroundColor(theme().dividerColor())
        requireView().findViewById<View>(ViewIds.scheduled_time_divider)!!.setBackgroundColor(theme().dividerColor())
    }

    /**
     * Reveals the map container and makes a tap open an ACTION_VIEW intent with the place's
     * latitude and longitude. The map is requested asynchronously with an empty callback.
     */
    private fun showSelectedLocation(place: com.google.android.gms.location.places.Place) {
        val lat = place.latLng.latitude
        val lng =  place.latLng.longitude
        requireView().findViewById<RelativeLayout>(ViewIds.map_container)!!.visibility = View.VISIBLE
        requireView().findViewById<RelativeLayout>(ViewIds.map_container)!!.setOnClickListener { _ ->
            val intent = Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("https://maps.google.com/maps?daddr=" + lat + "," + lng))
            startActivity(intent)
        }
        mapFragment?.getMapAsync { }
    }

    /**
     * Picks the layout for a field using the same precedence as submitRequest and bindFieldView. A
     * field that reports more than one kind is treated as the first matching one.
     */
    private fun createFieldView(inflater: LayoutInflater, additionalField: AdditionalField): View {
        return if (additionalField.isMultiple()) {
            inflater.inflate(R.layout.user_multi_select_field, null, false)
        } else if (additionalField.isSingleSelect()) {
            inflater.inflate(R.layout.user_single_select_field, null, false)
        } else if (additionalField.isRange()) {
            inflater.inflate(R.layout.user_range_field, null, false)
        } else if (additionalField.isDate()) {
            inflater.inflate(R.layout.user_date_field, null, false)
        } else {
            inflater.inflate(R.layout.user_free_text_field, null, false)
        }
    }

    /**
     * Fills one inflated field view and preselects value. applyFieldVisibility always passes an
     * empty string, so every field starts unset. For multi select, value is a comma list of option
     * ids; for single select, an option id; for range, a slider position; for date, the display
     * text.
     */
    private fun bindFieldView(additionalFields: JobFieldList, i: Int, mRootView: View, value: String) {
        val additionalField = additionalFields[i]
        val mLabel = mRootView.findViewById<View>(R.id.label) as TextView
        theme().styleFieldView(mRootView, listOf(mLabel), ArrayList())

        mLabel.text = additionalField.name

        if (!additionalField.isRequired()) {
            mRootView.findViewById<View>(R.id.star).visibility = View.GONE
        }

        if (additionalField.isMultiple()) {
            val multiSpinner = mRootView.findViewById<View>(R.id.label_edit) as MultiSpinner
            val arrayAdapter = ArrayAdapter<String>(activity!!, android.R.layout.simple_spinner_item)
            for (filterOption in additionalField.options) {
                arrayAdapter.add(filterOption.label)
            }

            val booleanArray = BooleanArray(additionalField.options.size)

            // Splitting with trailing empty pieces dropped turns "" into an empty array, so no
            // option is checked. "a,c" yields the ids a and c, and options with those ids are
            // checked.
            val optionIds = Arrays.asList(*value.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
            val selectedValues = value.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (!selectedValues.isEmpty()) {
                val size = additionalField.options.size
                for (j in 0 until size) {
                    booleanArray[j] = optionIds.contains(additionalField.options[j].id)
                }
            }

            // Choices are set before the selection so the boolean array lines up with the
            // adapter's option order.
            multiSpinner.setChoices(arrayAdapter, false) { }
            multiSpinner.selected = booleanArray

            theme().styleInputs(listOf(multiSpinner))
        } else if (additionalField.isSingleSelect()) {
            val singleSpinner = mRootView.findViewById<View>(R.id.label_edit) as SingleSpinner

            val arrayAdapter = ArrayAdapter<String>(activity!!, android.R.layout.simple_spinner_item)
            for (filterOption in additionalField.options) {
                arrayAdapter.add(filterOption.label)
            }
            singleSpinner.setItems(arrayAdapter) { }

            // Selects the first option whose id equals value; if none matches, the spinner keeps
            // its default state.
            if (StringUtils.isNotEmpty(value)) {
                var j = 0
                val size = additionalField.options.size
                while (j < size) {
                    if (value == additionalField.options[j].id) {
                        singleSpinner.selected = j
                        break
                    }
                    j++
                }
            }

            theme().styleInputs(listOf(singleSpinner))
        } else if (additionalField.isRange()) {
            val discreteSlider = mRootView.findViewById<View>(R.id.label_edit) as DiscreteSlider
            discreteSlider.setBackdropFillColor(BitmapUtils.withAlpha(theme().dividerColor(), 1f))
            discreteSlider.setBackdropStrokeColor(BitmapUtils.withAlpha(theme().dividerColor(), 1f))
            val resources = resources

            val defaultThumb = BitmapUtils.decodeResource(resources, R.drawable.default_thumb)
            val thumbBitmap = BitmapUtils.tint(activity!!, defaultThumb, theme().accentColor())
            discreteSlider.setThumb(BitmapDrawable(resources, thumbBitmap))
            if (StringUtils.isNotEmpty(value)) {
                // The value here is a slider position, the same offset from minValue that
                // submitRequest adds back.
                discreteSlider.position = Integer.parseInt(value)
            }
            // One tick per allowed value. With min 1 and max 5 there are 5 ticks, positions 0 to
            // 4, which submitRequest turns back into 1 to 5.
            discreteSlider.setTickMarkCount(additionalField.maxValue() - additionalField.minValue() + 1)
            discreteSlider.setOnDiscreteSliderChangeListener { }
        } else if (additionalField.isDate()) {
            val dateLabelView = mRootView.findViewById<View>(R.id.label_edit) as TextView
            theme().styleInputs(listOf(dateLabelView))
            if (StringUtils.isNotEmpty(value)) {
                dateLabelView.text = value
            } else {
                // This placeholder text must match the string submitRequest treats as no date. The
                // click listener is attached only when no value was given.
                dateLabelView.text = "Select Date"
                dateLabelView.setOnClickListener {
                    val date = Date()
                    // The dialog opens on today's date. Date.year counts from 1900 and the month
                    // is zero-based, so the picked month gets 1 added back when formatted. For
                    // example, day 5 and monthOfYear 2 give "05/03/" followed by the year.
                    DatePickerDialog(activity!!, DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                        val date = String.format("%02d/%02d/%d", dayOfMonth, monthOfYear + 1, year)
                        dateLabelView.text = date
                    }, date.year + 1900, date.month, date.date).show()
                }
            }
        } else {
            val editText = mRootView.findViewById<View>(R.id.label_edit) as EditText
            theme().styleInputs(listOf<TextView>(editText))
            editText.setText(value)
            // Only a free text field at index 0 requests focus, so the first custom text input
            // gets focus when it is built.
            if (i == 0) {
                editText.requestFocus()
            }
        }
    }
}
