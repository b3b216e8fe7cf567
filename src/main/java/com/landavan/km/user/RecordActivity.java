/*
 * Shows the transaction records of one shop, whose id and is_chain flag come from the launching
 * intent, with the remaining balance above the list. Paging follows the same scheme as the other
 * list screens: pageNumber with a pageSize of 30, and loadState telling onResult and onErrorCode
 * whether to stop the pull animation, roll back the page and clear the list. Each JSON row becomes
 * a ShopReport. A RecordReceiver listens for the record broadcast only between onStart and onStop,
 * and KMUserApp.ready is false while the screen is started.
 */
package com.landavan.km.user;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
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

public class RecordActivity extends UpgradeActivity implements ApiCallback, OnRefreshListener2{

	private TextView balanceView;
	
	private PullToRefreshListView listView;
	
	private RecordListAdapter recordAdapter;
	
	private ApiClient recordRequest;
	
	String shopId;
	
	private int pageNumber=1;
	
	/**
	 * A reply shorter than this switches off pull-up, so it also sets the end-of-data threshold.
	 */
	private int pageSize=30;
	
	LinkedList recordList;
	
	int loadState=0;
	int isChain=0;
	
	/**
	 * Created once with this activity and registered or unregistered in each onStart and onStop.
	 */
	private BroadcastReceiver receiver=new RecordReceiver(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_manage);
		isChain=getIntent().getIntExtra("is_chain", 0);
		shopId=getIntent().getStringExtra(ParamKeys.shopId);
		
		recordRequest=new ApiClient(this, this);
		
		initViews();
		loadFirstPage();
	}

	private void initViews(){
		balanceView=(TextView)this.findViewById(R.id.tv_amount);
		listView=(PullToRefreshListView)this.findViewById(R.id.pullToRefreshListView1);
		listView.setOnRefreshListener(this);
		
		recordList=new LinkedList();
		recordAdapter=new RecordListAdapter(this, this);
		listView.setAdapter(recordAdapter);
	}
	
	/**
	 * Loads page 1 again, whatever page a pull-up reached.
	 */
	final void loadFirstPage(){
		loadState=0;
		// Also resets pageNumber, so after pull-ups reached page 4 this request still asks for
		// page 1 and state 0 replaces the list.
		pageNumber=1;
		RequestParams rp=new RequestParams();
		rp.put(ParamKeys.accessToken, KMUserApp.token);
		rp.put(ParamKeys.shopId, shopId);
		rp.put(ParamKeys.page, pageNumber);
		rp.put(ParamKeys.pageSize, pageSize);
		rp.put("is_chain", isChain);
		recordRequest.getRecords(true, rp);
	}
	
	private void loadPage(){
		RequestParams rp=new RequestParams();
		rp.put(ParamKeys.accessToken, KMUserApp.token);
		rp.put(ParamKeys.shopId, shopId);
		rp.put(ParamKeys.page, pageNumber);
		rp.put(ParamKeys.pageSize, pageSize);
		rp.put("is_chain", isChain);
		recordRequest.getRecords(false, rp);
	}

	@Override
	public void onErrorCode(int reqCode) {
		if(loadState==1){
			listView.onRefreshComplete();
		}else if(loadState==2){
			listView.onRefreshComplete();
			// Steps back the page a failed pull-up already advanced, so the next pull-up retries
			// it.
			pageNumber--;
		}
		
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		pageNumber=1;
		loadState=1;
		loadPage();
	}

	@Override
	public void onResult(boolean success, String result) {
		try {
			if(loadState==1){
				listView.onRefreshComplete();
			}else if(loadState==2){
				listView.onRefreshComplete();
				if(!success) pageNumber--;
			}
			
			if (success) {
				JSONObject record=new JSONObject(result);
				// optDouble gives NaN for a missing LeftAmount, which would show as "余额:NaN"; 12.5
				// shows as "余额:12.5".
				Double leftAmount=record.optDouble("LeftAmount");
				balanceView.setText("余额:"+leftAmount);
				
				JSONArray recordArray=record.getJSONArray(ParamKeys.rows);
				if(recordArray!=null){
					int len=recordArray.length();
					// With pageSize 30, a page of 12 rows leaves only pull-down; a full 30 keeps
					// pull-up for the next page.
					Mode mode=len<pageSize?Mode.PULL_FROM_START:Mode.BOTH;
					listView.setMode(mode);
					
					// States 0 and 1 replace the list; state 2 appends the page below the rows
					// already shown.
					if(loadState<=1){
						recordList.clear();
					}
					for(int i=0;i<recordArray.length();i++){
						JSONObject json=recordArray.optJSONObject(i);
						String shopName=json.optString("shop_name");
						String tm=json.optString(ParamKeys.time);
						double amount=json.optDouble(ParamKeys.amount);
						String mobile=json.optString("mobile");
						int type=json.optInt(ParamKeys.type);
						
						double balance=json.optDouble("LeftAmount");
						long point=json.optLong("Point");
						long leftPoint=json.optLong("LeftPoint");
						
						recordList.add(new ShopReport(shopName, tm, amount, type, mobile, balance, point, leftPoint));
					}
					recordAdapter.notifyDataSetChanged();
				}
			} else {
				// Only login or token failures are reported; any other failure shows no message.
				if(result.contains(
						this.getText(R.string.login_error)) || result
								.contains(this.getText(R.string.token_error))){
					showToast(result);
					KMUserApp.prefs.putString(ParamKeys.accessToken,
							null);

					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(
							R.anim.left, R.anim.right);
					finish();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		pageNumber++;
		loadState=2;
		loadPage();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left, R.anim.right);
	}
	
	public void onClick(View view){
		switch(view.getId()){
		case R.id.iv_back:
			this.onBackPressed();
			break;
			
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.landavan.km.client.record.broadcast");
		registerReceiver(receiver, filter);
		// Set false while this screen is started and set back to true in onStop.
		KMUserApp.ready=false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		KMUserApp.ready=true;
		// Unregistering here matches the registration in onStart, so each start registers the
		// receiver once.
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
