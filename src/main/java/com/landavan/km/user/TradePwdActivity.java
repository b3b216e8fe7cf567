/*
 * Shows a switch for the numeric lock and hands each change to NumLockActivity. Turning it on with
 * no stored code opens setup (type 0), and turning it off with a stored code opens verification to
 * clear it (type 3). onResume resets the switch from whether a code is stored, so leaving the lock
 * screen without finishing puts the switch back.
 */
package com.landavan.km.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.view.SlipButton;
import com.landavan.km.user.view.SlipListener;

public class TradePwdActivity extends UpgradeActivity implements SlipListener {

	private SlipButton slipButton;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_logo:
			// The logo opens the record screen for the app's current shop.
			Intent intent = new Intent(this, RecordActivity.class);
			intent.putExtra(ParamKeys.shopId, KMUserApp.shopId);
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(boolean isChecked) {
		if (isChecked) {
			Intent intent = new Intent(this, NumLockActivity.class);
			// Setup opens only when no code exists, so re-checking a switch that already reflects
			// a stored code does nothing.
			if (TextUtils.isEmpty(KMUserApp.prefs.getStringOr(ParamKeys.numkey, null))) {
				intent.putExtra(ParamKeys.type, 0);
				startActivity(intent);
				overridePendingTransition(R.anim.left1, R.anim.right1);
			}
		} else {
			Intent intent = new Intent(this, NumLockActivity.class);
			if (!TextUtils.isEmpty(KMUserApp.prefs.getStringOr(ParamKeys.numkey, null))) {
				intent.putExtra(ParamKeys.type, 3);
				startActivity(intent);
				overridePendingTransition(R.anim.left1, R.anim.right1);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left, R.anim.right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trade_pwd);
		slipButton = (SlipButton) findViewById(R.id.slipButton1);
		slipButton.setSlipListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The stored code, not the last toggle, decides the switch state each time the screen
		// returns to the foreground.
		if (TextUtils.isEmpty(KMUserApp.prefs.getStringOr(ParamKeys.numkey, null))) {
			slipButton.setChecked(false);
		} else {
			slipButton.setChecked(true);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
