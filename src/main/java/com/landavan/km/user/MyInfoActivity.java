/*
 * Shows the signed-in user's profile and lets the name, email and birthday be edited and saved;
 * the phone field is never enabled. On start the fields are disabled and a profile fetch is sent.
 * Its JSON reply fills the fields and seeds birthdayParts for the date picker. Tapping the edit
 * icon enables editing and switches the icon to save, and tapping it again validates the email and
 * sends the update. A successful save returns the screen to viewing. Date changes update
 * birthdayParts, and the OK button formats them into the birthday string.
 */
package com.landavan.km.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.landavan.km.user.api.ApiCallback;
import com.landavan.km.user.api.ApiClient;
import com.landavan.km.user.util.AppUtils;
import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.bean.PrefsStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen. editMode 0 means viewing and 1 means editing. awaitingFetch tells onResult
 * whether a profile load or a save is answering.
 */
public class MyInfoActivity extends UpgradeActivity implements View.OnClickListener, DatePicker.OnDateChangedListener, ApiCallback {
	private EditText nameEdit, phoneEdit, emailEdit;
	private TextView birthdayText;
	private ImageView editIcon;
	DatePicker datePicker;
	private Dialog dateDialog;
	/**
	 * Year, zero-based month and day, as DatePicker uses them. The default seeds the picker until
	 * a fetched birthday replaces it.
	 */
	private int[] birthdayParts = { 1990, 11, 25 };
	private String birthday;
	private ApiClient requester;
	private String realName, mobile, email;
	private int editMode = 0;
	boolean awaitingFetch = false;

	private void initViews() {
		nameEdit = (EditText) findViewById(R.id.et_name);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		// Filled from preferences so the phone shows before the fetch returns; the fetch then
		// overwrites it with Mobile.
		mobile = PrefsStore.getInstance(this).getStringOr(ParamKeys.phoneNum, "");
		phoneEdit.setEnabled(false);
		phoneEdit.setText(mobile);
		emailEdit = (EditText) findViewById(R.id.et_email);
		birthdayText = (TextView) findViewById(R.id.tv_birthday);
		birthdayText.setOnClickListener(this);
		editIcon = (ImageView) findViewById(R.id.iv_sub);
		setEditable(false);
		loadProfile();
	}

	/**
	 * The icon follows editMode rather than the editable argument, so callers set editMode first.
	 */
	private void setEditable(boolean editable) {
		nameEdit.setEnabled(editable);
		emailEdit.setEnabled(editable);
		birthdayText.setEnabled(editable);
		if (editMode == 0) {
			editIcon.setImageResource(R.drawable.edit);
		} else {
			editIcon.setImageResource(R.drawable.save);
		}
	}

	private void loadProfile() {
		awaitingFetch = true;
		RequestParams params = new RequestParams();
		params.put(ParamKeys.token, KMUserApp.token);
		requester.getUserInfo(params);
	}

	private void saveProfile() {
		realName = nameEdit.getText().toString();
		email = emailEdit.getText().toString();

		// An empty email is allowed, and only a non-empty one must pass AppUtils.isEmail. Failing
		// keeps edit mode on with focus on the email field.
		if (!TextUtils.isEmpty(email) && !AppUtils.isEmail(email)) {
			showToast("邮箱不正确");
			emailEdit.requestFocus();
			return;
		}

		awaitingFetch=false;
		RequestParams params = new RequestParams();
		params.put(ParamKeys.token, KMUserApp.token);
		params.put("RealName", realName);
		params.put("Email", email);
		// birthday is still null if neither a fetch reply nor the date dialog has set it.
		params.put("Birthday", birthday);
		requester.updateUserInfo(params);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left, R.anim.right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_sub:
			if (editMode == 0) {
				editMode = 1;
				setEditable(true);
				nameEdit.requestFocus();
				nameEdit.setSelection(nameEdit.length());
			} else {
				saveProfile();
			}
			break;
		case R.id.tv_birthday:
			// Dialog id 5 is the managed birthday picker built in onCreateDialog. Android builds
			// it once and reuses it on later shows, so the picker is seeded from birthdayParts
			// only the first time.
			showDialog(5);
			break;
		case R.id.bt_ok:
			// DatePicker months start at 0, so the stored month is shifted up by one: parts {1990,
			// 11, 25} give "1990-12-25".
			birthday = birthdayParts[0] + "-" + (birthdayParts[1] + 1) + "-" + birthdayParts[2];
			birthdayText.setText(birthday);
			dismissDialog(5);
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		requester = new ApiClient(this, this);
		initViews();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog;
		if (id == 5) {
			dateDialog = new Dialog(this, R.style.dateDialog);
			View inflate = LayoutInflater.from(this).inflate(R.layout.date_dialog, null);
			datePicker = (DatePicker) inflate.findViewById(R.id.datePicker1);
			datePicker.init(birthdayParts[0], birthdayParts[1], birthdayParts[2], this);
			dateDialog.setContentView(inflate);
			dateDialog.setCanceledOnTouchOutside(true); // click outside to dismiss
			dialog = dateDialog;
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		birthdayParts[0] = year;
		birthdayParts[1] = monthOfYear;
		birthdayParts[2] = dayOfMonth;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		KMUserApp.removeActivity(this);
	}

	@Override
	public void onResult(boolean success, String body) {
		try {
			if (success) {
				if (awaitingFetch) {
					JSONObject json = new JSONObject(body);
					mobile = json.optString("Mobile");
					realName = json.optString("RealName");
					email = json.optString("Email");
					birthday = json.optString("Birthday");
					nameEdit.setText(realName);
					phoneEdit.setText(mobile);
					emailEdit.setText(email);
					birthdayText.setText(birthday);
					// Only a three-part birthday is parsed, so an empty or differently shaped
					// value leaves birthdayParts unchanged. A non-numeric part makes
					// Integer.parseInt throw NumberFormatException, which this method does not
					// catch.
					String[] bday = birthday.split("-");
					if (bday.length == 3) {
						birthdayParts[0] = Integer.parseInt(bday[0]);
						// The reply's month is one-based, so subtracting one converts it for the
						// picker: "1990-12-25" stores month 11.
						birthdayParts[1] = Integer.parseInt(bday[1]) - 1;
						birthdayParts[2] = Integer.parseInt(bday[2]);
					}
				} else {
					showToast("信息更新成功");
					// editMode is reset before setEditable so the icon returns to edit.
					editMode = 0;
					setEditable(false);
				}
			} else {
				showToast(body);
				// Matching either error text as a substring clears the stored token, opens the
				// login screen and closes this one.
				if (body.contains(getText(R.string.login_error)) || body.contains(getText(R.string.token_error))) {
					KMUserApp.prefs.putString(ParamKeys.token, null);
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.left, R.anim.right);
					finish();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onErrorCode(int code) {
	}

	@Override
	protected void onStop() {
		super.onStop();
		KMUserApp.addActivity(this);
	}

}
