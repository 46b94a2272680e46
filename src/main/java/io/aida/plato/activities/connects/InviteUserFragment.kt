/*
 * A dialog that collects a name, a phone number with a country code and an optional email, then
 * sends an invite through UserService. The fields can be typed in or filled from a contact picked
 * in the system contact picker once READ_CONTACTS is granted through Dexter. The pick comes back
 * in onActivityResult, matched by request code 1016, where the contact's phone and email rows are
 * read and written into the fields. onCreate must find a "level" JSON argument, from which it
 * builds the service, styler and label provider that the other methods use. Views are looked up
 * through requireView on each use rather than kept in fields.
 */
package io.aida.plato.activities.connects

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.hbb20.CountryCodePicker
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import io.aida.plato.Level
import io.aida.plato.ui.theme.LabelProvider
import io.aida.plato.ui.theme.ViewStyler
import io.aida.plato.resources.ViewIds
import io.aida.plato.data.ApiCallback
import io.aida.plato.data.UserService
import logging.errors.ErrorLogger
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import io.aida.plato.util.json.JsonParser
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R

class InviteUserFragment : DialogFragment() {


    /**
     * Parsed from the "level" argument in onCreate; these lateinit fields throw if used before
     * onCreate has set them.
     */
    private lateinit var level: Level
    private lateinit var userService: UserService

    private lateinit var themer: ViewStyler
    private lateinit var localiser: LabelProvider

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        val arguments = arguments

        // The method returns early once setup succeeds, so any path without arguments or without
        // "level" falls through to the throw.
        if (arguments != null) {
            val levelString = arguments.getString("level")

            if (levelString != null) {
                level = Level.fromJson(JsonParser.parse(levelString))

                userService = UserService(activity!!, level)

                themer = ViewStyler(activity!!, level)
                localiser = LabelProvider(activity!!, level)
                return
            }
        }
        throw RuntimeException("Level should not be null")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.invite_user, container)
    }


    /**
     * This runs after onCreateView, so requireView here returns the inflated layout. The helpers
     * ignore the `view` parameter and call requireView themselves.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        initViews(view)
        setupClickListeners(view)
        applyTheme(view)
    }

    private fun applyTheme(view: View?) {
        val pickerContainer = requireView().findViewById<LinearLayout>(ViewIds.picker_container)

        // The picker container, the body labels with the three inputs, and the title are passed as
        // separate groups for styling.
        themer.styleForm(
            pickerContainer,
            listOf<TextView>(requireView().findViewById(ViewIds.description),
                requireView().findViewById(ViewIds.message),
                requireView().findViewById<EditText>(ViewIds.name),
                requireView().findViewById<EditText>(ViewIds.phone),
                requireView().findViewById<EditText>(ViewIds.email)),
            listOf<TextView>(requireView().findViewById(ViewIds.title)))


        themer.styleButtons(listOf<Button>(requireView().findViewById(ViewIds.invite)))
    }

    private fun setupClickListeners(view: View?) {
        requireView().findViewById<Button>(ViewIds.invite).setOnClickListener {
            val cPicker = requireView().findViewById<CountryCodePicker>(ViewIds.country_code)
            // The picker gives the code with a leading plus, for example "+44".
            val countryCode = cPicker.selectedCountryCodeWithPlus.trim()
            val phone = requireView().findViewById<EditText>(ViewIds.phone).text.toString().trim()
            val name = requireView().findViewById<EditText>(ViewIds.name).text.toString().trim()
            val email = requireView().findViewById<EditText>(ViewIds.email).text.toString().trim()
            
            // Name, phone and country code are required; the email is optional.
            if (phone.isBlank() || countryCode.isBlank() || name.isBlank()) {
                ToastUtils.showWarning(activity, localiser.getLabel("login.message.validation"))
                return@setOnClickListener
            }
            
            // The email is validated only when StringUtils.isPresent reports that one was entered.
            if (StringUtils.isPresent(email) && !StringUtils.isValidEmail(email)) {
                ToastUtils.showWarning(activity, localiser.getLabel("sign_up.message.validation"))
                return@setOnClickListener
            }
            
            // The code and number are joined with no separator, for example "+44" and "7700900123"
            // give "+447700900123".
            val phoneNumber = countryCode + phone
            // On success the dialog closes; on error it stays open, so the typed fields remain for
            // another try.
            userService.invite(name, email, phoneNumber, object : ApiCallback<Boolean>() {
                override fun onError(statusCode: Int) {
                    ToastUtils.showError(activity, "Error Inviting user")
                }

                override fun onSuccess(statusCode: Int, data: Boolean) {
                    ToastUtils.showSuccess(activity, "Succesfully invited user")
                    dismiss()
                }
            })
        }

        requireView().findViewById<ImageView>(ViewIds.directory).setOnClickListener {
            // Only the granted case is handled here; the picker opens only after READ_CONTACTS is
            // granted.
            Dexter.withActivity(activity).withPermission(Manifest.permission.READ_CONTACTS)
                .withListener(object : BasePermissionListener() {
                    override fun onPermissionGranted(response: PermissionGrantedResponse) {

                        val contactPickerIntent = Intent(
                            Intent.ACTION_PICK,
                            ContactsContract.Contacts.CONTENT_URI
                        )
                        // 1016 is the request code that onActivityResult checks to recognise this
                        // pick.
                        startActivityForResult(contactPickerIntent, 1016)
                    }
                }).check()
        }
    }

    private fun initViews(view: View?) {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // Results with other request codes are ignored; a pick that does not return RESULT_OK
        // shows a warning.
        if (requestCode == 1016) {
            if (resultCode == Activity.RESULT_OK) {
                // All fields are cleared and the country code reset first, so nothing from earlier
                // input remains when the contact has no phone or email.
                requireView().findViewById<EditText>(ViewIds.name).setText("")
                requireView().findViewById<CountryCodePicker>(ViewIds.country_code).setCountryForPhoneCode(91)
                requireView().findViewById<EditText>(ViewIds.phone).setText("")
                requireView().findViewById<EditText>(ViewIds.email).setText("")


                // data!! throws if the result carries no contact URI.
                val contactData = data?.data!!
                val c: Cursor? =
                    activity!!.contentResolver.query(contactData, null, null, null, null)
                if (c != null) {
                    if (c.moveToFirst()) {
                        var number: String
                        var email: String
                        // The contact's _ID selects its rows in the Phone and Email queries below.
                        val id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID))
                        val name = c.getString(
                            c.getColumnIndex(
                                ContactsContract.Contacts.DISPLAY_NAME
                            )
                        )
                        requireView().findViewById<EditText>(ViewIds.name).setText(name)
                        val phones = activity!!.contentResolver
                            .query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", arrayOf(id),
                                null
                            )
                        if (phones != null) {
                            // Each phone row overwrites the same two fields, so the last row that
                            // parses decides what is shown. For example, a contact with a mobile
                            // row followed by a work row ends with the work number.
                            while (phones.moveToNext()) {
                                number = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                val type =
                                    phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))

                                val phoneUtil =
                                    PhoneNumberUtil.getInstance()
                                try {

                                    // The "IN" default region is used only for numbers written
                                    // without a leading plus; a number such as "+44 7700 900123"
                                    // keeps its own code. It parses to country code 44 and
                                    // national number 7700900123, with the spacing dropped.
                                    val pn =
                                        phoneUtil.parse(number, "IN")
                                    // Every branch, including the fallback, sets the same fields
                                    // in the same way, so the phone type does not change the
                                    // result.
                                    when (type) {
                                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE -> {

                                            requireView().findViewById<CountryCodePicker>(ViewIds.country_code)
                                                .setCountryForPhoneCode(pn.countryCode)
                                            requireView().findViewById<EditText>(ViewIds.phone).setText(
                                                pn.nationalNumber.toString()

                                            )
                                        }
                                        ContactsContract.CommonDataKinds.Phone.TYPE_HOME -> {
                                            requireView().findViewById<CountryCodePicker>(ViewIds.country_code)
                                                .setCountryForPhoneCode(pn.countryCode)
                                            requireView().findViewById<EditText>(ViewIds.phone).setText(
                                                pn.nationalNumber.toString()
                                            )

                                        }
                                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK -> {
                                            requireView().findViewById<CountryCodePicker>(ViewIds.country_code)
                                                .setCountryForPhoneCode(pn.countryCode)
                                            requireView().findViewById<EditText>(ViewIds.phone).setText(
                                                pn.nationalNumber.toString()
                                            )

                                        }
                                        else -> {
                                            requireView().findViewById<CountryCodePicker>(ViewIds.country_code)
                                                .setCountryForPhoneCode(pn.countryCode)
                                            requireView().findViewById<EditText>(ViewIds.phone).setText(
                                                pn.nationalNumber.toString()
                                            )

                                        }
                                    }
                                } catch (e: NumberParseException) {
                                    // An unparsable number is logged and skipped, and the fields
                                    // keep whatever an earlier row set.
                                    ErrorLogger.log(e)
                                }
                            }
                            // The cursor is closed only after the loop has read every row.
                            phones.close()
                        }


                        val emails = activity!!.contentResolver
                            .query(
                                ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", arrayOf(id),
                                null
                            )
                        if (emails != null) {
                            // As with phones, each email row overwrites the field, so the last row
                            // wins, and every type, including the fallback, is handled the same
                            // way.
                            while (emails.moveToNext()) {


                                email =
                                    emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))
                                val type = emails.getInt(
                                    emails.getColumnIndex(
                                        ContactsContract.CommonDataKinds.Email.TYPE
                                    )
                                )
                                when (type) {

                                    ContactsContract.CommonDataKinds.Email.TYPE_HOME -> {

                                        requireView().findViewById<EditText>(ViewIds.email).setText(
                                            email
                                        )
                                    }
                                    ContactsContract.CommonDataKinds.Email.TYPE_MOBILE -> {
                                        requireView().findViewById<EditText>(ViewIds.email).setText(email
                                        )

                                    }
                                    ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM -> {
                                        requireView().findViewById<EditText>(ViewIds.email).setText(email
                                        )

                                    }
                                    ContactsContract.CommonDataKinds.Email.TYPE_WORK -> {
                                        requireView().findViewById<EditText>(ViewIds.email).setText(email
                                        )

                                    }
                                    else -> {
                                        requireView().findViewById<EditText>(ViewIds.email).setText(email
                                        )

                                    }
                                }
                            }
                            emails.close()
                        }
                    }
                    // The contact cursor is closed after both detail queries, whether or not it
                    // had a first row.
                    c.close()
                }
            } else {
                ToastUtils.showWarning(activity, "Failed to pick contact")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
