package com.lorleria.linkeddesigner.activities.shop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.lorleria.linkeddesigner.R;

/**
 * The shop-opening terms. Agreeing returns RESULT_OK, which NewShopInfoActivity takes as the terms
 * reviewed; back returns without it.
 */
public class ShopConfirmActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_confirm);
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result must be set before finish to reach the caller. Back keeps the default
                // RESULT_CANCELED.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
