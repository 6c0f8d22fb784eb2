/*
 * Collects a new bank card for withdrawals and submits it to the server. The holder name is
 * prefilled from the stored account. The bank is picked from a single-choice dialog, which writes
 * the bank name into bankNameTv and keeps the bank id in the view's tag. submitBankCard checks the
 * fields in a fixed order and shows the first problem as a toast. Only when every field passes
 * does it build a NewWithdrawalAccountInfo and post it for the current shop. Success returns
 * RESULT_OK and closes the screen.
 */
package com.lorleria.linkeddesigner.activities.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.model.Account;
import com.lorleria.linkeddesigner.model.BankModel;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.NewWithdrawalAccountInfo;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 绑定银行卡
 * */
public class BindBankCardActivity extends Activity implements
        View.OnClickListener {
    private EditText depositBankEt;
    private TextView bankNameTv;
    private EditText holderNameEt;
    private EditText cardNumberEt;
    /**
     * Index into bankList of the row currently checked in the bank dialog; it is reset each time
     * the dialog opens.
     */
    private int selectedBankIndex;
    /**
     * Reloaded from ShopApi.getBanks each time the chooser opens, so the indexes in the dialog
     * always match this list.
     */
    private ArrayList<BankModel> bankList;
    private ProgressDialog progressDialog;
    private String loadingText;

    /**
     * Builds a single-choice list of bank names. The confirm button copies the checked bank's name
     * into bankNameTv and its id into the view's tag, and cancel leaves both unchanged.
     */
    private void showBankChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.logo);
        builder.setTitle("选择开户行");
        bankList = ShopApi.getBanks(getApplicationContext());
        String[] bankNames = new String[bankList.size()];
        for (int i = 0; i < bankList.size(); i++) {
            bankNames[i] = bankList.get(i).getName();
        }
        // Preselects the bank whose name equals the text already shown. When no name matches, for
        // example on the first open, row 0 is checked.
        int selectedIndex = 0;
        for (int i = 0; i < bankNames.length; i++) {
            if (bankNameTv.getText().toString().trim().equals(bankNames[i])) {
                selectedIndex = i;
                break;
            }
        }
        // Sets the index before the dialog shows, so pressing confirm without tapping a row keeps
        // the preselected bank.
        selectedBankIndex = selectedIndex;
        builder.setSingleChoiceItems(bankNames, selectedIndex,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedBankIndex = which;
                    }
                });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The tag set here is the bank id that submitBankCard later reads as the provider
                // name.
                bankNameTv.setText(bankList.get(selectedBankIndex).getName());
                bankNameTv.setTag(bankList.get(selectedBankIndex).getId());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Every check uses the trimmed text, and only the first failing check shows a toast. The order
     * is holder name, card number present, numeric, length, bank chosen, and deposit branch
     * present.
     */
    private void submitBankCard() {
        if (holderNameEt.getText().toString().trim().equals("")) {
        	DialogHelper.showToast(BindBankCardActivity.this, "请输入持卡人姓名!");
        } else if (cardNumberEt.getText().toString().trim().equals("")) {
        	DialogHelper.showToast(BindBankCardActivity.this,"请输入卡号!");
        } else if(!FormatUtils.isNumeric(cardNumberEt.getText().toString().trim())){
        	DialogHelper.showToast(BindBankCardActivity.this,"卡号必须为数字!");
        } else if (cardNumberEt.getText().toString().trim().length() != 16
                && cardNumberEt.getText().toString().trim().length() != 19) {
        	// The card number must be exactly 16 or 19 characters long. For example, a numeric
        	// 17-digit entry passes the numeric check and stops here.
        	DialogHelper.showToast(BindBankCardActivity.this, "请输入16位或19位卡号!");
        } else if (bankNameTv.getText().toString().trim().equals("")) {
        	DialogHelper.showToast(BindBankCardActivity.this,"请选择开户银行!");
        } else if (depositBankEt.getText().toString().trim().equals("")){
            DialogHelper.showToast(BindBankCardActivity.this, "请输入开户支行!");
        }else {
            
        	String accessToken = AppPreferences.getAccessToken(getApplicationContext());
    		if(accessToken == null){
    			DialogHelper.showToast(BindBankCardActivity.this, "accessToken is null");
    		}else {
    			NewWithdrawalAccountInfo account = new NewWithdrawalAccountInfo();
                account.setAccount(cardNumberEt.getText().toString().trim());
                account.setAccountName(holderNameEt.getText().toString().trim());
                // The request carries the bank id from the tag, not the displayed name. A
                // non-empty bank name means the chooser has set the tag.
                account.setProviderName(bankNameTv.getTag().toString().trim());
                account.setDepositBank(depositBankEt.getText().toString().trim());
                account.setProvider("bankcard");
                // Cancelable dialog; it is dismissed in each callback and when the encoding
                // exception is caught.
                progressDialog = ProgressDialog.show(BindBankCardActivity.this, null, loadingText, true, true);
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("X-Auth-Token", accessToken);
                // Unlike the delete request, this one sends a JSON body, so the content type is
                // set alongside the token.
                headers.put("Content-Type", "application/json");
                try {
                	String shopId = AppPreferences.getCurrentShop(getApplicationContext()).getId();
                	ShopApi.addWithdrawalAccount(getApplicationContext(), headers, "ADD_WITHDRAW", shopId, account, new ResponseCallback<String>() {

						@Override
						public void onFailure(int responseCode, Request response,
								Exception e) {
							progressDialog.dismiss();
							ErrorResponse errorResponse = ShopApi.toErrorResponse(responseCode, e);
							Log.e("addWithdrawal ", responseCode+"");
						    Log.e("addWithdrawal ", errorResponse.getMessage());
						    DialogHelper.showError(BindBankCardActivity.this, responseCode, errorResponse, "保存失败!");
						}

						@Override
						public void onSuccess(int responseCode, String rawData) {
							progressDialog.dismiss();
							// Only the result code is returned, so the caller can tell that a card
							// was added.
							setResult(RESULT_OK);
						    finish();
						}
					});
                } catch (UnsupportedEncodingException e1) {
                	e1.printStackTrace();
                    progressDialog.dismiss();
                }
    		}
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_bank_ll:
                showBankChooser();
                break;
            case R.id.confirm_btn:
                submitBankCard();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_bank_card);
        loadingText = getResources().getString(R.string.data_waiting);
        
        depositBankEt = (EditText) findViewById(R.id.depositBank_et);
        bankNameTv = (TextView) findViewById(R.id.bank_name_tv);
        holderNameEt = (EditText) findViewById(R.id.holderNameEt);
        Account account = AppPreferences.getAccount(getApplicationContext());
        // Prefills the holder from the stored account's name; the user can still edit it before
        // submitting.
        holderNameEt.setText(account.getName()); 
        cardNumberEt = (EditText) findViewById(R.id.bank_card_id_et);
        findViewById(R.id.confirm_btn).setOnClickListener(this);
        findViewById(R.id.choose_bank_ll).setOnClickListener(this);
    }

}
