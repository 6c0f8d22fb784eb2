/*
 * Collects a new bypass account and posts it to the server: name, mobile, password, role and
 * per-shop permissions. It uses the shared account-detail layout switched into edit mode.
 * allowedShops starts as the shops offered for new permissions and shrinks or grows as permissions
 * are added or removed, so each shop is offered at most once and the add row hides when none
 * remain. A role must be chosen first: adding a permission is refused until one is set, and the
 * chosen role's level is passed to every permission editor. PermissionDetailActivity reports back
 * on request 1000 with result codes 1001 (added), 1002 (removed) and 1003 (changed).
 */
package com.lorleria.linkeddesigner.activities.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.adapters.ShopPermissionAdapter;
import com.lorleria.linkeddesigner.util.ShopNavigator;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.model.ByPassAccountModel;
import com.lorleria.linkeddesigner.model.ByPassPermissionModel;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.ShopPermissionModel;
import com.lorleria.linkeddesigner.model.ShortShop;
import com.lorleria.linkeddesigner.view.MyListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class AddAccountActivity extends Activity implements View.OnClickListener {

    private EditText accountInput;
    private EditText phoneInput;
    private EditText passwordInput;
    private TextView roleText;
    private MyListView permissionList;
    /**
     * Permissions chosen so far, shared by reference with permissionAdapter; new entries go in at
     * index 0.
     */
    private ArrayList<ShopPermissionModel> shopPermissions;
    private ShopPermissionAdapter permissionAdapter;
    private boolean editable = true;
    private ArrayList<String> roleNames;
    private ProgressDialog progressDialog;
    /**
     * Shops still free for a new permission. This list is passed to the permission editor together
     * with the role level.
     */
    private ArrayList<ShortShop> allowedShops;
    /**
     * Null until the role dialog is confirmed; save and the add row both check it.
     */
    private String selectedRole;
    private boolean passwordHidden = true;
    /**
     * Index inside the role dialog, reset each time the dialog opens. It is committed to
     * selectedRole only when the positive button is pressed.
     */
    private int selectedRoleIndex = -1;

    private void initViews() {
        // The layout is shared with the detail screen. Here its edit entry is hidden, and the
        // bottom bar, password rows, role arrow and add row are made visible.
        findViewById(R.id.edit_tv).setVisibility(View.GONE);
        findViewById(R.id.buttom_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.save_btn).setOnClickListener(this);

        accountInput = (EditText) findViewById(R.id.accountEt);
        accountInput.setEnabled(true);

        phoneInput = (EditText) findViewById(R.id.phoneEt);
        phoneInput.setEnabled(true);

        findViewById(R.id.password_line).setVisibility(View.VISIBLE);
        findViewById(R.id.password_ll).setVisibility(View.VISIBLE);
        passwordInput = (EditText) findViewById(R.id.passwordEt);
        findViewById(R.id.showHide_password_iv).setOnClickListener(this);

        roleText = (TextView) findViewById(R.id.roleTv);
        findViewById(R.id.roleArrow).setVisibility(View.VISIBLE);
        findViewById(R.id.roleLl).setOnClickListener(this);

        findViewById(R.id.add_ll).setVisibility(View.VISIBLE);
        findViewById(R.id.add_ll).setOnClickListener(this);

        permissionList = (MyListView) findViewById(R.id.permission_list_view);
        shopPermissions = new ArrayList<ShopPermissionModel>();
        // Built without a role level; setPermissionGroup supplies the level once a role is
        // confirmed.
        permissionAdapter = new ShopPermissionAdapter(getApplicationContext(), shopPermissions,
                editable);
        permissionList.setAdapter(permissionAdapter);

        permissionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                ShopPermissionModel model = shopPermissions.get(position);

                Intent intent = new Intent(AddAccountActivity.this,
                        PermissionDetailActivity.class);
                intent.putExtra("SHOP_PERMISSION", model);
                intent.putExtra("PERMISSION_TYPE", "PERMISSION_EDIT");
                intent.putExtra("ROLE_LEVEL", getRoleLevel());
                // The index is sent so that result codes 1002 and 1003 can say which entry to
                // remove or replace.
                intent.putExtra("PERMISSION_INDEX", position);
                intent.putExtra("ALLOWED_SHOPS", allowedShops);
                intent.putExtra("FROM", "ADD");
                startActivityForResult(intent, 1000);
            }
        });
    }

    private void showRolePicker() {

        String[] items = roleNames.toArray(new String[roleNames.size()]);

        // Preselects the row that matches the current role; for example, a previously confirmed
        // second label gives index 1. With no role the dialog opens with nothing checked.
        selectedRoleIndex = -1;
        if (selectedRole != null) {
            for (int i = 0; i < items.length; i++) {
                if (selectedRole.equals(items[i])) {
                    selectedRoleIndex = i;
                    break;
                }
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择角色类型");
        builder.setSingleChoiceItems(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice,
                roleNames), selectedRoleIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedRoleIndex = which;
            }
        });

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selectedRoleIndex != -1) {
                    String selectedName = roleNames.get(selectedRoleIndex);
                    selectedRole = selectedName;
                    roleText.setText(selectedRole);

                    // Passes the level of the newly confirmed role to the adapter for the
                    // permissions already listed.
                    permissionAdapter.setPermissionGroup(getRoleLevel());
                }
            }
        });

        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Removes, by id, the shop of a newly added permission from allowedShops; if that shop is
     * already absent the list is unchanged. When the last shop is taken, the add row is hidden.
     */
    private void removeAllowedShop(ShopPermissionModel model) {
        int index = -1;
        for (int i = 0; i < allowedShops.size(); i++) {
            if (allowedShops.get(i).getId().equals(model.getShortShop().getId())) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            allowedShops.remove(index);
        }

        if (allowedShops.size() == 0) {
            findViewById(R.id.add_ll).setVisibility(View.GONE);
        }
    }

    private void togglePasswordVisibility() {
        if (passwordHidden) {
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordHidden = false;
        } else {
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordHidden = true;
        }
        
        // Changing the input type moves the cursor, so it is put back after the last character.
        passwordInput.setSelection(passwordInput.getText().length());
    }

    /**
     * Returns a shop to the pool when its permission is deleted and makes the add row visible
     * again.
     */
    private void addAllowedShop(ShopPermissionModel model) {
        allowedShops.add(model.getShortShop());

        findViewById(R.id.add_ll).setVisibility(View.VISIBLE);
    }

    /**
     * Maps the two role labels to levels 1 and 2 and any other label to -1. selectedRole must be
     * non-null, because a string switch on null throws NullPointerException; each caller runs only
     * after a role is confirmed.
     */
    private int getRoleLevel() {
        int level = -1;
        switch(selectedRole) {
        case "经理":
            level = 1;
            break;
        case "普通员工":
            level = 2;
            break;
        }
        return level;
    }

    /**
     * The checks run in order and the first failure shows a toast and returns. They require a
     * non-empty name, a mobile of exactly 11 characters, a non-empty password of at least 6
     * characters after trimming, a role, and at least one shop permission.
     */
    private void save() {
        String newAccount = accountInput.getText().toString().trim();
        if (newAccount.equals("")) {
            DialogHelper.showToast(AddAccountActivity.this, "请输入账号名!");
            return;
        }

        String newPhone = phoneInput.getText().toString().trim();
        if (newPhone.equals("") || newPhone.length() != 11) {
            DialogHelper.showToast(AddAccountActivity.this, "请输入正确手机号!");
            return;
        }

        String newPassword = passwordInput.getText().toString().trim();
        if (newPassword.equals("")) {
            DialogHelper.showToast(AddAccountActivity.this, "请设置密码!");
            return;
        }

        if (newPassword.length() < 6) {
            DialogHelper.showToast(AddAccountActivity.this, "密码必须大于等于6位!");
            return;
        }

        if (selectedRole == null) {
            DialogHelper.showToast(AddAccountActivity.this, "请设置角色!");
            return;
        }

        if (shopPermissions.size() == 0) {
            DialogHelper.showToast(AddAccountActivity.this, "请设置店铺权限!");
            return;
        }

        ByPassAccountModel newByPassAccount = new ByPassAccountModel();
        newByPassAccount.setUsername(newAccount);
        newByPassAccount.setMobile(newPhone);
        newByPassAccount.setPassword(newPassword);
        newByPassAccount.setLevel(getRoleLevel());

        ArrayList<ByPassPermissionModel> newShopPermissions = new ArrayList<ByPassPermissionModel>();

        // Each permission is reduced to its shop id and its permission set for the request body.
        for (ShopPermissionModel shopPermissionModel : shopPermissions) {
            ByPassPermissionModel newShopPermissionModel = new ByPassPermissionModel();
            newShopPermissionModel.setShopId(shopPermissionModel.getShortShop().getId());
            newShopPermissionModel.setPermissions(shopPermissionModel.getPermissions());
            newShopPermissions.add(newShopPermissionModel);
        }

        newByPassAccount.setShopPermissions(newShopPermissions);

        // The final true makes the dialog cancelable; both callbacks and the encoding error
        // dismiss it.
        progressDialog = ProgressDialog.show(AddAccountActivity.this, null, "保存中...", true, true);

        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        HashMap<String, String> request = new HashMap<String, String>();
        request.put("X-Auth-Token", accessToken);
        request.put("Content-Type", "application/json");

        try {
            ShopApi.createBypassAccount(
                    getApplicationContext(), request, "add_bypass",
                    newByPassAccount, new ResponseCallback<String>() {

                @Override
                public void onFailure(int statusCode, Request response,
                        Exception exception) {
                    progressDialog.dismiss();
                    ErrorResponse errorResponse = ShopApi.toErrorResponse(
                            statusCode, exception);
                    Log.e("add_bypass ", statusCode + "");
                    Log.e("add_bypass ", errorResponse.getMessage());
                    DialogHelper.showError(AddAccountActivity.this,
                            statusCode, errorResponse, "保存失败!");
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    progressDialog.dismiss();
                    // RESULT_OK makes AccountsListActivity put its list back into refreshing.
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1000) {
            // Result 1001: the new permission from the editor is inserted at the top, and its shop
            // leaves allowedShops.
            if (resultCode == 1001) {

                ShopPermissionModel model = data.getParcelableExtra("SHOP_PERMISSION");

                shopPermissions.add(0, model);
                permissionAdapter.notifyDataSetChanged();

                removeAllowedShop(model);
            } else if (resultCode == 1002) {

                // Result 1002: the entry at the returned index is deleted and its shop becomes
                // available again. The model is read before removal so that its shop can be
                // returned to the pool.
                int permissionIndex = data.getIntExtra("PERMISSION_INDEX", -1);
                ShopPermissionModel model = shopPermissions.get(permissionIndex);

                shopPermissions.remove(permissionIndex);
                permissionAdapter.notifyDataSetChanged();

                addAllowedShop(model);
            } else if (resultCode == 1003) {

                // Result 1003: the edited permission replaces the old one at the same index, so
                // the list order is kept.
                int permissionIndex = data.getIntExtra("PERMISSION_INDEX", -1);
                shopPermissions.remove(permissionIndex);
                ShopPermissionModel model = data.getParcelableExtra("SHOP_PERMISSION");
                shopPermissions.add(permissionIndex, model);

                permissionAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.showHide_password_iv:
            togglePasswordVisibility();
            break;
        case R.id.roleLl:
            showRolePicker();
            break;
        case R.id.save_btn:
            save();
            break;
        case R.id.add_ll:
            // A role is required before adding a permission, because the editor receives the role
            // level.
            if (selectedRole != null) {
                Intent intent = new Intent(AddAccountActivity.this,
                        PermissionDetailActivity.class);
                intent.putExtra("PERMISSION_TYPE", "PERMISSION_ADD");
                intent.putExtra("ROLE_LEVEL", getRoleLevel());
                intent.putExtra("ALLOWED_SHOPS", allowedShops);
                startActivityForResult(
                        intent, 1000);
            } else {
                DialogHelper.showToast(AddAccountActivity.this, "请先设置角色!");
            }
            break;
        default:
            break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_account);

        // Starting pool of shops offered for new permissions, loaded once each time the screen is
        // created.
        allowedShops = ShopNavigator.loadShopsForAccount(getApplicationContext(), true);
        roleNames = new ArrayList<String>();
        roleNames.add("经理");
        roleNames.add("普通员工");

        initViews();
    }
}
