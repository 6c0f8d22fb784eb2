/*
 * Shows the signed-in account's avatar, name and company/role line, and sends taps on five rows to
 * other screens. Account data is read from AppPreferences each time refreshUserInfo runs. That
 * happens first during view setup and again when the profile screen returns RESULT_OK under
 * request 1002. The wallet row first asks ShopApi for the current shop's wallet, then opens either
 * the wallet details or the wallet creation screen depending on the answer. Screens started under
 * request 1001 that finish with RESULT_OK make this fragment open login and finish the host
 * activity.
 */
package com.lorleria.linkeddesigner.activities.shop.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import okhttp3.Request;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.activities.accounts.AccountsListActivity;
import com.lorleria.linkeddesigner.activities.login.LoginActivity;
import com.lorleria.linkeddesigner.activities.shop.MineActivity;
import com.lorleria.linkeddesigner.activities.shop.MineSettingActivity;
import com.lorleria.linkeddesigner.activities.wallet.NewWalletActivity;
import com.lorleria.linkeddesigner.activities.wallet.WalletInfoActivity;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.messages.MessageInfoActivity;
import com.lorleria.linkeddesigner.model.Account;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.ShortShop;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.ImageLoader;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.ArrayList;
import java.util.HashMap;

public class MineFragment extends Fragment implements View.OnClickListener {

    /**
     * Spinner shown while the wallet request is in flight; each loadWallet call replaces it and
     * the callback dismisses it.
     */
    private ProgressDialog progressDialog;


    private TextView nameView;

    private TextView shopRoleView;

    private SimpleDraweeView avatarView;

    /**
     * Read from resources in initViews and used as the wallet spinner's message.
     */
    private String loadingText;


    /**
     * Avatar width and height in pixels, converted from 50dp in onCreate; it must be set before
     * onCreateView because refreshUserInfo uses it.
     */
    private int avatarSize;


    /**
     * Reads the stored account and fills the avatar, name and company/role line; it runs on view
     * creation and again after the profile screen returns RESULT_OK.
     */
    private void refreshUserInfo(){

        Account account = AppPreferences.getAccount(getActivity().getApplicationContext());

        ImageLoader.loadImage(getActivity().getApplicationContext(), avatarView, account.getAvatarUrl(), avatarSize, avatarSize, 1, 1, false);

        nameView.setText(account.getName());

        // A supplier account gets its own company and a fixed role. A bypass account gets its
        // owner's company and a role picked by level. Other account types set neither part.
        String companyName = "", role = "";

        if (account.getType().equals("supplier")){
            role = "总裁";
            companyName = account.getCompanyName();
        }else if (account.getType().equals("bypass")){
            companyName =account.getOwnerCompanyName();
            // Only levels 1 and 2 map to a role; for example, level 2 gives the staff label and
            // level 3 sets no role text.
            switch (account.getLevel()){
                case 1:
                    role = "经理";
                    break;
                case 2:
                    role = "普通员工";
                    break;
            }
        }

        shopRoleView.setText(companyName + " | " + role);
    }


    /**
     * Binds the header views, fills them with account info, and makes this fragment the click
     * listener for the five rows that onClick tells apart by id.
     */
    private void initViews(View rootView){

        loadingText = getResources().getString(R.string.data_waiting);

        avatarView = (SimpleDraweeView)rootView.findViewById(R.id.user_logo_iv);

        nameView = (TextView)rootView.findViewById(R.id.user_name_tv);
        shopRoleView = (TextView)rootView.findViewById(R.id.shopAndRoleTv);

        //显示用户信息
        refreshUserInfo();


        rootView.findViewById(R.id.wallet_ll).setOnClickListener(this);

        rootView.findViewById(R.id.message_ll).setOnClickListener(this);

        rootView.findViewById(R.id.setting_ll).setOnClickListener(this);

        rootView.findViewById(R.id.user_detail_ll).setOnClickListener(this);

        rootView.findViewById(R.id.account_ll).setOnClickListener(this);

    }


    /**
     * Fetches the current shop's wallet, sending the stored access token in an X-Auth-Token
     * header; without a token it only shows a toast and sends no request.
     */
    private void loadWallet(){

        String token = AppPreferences.getAccessToken(getActivity().getApplicationContext());
        if(token == null){
            DialogHelper.showToast(getActivity(), "accessToken is null");
            return;
        }

        // Cancelable dialog. Each callback branch dismisses it first, so no path leaves it
        // showing; an answer that comes after the fragment has left its screen is dropped.
        this.progressDialog = ProgressDialog.show(getActivity(), null, loadingText, true, true);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Token", token);


        // The stored current shop is dereferenced directly, so one must already have been saved
        // before the wallet row is tapped.
        String shopId = AppPreferences.getCurrentShop(getActivity().getApplicationContext()).getId();

        ShopApi.getWallet(getActivity().getApplicationContext(), headers, "GET_WALLET", shopId, new ResponseCallback<String>() {
            @Override
            public void onFailure(int statusCode, Request headers, Exception exception) {
                // Nothing below runs once the fragment is detached, because getActivity would then
                // give no activity for the dialogs and intents.
                if (!isAdded()) return;

                progressDialog.dismiss();

                ErrorResponse error = ShopApi.toErrorResponse(statusCode, exception);

                Log.e("getWallet", statusCode + "");
                Log.e("getWallet", error.getMessage());

                // Status mapping: 401 shows the expired-password dialog, 400 or 404 counts as no
                // wallet yet, 403 shows a no-permission toast, and anything else shows a generic
                // failure toast.
                if (statusCode == 401) {

                    DialogHelper.showPasswordExpiredDialog(getActivity());

                } else if (statusCode == 400
                        || statusCode == 404) {

                    // no wallet yet: open the wallet creation screen
                    Intent intent = new Intent(getActivity(), NewWalletActivity.class);
                    // Started under 1001, so a RESULT_OK from wallet creation leads to the login
                    // screen in onActivityResult.
                    startActivityForResult(intent, 1001);

                } else if (statusCode == 403) {
                    DialogHelper.showToast(getActivity(), "您没有权限使用此功能！");
                } else {
                    DialogHelper.showToast(getActivity(), "获取数据失败!");
                }


            }

            @Override
            public void onSuccess(int statusCode, String bodyBuffer) {
                // The response body is not read; any success simply opens the wallet details.
                if (!isAdded()) return;

                progressDialog.dismiss();


                Intent intent = new Intent(getActivity(), WalletInfoActivity.class);
                startActivityForResult(intent, 1001);

            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mine, container, false);

        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // a screen opened with request 1001 that returns RESULT_OK sends the user back to login
        if(requestCode == 1001 && resultCode == Activity.RESULT_OK){
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // Login is started and then the host is finished, so the user lands on login without
            // the old screen left behind it.
            getActivity().startActivity(intent);
            getActivity().finish();

        }else if (requestCode == 1002 && resultCode == Activity.RESULT_OK){

            refreshUserInfo();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Converted once per fragment instance, ahead of view creation.
        avatarSize = ScreenUtils.dpToPx(getActivity().getApplicationContext(), 50.0F);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.wallet_ll:

                loadWallet();

                break;

            case R.id.message_ll:

                // The message screen also uses 1001, so its RESULT_OK also triggers the login
                // redirect.
                startActivityForResult(new Intent(getActivity(), MessageInfoActivity.class), 1001);

                break;

            case R.id.setting_ll:

                Intent intent = new Intent(getActivity(), MineSettingActivity.class);
                startActivityForResult(intent, 1001);

                break;

            case R.id.user_detail_ll:
                // Only this row uses 1002, whose RESULT_OK reloads the header from the stored
                // account.
                startActivityForResult(new Intent(getActivity(), MineActivity.class), 1002);
                break;

            case R.id.account_ll:

                // Suppliers always reach the accounts list. Bypass accounts reach it only if they
                // hold some shop with the create or manage permission. Every other type gets a
                // no-permission toast.
                Account account = AppPreferences.getAccount(getActivity().getApplicationContext());

                if (account.getType().equals("supplier")){

                    startActivity(new Intent(getActivity(), AccountsListActivity.class));

                }else if (account.getType().equals("bypass")){

                    String createPermissionKey = "", managePermissionKey = "";

                    // Levels 1 and 2 pick the same pair of permission keys.
                    switch (account.getLevel()){

                        case 1:
                            createPermissionKey = "create_bypassAccount";
                            managePermissionKey = "manage_bypassAccount";
                            break;
                        case 2:
                            createPermissionKey = "create_bypassAccount";
                            managePermissionKey = "manage_bypassAccount";
                            break;
                    }

                    // size is called on both lists below, so the returned map is expected to hold
                    // a list for each key.
                    HashMap<String, ArrayList<ShortShop>> permissionMap = account.getShortShopsWithPermission(createPermissionKey, managePermissionKey);

                    ArrayList<ShortShop> createPermissionShops = permissionMap.get(createPermissionKey);
                    ArrayList<ShortShop> managePermissionShops = permissionMap.get(managePermissionKey);

                    // For example, no shop with create rights but one with manage rights still
                    // opens the accounts list.
                    if (createPermissionShops.size() == 0 && managePermissionShops.size() == 0){
                        DialogHelper.showToast(getActivity(), "您没有该功能权限!");
                    }else{
                        startActivity(new Intent(getActivity(), AccountsListActivity.class));
                    }

                }else{

                    DialogHelper.showToast(getActivity(), "您没有该功能权限!");

                }


                break;


        }



    }
}
