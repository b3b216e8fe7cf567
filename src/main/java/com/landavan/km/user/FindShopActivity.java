/*
 * Shows a paged, pull-to-refresh list of shops fetched through ApiClient.findShops. Requests are
 * filtered by the search box and carry the device location when one is known. onCreate wires the
 * search box, list and adapter and issues the first search; typing reruns searchShops, pulling
 * down reloads page 1, and pulling up asks for the next page through loadShops. The shared
 * loadMode and page fields tell onResult and onErrorCode whether to replace or append rows and
 * whether to roll the page back. Tapping a row opens AddActivity with that shop.
 */
package com.landavan.km.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;

import com.amap.api.location.AMapLocation;
import com.loopj.android.http.RequestParams;
import com.landavan.km.user.api.ApiCallback;
import com.landavan.km.user.api.ApiClient;
import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.bean.ShopInfo;
import com.landavan.km.user.util.AppUtils;
import com.landavan.km.user.util.ShopManager;
import com.landavan.km.user.view.ClearEditText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindShopActivity extends UpgradeActivity implements TextWatcher,
        AdapterView.OnItemClickListener, ApiCallback, PullToRefreshBase.OnRefreshListener2 {

    /**
     * Refreshed from KMUserApp.deviceManager before each request; when that manager is null the
     * previous value is kept and reused.
     */
    AMapLocation location;

    /**
     * Cleared and refilled when a page-1 result arrives, and appended to for later pages.
     */
    ArrayList shops;
    private ShopManager shopManager;
    private ApiClient presenter;
    private ClearEditText searchInput;
    private PullToRefreshListView listView;
    private FindShopAdapter adapter;
    /**
     * Counts parsed shops per group letter (A to Z or #), keyed by a boxed Character, and is
     * rebuilt together with shops.
     */
    private HashMap letterCounts;
    /**
     * One-based page index sent to the server; pull-up raises it before sending, and a failure
     * lowers it again.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Tracks the request in flight: 0 is the initial load or a search, 1 is a pull-down refresh, 2
     * is a pull-up load; it is set before each request and read when the response arrives.
     */
    int loadMode = 0;

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AppUtils.hideSoftInput(this);
        finish();
        overridePendingTransition(R.anim.left, R.anim.right);
    }

    /**
     * The back icon finishes directly rather than going through onBackPressed, so this path does
     * not call hideSoftInput.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                overridePendingTransition(R.anim.left, R.anim.right);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_shop);
        presenter = new ApiClient(this, this);
        shopManager = ShopManager.getInstance();
        searchInput = (ClearEditText) findViewById(R.id.et_search);
        searchInput.addTextChangedListener(this);
        searchInput.clearFocus();
        listView = (PullToRefreshListView) findViewById(R.id.loadDataView);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        letterCounts = new HashMap();
        shops = new ArrayList();
        adapter = new FindShopAdapter(this, this);
        listView.setAdapter(adapter);
        // A null keyword marks the initial load, which is the only case that calls findShops with
        // true.
        searchShops(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImageLoader.getInstance().clearMemoryCache();
        KMUserApp.removeActivity(this);
    }

    @Override
    public void onErrorCode(int ec) {
        // Mode 0 has no pull gesture running, so only modes 1 and 2 stop the spinner; mode 2 also
        // undoes the page++ from onPullUpToRefresh so the same page is requested again next time.
        if (loadMode == 1) {
            listView.onRefreshComplete();
        } else if (loadMode == 2) {
            listView.onRefreshComplete();
            page--;
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The tapped position is shifted down by one before the adapter lookup, so list position 1
        // maps to adapter shop 0.
        ShopInfo shop = adapter.getShop(position - 1);
        Intent intent = new Intent(this, AddActivity.class);
        intent.putExtra("shopinfo", shop);
        startActivity(intent);
        overridePendingTransition(R.anim.left1, R.anim.right1);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadMode = 1;
        page = 1;
        loadShops();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        loadMode = 2;
        // Raised before loadShops so the request carries the next page; after page 1 is shown, a
        // pull-up asks for page 2.
        page++;
        loadShops();
    }

    @Override
    public void onResult(boolean bSuc, String msg) {
        try {
            // The spinner is stopped before any parsing, so it also stops on failure; a failed
            // pull-up steps page back by one.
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
                    // A short page means there is nothing more to load: with pageSize 20, a page
                    // of 15 rows leaves pull-down only, while exactly 20 rows keeps pull-up
                    // available even if the next page turns out empty.
                    if (arrayCount < pageSize) {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // Modes 0 and 1 replace the list and letter counts; mode 2 appends to them.
                    if (loadMode <= 1) {
                        letterCounts.clear();
                        shops.clear();
                    }
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject item = array.getJSONObject(i);
                        String id = item.optString(ParamKeys.shopId);
                        String name = item.optString(ParamKeys.branchName);
                        String userId = item.optString("user_id");
                        String logo = item.optString(ParamKeys.logo);
                        String roadAddr = item.optString(ParamKeys.branchRoadAddr);
                        String subAddr = item.optString(ParamKeys.branchSubAddr);
                        String tel = item.optString("mobile");
                        float cz = (float) item.optDouble("cz", 0);
                        float zs = (float) item.optDouble("zs", 0);
                        int status = item.optInt("is_chain");
                        double distance = item.optDouble("distance", 0);
                        JSONArray actList = item.optJSONArray("actList");
                        String action = "";
                        // Only the first entry of actList is kept; a missing or empty list leaves
                        // action as an empty string.
                        if (actList != null && actList.length() >= 1) {
                            action += actList.getString(0);
                        }
                        int supportRefund = item.optInt("SupportRefund");
                        int isChat = item.optInt("IsChat");
                        int isFreeze = item.optInt("IsFreeze");

                        // The group comes from the first character of
                        // shopManager.getSpelling(name), uppercased. An uppercase Latin letter
                        // becomes the group, and anything else, such as a leading digit, falls
                        // into #.
                        String pinyin = shopManager.getSpelling(name).substring(0, 1).toUpperCase();
                        String firstLetter;
                        if (pinyin.matches("[A-Z]")) {
                            firstLetter = pinyin.toUpperCase();
                        } else {
                            firstLetter = "#";
                        }
                        char charGroup = firstLetter.charAt(0);
                        if (letterCounts.containsKey(charGroup)) {// 字符已经存在，索引+1
                            int count = (Integer) letterCounts.get(charGroup) + 1;
                            letterCounts.put(charGroup, count);
                        } else {// 新建字符索引
                            letterCounts.put(charGroup, 1);
                        }
                        String referrer = item.optString("Referrer", "");
                        int isReward = item.optInt("IsReward");
                        int isRecommendReward = item.optInt("IsRecommendReward");
                        long point = item.optLong("Point", 0);
                        ShopInfo shop = new ShopInfo(id, name, roadAddr, subAddr, action,
                                cz, zs, logo, status, userId, tel, supportRefund, isChat,
                                isFreeze, firstLetter, distance, referrer, isReward,
                                isRecommendReward, point);
                        shops.add(shop);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else {
                showToast(msg);
                // A login or token error clears the saved access token and sends the user to
                // LoginActivity; other failures only show the toast.
                if (msg.contains(getText(R.string.login_error)) || msg.contains(getText(R.string.token_error))) {
                    // Token失效需要重新登陆
                    KMUserApp.prefs.putString(ParamKeys.accessToken, null);
                    startActivity(new Intent(this, LoginActivity.class));
                    overridePendingTransition(R.anim.left, R.anim.right);
                    finish();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The activity is registered with KMUserApp each time it stops, and removed again in
        // onDestroy.
        KMUserApp.addActivity(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every text change starts a new search on the trimmed text. An empty box sends no name
        // filter but still passes false, unlike the initial null load.
        searchShops(s.toString().trim());
    }

    /**
     * Used by both pull gestures, which have already set page and loadMode. Unlike searchShops, it
     * always sends the raw, untrimmed search text, even when that text is empty.
     */
    private void loadShops() {
        if(KMUserApp.deviceManager != null) {
            location = KMUserApp.deviceManager.getLocation();
        }
        RequestParams params = new RequestParams();
        params.put(ParamKeys.accessToken, KMUserApp.token);
        params.put(ParamKeys.page, page);
        params.put(ParamKeys.pageSize, pageSize);
        params.put(ParamKeys.name, searchInput.getText().toString());
        // Without a known location, both coordinates are sent as -1.
        if (location != null) {
            params.put(ParamKeys.longitude, location.getLongitude());
            params.put(ParamKeys.latitude, location.getLatitude());
        } else {
            params.put(ParamKeys.longitude, -1);
            params.put(ParamKeys.latitude, -1);
        }
        presenter.findShops(false, params);
    }

    private void searchShops(String keyword) {
        // Resets to mode 0 and page 1 so the response replaces the list starting from the first
        // page.
        loadMode = 0;
        page = 1;
        if(KMUserApp.deviceManager != null) {
            location = KMUserApp.deviceManager.getLocation();
        }
        RequestParams params = new RequestParams();
        params.put(ParamKeys.accessToken, KMUserApp.token);
        if (!TextUtils.isEmpty(keyword)) {
            params.put(ParamKeys.name, keyword);
        }
        params.put(ParamKeys.page, page);
        params.put(ParamKeys.pageSize, pageSize);
        if (location != null) {
            params.put(ParamKeys.longitude, location.getLongitude());
            params.put(ParamKeys.latitude, location.getLatitude());
        } else {
            params.put(ParamKeys.longitude, -1);
            params.put(ParamKeys.latitude, -1);
        }
        if (keyword == null) {
            // 首次加载
            presenter.findShops(true, params);
        } else {
            presenter.findShops(false, params);
        }
    }
}
