package com.garlenia.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.garlenia.R;

/** Loops the wait tone while a call-back is being placed; stopping the service stops the tone. */
public class MediaPlayService extends Service {
	private MediaPlayer mPlayer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start while already playing does nothing, so the tone never doubles.
		if (mPlayer == null) {
			mPlayer = MediaPlayer.create(this, R.raw.callwait);
			mPlayer.setLooping(true);
			mPlayer.start();
		}
		// The system won't restart the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}
}
