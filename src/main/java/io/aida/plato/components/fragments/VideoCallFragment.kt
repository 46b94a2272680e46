package io.aida.plato.components.fragments

import android.widget.TextView
import io.aida.plato.models.Reservation
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.theme.fragments.BaseFragment2
import io.aida.plato.util.json.JsonParser

/**
 * A meeting's video call. The video-call service can't be had here: this plain stand-in shows the
 * call's room (named after the meeting) and its participants.
 */
class VideoCallFragment : BaseFragment2() {

    override fun getLayoutId(): Int = R.layout.video_call

    override fun bindViews() {
        val request = Reservation(JsonParser.parse(arguments!!.getString("slot_request")))
        view!!.findViewById<TextView>(R.id.room).text = labelProvider.getLabel("video_call.labels.room") + " meeting-" + request.id
        view!!.findViewById<TextView>(R.id.participants).text =
            listOfNotNull(request.requestor?.fullName, request.user?.fullName).joinToString(", ")
    }

    override fun applyTheme() {
        viewStyler.styleView(view!!)
    }
}
