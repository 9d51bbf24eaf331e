package cz.cynobex.mobile.app.palm.audio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.io.IOException;

/**
 * Service class for handling audio playback.
 */
public class PalmAudioPlayer extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	public static final String TAG = PalmAudioPlayer.class.getSimpleName();

	/**
	 * These action strings are the command protocol: the static helpers send them and
	 * onStartCommand matches them exactly. NEXT and PREVIOUS have no handler, so such intents are
	 * ignored.
	 */
	private static final String ACTION_AUDIO_PLAY = "cz.cynobex.mobile.app.palm.audio.ACTION.AUDIO.PLAY";
	private static final String ACTION_AUDIO_PAUSE = "cz.cynobex.mobile.app.palm.audio.ACTION.AUDIO.PAUSE";
	private static final String ACTION_AUDIO_STOP = "cz.cynobex.mobile.app.palm.audio.ACTION.AUDIO.STOP";
	private static final String ACTION_AUDIO_NEXT = "cz.cynobex.mobile.app.palm.audio.ACTION.AUDIO.NEXT";
	private static final String ACTION_AUDIO_PREVIOUS = "cz.cynobex.mobile.app.palm.audio.ACTION.AUDIO.PREVIOUS";
	
	/**
	 * Mirrors the MediaPlayer's own state so each command calls only player methods that fit the
	 * current state.
	 */
	enum MediaState {
		IDLE,
		INITIALIZED,
		PREPARING,
		PLAYING,
		PAUSED,
		STOPPED
	}
	
	private MediaPlayer mediaPlayer;
	private MediaState currentState = MediaState.IDLE;
	private WifiManager.WifiLock wifiLock;
	

	/**
	 * Static method for calling the audio player play command.
	 */
	public static void play(Context context) {
		// The intent carries only an action and this package, so it reaches this service only
		// through an intent filter that declares the action.
		Intent intent = new Intent(ACTION_AUDIO_PLAY).setPackage(context.getPackageName());
		context.startService(intent);	
	}
	
	/**
	 * Static method for calling the audio player pause command.
	 */
	public static void pause(Context context) {
		Intent intent = new Intent(ACTION_AUDIO_PAUSE).setPackage(context.getPackageName());
		context.startService(intent);
	}

	/**
	 * Static method for calling the audio player stop command.
	 */
	public static void stop(Context context) {
		Intent intent = new Intent(ACTION_AUDIO_STOP).setPackage(context.getPackageName());
		context.startService(intent);
	}
	
	/**
	 * Method for creating and configuring the media player.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Log.w(TAG, "Creating the service...");
		createAndConfigMediaPlayer();
	}
	
	/**
	 * Interfacing method which in this implementation is throwing UnsupportedOperationException.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; clients talk to the service only through startService
		// commands.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * Method for handling starting the service based on the passed command.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "Starting the service...");
		
		// A null intent, or an unknown action, does nothing.
		if (intent != null) {
			if (ACTION_AUDIO_PLAY.equals(intent.getAction())) {
				handlePlayCommand();
				Log.d(TAG, "Started command: PLAY");
			} else if (ACTION_AUDIO_PAUSE.equals(intent.getAction())) {
				handlePauseCommand();
				Log.d(TAG, "Started command: PAUSE");
			} else if (ACTION_AUDIO_STOP.equals(intent.getAction())) {
				handleStopCommand();
				Log.d(TAG, "Started command: STOP");
			}			
		}
		// If the process is killed, the service is not recreated, so playback is not resumed
		// automatically.
		return START_NOT_STICKY;
	}
	
	/**
	 * Method for creating and configuring the media player.
	 */
	private void createAndConfigMediaPlayer() {
		// Keeps an existing player rather than replacing it.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The lock is only created here; handlePlayCommand acquires it when playback starts from
		// IDLE or INITIALIZED.
		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL,"wifiLock");
		// Held at most once, however many plays acquire it; one release frees it.
		wifiLock.setReferenceCounted(false);

        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Keeps the CPU running during playback with the screen off; this needs the WAKE_LOCK
        // permission.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
	}

	private void handlePlayCommand() {
		// Resumes without preparing again.
		if (currentState == MediaState.PAUSED) {
			mediaPlayer.start();
			currentState = MediaState.PLAYING;
		} else if (currentState == MediaState.IDLE || currentState == MediaState.INITIALIZED) {
			// acquire WiFi lock
			wifiLock.acquire();
			
			// Setting data source
			try {
				mediaPlayer.setDataSource("android.resource://cz.cynobex.mobile.app/");
				currentState = MediaState.INITIALIZED;
			} catch (IOException e) {
				Log.e(TAG, "Exception occur while acquiring file: " + e.getMessage());
				return;
			}
			
			// prepare the media asynchronously so it does not block current thread
			mediaPlayer.prepareAsync();
			// onPrepared later moves the state to PLAYING. Play commands that arrive while
			// PREPARING are ignored.
			currentState = MediaState.PREPARING;
		}
	}
	
	private void handlePauseCommand() {
		// Only a playing player is paused; in other states nothing changes.
		if (currentState == MediaState.PLAYING) {
			mediaPlayer.pause();
			currentState = MediaState.PAUSED;
		}
	}
	
	private void handleStopCommand() {
		// The player is stopped only in PLAYING or PAUSED; in other states only the state changes.
		if (currentState == MediaState.PLAYING || currentState == MediaState.PAUSED) {
			mediaPlayer.stop();
		}
		currentState = MediaState.STOPPED;
		// Stopping the service leads to onDestroy, which releases the player and the WiFi lock.
		stopSelf();
	}

	/**
	 * Method for handling unexpected errors during media playback.
	 * @param mp instance of current player
	 * @param what type of the error which occur
	 * @param extra sub type of the error
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "Error occur during media playback. Error: " + what + " Extra: " + extra);
		// Back to IDLE, so the next play command prepares the player again.
		mp.reset();
		currentState = MediaState.IDLE;
		// If true is returned, the MediaPlayer will not call the OnCompletionListener
		return false;
	}

	/**
	 * Method for handling second stage of media playback - initializing
	 * @param mp instance of the initialized player
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(TAG, "Media prepared, starting playback...");
		// Finishes the asynchronous preparation started in handlePlayCommand.
		mp.start();
		currentState = MediaState.PLAYING;		
	}

	/**
	 * Destroys of the service and release all it resources
	 */
	@Override
	public void onDestroy() {
		Log.w(TAG, "Destroying service and releasing all resources...");
		super.onDestroy();
		// the lock is only held once playback was requested
		if (wifiLock.isHeld()) {
			wifiLock.release();
		}
		wifiLock = null;
		// A released player cannot be reused; a new service instance builds a new one in onCreate.
		mediaPlayer.release();
		mediaPlayer = null;
	}
}
