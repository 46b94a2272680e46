package io.aida.plato.activities.workforce

import android.widget.Toast
import de.greenrobot.event.EventBus
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.activities.posts.PostEvent
import io.aida.plato.data.ResultCallback
import io.aida.plato.models.Job
import org.json.JSONObject

/** The backend's answer with the edited job: posted for the job screen, then the modal closes. */
internal fun editedJob(activity: ModalActivity, retry: () -> Unit) = object : ResultCallback<JSONObject> {
    override fun onSuccess(data: JSONObject) {
        EventBus.getDefault().post(PostEvent(data.toString(), Job.editedEventType()))
        activity.finish()
    }

    override fun onError(messages: List<String>?) {
        Toast.makeText(activity, messages?.joinToString() ?: "", Toast.LENGTH_LONG).show()
        retry()
    }
}
