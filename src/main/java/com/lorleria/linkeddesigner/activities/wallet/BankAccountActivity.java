/*
 * Shows the wallet account screen and routes its two rows to other screens. Tapping the row with
 * id tixianzhanghao_ll opens TiXianInfoActivity, and tapping xiugaizhifu_ll opens the payment
 * password reset screen.
 */
package com.lorleria.linkeddesigner.activities.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorleria.linkeddesigner.R;

public class BankAccountActivity extends Activity implements android.view.View.OnClickListener {

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.tixianzhanghao_ll://提现帐号
				intent = new Intent(this, TiXianInfoActivity.class);
				break;
			case R.id.xiugaizhifu_ll://修改支付密码
				intent = new Intent(this, ChangeWalletPasswordActivity.class);
				break;
		}
		// intent stays null when the click comes from a view whose id is not handled, so nothing
		// is started.
		if(intent != null){
			startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bank_account);
		findViewById(R.id.tixianzhanghao_ll).setOnClickListener(this);
		findViewById(R.id.xiugaizhifu_ll).setOnClickListener(this);
	}

}
