/*
 * Confirmation screen for an approved application. Its single button opens the new shop info
 * screen and finishes this one, so back does not return here.
 */
package com.lorleria.linkeddesigner.activities.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.shop.NewShopInfoActivity;

/**
 * 审核成功页面Activity
 */
public class ReviewSuccessActivity extends Activity implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        // Only open_shop_btn is registered, so any other id falls through with no action.
        switch (v.getId()) {
            case R.id.open_shop_btn:
                Intent intent = new Intent(ReviewSuccessActivity.this, NewShopInfoActivity.class);
                startActivity(intent);
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_success);
        findViewById(R.id.open_shop_btn).setOnClickListener(this);
    }
}
