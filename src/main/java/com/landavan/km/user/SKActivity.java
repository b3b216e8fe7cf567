/*
 * Runs the card-swipe screen: a two-page scroll view whose first page holds the SKView and whose
 * second page holds function icons. Starting a swipe checks for a headset, loads the stored key
 * code and sends userId followed by keyCode through NativeAction at a chosen music-stream volume.
 * Stopping ends the native send, restores the volume saved at startup and schedules a PollingTask
 * after five seconds. The SKView and scroll view call back through SKStateListener and
 * IntValueListener. The volume keys change the music-stream volume and store the new level for the
 * next swipe.
 */
package com.landavan.km.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.landavan.jni.NativeAction;
import com.landavan.km.user.api.ApiCallback;
import com.landavan.km.user.api.ApiClient;
import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.util.AppUtils;
import com.landavan.km.user.view.CusScrollView;
import com.landavan.km.user.view.IntValueListener;
import com.landavan.km.user.view.SKStateListener;
import com.landavan.km.user.view.SKView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 刷卡Activity
 */
public class SKActivity extends UpgradeActivity 
		implements 
		View.OnClickListener,
		ApiCallback,
		IntValueListener,
		SKStateListener{

	/**
	 * Duration in milliseconds of the fade played on the unread-message badge.
	 */
	private static final long FLUSH_TIME = 3000;
	Intent intent;
	private SKView skView;
	private ApiClient presenter;
	private LinearLayout.LayoutParams layoutParams;
	Timer timer;
	/**
	 * Read once in initAudio; stopSending and onStop put the stream back to this level.
	 */
	private int originalVolume = 0;//原系统音量
	/**
	 * Replaced in initAudio by the music stream's real maximum.
	 */
	private int maxVolume = 5;
	private String userId;
	TimerTask timerTask;
	
	/**
	 * Reloaded on every start; also passed to QueryResultActivity and sent by uploadKey.
	 */
	private String keyCode;
	private TextView unreadCountView;
	private AlphaAnimation alphaAnimation;
	LinearLayout unreadLayout;
	private CusScrollView scrollView;
	private AlertDialog noticeDialog;
	private LinearLayout pageLayout;
	private Button queryButton;
	public AudioManager audioManager;
	
	private void initView()
	{
		scrollView = (CusScrollView)findViewById(R.id.cusview);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);		
		LayoutInflater	mInflater = getLayoutInflater();
		
		//page-1
		View layout1 = mInflater.inflate(R.layout.list_item_sk,
				null);
		unreadLayout = (LinearLayout) layout1.findViewById(R.id.lin_unread);
		skView = (SKView) layout1.findViewById(R.id.skview);
		// Registers this activity as the listener whose onSendStart and onSendStop drive
		// startSending and stopSending.
		skView.setSK(true);
		skView.setFinishListener(this);
		queryButton = (Button) layout1.findViewById(R.id.bt_query_result);
		unreadCountView = (TextView) layout1.findViewById(R.id.tv_msg_count);
		unreadCountView.setVisibility(View.GONE);
		
		// Reassigned for the second page, so after initView this field refers to the second page's
		// wrapper.
		pageLayout = new LinearLayout(this);
		pageLayout.addView(layout1,layoutParams);
		scrollView.addView(pageLayout);
		
		//page-2
		View layout2 = mInflater.inflate(R.layout.list_item_function,
				null);
		pageLayout = new LinearLayout(this);
		pageLayout.addView(layout2,layoutParams);
		scrollView.addView(pageLayout);
		
		// Page changes arrive in onValueChanged, which stops sending when the second page is
		// shown.
		scrollView.setPageListener(this);
	}
	
	private void refreshUnread()
	{
		int unReadCount = KMUserApp.prefs.getInt("UNREAD", 0);
		if(unReadCount >0)
		{
			// Clearing first keeps a repeated onResume from stacking a second fade on the badge.
			unreadLayout.clearAnimation();
			unreadLayout.setVisibility(View.VISIBLE);
			alphaAnimation  = new AlphaAnimation(1.0f, 0.3f);
			alphaAnimation.setDuration(FLUSH_TIME);
			alphaAnimation.setAnimationListener(new HideAnimationListener(this));
			unreadLayout.setAnimation(alphaAnimation);
			unreadCountView.setVisibility(View.VISIBLE);
			// The badge is capped: 42 shows "42", while 150 shows "99".
			if(unReadCount < 100)
				unreadCountView.setText(String.valueOf(unReadCount));
			else
				unreadCountView.setText("99");
		}
		else
		{
			unreadCountView.setVisibility(View.GONE);
			unreadLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Built once in onCreate and shown by startSending whenever a headset is detected.
	 */
	private AlertDialog createErrorDialog() {
		
		return new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage("检测到当前连着耳机或蓝牙，请关闭后再试！")
				.setNegativeButton(getText(R.string.confirm),
						new DismissDialogListener(this)).create();
	}

	private void initAudio()
    {
		// May be null when no user id is stored; it is then concatenated as "null" into the
		// payload.
		userId = KMUserApp.prefs.getStringOr(ParamKeys.userId, null);
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// Paired with releaseDeviceManager in onDestroy.
		KMUserApp.initDeviceManager();
    	
    }
	
	private void startSending()
	{
		if(AppUtils.isHeadsetConnected(this))
		{
			skView.stop();
			noticeDialog.show();
		}
		else
		{
			queryButton.setVisibility(View.INVISIBLE);
			
			keyCode = KMUserApp.settingsHelper.getKeyCode(userId);
			// With no key code nothing is sent; if the network is up a registration is started,
			// but only when none is already running.
			if (TextUtils.isEmpty(keyCode))
			{
				skView.stop();
				if(!AppUtils.isNetworkAvailable(this))
				{
					showToast("请连接网络...");
				}
				else
				{
					showToast("正在更新数据，请稍等...");
					if(!KMUserApp.registering)
						KMUserApp.sendRegistration(getApplicationContext());
				}
			} 
			else 
			{
				// The default is 55% of the maximum, truncated: with a maximum of 15 that is (int)
				// 8.25 = 8. A stored level of 3 or less is replaced by that default, so a stored 2
				// plays at 8.
				int currentVolume = KMUserApp.prefs.getInt(ParamKeys.volume, (int)(maxVolume*0.55));
				if(currentVolume > 3 )
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
						AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				else
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int)(maxVolume*0.55),
							AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				
				// The payload is userId immediately followed by keyCode.
				String data = userId+keyCode;
				
				KMUserApp.logMessage("data length= "+data.length());
				
				NativeAction.StartMsgSend(data, 2);
				skView.start();
				/*需要时重新获取KEY*/
				if(KMUserApp.settingsHelper.needsNewKey(userId))
				{
					KMUserApp.sendRegistration(getApplicationContext());
					KMUserApp.logMessage("获取新的KEY");
				}
			}
		}
	}
	
	private void stopSending()
	{
		// Order: the native send is stopped before the view and volume are reset, and the delayed
		// task is scheduled last.
		queryButton.setVisibility(View.VISIBLE);
		NativeAction.StopSend();
		skView.stop();
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume,
			AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		scheduleStop();
	}
	/**
	 * 5秒后执行定时任务
	 */
	private void scheduleStop()
	{
		// After cancelTimer both fields are null, so a new Timer and PollingTask are always built;
		// a cancelled Timer or TimerTask cannot be scheduled again. Only one delayed task can be
		// pending at a time.
		cancelTimer();
		if(timer == null)
		{
			timer = new Timer();
			if(timerTask == null)
			{
				timerTask = new PollingTask(this);
			}
			if(timer!=null&&timerTask != null)
			{
				timer.schedule(timerTask, 5000);
			}
		}
	}

    /**
     * Nulling both fields is what lets scheduleStop build fresh instances.
     */
    private void cancelTimer() 
    {
    	if (timer != null)
    	{
    		timer.cancel();
    		timer = null;
    	}
    	
    	if(timerTask != null)
    	{
    		timerTask.cancel();
    		timerTask = null;
    	}
    }
    
    
	/*
	 * 上传Keycode
	 */
	final void uploadKey()
	{
		RequestParams params= new RequestParams();
		params.put(ParamKeys.token, KMUserApp.token);
		params.put("keycode", keyCode);
		presenter.uploadKeyCode(params);
	}
	
	
	@Override
	public void onSendStart() 
	{
		startSending();
	}
	

	@Override
	public void onErrorCode(int code) 
	{
	}

	@Override
	public void onResult(boolean success, String result) 
	{
		if(success)
		{
			KMUserApp.logMessage("上传当前使用的KEY成功");
		}
	}

	

	@Override
	public void onSendStop() 
	{
		stopSending();
	}

	
	@Override
	public void onValueChanged(int page) 
	{
		// Page index 1 is the function page; leaving the swipe page during a send stops it.
		if(page== 1 && !skView.getStop())
		{
			stopSending();
		}
	}
	


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left, R.anim.right);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.iv_arrow_up:
			scrollView.scrollToPage(0);
			break;
		case R.id.iv_my_card:
			intent= new Intent(this,MyCardActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		case R.id.iv_trans_record:
			intent= new Intent(this,RecordAllActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		case R.id.iv_my_info:
			intent= new Intent(this,MyInfoActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		case R.id.iv_set_pwd:
			intent= new Intent(this,TradePwdActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		case R.id.iv_feedback:
			intent = new Intent(this, FeedBackActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		case R.id.iv_about:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		case R.id.iv_use_help:
			intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		case R.id.iv_shop_list:
			intent = new Intent(this, FindShopActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		case R.id.lin_unread:
			intent = new Intent(this, SysMsgActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		case R.id.bt_card:
			intent= new Intent(this,MyCardActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		case R.id.bt_message:
			intent= new Intent(this,SysMsgActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		case R.id.skview:
			// Tapping the swipe view toggles between starting and stopping.
			if(skView.getStop())
				startSending();
			else
				stopSending();
			break;
		case R.id.bt_query_result:
			intent= new Intent(this,QueryResultActivity.class);
			// keyCode is null here until startSending has run once.
			intent.putExtra("key", keyCode);
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		case R.id.iv_arrow_down:
			scrollView.scrollToPage(1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		KMUserApp.addActivity(this);
		
		setContentView(R.layout.activity_sk_main);
		
		presenter = new ApiClient(this, this);
 
		// The update check runs only when isSetPwd is false and needsLogin is false.
		if(!KMUserApp.prefs.getBoolean(ParamKeys.isSetPwd, false) && !KMUserApp.needsLogin)
			checkUpdate(this, false);
		// Audio setup must come first, since startSending and stopSending use audioManager and
		// originalVolume.
		initAudio();
		initView();
		noticeDialog = createErrorDialog();
	}


	@Override
	protected void onDestroy() {
		KMUserApp.releaseDeviceManager();
		super.onDestroy();
		KMUserApp.removeActivity(this);
		KMUserApp.resetState();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Volume keys are always consumed, even at the limits: at 15 of 15 an up press changes
		// nothing yet returns true. Each step is one level and is stored as the level for the next
		// send.
		boolean b = true;
		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (currentVolume < maxVolume )
			{
				currentVolume+=1;
				KMUserApp.prefs.putInt(ParamKeys.volume, currentVolume);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
						AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			} 
		}
		else if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (currentVolume > 0 )
			{
				currentVolume-=1;
				KMUserApp.prefs.putInt(ParamKeys.volume, currentVolume);
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume,
						AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
		}
		else 
		{
			b = super.onKeyDown(keyCode, event);
		}
		return b;
		
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		refreshUnread();
		// Hidden on every resume; stopSending shows it again.
		queryButton.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		// stopSending already restores originalVolume and schedules the polling task; the volume
		// is then set once more.
		stopSending();
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,originalVolume,
					AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
	}

	


		
}
