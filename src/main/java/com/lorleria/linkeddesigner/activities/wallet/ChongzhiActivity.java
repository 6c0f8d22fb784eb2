/*
 * Lets the user enter an amount and pick one of three payment modes for topping up. Tapping a mode
 * row sets payMode to 0, 1 or 2 and swaps the icons so that only that row shows the chosen
 * drawable. The confirm button runs submitPayment, which checks the amount.
 */
package com.lorleria.linkeddesigner.activities.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;

public class ChongzhiActivity extends Activity implements android.view.View.OnClickListener {
	private EditText amountEt;
	private ImageView wechatPayIv,aliPayIv,unionPayIv;
	/**
	 * The int default of 0 matches the first row, whose icon onCreate marks as chosen.
	 */
	private int payMode;
	private void submitPayment(){
		if(amountEt.getText().toString().trim().equals("")){
			DialogHelper.showToast(ChongzhiActivity.this, "请输入金额!");
		}else if(!FormatUtils.isNumeric(amountEt.getText().toString())){
			DialogHelper.showToast(ChongzhiActivity.this, "金额必须为数字!");
		}else{
			float price = Float.parseFloat(amountEt.getText().toString());
			// A zero amount is rejected. For example, "0" parses to 0.0, fails price > 0, and
			// shows the positive-amount toast.
			if(price <= 0){
				DialogHelper.showToast(ChongzhiActivity.this, "金额必须为正数!");
			}else{
				Log.e("price", price+"");
				Log.e("mode", payMode+"");
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm_btn://确认充值
			submitPayment();
			break;
		case R.id.wechat_pay_ll://微信支付
			// Each case sets payMode and then updates all three icons, so exactly one is marked as
			// chosen after any tap.
			payMode = 0;
			wechatPayIv.setBackgroundResource(R.drawable.choose);
			aliPayIv.setBackgroundResource(R.drawable.unchoose);
			unionPayIv.setBackgroundResource(R.drawable.unchoose);
			break;
		case R.id.ali_pay_ll://支付宝支付
			payMode = 1;
			aliPayIv.setBackgroundResource(R.drawable.choose);
			wechatPayIv.setBackgroundResource(R.drawable.unchoose);
			unionPayIv.setBackgroundResource(R.drawable.unchoose);
			break;
		case R.id.uni_pay_ll://银联支付
			payMode = 2;
			aliPayIv.setBackgroundResource(R.drawable.unchoose);
			wechatPayIv.setBackgroundResource(R.drawable.unchoose);
			unionPayIv.setBackgroundResource(R.drawable.choose);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chongzhi);
		
		amountEt = (EditText) findViewById(R.id.number_et);
		aliPayIv = (ImageView) findViewById(R.id.ali_pay_iv);
		unionPayIv = (ImageView) findViewById(R.id.uni_pay_iv);
		wechatPayIv = (ImageView) findViewById(R.id.wechat_pay_iv);
		// Starts with the first mode marked as chosen, to match payMode's default of 0.
		wechatPayIv.setBackgroundResource(R.drawable.choose);
		aliPayIv.setBackgroundResource(R.drawable.unchoose);
		unionPayIv.setBackgroundResource(R.drawable.unchoose);
		
		findViewById(R.id.wechat_pay_ll).setOnClickListener(this);
		findViewById(R.id.ali_pay_ll).setOnClickListener(this);
		findViewById(R.id.uni_pay_ll).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
	}
}
