/*
 * Shows one place, passed as a JSON string under "location", with its name as the modal title and
 * its address and coordinates as text. The action button is hidden and only re-enables close.
 */
package io.aida.plato.activities.blog

import android.os.Bundle
import android.widget.TextView
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.models.Location
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R
import io.aida.plato.util.json.JsonParser

/** A place: its name, address and coordinates. */
class LocationModalActivity : ModalActivity() {
    private val location by lazy { Location(JsonParser.parse(getArgs()!!.getString("location"))) }

    override fun getLayoutResId() = R.layout.location_modal

    override fun getModalTitle() = location.getTitle()

    override fun onActionClicked() {
        enableClose()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideActionButton()
        findViewById<TextView>(R.id.location_address).text = location.address
        // Shows "lat, lng", e.g. "52.5, 13.4", only when the place has coordinates; otherwise the
        // field is left empty.
        findViewById<TextView>(R.id.location_coordinates).text =
            if (location.hasCoordinates()) "${location.lat}, ${location.lng}" else ""
    }
}
