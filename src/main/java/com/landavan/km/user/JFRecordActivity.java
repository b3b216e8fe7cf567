/*
 * Lists a shop's point records page by page with pull-to-refresh, using ApiClient.getPointRecords
 * with the shop id and chain type from the launching Intent. onCreate builds the list and loads
 * the first page. Pull-down reloads page 1 and pull-up asks for the next page, both through
 * loadNextPage. loadMode and page are shared between the request methods and the callbacks; they
 * decide whether a response replaces or extends records and whether a failed page is rolled back.
 */
package com.landavan.km.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.landavan.km.user.api.ApiCallback;
import com.landavan.km.user.api.ApiClient;
import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.bean.ShopVisit;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JFRecordActivity extends UpgradeActivity implements ApiCallback, PullToRefreshBase.OnRefreshListener2 {

    /**
     * Filled from parsed rows; cleared on mode 0 and mode 1 responses and extended on mode 2
     * responses.
     */
    LinkedList records;
    private PullToRefreshListView listView;
    private RecordAdapter adapter;
    private ApiClient presenter;
    private String shopId;
    private int page = 1;
    /**
     * Thirty rows per page; any response with fewer rows turns pull-up off.
     */
    private int pageSize = 30;
    /**
     * 0 is the first load, 1 is a pull-down refresh, 2 is a pull-up load.
     */
    int loadMode = 0;
    /**
     * Sent as is_chain with every request; it is 0 when the Intent carries no such extra.
     */
    private int isChain = 0;

    private void initList() {
        listView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView1);
        listView.setOnRefreshListener(this);
        records = new LinkedList();
        adapter = new RecordAdapter(this, this);
        listView.setAdapter(adapter);
    }

    /**
     * Does not reset page, so it relies on page still holding its initial value of 1; it is the
     * only request made with true.
     */
    private void loadFirstPage() {
        loadMode = 0;
        RequestParams params = new RequestParams();
        params.put(ParamKeys.accessToken, KMUserApp.token);
        params.put(ParamKeys.shopId, shopId);
        params.put(ParamKeys.page, page);
        params.put(ParamKeys.pageSize, pageSize);
        params.put("is_chain", isChain);
        presenter.getPointRecords(true, params);
    }

    /**
     * Reads page at call time, so callers must set page and loadMode before calling it.
     */
    private void loadNextPage() {
        RequestParams params = new RequestParams();
        params.put(ParamKeys.accessToken, KMUserApp.token);
        params.put(ParamKeys.shopId, shopId);
        params.put(ParamKeys.page, page);
        params.put(ParamKeys.pageSize, pageSize);
        params.put("is_chain", isChain);
        presenter.getPointRecords(false, params);
    }

    @Override
    public void onErrorCode(int ec) {
        // A failure in mode 2 undoes the page++ so the next pull-up retries the same page; mode 0
        // has no spinner to stop.
        if (loadMode == 1) {
            listView.onRefreshComplete();
        } else if (loadMode == 2) {
            listView.onRefreshComplete();
            page--;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Going back to page 1 means a successful response replaces the whole list.
        page = 1;
        loadMode = 1;
        loadNextPage();
    }

    @Override
    public void onResult(boolean bSuc, String msg) {
        try {
            if (loadMode == 1) {
                listView.onRefreshComplete();
            } else if (loadMode == 2) {
                listView.onRefreshComplete();
                if (!bSuc) page--;
            }
            if (bSuc) {
                JSONObject object = new JSONObject(msg);
                JSONArray array = object.getJSONArray(ParamKeys.rows);
                if (array != null) {
                    int arrayCount = array.length();
                    // With 30 rows per page, a response of 30 rows keeps both directions, while 12
                    // rows leaves pull-down only.
                    if (arrayCount < pageSize) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    if (loadMode <= 1) {
                        records.clear();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        // Each row becomes a ShopVisit built from CreateTime, Point, LeftPoint,
                        // ShopName and GoodsName; missing point values read as 0.
                        JSONObject item = array.optJSONObject(i);
                        String shopName = item.optString("ShopName");
                        String timestamp = item.optString("CreateTime");
                        long gain = item.optLong("Point");
                        long left = item.optLong("LeftPoint");
                        String action = item.optString("GoodsName");
                        ShopVisit shopVisit = new ShopVisit(timestamp, gain, left, shopName, action);
                        records.add(shopVisit);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (msg.contains(getText(R.string.login_error)) || msg.contains(getText(R.string.token_error))) {
                showToast(msg);
                // Token失效需要重新登陆
                KMUserApp.prefs.putString(ParamKeys.accessToken, null);
                startActivity(new Intent(this, LoginActivity.class));
                overridePendingTransition(R.anim.left, R.anim.right);
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // For example, after page 2 is shown, a pull-up asks for page 3, and a failure brings page
        // back to 2.
        page++;
        loadMode = 2;
        loadNextPage();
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
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jf_record);
        presenter = new ApiClient(this, this);
        isChain = getIntent().getIntExtra("is_chain", 0);
        // Both values come from the launching Intent, which is JFActivity or JFResultActivity
        // here; shopId is null if the extra is absent.
        shopId = getIntent().getStringExtra(ParamKeys.shopId);
        initList();
        loadFirstPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
