package com.valnolio.customviews;

import java.io.IOException;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface view that plays a video file path or URL with a MediaPlayer and reports its progress
 * to a VideoListener.
 */
public class HDSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Playback events of the video.
	 */
	public interface VideoListener {

		void onPrepared();

		void onError();

		void onCompletion(MediaPlayer mp);
	}

	private MediaPlayer mMediaPlayer;
	private VideoListener mVideoListener;
	private boolean mSurfaceCreated;

	public HDSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HDSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HDSurfaceView(Context context) {
		super(context);
		init();
	}

	private void init() {
		getHolder().addCallback(this);
	}

	public void setVideoListener(VideoListener listener) {
		mVideoListener = listener;
	}

	/**
	 * Call setVideoListener before play, because every callback calls the listener without a null
	 * check. Each call starts a fresh player that begins playing by itself once prepared.
	 */
	public void play(String path) {
		// A player left over from a finished video is let go before the new one starts.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		mMediaPlayer = new MediaPlayer();
		// While the surface is not created yet, surfaceCreated hands it to the player.
		if (mSurfaceCreated) {
			mMediaPlayer.setDisplay(getHolder());
		}
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
				mVideoListener.onPrepared();
			}
		});
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				mVideoListener.onError();
				// Returning true marks the error as handled, so MediaPlayer does not also call
				// onCompletion afterwards.
				return true;
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mVideoListener.onCompletion(mp);
			}
		});
		try {
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepareAsync();
		} catch (IOException e) {
			// Only a failed setDataSource arrives here. Errors during prepareAsync come through
			// the error listener.
			mVideoListener.onError();
		}
	}

	/**
	 * Valid only after play and before any further stopPlaying: the player is null afterwards.
	 */
	public void stopPlaying() {
		mMediaPlayer.stop();
		mMediaPlayer.release();
		mMediaPlayer = null;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceCreated = true;
		if (mMediaPlayer != null) {
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mSurfaceCreated = false;
		if (mMediaPlayer != null) {
			// The player is kept but detached, so it never draws to a destroyed surface.
			mMediaPlayer.setDisplay(null);
		}
	}
}
