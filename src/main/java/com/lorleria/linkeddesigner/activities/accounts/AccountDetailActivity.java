/*
 * Shows one account, passed in the "CONTROL_ACCOUNT" extra, as a read-only form with its name,
 * mobile, a role label taken from its level, and a list of its per-shop permissions. onCreate
 * binds the views, then showAccount fills them. showAccount builds the permission list before
 * deciding whether to show the edit entry, because that decision reads the permission list.
 * Tapping a permission opens its detail view. Tapping edit opens the editor, and when the editor
 * reports a change this screen returns RESULT_OK to its caller and closes.
 */
package com.lorleria.linkeddesigner.activities.accounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.ShopPermissionAdapter;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.ShopNavigator;
import com.lorleria.linkeddesigner.model.Account;
import com.lorleria.linkeddesigner.model.ShopPermissionModel;
import com.lorleria.linkeddesigner.model.ShortShop;
import com.lorleria.linkeddesigner.view.MyListView;

import java.util.ArrayList;

public class AccountDetailActivity extends Activity implements View.OnClickListener {

    private EditText accountInput;
    private EditText phoneInput;
    private TextView roleText;
    private Account account;
    /**
     * Permissions of the shown account, filled by setupPermissionList: empty for a supplier
     * account, taken from the account itself for a bypass account.
     */
    private ArrayList<ShopPermissionModel> shopPermissions;
    private MyListView permissionList;
    private ShopPermissionAdapter permissionAdapter;
    /**
     * Stays false here, so the adapter is built in its non-editable mode.
     */
    private boolean editable = false;
    /**
     * Role level passed to the adapter and to the permission detail; it stays -1 unless the shown
     * account is a bypass account.
     */
    int roleLevel = -1;

    private void initViews() {
        accountInput = (EditText) findViewById(R.id.accountEt);
        phoneInput = (EditText) findViewById(R.id.phoneEt);
        roleText = (TextView) findViewById(R.id.roleTv);
        permissionList = (MyListView) findViewById(R.id.permission_list_view);

        findViewById(R.id.edit_tv).setOnClickListener(this);
    }

    private void showAccount() {
        accountInput.setText(account.getUsername());
        phoneInput.setText(account.getMobile());
        // Levels 1 and 2 map to the two role labels; any other level leaves the role text as the
        // layout set it.
        switch (account.getLevel()) {
        case 1:
            roleText.setText("经理");
            break;
        case 2:
            roleText.setText("普通员工");
            break;
        default:
            break;
        }

        // Must run before canEdit, which loops over shopPermissions.
        setupPermissionList();

        if (canEdit()) {
            findViewById(R.id.edit_tv).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.edit_tv).setVisibility(View.GONE);
        }

    }

    private void setupPermissionList() {
        if (account.getType().equals("supplier")) {
            shopPermissions = new ArrayList<ShopPermissionModel>();
        } else if (account.getType().equals("bypass")) {
            shopPermissions = account.getShopPermissions();
            roleLevel = account.getLevel();
        }

        permissionAdapter = new ShopPermissionAdapter(getApplicationContext(), shopPermissions, editable, roleLevel);
        permissionList.setAdapter(permissionAdapter);

        permissionList.setOnItemClickListener(null);
        permissionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShopPermissionModel model = shopPermissions.get(position);

                // The detail opens with "PERMISSION_DETAIL" through plain startActivity, so no
                // result flows back to this screen.
                Intent intent = new Intent(AccountDetailActivity.this, PermissionDetailActivity.class);
                intent.putExtra("SHOP_PERMISSION", model);
                intent.putExtra("PERMISSION_TYPE", "PERMISSION_DETAIL");
                intent.putExtra("ROLE_LEVEL", roleLevel);

                startActivity(intent);
            }
        });
    }

    /**
     * Returns true when the logged-in account is a supplier. Otherwise it returns true only if one
     * of the logged-in account's shops has the same id as a shop in shopPermissions. Example:
     * login shops {A, B} and permissions for {C, B} match at B, and the nested breaks stop at that
     * first match. An empty login shop list gives false.
     */
    private boolean canEdit() {

        boolean edit = false;
        Account loginAccount = AppPreferences.getAccount(getApplicationContext());
        if (loginAccount.getType().equals("supplier")) {
            edit = true;
        } else {
            // 不是供货商经理，如果具备该用户店铺权限中的一个，则为可编辑
            ArrayList<ShortShop> loginShops = ShopNavigator.loadShopsForAccount(getApplicationContext(),
                    false);
            if (loginShops.size() != 0) {
                for (ShortShop loginShop : loginShops) {
                    for (ShopPermissionModel model : shopPermissions) {
                        if (loginShop.getId().equals(model.getShortShop().getId())) {
                            edit = true;
                            break;
                        }
                    }
                    if (edit) {
                        break;
                    }
                }
            }
        }

        return edit;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 1000 is the editor started from onClick. Result codes 1002 and 1003 both close
        // this screen with RESULT_OK so the list behind it can reload; any other result keeps it
        // open.
        if (requestCode == 1000) {
            if (resultCode == 1002) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == 1003) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
        case R.id.edit_tv:
            intent = new Intent(this, EditAccountActivity.class);
            intent.putExtra("CONTROL_ACCOUNT", account);
            startActivityForResult(intent, 1000);
            break;
        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_account);

        account = getIntent()
                .getParcelableExtra("CONTROL_ACCOUNT");
        initViews();
        showAccount();
    }
}
