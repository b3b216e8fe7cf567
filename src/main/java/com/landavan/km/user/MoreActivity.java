package com.landavan.km.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.landavan.km.user.bean.ParamKeys;

/**
 * Screen of extra shop actions. The row visibility is driven by counts in KMUserApp.shopInfo.
 */
public class MoreActivity extends UpgradeActivity {

	private Intent intent;
	public static int flagZero = 0;
	public static int flagOne = 1;
	private RelativeLayout tjLayout, tkLayout;
	private View tjDivider, tkDivider;

	private void initViews() {
		tjLayout = (RelativeLayout) findViewById(R.id.re_tj);
		tkLayout = (RelativeLayout) findViewById(R.id.re_tk);
		tjDivider = findViewById(R.id.v1);
		tkDivider = findViewById(R.id.v2);
		// When shopInfo is null both rows keep whatever visibility the layout gives them.
		if(KMUserApp.shopInfo != null) {
		    // Without refund support the re_tk row is hidden along with divider v1; with it, both
		    // stay as laid out.
		    if(KMUserApp.shopInfo.getSupportRefund() == 0) {
		        tkLayout.setVisibility(View.GONE);
		        tjDivider.setVisibility(View.GONE);
		    }
		    // The reward flag sets the re_tj row and divider v2 in both directions.
		    if(KMUserApp.shopInfo.getIsReward() == 0) {
		        tjLayout.setVisibility(View.GONE);
		        tkDivider.setVisibility(View.GONE);
		    } else {
		        tjLayout.setVisibility(View.VISIBLE);
		        tkDivider.setVisibility(View.VISIBLE);
		    }
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.left, R.anim.right);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.re_jf:
			if (KMUserApp.shopInfo == null) break;
			intent = new Intent(this, JFActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		case R.id.re_jyjl:
		    // 交易记录
            if (KMUserApp.shopInfo == null) break;
            intent = new Intent(this, RecordActivity.class);
            // The chain type is sent as is_chain and the shop id under the shopId key. Without
            // shopInfo (a screen restored after the process ended) the rows that need it open
            // nothing.
            intent.putExtra("is_chain", KMUserApp.shopInfo.getChainType());
            intent.putExtra(ParamKeys.shopId, KMUserApp.shopInfo.getId());
            startActivity(intent);
            overridePendingTransition(R.anim.left1, R.anim.right1);
            break;
		case R.id.re_zz:
			if (KMUserApp.shopInfo == null) break;
			intent = new Intent(this, DonationActivity.class);
			intent.putExtra("is_chain", KMUserApp.shopInfo.getChainType());
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		case R.id.re_tj:
			intent = new Intent(this, TJActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		case R.id.re_tk:
		    if (KMUserApp.shopInfo == null) break;
		    intent = new Intent(this, BackCardActivity.class);
            intent.putExtra("is_chain", KMUserApp.shopInfo.getChainType());
            startActivity(intent);
            overridePendingTransition(R.anim.left1, R.anim.right1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with onStop, which registers this activity in the app's list.
		KMUserApp.removeActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		KMUserApp.addActivity(this);
	}

}
