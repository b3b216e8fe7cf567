/*
 * Runs the card return step by playing the serial number through the native sender while SKView
 * reports when sending starts and stops. onSendStart sets the music volume, vibrates once and
 * starts native sending. onSendStop stops sending, restores the volume captured in onCreate and
 * uploads the serial to confirm the return. A failed confirmation other than a login or token
 * error is retried once after 2000 ms through run(), which the shared handler posts. onStop
 * cancels any pending retry, stops native sending and restores the volume without uploading.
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

import com.landavan.jni.NativeAction;
import com.landavan.km.user.api.ApiCallback;
import com.landavan.km.user.api.ApiClient;
import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.view.SKStateListener;
import com.landavan.km.user.view.SKView;
import com.loopj.android.http.RequestParams;

public class ConfigActivity extends UpgradeActivity implements ApiCallback, SKStateListener, Runnable {
    public AudioManager audioManager;
    private Vibrator vibrator;
    private int originalVolume = 0;
    /**
     * Replaced in onCreate by the music stream's real maximum; 5 only applies before that.
     */
    private int maxVolume = 5;
    /**
     * Zero delay, then 500 ms of vibration. vibrate is called with repeat -1, so the pattern plays
     * once.
     */
    private long[] vibratePattern ={0,500};//震动

    private SKView skView;
	private ApiClient requestClient;
	private String serialNumber;
    private Handler handler = new Handler();
    
	private void startSending() {
		// The default is 55% of the maximum, truncated. For a maximum of 15 that is (int) 8.25 =
		// 8. A saved level of 3 or less also falls back to this default.
		int last = KMUserApp.prefs.getInt(ParamKeys.volume, (int) (maxVolume * 0.55));
		if(last > 3) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, last, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		} else {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume * 0.55), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
		vibrator.vibrate(vibratePattern, -1);//震动初始化
		KMUserApp.logClassMessage(getClass(), "data= " + serialNumber);
		// The serial number received from BackCardActivity is handed to the native sender with a
		// count of 2.
		NativeAction.StartMsgSend(serialNumber, 2);
	}
	
	private void stopSending() {
		NativeAction.StopSend();
		// Restores the level read in onCreate, so volume-key changes made during sending last only
		// while sending.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		uploadSerial();
	}

	private void uploadSerial() {
		RequestParams params = new RequestParams();
		params.put(ParamKeys.accessToken, KMUserApp.token);
		params.put("sn", serialNumber);
		requestClient.confirmReturnCard(params);
	}

	@Override
	public void onSendStart() {
		// Removes a retry still waiting from an earlier failed upload before a new send begins.
		handler.removeCallbacks(this);
		startSending();
	}

	@Override
	public void onErrorCode(int resCode) {
	}
	
	private boolean retried = false;

	@Override
	public void onResult(boolean success, String response) {
		if(success) {
			// Unlike AddActivity, the app handler is used here without checking for null.
			KMUserApp.getHandler().sendEmptyMessage(100);
			startActivity(new Intent(ConfigActivity.this, MyCardActivity.class));
			overridePendingTransition(R.anim.left1, R.anim.right1);
			finish();
		} else {
			if(response.contains(getText(R.string.login_error)) || response.contains(getText(R.string.token_error))) {
				showToast(response);
				KMUserApp.prefs.putString(ParamKeys.accessToken, null);
				startActivity(new Intent(this, LoginActivity.class));
				overridePendingTransition(R.anim.left, R.anim.right);
				finish();
			} else {
				if(!retried) {
					// A first failure retries once after 2000 ms through run(), which sets
					// retried; a second failure shows the message instead.
					handler.postDelayed(this, 2000);
				} else {
					if(TextUtils.isEmpty(response)) {
						showToast("退卡失败！");
					} else {
						showToast(response);
					}
				}

			}
		}
	}

	@Override
	public void onSendStop() {
		// Resets the retry flag before uploading, so each send cycle gets its own single retry.
		retried = false;
		stopSending();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left, R.anim.right);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			overridePendingTransition(R.anim.left, R.anim.right);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_sound);
		
		serialNumber = getIntent().getStringExtra(ParamKeys.data);
		requestClient = new ApiClient(this, this);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        
        skView = (SKView) findViewById(R.id.skview);
        skView.setFinishListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean down = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			int volume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (volume < maxVolume) {
				volume++;
				KMUserApp.prefs.putInt(ParamKeys.volume, volume);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
						AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			int volume = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (volume > 0) {
				volume--;
				KMUserApp.prefs.putInt(ParamKeys.volume, volume);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
						AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		} else {
			down = super.onKeyDown(keyCode, event);
		}
		return down;
	}
	@Override
	protected void onStop() {
		super.onStop();
		// The pending retry is removed here too, so no confirmation upload runs after the activity
		// stops.
		handler.removeCallbacks(this);
		NativeAction.StopSend();
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	@Override
	public void run() {
		retried = true;
		uploadSerial();
	}
}
