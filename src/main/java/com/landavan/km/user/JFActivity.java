/*
 * Lets the user exchange points at the current shop and checks the typed amount against the
 * balance in KMUserApp.shopInfo. The exchange is sent through ApiClient.exchangePoints. On success
 * it opens JFSKActivity with the returned serial number, the shop and the amount; a login or token
 * error sends the user to LoginActivity instead. A PointUpdateReceiver listens for the point
 * update broadcast from onCreate until onDestroy.
 */
package com.landavan.km.user;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.landavan.km.user.api.ApiCallback;
import com.landavan.km.user.api.ApiClient;
import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Points exchange screen. The shop id sent with requests is taken from KMUserApp.shopId.
 */
public class JFActivity extends UpgradeActivity implements ApiCallback {

    /**
     * Holds the last submitted amount exactly as typed, so onResult can pass it on to
     * JFSKActivity.
     */
    String points;
    TextView pointsView;
    private EditText pointInput;
    private ApiClient presenter;
    private String shopId;
    /**
     * Registered in onCreate and unregistered in onDestroy; those two calls must stay paired.
     */
    private BroadcastReceiver updateReceiver = new PointUpdateReceiver(this);

    private void initViews() {
        pointInput = (EditText) findViewById(R.id.et_jf);
        pointsView = (TextView) findViewById(R.id.tv_point);
        // The remaining balance shown is read from shopInfo.getPoint().
        pointsView.setText("剩余" + KMUserApp.shopInfo.getPoint() + "积分");
        pointInput.setOnEditorActionListener(new EditorActionHandler(this));
    }

    final void submitExchange() {
        points = pointInput.getText().toString();
        // Checks run in order: the amount must be non-empty and positive, then no larger than the
        // getPoint() balance. With a balance of 500, typing 600 shows "积分不足".
        if (TextUtils.isEmpty(points) || Integer.parseInt(points) <= 0) {
            showToast("积分数不正确");
            pointInput.requestFocus();
        } else if (Long.parseLong(points) > KMUserApp.shopInfo.getPoint()) {
            showToast("积分不足");
            pointInput.requestFocus();
        } else {
            // The keyboard is hidden only after both checks pass, just before the request goes
            // out.
            AppUtils.hideSoftInput(this);
            RequestParams params = new RequestParams();
            params.put(ParamKeys.accessToken, KMUserApp.token);
            params.put(ParamKeys.shopId, shopId);
            params.put("is_chain", KMUserApp.shopInfo.getChainType());
            // The amount is sent as the typed string, not as the parsed number.
            params.put("point", points);
            presenter.exchangePoints(params);
        }
    }

    @Override
    public void onErrorCode(int ec) {

    }

    @Override
    public void onResult(boolean bSuc, String msg) {
        if (bSuc) {
            try {
                JSONObject object = new JSONObject(msg);
                String serialNumber = object.optString("serialnum");
                // This screen is not finished on success, so going back from JFSKActivity returns
                // here.
                Intent intent = new Intent(JFActivity.this, JFSKActivity.class);
                intent.putExtra(ParamKeys.data, serialNumber);
                intent.putExtra("shopinfo", KMUserApp.shopInfo);
                intent.putExtra("point", points);
                startActivity(intent);
                overridePendingTransition(R.anim.left1, R.anim.right1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showToast(msg);
            // A login or token error clears the saved access token and replaces this screen with
            // LoginActivity; other failures only show the toast.
            if (msg.contains(getText(R.string.login_error)) || msg.contains(getText(R.string.token_error))) {
                // Token失效需要重新登陆
                KMUserApp.prefs.putString(ParamKeys.accessToken, null);
                startActivity(new Intent(this, LoginActivity.class));
                overridePendingTransition(R.anim.left, R.anim.right);
                finish();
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
            case R.id.bt_ok:
                submitExchange();
                break;
            // The records screen receives the same chain type and shop id that exchanges use.
            case R.id.iv_dhjl:
                Intent intent = new Intent(this, JFRecordActivity.class);
                intent.putExtra("is_chain", KMUserApp.shopInfo.getChainType());
                intent.putExtra(ParamKeys.shopId, shopId);
                startActivity(intent);
                overridePendingTransition(R.anim.left1, R.anim.right1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jf);
        // Set before initViews, so every later exchange and the records link use this id.
        shopId = KMUserApp.shopId;
        presenter = new ApiClient(this, this);
        initViews();
        // 接收更新积分的广播
        IntentFilter filter = new IntentFilter("com.landavan.km.client.action_update_point1");
        registerReceiver(updateReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(updateReceiver);
        KMUserApp.removeActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Registered with KMUserApp each time it stops, and removed again in onDestroy.
        KMUserApp.addActivity(this);
    }
}
