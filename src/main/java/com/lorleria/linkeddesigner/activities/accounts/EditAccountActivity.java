/*
 * Edits an existing account passed in under "CONTROL_ACCOUNT": onCreate fills the phone, password
 * and role fields and lists the account's shop permissions through a ShopPermissionAdapter.
 * allowedShops starts from the shops ShopNavigator loads and has every shop that already has a
 * permission removed. That list goes to PermissionDetailActivity for adding or editing, and the
 * answers come back under request code 1000 as result 1001 (add), 1002 (delete) or 1003 (edit).
 * onActivityResult applies each answer to shopPermissions and allowedShops in step. saveAccount
 * checks the fields, turns each permission into a shop id plus permission list, and sends the
 * update through ShopApi.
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
import com.lorleria.linkeddesigner.adapters.ShopPermissionAdapter;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.util.ShopNavigator;
import com.lorleria.linkeddesigner.model.Account;
import com.lorleria.linkeddesigner.model.ByPassAccountModel;
import com.lorleria.linkeddesigner.model.ByPassPermissionModel;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.ShopPermissionModel;
import com.lorleria.linkeddesigner.model.ShortShop;
import com.lorleria.linkeddesigner.view.MyListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class EditAccountActivity extends Activity implements View.OnClickListener {
    /**
     * Handed to the permission adapter as its editable flag and not changed anywhere in this
     * class.
     */
    private boolean editable = true;
    /**
     * Whether the password is masked; togglePasswordVisibility flips it together with the field's
     * input type.
     */
    private boolean passwordHidden = true;
    /**
     * Role label; stays null until onCreate sees level 1 or 2 or the user confirms a choice, and
     * saveAccount refuses to send while it is null.
     */
    private String role;
    /**
     * Permissions shown in the list, changed in place by onActivityResult, and each change is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<ShopPermissionModel> shopPermissions;
    /**
     * Shops that can still be given a permission; the add row is shown only while this list is
     * non-empty.
     */
    private ArrayList<ShortShop> allowedShops;
    private Account account;
    private MyListView permissionListView;
    private ArrayList<String> roleNames;
    /**
     * Working choice of the role dialog; -1 means no row is checked.
     */
    private int selectedRoleIndex = -1;
    private EditText phoneEditText;
    private EditText passwordEditText;
    private TextView roleTextView;
    private ShopPermissionAdapter permissionAdapter;
    private ProgressDialog progressDialog;

    /**
     * Maps the role label to the level sent to the server and passed to the permission screens:
     * "经理" is 1, "普通员工" is 2, and anything else, including a role never set, is -1. A null role
     * is checked first, because switch on a null String throws.
     */
    private int getRoleLevel() {
        if (role == null) {
            return -1;
        }
        switch (role) {
            case "经理":
                return 1;
            case "普通员工":
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Looks for the first shop whose id matches the permission's shop and removes it, so a shop
     * with a permission cannot be offered again. If nothing matches, the list is left unchanged.
     * Example: allowed [A, B] plus a new permission for B gives [A] and the row stays visible; a
     * later permission for A gives [] and the add row is hidden.
     */
    private void removeAllowedShop(ShopPermissionModel permissionModel) {
        int deleteShopIndex = -1;
        for (int i = 0; i < allowedShops.size(); i++) {
            if (allowedShops.get(i).getId().equals(permissionModel.getShortShop().getId())) {
                deleteShopIndex = i;
                break;
            }
        }

        if (deleteShopIndex != -1) {
            allowedShops.remove(deleteShopIndex);
        }

        if (allowedShops.size() == 0) {
            findViewById(R.id.add_ll).setVisibility(View.GONE);
        }
    }

    private void showRoleDialog() {
        //获取角色列表并判断当前角色
        String[] roleItems = roleNames.toArray(new String[roleNames.size()]);
        // Reset on each opening, so a dialog reopened after a cancel starts from the current role
        // and not from the last row tapped.
        selectedRoleIndex = -1;
        if (role != null) {
            for (int i = 0; i < roleItems.length; i++) {
                if (role.equals(roleItems[i])) {
                    selectedRoleIndex = i;
                    break;
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择角色类型");
        ArrayAdapter roleChooseAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, roleNames);
        // Tapping a row only records the index; the role changes only when the positive button is
        // pressed.
        builder.setSingleChoiceItems(roleChooseAdapter, selectedRoleIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectedRoleIndex = which;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The index is still -1 when there was no role and the user confirmed without
                // tapping a row, and in that case nothing changes.
                if (selectedRoleIndex != -1) {
                    String newRole = roleNames.get(selectedRoleIndex);
                    // Setting the role also changes what getRoleLevel returns, and that new level
                    // is passed to the adapter right after.
                    role = newRole;
                    roleTextView.setText(role);
                    //刷新权限显示
                    permissionAdapter.setPermissionGroup(getRoleLevel());
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void addAllowedShop(ShopPermissionModel permissionModel) {
        allowedShops.add(permissionModel.getShortShop());
        findViewById(R.id.add_ll).setVisibility(View.VISIBLE);
    }

    private void togglePasswordVisibility() {
        if (passwordHidden) {
            // Shows the password as plain text.
            passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            passwordHidden = false;
        } else {
            // Masks the text again; the password variation needs the text class flag with it.
            passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            passwordHidden = true;
        }
        // Puts the cursor back at the end of the text after the input type changes.
        passwordEditText.setSelection(passwordEditText.getText().length());
    }

    /**
     * Checks run in this order: phone, password, role, then at least one shop permission. Each
     * failure shows a toast and returns before any request is made.
     */
    private void saveAccount() {
        //验证并提交信息
        String mobile = phoneEditText.getText().toString().trim();
        // The trimmed phone must be exactly 11 characters; for example, " 1381234567 " trims to 10
        // and is rejected.
        if (mobile.equals("") || mobile.length() != 11) {
            //提示手机号输入有误
            DialogHelper.showToast(EditAccountActivity.this, "请输入正确手机号!");
            return;
        }
        String password = passwordEditText.getText().toString().trim();
        // An empty password field is sent as null; any other value must be at least 6 characters.
        if (password.equals("")) {
            password = null;
        } else if (password.length() < 6) {
            DialogHelper.showToast(EditAccountActivity.this, "密码必须大于等于6位!");
            return;
        }

        if (role == null) {
            DialogHelper.showToast(EditAccountActivity.this, "请设置角色!");
            return;
        }

        if (shopPermissions.size() == 0) {
            DialogHelper.showToast(EditAccountActivity.this, "请设置店铺权限!");
            return;
        }

        ByPassAccountModel accountModel = new ByPassAccountModel();
        accountModel.setMobile(mobile);
        accountModel.setPassword(password);
        accountModel.setLevel(getRoleLevel());

        // This local list shadows the field, so the loop below reads the field through
        // this.shopPermissions.
        ArrayList<ByPassPermissionModel> shopPermissions = new ArrayList<>();

        for (ShopPermissionModel permission : this.shopPermissions) {
            // Only the shop id and the permission list of each entry are sent.
            ByPassPermissionModel temp = new ByPassPermissionModel();
            temp.setShopId(permission.getShortShop().getId());
            temp.setPermissions(permission.getPermissions());
            shopPermissions.add(temp);
        }

        accountModel.setShopPermissions(shopPermissions);

        //保存到后台
        progressDialog = ProgressDialog.show(EditAccountActivity.this, null, "保存中...", true, true);
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Token", accessToken);
        headers.put("Content-Type", "application/json");

        try {
            // The account is identified by the id of the parcel received in onCreate.
            ShopApi.updateBypassAccount(getApplicationContext(), headers, "update_bypass", account.getId(), accountModel, new ResponseCallback<String>() {
                @Override
                public void onFailure(int statusCode, Request error, Exception e) {
                    progressDialog.dismiss();

                    ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, e);
                    Log.e("update_bypass ", "" + statusCode);
                    Log.e("update_bypass ", errorResponse.getMessage());
                    DialogHelper.showError(EditAccountActivity.this, statusCode, errorResponse, "保存失败!");
                }

                @Override
                public void onSuccess(int statusCode, String response) {
                    progressDialog.dismiss();
                    // Result 1003 goes back to the caller before this screen closes.
                    setResult(1003);
                    finish();
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Collects every allowed shop whose id matches a permission's shop id and removes them all in
     * one pass afterwards, so the list is not changed while it is being looped over. Permissions
     * whose shop id is null are skipped. Example: allowed [A, B, C] with permissions for A and C
     * leaves [B] and shows the add row.
     */
    private void refreshAllowedShops() {
        //删除全部列表中已在权限列表中的店铺,选择出允许添加的店铺
        ArrayList<ShortShop> temp = new ArrayList<>();

        for (ShopPermissionModel per : shopPermissions) {
            for (ShortShop shop : allowedShops) {
                if (per.getShortShop().getId() != null && per.getShortShop().getId().equals(shop.getId())) {
                    temp.add(shop);
                }
            }
        }

        // temp holds the same objects taken from allowedShops, so removeAll finds each one.
        allowedShops.removeAll(temp);

        if (allowedShops.size() > 0) {
            findViewById(R.id.add_ll).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.add_ll).setVisibility(View.GONE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 is used both by the add row and by item clicks.
        if (requestCode == 1000) {
            if (resultCode == 1001) {
                //添加权限
                ShopPermissionModel addpermission = data.getParcelableExtra("SHOP_PERMISSION");
                // The new permission is inserted at the top, and its shop is then removed from the
                // shops still allowed.
                shopPermissions.add(0, addpermission);
                permissionAdapter.notifyDataSetChanged();
                //更新店铺列表
                removeAllowedShop(addpermission);
            } else if (resultCode == 1002) {
                //删除权限
                int deletePermissionIndex = data.getIntExtra("PERMISSION_INDEX", -1);
                // The entry is read before it is removed so that its shop can be returned to
                // allowedShops.
                ShopPermissionModel deletePermission = shopPermissions.get(deletePermissionIndex);
                shopPermissions.remove(deletePermissionIndex);
                permissionAdapter.notifyDataSetChanged();
                addAllowedShop(deletePermission);
            } else if (resultCode == 1003) {
                //修改权限
                int permissionIndex = data.getIntExtra("PERMISSION_INDEX", -1);
                // Removing the entry and adding the replacement at the same index keeps its
                // position in the list. allowedShops is left as is because the detail screen
                // returns the same shop on an edit.
                shopPermissions.remove(permissionIndex);
                ShopPermissionModel permission = data.getParcelableExtra("SHOP_PERMISSION");
                shopPermissions.add(permissionIndex, permission);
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
                showRoleDialog();
                break;
            case R.id.save_btn:
                saveAccount();
                break;
            case R.id.add_ll:
                //添加权限
                Intent addPermissionIntent = new Intent(this, PermissionDetailActivity.class);
                addPermissionIntent.putExtra("PERMISSION_TYPE", "PERMISSION_ADD");
                addPermissionIntent.putExtra("ROLE_LEVEL", getRoleLevel());
                addPermissionIntent.putExtra("ALLOWED_SHOPS", allowedShops);
                startActivityForResult(addPermissionIntent, 1000);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_account);
        // Every field below is filled from this parcel.
        account = getIntent().getParcelableExtra("CONTROL_ACCOUNT");
        // This list is pruned by refreshAllowedShops once shopPermissions is known.
        allowedShops = ShopNavigator.loadShopsForAccount(getApplicationContext(), false);
        roleNames = new ArrayList<>();
        roleNames.add("经理");
        roleNames.add("普通员工");

        // Sets the shared detail layout up for editing: the edit label is hidden and the bottom
        // bar with the save button is shown.
        findViewById(R.id.edit_tv).setVisibility(View.GONE);
        findViewById(R.id.buttom_bar).setVisibility(View.VISIBLE);
        findViewById(R.id.save_btn).setOnClickListener(this);

        //设置基本信息
        EditText accountEditText = (EditText) findViewById(R.id.accountEt);
        accountEditText.setText(account.getUsername());

        phoneEditText = (EditText) findViewById(R.id.phoneEt);
        phoneEditText.setEnabled(true);
        phoneEditText.setText(account.getMobile());

        findViewById(R.id.password_line).setVisibility(View.VISIBLE);
        findViewById(R.id.password_ll).setVisibility(View.VISIBLE);
        passwordEditText = (EditText) findViewById(R.id.passwordEt);
        // The field starts with the account's stored password; the hint only appears if the user
        // clears it.
        passwordEditText.setText(account.getPassword());
        passwordEditText.setHint("如需更改请输入新密码");
        findViewById(R.id.showHide_password_iv).setOnClickListener(this);

        int roleLevel = -1;
        roleTextView = (TextView) findViewById(R.id.roleTv);
        findViewById(R.id.roleArrow).setVisibility(View.VISIBLE);
        findViewById(R.id.roleLl).setOnClickListener(this);

        // Any level other than 1 or 2 leaves role null and roleLevel at -1, so a role must be
        // picked before saving.
        switch (account.getLevel()) {
            case 2:
                role = "普通员工";
                roleLevel = 2;
                break;
            case 1:
                role = "经理";
                roleLevel = 1;
                break;
        }

        roleTextView.setText(role);

        //设置店铺权限列表
        permissionListView = (MyListView) findViewById(R.id.permission_list_view);

        // A missing permission list becomes an empty one, so the adapter and the save checks can
        // rely on a list being there.
        if (account.getShopPermissions() == null) {
            shopPermissions = new ArrayList<>();
        } else {
            shopPermissions = account.getShopPermissions();
        }

        // Has to run after shopPermissions is assigned, because it reads that list.
        refreshAllowedShops();
        findViewById(R.id.add_ll).setOnClickListener(this);

        // The adapter starts from the account's stored level; later role changes reach it through
        // setPermissionGroup.
        permissionAdapter = new ShopPermissionAdapter(getApplicationContext(), shopPermissions, editable, roleLevel);
        permissionListView.setAdapter(permissionAdapter);
        permissionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen in edit mode. The position is passed so that result 1002
                // or 1003 can find this entry, and FROM "EDIT" makes that screen check whether the
                // shop can be changed.
                ShopPermissionModel clickedPermission = shopPermissions.get(position);
                Intent detailIntent = new Intent(EditAccountActivity.this, PermissionDetailActivity.class);
                detailIntent.putExtra("SHOP_PERMISSION", clickedPermission);
                detailIntent.putExtra("PERMISSION_TYPE", "PERMISSION_EDIT");
                detailIntent.putExtra("PERMISSION_INDEX", position);
                detailIntent.putExtra("ROLE_LEVEL", getRoleLevel());
                detailIntent.putExtra("ALLOWED_SHOPS", allowedShops);
                detailIntent.putExtra("FROM", "EDIT");
                startActivityForResult(detailIntent, 1000);
            }
        });
    }
}
