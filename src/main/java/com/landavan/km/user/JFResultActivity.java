/*
 * Shows a successful points exchange for the shop and amount passed in the Intent. The screen has
 * the shop logo, a chain marker and a sentence stamped with the current time, and the result icon
 * is always the success image. Both the arrow and the record row open JFRecordActivity for the
 * same shop and chain type.
 */
package com.landavan.km.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavan.km.user.bean.ParamKeys;
import com.landavan.km.user.bean.ShopInfo;
import com.landavan.km.user.util.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class JFResultActivity extends UpgradeActivity {

    /**
     * Used by the re_record branch; the iv_arrow branch declares its own local Intent instead.
     */
    Intent intent;
    private ImageView logoView;
    private ImageView chainIcon;
    private ImageView resultIcon;
    private TextView resultText;
    private ShopInfo shop;
    private String points;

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
            // Opens the records without the slide animation that the re_record branch applies.
            case R.id.iv_arrow: {
                Intent intent = new Intent(this, JFRecordActivity.class);
                intent.putExtra(ParamKeys.shopId, shop.getId());
                intent.putExtra("is_chain", shop.getChainType());
                startActivity(intent);
                break;
            }
            case R.id.re_record:
                intent = new Intent(this, JFRecordActivity.class);
                intent.putExtra(ParamKeys.shopId, shop.getId());
                intent.putExtra("is_chain", shop.getChainType());
                startActivity(intent);
                overridePendingTransition(R.anim.left1, R.anim.right1);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_result);
        // Expects the shopinfo extra; the views below and both record links read from it.
        shop = getIntent().getParcelableExtra("shopinfo");
        points = getIntent().getStringExtra("point");
        logoView = (ImageView) findViewById(R.id.iv_sk_logo);
        chainIcon = (ImageView) findViewById(R.id.iv_chain);
        resultIcon = (ImageView) findViewById(R.id.iv_result);
        resultText = (TextView) findViewById(R.id.tv_result);
        // The chain icon is shown only for chain type 1 and hidden for every other value.
        if (shop.getChainType() == 1) {
            chainIcon.setVisibility(View.VISIBLE);
        } else {
            chainIcon.setVisibility(View.GONE);
        }

        resultIcon.setImageResource(R.drawable.successful);
        // Produces text like 您于<current time>在<shop name>成功兑换<points>积分, where points is the
        // string from the point extra.
        resultText.setText("您于" + AppUtils.getCurrentTime() + "在" + shop.getName() + "成功兑换" + points + "积分");
        // The logo is loaded through ImageLoader using the app-wide KMUserApp.displayOptions.
        ImageLoader.getInstance().displayImage(shop.getLogo(), logoView, KMUserApp.displayOptions);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KMUserApp.removeActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Registered with KMUserApp each time it stops, and removed again in onDestroy.
        KMUserApp.addActivity(this);
    }
}
