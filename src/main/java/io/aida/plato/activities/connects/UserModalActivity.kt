/*
 * Shows a user's profile as an AddContactFragment inside a modal, so the user can be stored as a
 * contact. The contact handed to the fragment is the stored contact for that user, or an empty
 * object, with the user from the extra put under "user". A backend refresh of the user is started
 * after the fragment is added.
 */
package io.aida.plato.activities.connects

import android.os.Bundle
import io.aida.plato.activities.my_contacts.AddContactFragment
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.data.UserService
import io.aida.plato.models.User
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.services.ContactLoader
import io.aida.plato.util.json.JsonParser

/**
 * A user's profile (the "user" extra, as JSON), where the user can be saved as a contact of the
 * contacts feature. The user is read again from the backend as the screen opens.
 */
class UserModalActivity : ModalActivity() {

    private lateinit var user: User
    private var fragment: AddContactFragment? = null

    override fun getLayoutResId() = R.layout.feature_modal

    override fun getModalTitle() = user.fullName

    override fun onActionClicked() = enableClose()

    override fun onCreate(savedInstanceState: Bundle?) {
        // user is parsed before super.onCreate(), so getModalTitle() can read the lateinit field
        // whenever the base class asks for it.
        user = User(JsonParser.parse(intent.getStringExtra("user")))
        super.onCreate(savedInstanceState)
        hideActionButton()
        // Uses the id of the level's feature of type "Contacts", or the literal "contacts" when
        // the config has none.
        val featureId = level().forContext(this).config().featureByType("Contacts")?.id ?: "contacts"
        val stored = ContactLoader(this, featureId, level()).find(user.id)
        // put replaces any "user" already inside the stored contact with the user from the extra.
        val contact = (stored?.json ?: JsonParser.parse("{}")).put("user", user.json)
        val contactFragment = AddContactFragment()
        contactFragment.arguments = Bundle().apply {
            putString("level", level().toJsonString())
            putString("feature_id", featureId)
            putString("contact", contact.toString())
        }
        fragment = contactFragment
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, contactFragment).commit()
        UserService(this, level()).refresh(user.id)
    }

    override fun onResume() {
        super.onResume()
        // Each resume is passed on to the contact fragment through onModalResume().
        fragment?.onModalResume()
    }
}
