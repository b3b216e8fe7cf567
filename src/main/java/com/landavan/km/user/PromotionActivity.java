/*
 * Lists the promotions of the shop in KMUserApp.shopId, filtered by an is_chain flag that comes
 * from the launching intent's type extra. No page or page size is sent, so each reply carries the
 * whole list and replaces what is shown. Pull-up is disabled in initViews and never turned back
 * on, so pull-down is the only refresh path. Each JSON row supplies a name and an expiry time kept
 * as a PromotionInfo. A login or token error in a failed reply clears the stored token and opens
 * LoginActivity.
 */
package com.landavan.km.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.landavan.km.user.api.ApiCallback;
import com.landavan.km.user.api.ApiClient;
import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.bean.PromotionInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionActivity extends UpgradeActivity implements ApiCallback, OnRefreshListener2{

	private PullToRefreshListView listView;
	
	private PromotionAdapter promotionAdapter;
	
	private ApiClient promotionRequest;
	
	LinkedList promotionList;
	
	int loadState=0;
	
	/**
	 * Defaults to 0 when the intent carries no type extra.
	 */
	private int isChain=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion);
		promotionRequest=new ApiClient(this, this);
		
		isChain=getIntent().getIntExtra(ParamKeys.type, 0);
		
		initViews();
		loadFirstPage();
	}

	private void initViews(){
		listView=(PullToRefreshListView)this.findViewById(R.id.pullToRefreshListView1);
		listView.setOnRefreshListener(this);
		// Pull-up stays off because nothing here changes the mode, so onPullUpToRefresh is only
		// reached if another caller changes it.
		listView.setMode(Mode.PULL_FROM_START);
		
		promotionList=new LinkedList();
		promotionAdapter=new PromotionAdapter(this, this);
		listView.setAdapter(promotionAdapter);
		
	}
	
	private void loadFirstPage(){
		// State 0 makes onResult clear the list without ending a refresh animation.
		loadState=0;
		RequestParams rp=new RequestParams();
		rp.put(ParamKeys.accessToken, KMUserApp.token);
		rp.put("is_chain", isChain);
		rp.put(ParamKeys.shopId, KMUserApp.shopId);
		
		promotionRequest.getPromotions(true, rp);
	}
	
	/**
	 * Sends the same parameters as loadFirstPage; only the boolean passed to getPromotions
	 * differs.
	 */
	private void loadPage(){
		RequestParams rp=new RequestParams();
		rp.put(ParamKeys.accessToken, KMUserApp.token);
		rp.put(ParamKeys.shopId, KMUserApp.shopId);
		rp.put("is_chain", isChain);
		promotionRequest.getPromotions(false, rp);
	}

	@Override
	public void onErrorCode(int reqCode) {
		// With no page counter here, an error only has to stop the running pull animation.
		if(loadState==1){
			listView.onRefreshComplete();
		}else if(loadState==2){
			listView.onRefreshComplete();
		}
		
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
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
			}
			
			if (success) {
				JSONArray proArray=new JSONObject(result).getJSONArray(ParamKeys.rows);
				if(proArray!=null){
					int pn=proArray.length();
					
					// States 0 and 1 start from an empty list; state 2 would add the reply after
					// the current rows.
					if(loadState<=1){
						promotionList.clear();
					}
					
					for(int i=0;i<pn;i++){
						JSONObject json=proArray.optJSONObject(i);
						// These keys are capitalised, unlike the snake_case keys read on the other
						// list screens.
						String proName=json.optString("Name");
						String expiresTime=json.optString("ExpiresTime");
						promotionList.add(new PromotionInfo(proName, expiresTime));
					}
					promotionAdapter.notifyDataSetChanged();
				}
			}else{
				showToast(result);
				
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
		loadState=2;
		loadPage();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Closing is followed by the reverse slide animation, and the back button below routes through
	 * here to get the same effect.
	 */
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
	
}
