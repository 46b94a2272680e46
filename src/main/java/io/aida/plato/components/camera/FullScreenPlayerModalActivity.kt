/*
 * Builds an ExoPlayer for the path passed as video_path, attaches it to the layout's PlayerView
 * and starts playback as soon as it is prepared. The player lives as long as the activity and is
 * released in onDestroy; the action button closes the screen.
 */
package io.aida.plato.components.camera

import android.net.Uri
import android.os.Bundle
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.org64bcf10593d74413ab6c9aa9b7c28ccc.R

/** A video ("video_path") full screen, playing until the screen closes. */
class FullScreenPlayerModalActivity : ModalActivity() {

    private var player: SimpleExoPlayer? = null

    override fun getLayoutResId(): Int = R.layout.full_player

    override fun getModalTitle(): String = ""

    override fun onActionClicked() = closeActivity()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without video_path the screen stays empty and player stays null, which onDestroy allows
        // for.
        val path = getArgs()!!.getString("video_path") ?: return
        player = SimpleExoPlayer.Builder(this).build().also {
            findViewById<PlayerView>(R.id.full_player).player = it
            it.setMediaItem(MediaItem.fromUri(Uri.parse(path)))
            it.prepare()
            it.playWhenReady = true
        }
    }

    override fun onDestroy() {
        // Frees the player's resources before the activity itself is torn down.
        player?.release()
        super.onDestroy()
    }
}
