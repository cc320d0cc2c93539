/*
 * Drives a MediaPlayer that draws onto this SurfaceView. init must run first, because the player
 * is pointed at the holder init stores. Each createMediaPlayerAndStart releases any earlier
 * player, builds a new one, and starts playback once asynchronous preparation finishes. onPause
 * only pauses a player that is playing, and onDestroy releases it.
 */
package com.garvovik.vichatter.ui.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.garvovik.framework.logging.LoggerWrapper;

/**
 * Plays a translation's stream URL on this view's surface. The player is made anew on each start.
 */
public class StreamSurfaceView extends SurfaceView {
	private static final String TAG = StreamSurfaceView.class.getName();

	private MediaPlayer mMediaPlayer;

	private SurfaceHolder holder;

	public StreamSurfaceView(Context context) {
		super(context);
	}

	public StreamSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init() {
		holder = getHolder();
		// Makes the surface take its size from the view's layout.
		holder.setSizeFromLayout();
	}

	/**
	 * Releases the previous player first, so a resume after a pause starts the stream afresh.
	 */
	public void createMediaPlayerAndStart(Context context, String url) {
		releaseMediaPlayer();
		try {
			mMediaPlayer = new MediaPlayer();
			// Uses the holder from init; before init it is null and the player gets no surface to
			// draw on.
			mMediaPlayer.setDisplay(holder);
			Log.i(TAG, "url: " + url);
			mMediaPlayer.setDataSource(context, Uri.parse(url));
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			// Preparing asynchronously keeps the stream fetch off the calling thread; start
			// happens in onPrepared above.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			// A setup failure is only logged; the half-built player stays in mMediaPlayer until
			// the next start or onDestroy releases it.
			LoggerWrapper.e(TAG, "", e);
		}
	}

	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			// Nulling it lets onPause and a later release skip a player that is already released.
			mMediaPlayer = null;
		}
	}

	public void onPause() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public void onDestroy() {
		releaseMediaPlayer();
	}
}
