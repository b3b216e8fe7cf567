/*
 * Shows a paged, pull-to-refresh list of system messages. loadMode records why a request was sent:
 * 0 for the first load, 1 for pull-down and 2 for pull-up. onResult and onErrorCode use it to end
 * the refresh animation, roll back the page on failure, and choose between replacing and appending
 * rows. Opening the screen zeroes the stored unread count, and a broadcast receiver is registered
 * only while the activity is started.
 */
package com.landavan.km.user;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.loopj.android.http.RequestParams;
import com.landavan.km.user.api.ApiCallback;
import com.landavan.km.user.api.ApiClient;
import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.bean.SysMessage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SysMsgActivity extends UpgradeActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, ApiCallback, PullToRefreshBase.OnRefreshListener2 {
	/**
	 * 刷新ListView
	 */
	private PullToRefreshListView listView;
	private ArrayList messageList;

	SysMsgListAdapter adapter;
	/**
	 * The 1-based page number sent with each request; pull-up advances it before sending.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	/**
	 * Callers set this before each request, and it is read when that request's response arrives.
	 */
	int loadMode = 0;

	private ApiClient requester;

	/**
	 * Sets type 0, so its response skips onRefreshComplete and replaces the list.
	 */
	private void loadFirstPage() {
		loadMode = 0;
		RequestParams params = new RequestParams();
		params.put(ParamKeys.accessToken, KMUserApp.token);
		params.put(ParamKeys.page, pageIndex);
		params.put(ParamKeys.pageSize, pageSize);
		requester.request(true, params);
	}

	/**
	 * Sends the current page without touching loadMode, so callers must set the mode and page
	 * first.
	 */
	private void loadNextPage() {
		RequestParams params = new RequestParams();
		params.put(ParamKeys.accessToken, KMUserApp.token);
		params.put(ParamKeys.page, pageIndex);
		params.put(ParamKeys.pageSize, pageSize);
		requester.request(false, params);
	}

	@Override
	public void onErrorCode(int errorCode) {
		if (loadMode == 1) {
			listView.onRefreshComplete();
		} else if (loadMode == 2) {
			listView.onRefreshComplete();
			// Undoes the pull-up's increment so that the next pull asks for the same page again.
			pageIndex--;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Pull-down restarts from page 1 and, through mode 1, replaces the list once results
		// arrive.
		pageIndex = 1;
		loadMode = 1;
		loadNextPage();
	}

	@Override
	public void onResult(boolean success, String response) {
		try {
			if (loadMode == 1) {
				listView.onRefreshComplete();
			} else if (loadMode == 2) {
				listView.onRefreshComplete();
				if (!success) pageIndex--;
			}
			if (success) {
				JSONObject result = new JSONObject(response);
				JSONArray array = result.getJSONArray(ParamKeys.rows);
				if (array != null) {
					int len = array.length();
					// A short page means no more data, so pull-up is turned off. With pageSize 10,
					// 7 rows leaves only pull-down, while 10 rows keeps both.
					if (len < pageSize) {
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					}
					// Modes 0 and 1 replace the list; mode 2 appends the new page after the
					// existing rows.
					if (loadMode <= 1) {
						messageList.clear();
					}
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						// optInt and optString let missing fields fall back to 0 or an empty
						// string instead of throwing.
						int id = json.optInt("id");
						String body = json.optString("body");
						int isRead = json.optInt("is_read");
						String shopName = json.optString("shop_name");
						String shopId = json.optString("shop_id");
						String time = json.optString("send_time");
						SysMessage entity = new SysMessage(id, shopId,
								body, isRead, shopName, time);
						messageList.add(entity);
					}
					adapter.setMessages(messageList);
				}
			} else {
				showToast(response);
				// A login or token error in the message text clears the saved token and sends the
				// user to the login screen.
				if (response.contains(getText(R.string.login_error))
						|| response.contains(getText(R.string.token_error))) {
					KMUserApp.prefs.putString(ParamKeys.accessToken, null);
					startActivity(new Intent(SysMsgActivity.this,
							LoginActivity.class));
					overridePendingTransition(R.anim.left, R.anim.right);
					finish();
				}
			}
		} catch (JSONException e) {
			// A malformed response is only logged; the refresh state was already reset before
			// parsing began.
			e.printStackTrace();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The page is advanced before sending; onResult or onErrorCode steps it back if the
		// request fails.
		pageIndex++;
		loadMode = 2;
		loadNextPage();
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

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sys_msg);
		listView = (PullToRefreshListView) findViewById(R.id.landavanListView1);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		messageList = new ArrayList();
		adapter = new SysMsgListAdapter(this, SysMsgActivity.this, messageList);
		listView.setAdapter(adapter);
		requester = new ApiClient(this, this);
		loadFirstPage();
		// Zeroes the stored unread counter as soon as the screen is created.
		KMUserApp.prefs.putInt("UNREAD", 0);

	}

	private BroadcastReceiver sysMsgReceiver = new SysMsgReceiver(this);

	@Override
	public void onItemClick(AdapterView arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registering in onStart and unregistering in onStop ties the receiver to the started part
		// of the lifecycle.
		IntentFilter filter = new IntentFilter("com.landavan.km.client.sysmsg.broadcast");
		registerReceiver(sysMsgReceiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(sysMsgReceiver);

	}

}
