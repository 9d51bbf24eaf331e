package cz.cynobex.mobile.app.palm.audio;

import android.os.IBinder;

/**
 * Interface for notifying the user interface about current state of audio player
 */
public interface PlayerView  extends IBinder {
    /**
     * Method for notifying the user interface about the beginning of the playback.
     */
	public void onAudioPlay();

    /**
     * Method for notifying the user interface about the end of the playback.
     */
	public void onAudioStopped();
}
