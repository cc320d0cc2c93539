/*
 * Plays a video from a URL onto this view's own surface through a MediaPlayer. init must be called
 * first: it builds the player, binds it to the surface holder, starts asynchronous preparation and
 * adds listeners that start playback when the player is ready and show a toast on I/O errors. The
 * prepared flag is set by the prepared callback and decides whether a later tap in
 * onUserVideoClick may start playback. onPause only pauses, and onDestroy releases the player.
 */
package com.garvovik.vichatter.ui.uservideo;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.garvovik.framework.logging.LoggerWrapper;
import com.garvovik.vichatter.R;

public class UserVideoSurfaceView extends SurfaceView {
	private static final String TAG = UserVideoSurfaceView.class.getName();

	private MediaPlayer mMediaPlayer;

	private SurfaceHolder holder;

	// Set once the player is prepared; before that (or after a failed init) a tap must not start it.
	private boolean prepared;


	public UserVideoSurfaceView(Context context) {
		super(context);
	}
	
    public UserVideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
    public void init (Context context, String url) {
      try {
    	// Resets the flag first, so a tap made before this new source is ready does nothing.
    	prepared = false;
    	holder = getHolder();
    	holder.setSizeFromLayout();
    	mMediaPlayer = new MediaPlayer();
    	mMediaPlayer.setDisplay(holder);	//render the video onto this view's surface
        Log.i(TAG, "url: " + url);
        Uri uri = Uri.parse(url);
        mMediaPlayer.setDataSource(context, uri);

        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        //prepareAsync returns immediately; playback is started from onPrepared
        mMediaPlayer.prepareAsync();

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
				Log.i(TAG, "setOnPreparedListener CALLED");
				prepared = true;

                // Playback starts only if the player is not already playing and the surface still
                // exists; otherwise the player stays prepared and a later tap can start it.
                if(!mp.isPlaying() && holder.getSurface().isValid()) {
                    mp.start();
                }
            }
         });

        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (extra == MediaPlayer.MEDIA_ERROR_IO)
					  Toast.makeText(getContext(), "Ошибка сервера", Toast.LENGTH_LONG).show();

				// Returning false tells MediaPlayer the error was not handled, so it goes on to
				// its completion callback.
				return false;
			}
		});


      } catch (Exception e) {
    	  // The player is left unprepared, so taps do nothing; the user is told.
    	  LoggerWrapper.e(TAG, "", e);
    	  Toast.makeText(getContext(), R.string.error_unknown, Toast.LENGTH_LONG).show();
      }
    }
    
    private void releaseMediaPlayer(){
    	if(mMediaPlayer != null){
    		mMediaPlayer.release();
    		// Nulling the field means a second onDestroy finds nothing to release.
    		mMediaPlayer = null;
    	}
    } 

    public void onPause(){
        if (mMediaPlayer.isPlaying()){
        	mMediaPlayer.pause();
        }           	
    	
    }
        
    public void onUserVideoClick(){
        // Works as a toggle: a playing video is paused, and a paused or stopped one is started
        // only once preparation has finished.
        if (mMediaPlayer.isPlaying()){
        	mMediaPlayer.pause();
        } else if (prepared) {
        	mMediaPlayer.start();
        }
    }
    
    public void onDestroy(){
    	releaseMediaPlayer();
    }



}
