package io.aida.plato.activities.connects

import android.os.Bundle
import android.widget.TextView
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.models.User
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import org.json.JSONObject

/** A user's profile, from the "user" extra (the user's JSON). */
class UserModalActivity : ModalActivity() {

    private val user: User by lazy { User(JSONObject(intent.getStringExtra("user") ?: "{}")) }

    override fun getLayoutResId(): Int = R.layout.user_modal

    override fun getModalTitle(): String = user.fullName

    override fun onActionClicked() {
        enableClose()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideActionButton()
        findViewById<TextView>(R.id.user_name).text = user.fullName
        findViewById<TextView>(R.id.user_designation).text = user.designation
        findViewById<TextView>(R.id.user_company).text = user.company
    }
}
