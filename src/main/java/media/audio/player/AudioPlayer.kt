package media.audio.player

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.widget.LinearLayout
import nl.changer.audiowife.AudioWife

/** Plays one audio file with a play/pause control in a container. */
class AudioPlayer {
    private val wife = AudioWife()

    fun setSource(context: Context?, uri: Uri) {
        if (context != null) wife.init(context, uri)
    }

    fun attachTo(container: LinearLayout, inflater: LayoutInflater) {
        wife.useDefaultUi(container, inflater)
    }

    fun play() = wife.play()

    fun stop() = wife.pause()

    fun release() = wife.release()
}
