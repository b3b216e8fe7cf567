/*
 * Shows a paged list of branch shops fetched through ApiClient with the saved token and
 * KMUserApp.shopId, turning each JSON row into a ShopInfo in shopList. onCreate asks for the first
 * page; a pull-down resets pageNumber to 1 and a pull-up increments it, and each sets loadState so
 * that onResult and onErrorCode know whether to end the refresh animation, roll the page back and
 * clear the list before adding rows. A reply with fewer rows than pageSize switches the list to
 * pull-down only, which ends paging. A failure whose text holds the login or token error clears
 * the stored token and opens LoginActivity.
 */
package com.landavan.km.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.loopj.android.http.RequestParams;
import com.landavan.km.user.api.ApiCallback;
import com.landavan.km.user.api.ApiClient;
import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.bean.ShopInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of the current shop's branches, requested with the user's token and KMUserApp.shopId.
 * Pull-down refreshes it and pull-up loads more.
 */
public class OtherShopActivity extends UpgradeActivity implements
		OnItemClickListener, ApiCallback, OnRefreshListener2 {

	private PullToRefreshListView listView;
	
	private int pageNumber=1;
	
	private int pageSize=20;
	
	private ApiClient shopRequest;
	
	OtherShopAdapter shopAdapter;
	
	ArrayList shopList;
	
	/**
	 * 0 = first load, 1 = pull-down refresh, 2 = pull-up load-more; onResult and onErrorCode
	 * branch on it.
	 */
	int loadState=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_shop);
		shopRequest=new ApiClient(this, this);
		shopList=new ArrayList();
		
		listView=(PullToRefreshListView)this.findViewById(R.id.listView2);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		shopAdapter=new OtherShopAdapter(this, this);
		listView.setAdapter(shopAdapter);
		loadFirstPage();
		
	}
	
	private void loadFirstPage(){
		// State 0 makes onResult replace shopList and skip onRefreshComplete, since no pull
		// gesture is running.
		loadState=0;
		RequestParams rp=new RequestParams();
		rp.put(ParamKeys.accessToken, KMUserApp.token);
		rp.put(ParamKeys.shopId, KMUserApp.shopId);
		rp.put(ParamKeys.page, pageNumber);
		rp.put(ParamKeys.pageSize, pageSize);
		shopRequest.getOtherShops(true, rp);
	}
	
	/**
	 * Leaves loadState alone; both pull handlers set it before calling here.
	 */
	private void loadPage(){
		
		RequestParams rp=new RequestParams();
		rp.put(ParamKeys.accessToken, KMUserApp.token);
		rp.put(ParamKeys.shopId, KMUserApp.shopId);
		rp.put(ParamKeys.page, pageNumber);
		rp.put(ParamKeys.pageSize, pageSize);
		shopRequest.getOtherShops(false, rp);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
	}

	@Override
	public void onErrorCode(int reqCode) {
		
		if(loadState==1){
			listView.onRefreshComplete();
		}else if(loadState==2){
			listView.onRefreshComplete();
			// The pull-up already advanced the page, so a failed request steps back, e.g. 2 -> 3
			// fails -> 2, and the next pull-up asks for page 3 again.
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
				// Same rollback when the server answers but reports failure.
				if(!success) pageNumber--;
			}
			if(success){
				JSONArray shopArray=new JSONObject(result).getJSONArray(ParamKeys.rows);
				if(shopArray!=null){
					int len=shopArray.length();
					// With pageSize 20, a reply of 7 rows disables pull-up; exactly 20 rows keeps
					// BOTH, so one more pull-up may return 0 rows and then disable it.
					Mode mode=len<pageSize?Mode.PULL_FROM_START:Mode.BOTH;
					listView.setMode(mode);
					
					// States 0 and 1 replace the list; state 2 appends the new page after the rows
					// already shown.
					if(loadState<=1){
						shopList.clear();
					}
					
					for(int i=0;i<shopArray.length();i++){
						JSONObject json=shopArray.getJSONObject(i);
						// optString yields an empty string for a missing key, and optDouble below
						// yields NaN for missing coordinates.
						String id=json.optString(ParamKeys.shopId);
						String userId=json.optString("user_id");
						String shopName=json.optString("shop_name");
						String address=json.optString("address");
						String tel=json.optString("mobile");
						
						double lng=json.optDouble(ParamKeys.longitude);
						double lat=json.optDouble(ParamKeys.latitude);
						
						shopList.add(new ShopInfo(id, userId, shopName, address, tel, lat, lng));
					}
					shopAdapter.notifyDataSetChanged();
				}
			}else{
				showToast(result);
				
				// The server message is matched against the text of two string resources to detect
				// an expired session.
				if (result.contains(this.getText(R.string.login_error)) || result.contains(this.getText(R.string.token_error))) {
					KMUserApp.prefs.putString(ParamKeys.accessToken, null);
					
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
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		pageNumber++;
		loadState=2;
		loadPage();
		
	}
	
	/**
	 * Back button closes the screen with the reverse slide animation.
	 */
	public void onClick(View view){
		switch(view.getId()){
		case R.id.iv_back:
			finish();
			overridePendingTransition(R.anim.left, R.anim.right);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		KMUserApp.removeActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStop registers the activity with KMUserApp and onDestroy removes it again.
		KMUserApp.addActivity(this);
	}

}
