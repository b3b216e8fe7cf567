/*
 * Shows the help layout and closes with the left/right slide animation, both from the back view
 * and from the system back key.
 */
package com.landavan.km.user;

import android.os.Bundle;
import android.view.View;

/**
 * The usage help screen, with its back button.
 */
public class HelpActivity extends UpgradeActivity {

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
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left, R.anim.right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}
