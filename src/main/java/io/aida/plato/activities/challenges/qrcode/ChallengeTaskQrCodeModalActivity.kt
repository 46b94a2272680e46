/*
 * Scans a QR code for a challenge task through an external scanner app and sends the scanned text
 * as "code" to complete.
 */
package io.aida.plato.activities.challenges.qrcode

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import io.aida.plato.activities.challenges.ChallengeTaskActionActivity
import org.json.JSONObject

/** A QR code task: the code read by the camera's scanner goes to the backend, which compares it with the task's. */
class ChallengeTaskQrCodeModalActivity : ChallengeTaskActionActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionButton().text = labels.getLabel("challenge_task.labels.qr_code")
    }

    override fun start() {
        try {
            // ActivityNotFoundException means no installed app handles the scan action, so the
            // user gets a message instead.
            startActivityForResult(Intent(SCAN).putExtra("SCAN_MODE", "QR_CODE_MODE"), REQUEST_SCAN)
        } catch (e: ActivityNotFoundException) {
            showMessage(labels.getLabel("challenge_task.message.no_scanner"))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultIntent)
        val code = resultIntent?.getStringExtra("SCAN_RESULT")
        // A cancelled scan, another request code or a result without text sends nothing.
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK && code != null) complete(JSONObject().put("code", code))
    }

    companion object {
        const val SCAN = "com.google.zxing.client.android.SCAN"
        const val REQUEST_SCAN = 1
    }
}
