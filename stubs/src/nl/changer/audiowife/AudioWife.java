/*
 * Stand-in for AudioWife (nl.changer.audiowife), an audio player with a small play/pause UI,
 * which no registry here serves. Built on MediaPlayer with a plain play/pause button.
 */
package nl.changer.audiowife;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;

public class AudioWife {
    private MediaPlayer player;
    private Button button;

    public AudioWife init(Context context, Uri uri) {
        release();
        player = MediaPlayer.create(context, uri);
        return this;
    }

    /** Adds a play/pause button to the container. */
    public AudioWife useDefaultUi(ViewGroup container, LayoutInflater inflater) {
        if (container == null) return this;
        container.removeAllViews();
        button = new Button(container.getContext());
        button.setText("Play");
        button.setOnClickListener(v -> {
            if (isPlaying()) pause();
            else play();
        });
        container.addView(button);
        return this;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void play() {
        if (player == null) return;
        player.start();
        if (button != null) button.setText("Pause");
    }

    public void pause() {
        if (player != null && player.isPlaying()) player.pause();
        if (button != null) button.setText("Play");
    }

    public void release() {
        if (player != null) player.release();
        player = null;
    }
}
