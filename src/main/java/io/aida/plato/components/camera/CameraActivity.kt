/*
 * Has no screen of its own. It creates an mp4 file for the level, starts the camera app writing
 * into that file through a FileProvider uri, and finishes once the camera returns. The file path
 * is kept in saved state, so if the activity is recreated while the camera runs, it does not start
 * a second capture and can still return the path.
 */
package io.aida.plato.components.camera

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import androidx.core.content.FileProvider
import io.aida.plato.util.FileUtils
import io.aida.plato.util.IntentBuilder

/**
 * Records a video with the device's camera app, at most "max_video_length" seconds, and hands
 * back the file's path as "video_path".
 */
class CameraActivity : Activity() {

    private var videoFile: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        videoFile = savedInstanceState?.getString("video_file")
        // A restored path means a capture is already running; the activity just waits for
        // onActivityResult.
        if (videoFile != null) return
        val file = FileUtils.createFile(this, IntentBuilder.levelOf(intent), "mp4")
        videoFile = file.absolutePath
        // The camera app writes through the content uri, which needs the write-grant flag. The
        // length limit defaults to 30 seconds when max_video_length is absent.
        val capture = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "$packageName.fileprovider", file))
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            .putExtra(MediaStore.EXTRA_DURATION_LIMIT, intent.getIntExtra("max_video_length", 30))
        startActivityForResult(capture, REQUEST_VIDEO)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("video_file", videoFile)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_VIDEO) return
        // Any result other than RESULT_OK, including the user backing out, is reported as
        // cancelled with no path.
        if (resultCode == RESULT_OK) setResult(RESULT_OK, Intent().putExtra("video_path", videoFile))
        else setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        private const val REQUEST_VIDEO = 1
    }
}
