/*
 * Loads the signed-in user's member cards twenty at a time. Each request sends the token, page and
 * page size, plus coordinates where they are known. Each JSON row of the reply becomes a ShopInfo
 * in shopList, and the adapter is then told to redraw. The page counter moves with the pull
 * gestures and steps back when a pull-up fails. A long press stores the pressed card in
 * selectedShop and opens a confirmation dialog. A successful delete rebuilds the list from page 1,
 * and a reply naming a login or token error clears the stored token and opens the login screen.
 */
package com.landavan.km.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.amap.api.location.AMapLocation;
import com.loopj.android.http.RequestParams;
import com.landavan.km.user.api.ApiCallback;
import com.landavan.km.user.api.ApiClient;
import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.bean.ShopInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's member cards with pull-to-refresh paging. All requests share one onResult, so
 * loadType records which request is pending.
 */
public class MyCardActivity extends UpgradeActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, ApiCallback, PullToRefreshBase.OnRefreshListener2 {

    private ApiClient requester;
    MyCardAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * Holds the ShopInfo objects built in onResult, in reply order across pages.
     */
    ArrayList shopList;

    /**
     * page is 1-based and is sent unchanged with each request. pageSize is also the threshold
     * below which onResult turns pull-up off.
     */
    private int page = 1, pageSize = 20;
    /**
     * Keeps the last fix. When deviceManager is null the previous value is reused, so a request
     * can send coordinates from an earlier call.
     */
    AMapLocation location;
    /**
     * Requests issued from this screen set 0, 1, 2 or 5. onResult clears the list for values up
     * to 1 and appends for 2.
     */
    int loadType = 0; // 0-加载, 1-下拉刷新, 2-上拉加载, 5-删除
    private MyCardHandler callback = new MyCardHandler(this);
    /**
     * Stays null until the first long press.
     */
    private ShopInfo selectedShop;
    private MyAlertDialogFragment deleteDialog;

    /**
     * Reloads from page 1. When no location is known, both coordinates are sent as -1.
     */
    final void loadShopsWithLocation() {
        // Resetting loadType to 0 makes onResult clear the list, and it skips the refresh-complete
        // calls because no pull gesture is in progress.
        loadType = 0;
        page = 1;
        if (KMUserApp.deviceManager != null) {
            location = KMUserApp.deviceManager.getLocation();
        }
        RequestParams params = new RequestParams();
        params.put(ParamKeys.token, KMUserApp.token);
        params.put(ParamKeys.page, page);
        params.put(ParamKeys.pageSize, pageSize);
        if (location != null) {
            params.put(ParamKeys.longitude, location.getLongitude());
            params.put(ParamKeys.latitude, location.getLatitude());
        } else {
            params.put(ParamKeys.longitude, -1);
            params.put(ParamKeys.latitude, -1);
        }
        requester.getMyCards(true, params);
    }

    private void loadMoreShops() {
        if (KMUserApp.deviceManager != null) {
            location = KMUserApp.deviceManager.getLocation();
        }
        RequestParams params = new RequestParams();
        params.put(ParamKeys.token, KMUserApp.token);
        params.put(ParamKeys.page, page);
        params.put(ParamKeys.pageSize, pageSize);
        // Unlike the full reload, no placeholder coordinates are sent when location is null; the
        // two keys are simply left out.
        if (location != null) {
            params.put(ParamKeys.longitude, location.getLongitude());
            params.put(ParamKeys.latitude, location.getLatitude());
        }
        requester.getMyCards(false, params);
    }

    /**
     * loadType 5 makes onResult reload the list instead of parsing the body. selectedShop is set
     * by the preceding long press.
     */
    final void requestDelete() {
        loadType = 5;
        RequestParams params = new RequestParams();
        params.put(ParamKeys.token, KMUserApp.token);
        // Throws NullPointerException if reached before any long press, since selectedShop starts
        // null.
        params.put(ParamKeys.shopId, selectedShop.getId());
        params.put("is_chain", selectedShop.getChainType());
        requester.deleteCard(params);
    }

    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            overridePendingTransition(R.anim.left, R.anim.right);
            break;
        case R.id.iv_find:
            intent = new Intent(this, FindShopActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.left1, R.anim.right1);
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position is shifted down by one before the lookup, so list position 1 maps
        // to card 0.
        ShopInfo info = adapter.getCard(position - 1);
        // Frozen cards (IsFreeze 1) do not open the detail screen.
        if (info.getIsFreeze() != 1) {
            Intent intent = new Intent(this, ShopInfoActivity.class);
            intent.putExtra("shopinfo", info);
            // Chain type 1 opens the detail screen in MODE_EXTENDED, and any other value uses
            // MODE_NORMAL.
            if (info.getChainType() == 1) {
                intent.putExtra(ParamKeys.type, ShopInfoActivity.MODE_EXTENDED);
            } else {
                intent.putExtra(ParamKeys.type, ShopInfoActivity.MODE_NORMAL);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.left1, R.anim.right1);
        }
    }

    // 会员卡长按事件
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same one-row shift as onItemClick, so the stored card matches the pressed row.
        selectedShop = adapter.getCard(position - 1);
        // A balance that sums to zero chooses the dialog with deletable true. Of those, a zero
        // point total shows the generic hint, and any other value is shown as the point total in the
        // message.
        if (selectedShop.getAmount() + selectedShop.getGiftAmount() == 0) {
            if(selectedShop.getPoint() == 0)
                deleteDialog.showConfirm(getFragmentManager(), "DELETE", getText(R.string.del_hint1).toString(),true);
            else
                deleteDialog.showConfirm(getFragmentManager(), "DELETE", "会员卡中有" + selectedShop.getPoint() +"积分，删除后积分将清零，确认删除？",true);
        } else {
            deleteDialog.showConfirm(getFragmentManager(), "DELETE", getText(R.string.del_hint2).toString(),false);
        }
        // Returning true consumes the long press, so the list does not also deliver onItemClick
        // for it.
        return true;
    }

    /*
     * 下拉刷新
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase view) {
        // Starts over at page 1 without touching shopList. The old rows stay until the reply
        // arrives and onResult clears them.
        page = 1;
        loadType = 1;
        loadMoreShops();
    }

    /*
     * 上拉刷新
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase view) {
        // page is advanced before the request so the next page is asked for. A failed reply or an
        // error code moves it back, e.g. 3 becomes 4 and then 3 again.
        page++;
        loadType = 2;
        loadMoreShops();
    }

    @Override
    public void onErrorCode(int error) {
        // The pull indicator is stopped for either gesture, and only a failed pull-up also undoes
        // its page increment. Codes arriving while loadType is 0 or 5 change nothing here.
        if (loadType == 1) {
            listView.onRefreshComplete();
        } else if (loadType == 2) {
            listView.onRefreshComplete();
            page--;
        }
    }

    @Override
    public void onResult(boolean success, String result) {
        // Refresh completion runs before parsing, so the spinner stops even if the body later
        // fails to parse.
        if (loadType == 1) {
            listView.onRefreshComplete();
        } else if (loadType == 2) {
            listView.onRefreshComplete();
            if (!success) page--;
        }
        try {
            if (success) {
                // A successful delete reply is not parsed; the whole list is reloaded from page 1
                // with loadType 0.
                if (loadType == 5) {
                    loadShopsWithLocation();
                    return;
                }
                JSONObject jobj = new JSONObject(result);

                // getJSONArray throws JSONException when the list key is missing or is not an
                // array. The catch below only logs it, so shopList and the adapter stay as they
                // were.
                JSONArray jarray = jobj.getJSONArray(ParamKeys.list);
                if (jarray != null) {
                    int length = jarray.length();
                    // A short page turns pull-up off: 12 rows with pageSize 20 leave only
                    // pull-down. Exactly 20 rows keep pull-up on, even if the next page turns out
                    // to be empty.
                    listView.setMode(length < pageSize ? PullToRefreshBase.Mode.PULL_FROM_START
                            : PullToRefreshBase.Mode.BOTH);

                    if (loadType <= 1) {
                        shopList.clear();
                    }
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject jsobject = jarray.getJSONObject(i);
                        String shopId = jsobject.optString(ParamKeys.shopId);
                        String shopName = jsobject.optString(ParamKeys.shopName);
                        String name = jsobject.optString(ParamKeys.name);
                        String work = jsobject.optString(ParamKeys.work);
                        // optDouble without a default gives NaN when cz or zs is missing, unlike
                        // distance, which falls back to -1.
                        double cz = jsobject.optDouble("cz");
                        double zs = jsobject.optDouble("zs");
                        String logo = jsobject.optString(ParamKeys.logo);
                        int status = jsobject.optInt("is_chain");
                        String userId = jsobject.optString("user_id");
                        String tel = jsobject.optString("branch_tel");
                        JSONArray act = jsobject.optJSONArray("actList");
                        String actName = "";
                        // Only the first actList entry is kept, and an empty or missing array leaves
                        // the name as "".
                        if (act != null && act.length() >= 1) {
                            actName += act.getString(0);
                        }
                        int supportRefund = jsobject.optInt("SupportRefund");
                        int isChat = jsobject.optInt("IsChat");
                        int isFreeze = jsobject.optInt("IsFreeze");
                        double distance = jsobject.optDouble("distance", -1);
                        String referrer = jsobject.optString("Referrer", "");
                        int isReward = jsobject.optInt("IsReward");
                        int isRecommendReward = jsobject.optInt("IsRecommendReward");
                        long point = jsobject.optLong("Point", 0);
                        ShopInfo card = new ShopInfo(shopId, shopName, name, work, actName, cz, zs, logo, status,
                                userId, tel, supportRefund, isChat, isFreeze, "a", distance, referrer, isReward,
                                isRecommendReward, point);
                        shopList.add(card);
                    }
                    // Called once after the whole page is added, not once per row.
                    adapter.notifyDataSetChanged();
                }
            } else {
                showToast(result);
                // Both error texts are matched as substrings of the reply, so any message
                // containing either one signs the user out. The stored token is cleared, the login
                // screen opens and this screen closes.
                if (result.contains(getText(R.string.login_error)) || result.contains(getText(R.string.token_error))) {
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
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.left, R.anim.right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycard);
        // The activity is both the context and the callback, so every reply from requester arrives
        // in onResult or onErrorCode.
        requester = new ApiClient(this, this);
        KMUserApp.setHandler(callback);

        listView = (PullToRefreshListView) findViewById(R.id.listView1);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setOnRefreshListener(this);
        adapter = new MyCardAdapter(this, this);
        // shopList is created before the first request is sent, so onResult never finds it null.
        shopList = new ArrayList<>();
        listView.setAdapter(adapter);
        loadShopsWithLocation();
        // Created after the first request is sent. It is only needed once a long press happens.
        deleteDialog = new MyAlertDialogFragment(this);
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
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        KMUserApp.addActivity(this);
    }

    /*
     * 会员卡删除对话框处理
     */
    public static class MyAlertDialogFragment extends DialogFragment {
        boolean deletable = false;
        MyCardActivity owner;
        private String message;

        /** For the system, which recreates a showing dialog after a rotation. */
        public MyAlertDialogFragment() {
        }

        /**
         * Keeps the screen that opened it; the no-argument constructor leaves owner null.
         */
        public MyAlertDialogFragment(MyCardActivity client) {
            super();
            this.owner = client;
        }

        /**
         * The fields are set before show, so onCreateDialog, which runs after show, builds the
         * dialog with this message.
         */
        public void showConfirm(FragmentManager manager, String tag, String message, boolean deletable) {
            this.deletable = deletable;
            this.message = message;
            show(manager, tag);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The message becomes the dialog title, shown with the system delete icon. Each of the
            // two buttons gets a listener that holds this fragment.
            return new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_delete)
                    .setTitle(message).setPositiveButton("确定", new CardDialogOkListener(this))
                    .setNegativeButton("取消", new CardDialogCancelListener(this)).create();

        }
    }
}
