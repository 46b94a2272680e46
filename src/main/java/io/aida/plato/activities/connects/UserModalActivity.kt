package io.aida.plato.activities.connects

import agency.tango.android.avatarview.views.AvatarView
import android.os.Bundle
import android.widget.TextView
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.models.User
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.util.avatar.AvatarLoader
import io.aida.plato.util.json.JsonParser

/** A user's profile ("user", the user's JSON): avatar, name, designation and company. */
class UserModalActivity : ModalActivity() {

    private val user: User by lazy { User(JsonParser.parse(getArgs()!!.getString("user"))) }

    override fun getLayoutResId(): Int = R.layout.user_modal

    override fun getModalTitle(): String = user.fullName

    override fun onActionClicked() = closeActivity()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideActionButton()
        findViewById<TextView>(R.id.user_name).text = user.fullName
        findViewById<TextView>(R.id.user_designation).text = user.designation
        findViewById<TextView>(R.id.user_company).text = user.company
        AvatarLoader().loadImage(findViewById<AvatarView>(R.id.user_avatar), user.avatarUrl, user.fullName)
    }
}
