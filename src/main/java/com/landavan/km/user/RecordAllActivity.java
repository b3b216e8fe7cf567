/*
 * Shows the user's transaction records as a paged list: the first page loads on creation,
 * pull-down reloads from page one and pull-up fetches the next page. The field loadMode records
 * which of these three requests is in flight (0 first load, 1 pull-down, 2 pull-up), and onResult
 * and onErrorCode read it to decide whether to end the refresh animation, whether to undo the page
 * increment and whether to replace or extend recordList. Each server row becomes a ShopReport, and
 * the adapter is notified after every successful parse.
 */
package com.landavan.km.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.landavan.km.user.api.ApiCallback;
import com.landavan.km.user.api.ApiClient;
import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.bean.ShopReport;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordAllActivity extends UpgradeActivity    implements  ApiCallback,
        OnRefreshListener2 

{
	private ApiClient presenter;
     private RecordAllListAdapter adapter;
	
	/**
	 * One-based page number sent to the server; a pull-up increments it before the request and a
	 * failed pull-up decrements it back.
	 */
	private int page = 1;
	/**
	 * A response with fewer rows than this is treated as the last page and turns pull-up off.
	 */
	private int pageSize = 30;
	int loadMode = 0;
	/**
	 * Sent as the shopId parameter of every request; nothing in this class changes it.
	 */
	private String filterId = "0";
	private TextView amountView;

	/**
	 * Holds ShopReport items; it is cleared on a first load or pull-down and extended on a
	 * pull-up.
	 */
	LinkedList recordList;
	
	private PullToRefreshListView listView;
	
	private void initViews()
	{
		amountView = (TextView)findViewById(R.id.tv_amount);
		amountView.setVisibility(View.GONE);
		
		listView = (PullToRefreshListView)findViewById(R.id.pullToRefreshListView1);
		listView.setOnRefreshListener(this);
		
		recordList = new LinkedList();
		adapter = new RecordAllListAdapter(this,this);
		listView.setAdapter(adapter);
		
	}
	
	
	/**
	 * Unlike requestRecords, this passes true to getRecords and sets loadMode itself; page is
	 * whatever the field holds, which is 1 at creation.
	 */
	private void loadFirstPage()
	{
		loadMode = 0;
		RequestParams params = new RequestParams();
		params.put(ParamKeys.token, KMUserApp.token);
		params.put(ParamKeys.shopId, filterId);
		params.put(ParamKeys.page, page);
		params.put(ParamKeys.pageSize, pageSize);

		presenter.getRecords(true, params);
		
	}
	/**
	 * Callers must set page and loadMode first, because the response handlers read both.
	 */
	private void requestRecords() 
	{
		RequestParams params = new RequestParams();
		params.put(ParamKeys.token, KMUserApp.token);
		params.put(ParamKeys.shopId, filterId);
		params.put(ParamKeys.page, page);
		params.put(ParamKeys.pageSize, pageSize);

		presenter.getRecords(false, params);
	}
	
	/**
	 * Only ends the refresh spinner for pull requests. For a pull-up it also rolls the page back,
	 * so from page 3 a failed pull-up to 4 leaves page at 3 and the next pull asks for 4 again.
	 */
	@Override
	public void onErrorCode(int code) {
		if(loadMode == 1)
		{
			listView.onRefreshComplete();
		}
		else if(loadMode == 2)
		{
			listView.onRefreshComplete();	
			page = page - 1;
		}
	}



	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		page = 1;
		loadMode = 1;
		requestRecords();	
	}



	@Override
	public void onResult(boolean success, String result) {
		try 
		{
			if(loadMode == 1)
			{
				listView.onRefreshComplete();
			}
			else if(loadMode == 2)
			{
				listView.onRefreshComplete();	
				// The refresh animation is ended before parsing, so it stops even if the JSON
				// turns out to be malformed.
				if(!success) page = page - 1;
			}
			if (success) {
				JSONObject jsonObject = new JSONObject(result);
				JSONArray jsonArray = jsonObject.getJSONArray(ParamKeys.rows);
				if (jsonArray != null) {
					int length = jsonArray.length();
					// With 30 rows both pull directions stay enabled; with 12 rows only pull-down
					// remains, since no further page is expected.
					listView.setMode(length < pageSize ? Mode.PULL_FROM_START: Mode.BOTH);
					// Modes 0 and 1 replace the list; mode 2 appends to it.
					if (loadMode <= 1){
						recordList.clear();
					}
					for (int i = 0; i < jsonArray.length(); i++) 
					{
						JSONObject report = jsonArray.optJSONObject(i);
						String shopName = report.optString("shop_name");
						String timeReport = report.optString(ParamKeys.time);
						// optDouble yields NaN and optInt 0 when a key is missing, so absent
						// fields do not throw.
						double amount = report.optDouble(ParamKeys.amount);
						int type = report.optInt(ParamKeys.type);
						String mobile = report.optString("mobile");
						double amountLeft = report.optDouble("LeftAmount");
						long points = report.optLong("Point");
						long pointsLeft = report.optLong("LeftPoint");
						ShopReport r = new ShopReport(shopName, timeReport,amount,type,mobile,amountLeft,points,pointsLeft);
						recordList.add(r);
					}
					
					adapter.notifyDataSetChanged();
				}

			} else {
				showToast(result);
				// A failure message containing the login or token error text clears the stored
				// token and sends the user to the login screen.
				if (result.contains(getText(R.string.login_error))
						|| result.contains(getText(R.string.token_error))) {
					KMUserApp.prefs.putString(ParamKeys.token, null);
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.left, R.anim.right);
					finish();
				}
			}

		}catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}



	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// Advanced before the request; onResult or onErrorCode rolls it back if the request fails.
		page = page + 1;
		loadMode = 2;
		requestRecords();	

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left, R.anim.right);
	}

	public void onClick(View v) {
		switch (v.getId()) 
		{
		case R.id.iv_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_manage);

		// Must exist before loadFirstPage, which sends the first request through it.
		presenter = new ApiClient(this, this);
		initViews();
		loadFirstPage();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}

}
