/*
 * Completes a photo task with a picture from a camera app. start() asks for an image capture. When
 * the result comes back, the returned bitmap is written as a PNG file in the app's files
 * directory. The file is then sent through complete() both as Base64 text and as its absolute
 * path.
 */
package io.aida.plato.activities.challenges.takephoto

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import io.aida.plato.activities.challenges.ChallengeTaskActionActivity
import org.json.JSONObject
import java.io.File

/** A photo task: the camera's picture is kept on the device and uploaded to the backend. */
class ChallengeTaskTakePhotoModalActivity : ChallengeTaskActionActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        actionButton().text = labels.getLabel("challenge_task.labels.photo")
    }

    override fun start() {
        try {
            // No EXTRA_OUTPUT is given, so the camera app returns only a small bitmap in the
            // "data" extra, which onActivityResult reads.
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO)
        } catch (e: ActivityNotFoundException) {
            showMessage(labels.getLabel("challenge_task.message.no_camera"))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultIntent)
        val photo = resultIntent?.extras?.get("data") as? Bitmap
        // Results for other request codes, cancelled captures and missing bitmaps all end here
        // without completing the task.
        if (requestCode != REQUEST_PHOTO || resultCode != Activity.RESULT_OK || photo == null) return
        // The file name is built from the task id, so a retake for the same task overwrites the
        // earlier file.
        val file = File(filesDir, "challenge_task_" + task.id + ".png")
        // PNG is lossless, so the quality of 100 has no effect; use closes the stream before the
        // file is read back.
        file.outputStream().use { photo.compress(Bitmap.CompressFormat.PNG, 100, it) }
        complete(JSONObject().put("photo", Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)),
            JSONObject().put("photo_path", file.absolutePath))
    }

    companion object {
        const val REQUEST_PHOTO = 2
    }
}
