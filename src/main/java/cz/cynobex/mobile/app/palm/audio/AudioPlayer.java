package cz.cynobex.mobile.app.palm.audio;

import android.content.Context;

/**
 * Interface for handling audio player operations
 */
public interface AudioPlayer {
    /**
     * Start playing the media
     * @param context Application context
     */
	public void play(Context context);

    /**
     * Pause the media playback
     * @param context Application context
     */
	public void pause(Context context);

    /**
     * Stop playback and release audio player resource
     * @param context Application context
     */
	public void stop(Context context);

    /**
     * Jumping forward during playback
     * @param context Application context
     */
	public void forward(Context context);

    /**
     * Jumping back during playback
     * @param context Application context
     */
    public void rewind(Context context);
}
