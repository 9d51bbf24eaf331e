package cz.cynobex.mobile.app.palm.audio;

import android.content.Context;

/**
 * Thin adapter over PalmAudioPlayer's static commands; each call starts the service, so the
 * Context must be able to start services. Forward and rewind do nothing.
 */
public class AudioPlayImpl implements AudioPlayer {
	
	// Method delegates to responsible class for handling media operations.
	@Override
	public void play(Context context) {
		PalmAudioPlayer.play(context);
	}

    // Method delegates to responsible class for handling media operations.
	@Override
	public void pause(Context context) {
		PalmAudioPlayer.pause(context);
	}
	
	// Method delegates to responsible class for handling media operations.
	@Override
	public void stop(Context context) {
		PalmAudioPlayer.stop(context);		
	}

    // Seeking is not supported, does nothing.
	@Override
	public void forward(Context context) {
	}

    // Seeking is not supported, does nothing.
	@Override
	public void rewind(Context context) {
	}
}
