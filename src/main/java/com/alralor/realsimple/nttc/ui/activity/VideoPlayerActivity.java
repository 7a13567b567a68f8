package com.alralor.realsimple.nttc.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.MediaController;

import com.alralor.realsimple.nttc.R;
import com.alralor.realsimple.nttc.ui.widget.VideoSurfaceView;
import com.alralor.realsimple.nttc.util.CustomLog;
import com.alralor.realsimple.nttc.util.MessageHelper;
import com.alralor.realsimple.nttc.util.TrackingHelper;
import com.alralor.sdk.util.NetworkUtils;

import java.io.IOException;

public class VideoPlayerActivity extends Activity 
{
	/** Constants **/
	private static final String TAG                            = VideoPlayerActivity.class.getSimpleName();
	
	VideoSurfaceView _videoSurfaceView                         = null;
	SurfaceHolder    _surfaceHolder                            = null;
	MediaController _mediaController                           = null;
	MediaPlayer     _mediaPlayer                               = null;
	AudioManager    _am                                        = null;
	private boolean _isVideoSizeKnown                          = false;
	private boolean _isVideoReadyToBePlayed                    = false;
	private String  mLoadedMediaUrl;
	int             _videoWidth                                = 0;
	int             _videoHeight                               = 0;
	int             _bufferedPercent                           = 0;
	protected String mBrightCoveVideoId;
	
	ProgressDialog m_progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_player_activity);

		_videoSurfaceView = (VideoSurfaceView)findViewById(R.id.video_surface_view);
		_surfaceHolder = _videoSurfaceView.getHolder();
		_surfaceHolder.addCallback(mSurfaceHolderCallback);
		showLoadingDialog();
		CustomLog.d(TAG, "onCreate() called...");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		hideLoadingDialog();
	    releaseMediaPlayer();
		doCleanUp();
		CustomLog.d(TAG, "onDestroy() called...");
	}

	@Override
	public void onResume() {
		super.onResume();
		TrackingHelper.startTracking(this);
		if (!NetworkUtils.isNetworkReachable(this)) {
			MessageHelper.showToastShort(this, R.string.error_offline);
			finish();
		} else {
			if (_mediaPlayer != null)
				_mediaPlayer.start();
		}
		CustomLog.d(TAG, "onResume() called...");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		TrackingHelper.stopTracking();
		CustomLog.d(TAG, "onPause() called...");
	}
	
	protected void showLoadingDialog() {
	}

	protected void hideLoadingDialog() {
		try {
			if (m_progressDialog != null && m_progressDialog.isShowing()) {
				m_progressDialog.dismiss();
			}
		} catch (Exception e) {
		}
		CustomLog.d(TAG, "hideLoadingDialog() called...");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		CustomLog.d(TAG, "onConfigurationChange() called...");
	}

	public void loadVideo() throws IOException {
		CustomLog.d(TAG, "loadVideo() called...");
	}

	private void releaseMediaPlayer() {
		CustomLog.d(TAG, "releaseMediaPlayer() called...");
		try {
			if (_mediaPlayer != null) {
				_mediaPlayer.release();
				_mediaPlayer = null;
			}
		} catch (Exception e) {
		}
	}

	private void doCleanUp() {
		_videoWidth = 0;
		_videoHeight = 0;
		_bufferedPercent = 0;
		_isVideoReadyToBePlayed = false;
		_isVideoSizeKnown = false;
		CustomLog.d(TAG, "doCleanUp() called...");
	}

	private void startVideoPlayback() {
	    _am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int result = _am.requestAudioFocus(afChangeListener,
	    	AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			if (m_progressDialog != null && m_progressDialog.isShowing()) {
				m_progressDialog.dismiss();
			}
			_surfaceHolder.setFixedSize(_videoWidth, _videoHeight);

			_videoSurfaceView.requestLayout();
			_videoSurfaceView.invalidate();
			_mediaPlayer.start();
		}
		CustomLog.d(TAG, "startVideoPlayback() called...");
	}
	
	protected AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {	    
		public void onAudioFocusChange(int focusChange) {
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
				_mediaPlayer.pause();
			else if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
				_mediaPlayer.start();
			else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
				_am.abandonAudioFocus(afChangeListener);
				// Stop playback
				releaseMediaPlayer();
				doCleanUp();
			}
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
		CustomLog.d(TAG, "onStart) called...");
	} 
	
	@Override
	public void onStop() {
		CustomLog.d(TAG, "onStop() called...");
		if (_am != null)
			_am.abandonAudioFocus(afChangeListener);
		releaseMediaPlayer();
		doCleanUp();
		super.onStop();
	} 
	
	public void closeActivity() {
		CustomLog.d(TAG, "closeActivity() called...");
		hideLoadingDialog();
		releaseMediaPlayer();		
		if (_mediaController != null)
			_mediaController.setAnchorView(null);
		if (_mediaController != null) {
		}
		if (_videoSurfaceView != null)
			_videoSurfaceView.setOnClickListener(null);
		doCleanUp();
		finish();
	}
	
	/**
	 * These listeners take care of the state of the media player for example
	 * whether we have buffered a particular percentage, we are ready to play,
	 * the size is known etc.
	 */
	protected OnPreparedListener mOnPreparedListener = new OnPreparedListener() {
		/**
		 * This is an indication that we have finished loading the video and it
		 * is ready to play.
		 */
		@Override
		public void onPrepared(MediaPlayer mediaPlayer) {
			CustomLog.d(TAG, "onPrepared() called...");
			// Video is ready to play
			_isVideoReadyToBePlayed = true;
			if (_isVideoReadyToBePlayed && _isVideoSizeKnown) {
				startVideoPlayback();
			}
		}
	};

	protected OnVideoSizeChangedListener mOnVideoSizeChangedListener = new OnVideoSizeChangedListener() {
		/**
		 * This is an indication whether the video size is real or not. If it is zero,
		 * it is probably only audio. If it has a high number, it is probably video.
		 * 
		 * This is one of the callbacks that we can expect to get from the MediaPlayer,
		 * in this callback we pass the size of the video that is being streamed
		 * on to the video surface view.
		 */
		@Override
		public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width,
				int height) {
			System.out.println(String.format("size =%d,%d", width, height));
			Log.d("VideoPlayerActivity.onVideoSizeChanged", String.format("size =%d,%d", width, height));
			if (width == 0 || height == 0) {
				Log.e("VideoPlayerActivity.VideoPlayerActivity.onVideoSizeChanged", "invalid video width(" + width
						+ ") or height(" + height + ")");
				return;
			}
			_isVideoSizeKnown = true;
			_videoWidth = width;
			_videoHeight = height;
			_videoSurfaceView.setVideoSize(_videoWidth, _videoHeight);
			if (_isVideoReadyToBePlayed && _isVideoSizeKnown && !_mediaPlayer.isPlaying()) {
				startVideoPlayback();
			}
			CustomLog.d(TAG, "onVideoSizeChange() called...");
		}
	};

	protected OnBufferingUpdateListener mOnBufferingUpdateListener = new OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
			_bufferedPercent = percent;
		}
	};
	
	protected OnCompletionListener mOnCompletionListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			finish();
		}
	};
	
	protected OnErrorListener mOnErrorListener = new OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mediaPlayer, int errorCode, int extra) {
			// TODO: need to handle more errors
			return false;
		}
	};

	/**
	 * The media controller will have the standard play, pause, stop and seek options,
	 * these work by implementing the MediaPlayerControl interface.
	 * We need access to the MediaPlayer to be able to control these operations
	 * and to get information about the state of the player such as the current position.
	 * These are done with mediaPlayer method calls such as start, stop, seekTo, isPlaying etc..
	 */
	protected MediaController.MediaPlayerControl mMediaPlayerControl = new MediaController.MediaPlayerControl() {

		@Override
		public boolean canPause() {
			return true;
		}

		@Override
		public boolean canSeekBackward() {
			return true;
		}

		@Override
		public boolean canSeekForward() {
			return true;
		}

		@Override
		public int getAudioSessionId() {
			return 0;
		}

		@Override
		public void start() {
			CustomLog.d(TAG, "start() called...");
			if (_mediaPlayer != null)
				_mediaPlayer.start();
		}

		@Override
		public void pause() {
			if (_mediaPlayer != null)
				_mediaPlayer.pause();
			CustomLog.d(TAG, "pause() called...");
		}

		@Override
		public int getDuration() {
			int returnValue = 0;
			if (_mediaPlayer != null)
				returnValue = _mediaPlayer.getDuration();
			return returnValue;
		}

		@Override
		public int getCurrentPosition() {
			CustomLog.d(TAG, "getCurrentPosition() called...");
			int returnValue = 0;
			if (_mediaPlayer != null)
				returnValue = _mediaPlayer.getCurrentPosition();
			return returnValue;
		}

		@Override
		public void seekTo(int pos) {
			if (_mediaPlayer != null)
				_mediaPlayer.seekTo(pos);
		}

		@Override
		public boolean isPlaying() {
			boolean returnValue = false;
			if (_mediaPlayer != null)
				returnValue = _mediaPlayer.isPlaying();
			return returnValue;
		}
		@Override
		public int getBufferPercentage() {
			return _bufferedPercent;
		}

	};
	
	/**
	 * The SurfaceHolder is where the media is actually displayed.
	 * When the surface is created, the MediaPlayer is instantiated and its
	 * listeners are set, these are used to see when the media is ready to play,
	 * when it has played or when it is buffering etc.
	 * The video is then loaded, and a media controller is created for interaction,
	 * using the video surface view as its anchor so that the buttons appear over
	 * the top of the video.
	 */
	protected SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder surfaceHolder) {
			_mediaPlayer = new MediaPlayer();
			_mediaPlayer.setDisplay(_surfaceHolder);
			_mediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
			_mediaPlayer.setOnPreparedListener(mOnPreparedListener);
			_mediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
			_mediaPlayer.setOnCompletionListener(mOnCompletionListener);
			_mediaPlayer.setOnErrorListener(mOnErrorListener);
			_mediaPlayer.setScreenOnWhilePlaying(true);
			_mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mLoadedMediaUrl = null;
			final Activity activity = VideoPlayerActivity.this;
			try {
				if (null != mBrightCoveVideoId) {
					loadVideo();
				} else {
					CustomLog.e(TAG, "video id required");
					MessageHelper.showToastShort(activity, "Video id data error");
					finish();
				}
			} catch (IOException e) {
				MessageHelper.showToastShort(activity, "Failed to setup up video player");
				Log.e("VideoPlayerActivity.VideoPlayerActivity.surfaceCreated", String.format("Failed to play video %s", mBrightCoveVideoId), e);
				activity.finish();
			}catch (Exception e) {
				Log.e("VideoPlayerActivity.VideoPlayerActivity.surfaceCreated", String.format("Failed to play video %s", mBrightCoveVideoId), e);
				MessageHelper.showToastShort(activity, "Failed to load video.");
				activity.finish();
			}
			
			_mediaController = new MediaController(VideoPlayerActivity.this, true);
			_mediaController.setAnchorView(_videoSurfaceView);
			_mediaController.setMediaPlayer(mMediaPlayerControl);
			_videoSurfaceView.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					_mediaController.setEnabled(true);
					_mediaController.show();
				}});
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			CustomLog.d(TAG, "surfaceDestroyed() called...");
		}

		@Override
		public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
			CustomLog.d(TAG, "surfaceChanged() called...");
		}

	};
	
	/**
	 * This simple listener for the Dialog Box closes the activity.
	 */
	protected DialogInterface.OnClickListener mDialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			closeActivity();
		}
	};

}
