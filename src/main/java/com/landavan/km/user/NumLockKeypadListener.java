/*
 * Drives a four-box numeric lock screen through the activity's type field. Type 0 takes a first
 * entry and switches to 2 to confirm it, and 2 stores the code when both entries match. Type 1
 * unlocks by matching the stored code, and 3 clears the stored code after a match. In types 1 and
 * 3, a third wrong entry logs the user out.
 */
package com.landavan.km.user;

import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.view.PasswordTextListener;

class NumLockKeypadListener implements PasswordTextListener {

	final NumLockActivity activity;

	NumLockKeypadListener(NumLockActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onTextChanged(String content) {
		// The entered code is rebuilt from all four boxes on every change, so the order of the
		// boxes fixes the order of the digits.
		activity.pwdText = ""
				+ activity.pwdBox1.getTextContent()
				+ activity.pwdBox2.getTextContent()
				+ activity.pwdBox3.getTextContent()
				+ activity.pwdBox4.getTextContent();
		if (activity.type == 0) {
			// The first entry is kept in input so that type 2 can compare against it, and the
			// boxes are cleared for the second entry.
			activity.type = 2;
			activity.input.append(activity.pwdText);
			activity.clearInput();
			activity.infoText.setText("请确认密码");
		} else if (activity.type == 1) {
			String oldPass = KMUserApp.prefs.getStringOr(ParamKeys.numkey,
					activity.pwdText);
			if (activity.pwdText.equals(oldPass)) {
				activity.startActivity(new Intent(activity, SKActivity.class));
				activity.overridePendingTransition(R.anim.left1, R.anim.right1);
				activity.finish();
			} else {
				// wrongCount lives on the activity, so failures add up across entries for as long
				// as this activity instance lasts.
				activity.wrongCount = activity.wrongCount + 1;
				activity.infoText.setText("密码错误" + activity.wrongCount + "次");
				activity.clearInput();
				if (activity.wrongCount >= 3) { // 密码连续错误3次
					activity.showToast("密码错误次数过多，请重新登录");
					// Wipes the session token, the stored code and the set flag before moving to
					// the login screen; the broadcast lets any receiver registered for that action
					// react too.
					KMUserApp.prefs.putString(ParamKeys.accessToken, null);
					KMUserApp.prefs.putString(ParamKeys.numkey, null);
					KMUserApp.prefs.putBoolean(ParamKeys.isSetPwd, false);
					PushManager.stopWork(KMUserApp.appContext);
					activity.startActivity(new Intent(activity,
							LoginActivity.class));
					activity.overridePendingTransition(R.anim.left, R.anim.right);
					activity.sendBroadcast(new Intent(
							"com.landavan.km.client.action_finish"));
					activity.finish();
				}
			}
		} else if (activity.type == 3) {
			String oldPass = KMUserApp.prefs.getStringOr(ParamKeys.numkey,
					activity.pwdText);
			if (activity.pwdText.equals(oldPass)) {
				// A correct entry in type 3 turns the lock off by clearing both the flag and the
				// stored code.
				KMUserApp.prefs.putBoolean(ParamKeys.isSetPwd, false);
				KMUserApp.prefs.putString(ParamKeys.numkey, null);
				activity.overridePendingTransition(R.anim.left, R.anim.right);
				activity.finish();
			} else {
				activity.wrongCount = activity.wrongCount + 1;
				activity.infoText.setText("密码错误" + activity.wrongCount + "次");
				activity.clearInput();
				if (activity.wrongCount >= 3) { // 密码连续错误3次
					activity.showToast("密码错误次数过多，请重新登录");
					KMUserApp.prefs.putString(ParamKeys.accessToken, null);
					KMUserApp.prefs.putString(ParamKeys.numkey, null);
					KMUserApp.prefs.putBoolean(ParamKeys.isSetPwd, false);
					PushManager.stopWork(KMUserApp.appContext);
					activity.startActivity(new Intent(activity,
							LoginActivity.class));
					activity.overridePendingTransition(R.anim.left, R.anim.right);
					activity.sendBroadcast(new Intent(
							"com.landavan.km.client.action_finish"));
					activity.finish();
				}
			}
		} else if (activity.type == 2) {
			if (activity.pwdText.equals(activity.input.toString())) {
				activity.showToast("设置成功");
				KMUserApp.prefs.putBoolean(ParamKeys.isSetPwd, true);
				// Only a matching pair is persisted, as both the set flag and the code itself.
				KMUserApp.prefs.putString(ParamKeys.numkey, activity.pwdText);
				activity.overridePendingTransition(R.anim.left, R.anim.right);
				activity.finish();
			} else {
				// On a mismatch, type 0 and a fresh buffer restart setup from the first entry; for
				// example, 1234 followed by 1243 returns to the first prompt.
				activity.type = 0;
				activity.infoText.setText("两次密码不一致，请重设");
				activity.clearInput();
				activity.input = new StringBuffer();
			}
		}
	}
}
