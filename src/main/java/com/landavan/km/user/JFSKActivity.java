/*
 * Sends the payload passed in the starting intent as a sound signal through NativeAction, then
 * asks the server whether the transfer went through. Tapping the SKView toggles between transmit,
 * which sets the music volume, vibrates and starts the native send, and stopSending, which stops
 * the send, restores the volume and queries the result. The view also gets this activity as its
 * SKStateListener. ApiClient answers through onResult: success opens JFResultActivity, a login or
 * token error clears the token and opens LoginActivity, and any other failure retries once through
 * run after 2000 ms. onStop cancels a pending retry, stops the send and restores savedVolume.
 */
package com.landavan.km.user;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.landavan.jni.NativeAction;
import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.bean.ShopInfo;
import com.landavan.km.user.api.ApiCallback;
import com.landavan.km.user.api.ApiClient;
import com.landavan.km.user.view.SKStateListener;
import com.landavan.km.user.view.SKView;

public class JFSKActivity extends UpgradeActivity implements ApiCallback,
		SKStateListener, Runnable {
	private String sendData;
	private ShopInfo shopInfo;
	private ApiClient apiClient;
	private SKView skView;
	public AudioManager audioManager;
	/**
	 * savedVolume holds the music volume read in onCreate so stopSending and onStop can put it
	 * back. The 5 is only a default until onCreate reads the device maximum.
	 */
	private int savedVolume = 0, maxVolume = 5;
	private Vibrator vibrator;
	/**
	 * Starts at once and vibrates for 500 ms. The -1 passed in transmit plays it once without
	 * repeating.
	 */
	private long[] vibratePattern = { 0, 500 };
	private String point;
	private Handler handler = new Handler();
	/**
	 * Cleared by onSendStop and set by run, so each stop gets one delayed retry of the result
	 * query.
	 */
	private boolean retried = false;

	private void transmit() {
		// The default is 55% of the maximum, truncated. With a maximum of 15 that is 8. A stored
		// level of 3 or less is replaced by that default, so a stored 2 also gives 8.
		int volume = KMUserApp.prefs.getInt(ParamKeys.volume,
				(int) (maxVolume * 0.55));
		if (volume > 3) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
					AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		} else {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					(int) (maxVolume * 0.55), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
		vibrator.vibrate(vibratePattern, -1);
		KMUserApp.logClassMessage(getClass(), "data= " + sendData);
		NativeAction.StartMsgSend(sendData, 2);
	}

	private void stopSending() {
		skView.stop();
		NativeAction.StopSend();
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		// The query sends sendData as "sn" with the token, and its answer arrives in onResult.
		queryTransferResult();
	}

	private void queryTransferResult() {
		RequestParams params = new RequestParams();
		params.put(ParamKeys.accessToken, KMUserApp.token);
		params.put("sn", sendData);
		apiClient.queryTransferResult(params);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_jf);
		sendData = getIntent().getStringExtra(ParamKeys.data);
		shopInfo = getIntent().getParcelableExtra("shopinfo");
		// point must hold digits, since onResult parses it with Long.parseLong, which throws
		// NumberFormatException on null or non-numeric text.
		point = getIntent().getStringExtra("point");
		apiClient = new ApiClient(this, this);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Read before anything changes the volume, so this is the level the user had on entry.
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		skView = (SKView) findViewById(R.id.skview);
		skView.setSK(true);
		skView.setFinishListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			int volumeIncrease = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Keeps the level within 0..maxVolume and stores it under ParamKeys.volume, so the
			// next transmit starts at that level. Returning true below consumes both volume keys.
			if (volumeIncrease < maxVolume) {
				volumeIncrease += 1;
				KMUserApp.prefs.putInt(ParamKeys.volume, volumeIncrease);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						volumeIncrease, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			int volumeDecrease = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (volumeDecrease > 0) {
				volumeDecrease -= 1;
				KMUserApp.prefs.putInt(ParamKeys.volume, volumeDecrease);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						volumeDecrease, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops any pending retry so run cannot query after the screen is stopped.
		handler.removeCallbacks(this);
		NativeAction.StopSend();
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			overridePendingTransition(R.anim.left, R.anim.right);
			break;
		case R.id.skview:
			if (skView.getStop()) {
				// Outstanding requests for this activity are cancelled before a new send starts.
				apiClient.cancelRequests(this);
				skView.start();
				onSendStart();
			} else {
				onSendStop();
				skView.stop();
			}
			break;
		}
	}

	@Override
	public void onSendStart() {
		// Removes a scheduled retry so it cannot query the result while a new send is running.
		handler.removeCallbacks(this);
		transmit();
	}

	@Override
	public void onErrorCode(int code) {
	}

	@Override
	public void onResult(boolean success, String result) {
		if (success) {
			// Message 100 goes to whatever handler was last given to KMUserApp.setHandler.
			KMUserApp.getHandler().sendEmptyMessage(100);
			Intent intent = new Intent("com.landavan.km.client.action_update_point");
			// The broadcast carries the point as a long, while JFResultActivity gets the original
			// string.
			intent.putExtra("point", Long.parseLong(point));
			sendBroadcast(intent);
			Intent resultIntent = new Intent(this, JFResultActivity.class);
			resultIntent.putExtra("shopinfo", shopInfo);
			resultIntent.putExtra("point", point);
			startActivity(resultIntent);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			finish();

		} else if (result.contains(getText(R.string.login_error))
				|| result.contains(getText(R.string.token_error))) {
			showToast(result);

			// Clearing the stored token means LoginActivity.onCreate shows the login form instead
			// of skipping it.
			KMUserApp.prefs.putString(ParamKeys.accessToken, null);
			startActivity(new Intent(this, LoginActivity.class));
			overridePendingTransition(R.anim.left, R.anim.right);
			finish();
		} else {
			// The first failure schedules run in 2000 ms. run sets retried, so a second failure
			// shows the message instead of retrying again.
			if (!retried) {
				handler.postDelayed(this, 2000);
			} else {
				// An empty result shows a fixed failure message. Otherwise the server text is
				// shown.
				if (TextUtils.isEmpty(result)) {
					showToast("交易失败！");
				} else {
					showToast(result);
				}
			}
		}
	}

	@Override
	public void onSendStop() {
		// Reset before stopping, so the query that stopSending starts may be retried once.
		retried = false;
		stopSending();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left, R.anim.right);
	}

	@Override
	public void run() {
		// Marked before querying, so if this query also fails onResult shows the message.
		retried = true;
		queryTransferResult();
	}
}
