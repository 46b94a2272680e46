/*
 * Edits the signed-in user's name, designation and company in a fragment whose host calls it
 * through ActionableFragment. loadContent fills the three fields from UserService's current user.
 * canPerformAction requires a user and a non-blank name. performAction trims the fields, sends
 * them through updateProfile, shows a toast and then passes the result on to the host's callback.
 */
package io.aida.plato.activities.profile

import android.widget.EditText
import io.aida.plato.activities.themables.ActionableFragment
import io.aida.plato.data.ResultCallback
import io.aida.plato.data.UserService
import io.aida.plato.models.User
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.StringUtils
import io.aida.plato.util.ToastUtils
import org.json.JSONObject

/**
 * The Profile feature: the signed-in user's name, designation and company. The modal's action
 * button saves them.
 */
class ProfileFragment : BaseFragment2(), ActionableFragment {

    /**
     * Created on first use, because requireActivity throws until the fragment is attached.
     */
    private val users by lazy { UserService(requireActivity(), level) }

    override fun getLayoutId() = R.layout.profile

    private fun field(id: Int): EditText = requireView().findViewById(id)

    /**
     * A getter rather than a stored list, so each use looks the views up again in the current
     * view.
     */
    private val fields get() = listOf(field(R.id.name), field(R.id.designation), field(R.id.company))

    override fun applyTheme() {
        viewStyler.styleForm(requireView(), fields, listOf())
        field(R.id.name).hint = labelProvider.getLabel("profile.labels.name")
        field(R.id.designation).hint = labelProvider.getLabel("profile.labels.designation")
        field(R.id.company).hint = labelProvider.getLabel("profile.labels.company")
    }

    override fun loadContent() {
        // With no signed-in user, the fields are left untouched.
        val user = users.getCurrentUser() ?: return
        field(R.id.name).setText(user.fullName)
        field(R.id.designation).setText(user.designation)
        field(R.id.company).setText(user.company)
    }

    /** Only a signed-in user with a name can save; an empty name is said. */
    override fun canPerformAction(): Boolean {
        if (users.getCurrentUser() == null) return false
        // The check runs on trimmed text, so a name of only spaces counts as empty. The warning is
        // the name label and the empty-message label joined by a space.
        if (StringUtils.isPresent(field(R.id.name).text.toString().trim())) return true
        ToastUtils.showWarning(activity, labelProvider.getLabel("profile.labels.name") + " " + labelProvider.getLabel("profile.message.empty"))
        return false
    }

    override fun performAction(callback: ResultCallback<Any>) {
        // All three values are trimmed before sending; designation and company may go out as empty
        // strings.
        val changes = JSONObject().put("name", field(R.id.name).text.toString().trim())
            .put("designation", field(R.id.designation).text.toString().trim())
            .put("company", field(R.id.company).text.toString().trim())
        users.updateProfile(changes, object : ResultCallback<User> {
            override fun onSuccess(data: User) {
                ToastUtils.showSuccess(activity, labelProvider.getLabel("profile.message.saved"))
                callback.onSuccess(data)
            }

            // The error toast is shown here, and the server's messages are still passed on to the
            // host's callback.
            override fun onError(messages: List<String>?) {
                ToastUtils.showError(activity, labelProvider.getLabel("profile.message.error"))
                callback.onError(messages)
            }
        })
    }

    override fun actionIcon() = R.drawable.modal_ok
}
