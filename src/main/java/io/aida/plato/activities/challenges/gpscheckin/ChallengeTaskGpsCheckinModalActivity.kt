/*
 * Checks the user in at a place for a challenge task. The action button first makes sure fine
 * location permission is granted, asking for it if needed, then takes the last known position from
 * GPS or else the network provider; with neither, it waits for one GPS update. The latitude and
 * longitude go to complete, which sends them for checking.
 */
package io.aida.plato.activities.challenges.gpscheckin

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import io.aida.plato.activities.challenges.ChallengeTaskActionActivity
import org.json.JSONObject

/** A GPS check-in: the device's location goes to the backend, which compares it with the task's place and radius. */
class ChallengeTaskGpsCheckinModalActivity : ChallengeTaskActionActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionButton().text = labels.getLabel("checkin_task.labels.checkin")
    }

    override fun start() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) checkIn()
        else ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Checks in only when this request's first result is granted; a denial leaves the button
        // waiting for another tap.
        if (requestCode == REQUEST_LOCATION && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) checkIn()
    }

    @Suppress("MissingPermission", "DEPRECATION")
    private fun checkIn() {
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        val last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        if (last != null) send(last)
        else manager.requestSingleUpdate(LocationManager.GPS_PROVIDER, { send(it) }, mainLooper)
    }

    private fun send(location: Location) = complete(JSONObject().put("lat", location.latitude).put("lng", location.longitude))

    companion object {
        const val REQUEST_LOCATION = 3
    }
}
