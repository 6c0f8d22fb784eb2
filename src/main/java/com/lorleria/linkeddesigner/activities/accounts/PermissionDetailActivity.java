/*
 * Shows, adds or edits one shop's permission set, in the mode given by the "PERMISSION_TYPE"
 * extra: PERMISSION_DETAIL, PERMISSION_EDIT or PERMISSION_ADD. onCreate reads the role level, list
 * index and allowed shops, builds the model either from the intent or from the role's default
 * permission values, and then shows the shop name and the permission tags. The working permission
 * list is kept under the key "权限" in selectedPermissions and is replaced by MutiChooseActivity
 * results under request code 1009. Saving returns the permission as result 1001 (add) or 1003
 * (edit, with its index), and deleting returns 1002 with the index only.
 */
package com.lorleria.linkeddesigner.activities.accounts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lankton.flowlayout.FlowLayout;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.projects.MutiChooseActivity;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.ShopNavigator;
import com.lorleria.linkeddesigner.model.FieldValueModel;
import com.lorleria.linkeddesigner.model.ShopPermissionModel;
import com.lorleria.linkeddesigner.model.ShortShop;

import java.util.ArrayList;
import java.util.HashMap;

public class PermissionDetailActivity extends Activity implements View.OnClickListener {
    private ShopPermissionModel shopPermission;
    private LayoutInflater inflater;
    /**
     * Maps each permission key to the label shown on its tag; it is loaded for the caller's role
     * level.
     */
    private HashMap<String, String> permissionNames;
    private FlowLayout permissionTagsLayout;

    private ImageView permissionSeparator;
    private ImageView emptySeparator;
    /**
     * Only the key "权限" is used; its value is the list that save returns to the caller.
     */
    private HashMap<String, ArrayList<String>> selectedPermissions = new HashMap<>();
    /**
     * Position of this permission in the caller's list, or -1 when the caller did not pass one, as
     * in add mode.
     */
    private int permissionIndex;
    private String permissionType;
    private View bottomBar;
    private TextView shopTextView;
    private ArrayList<ShortShop> allowedShops;
    private int selectedShopIndex = -1;
    /**
     * Shop chosen for the permission; it comes from the existing model, from the only allowed
     * shop, or from the shop dialog. Saving is refused while it is null.
     */
    private String selectedShopId;
    private int roleLevel;

    private void showShopDialog() {
        //获取店铺列表并判断当前店铺
        ShortShop[] permissionItems = allowedShops.toArray(new ShortShop[allowedShops.size()]);
        // Preselects the row whose id matches the current choice, or none when there is no match.
        selectedShopIndex = -1;
        if (selectedShopId != null) {
            for (int i = 0; i < permissionItems.length; i++) {
                if (selectedShopId.equals(permissionItems[i].getId())) {
                    selectedShopIndex = i;
                    break;
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择归属店铺");
        // ArrayAdapter labels each ShortShop with its toString.
        ArrayAdapter addMachineAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice, allowedShops);
        builder.setSingleChoiceItems(addMachineAdapter, selectedShopIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                selectedShopIndex = which;
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (selectedShopIndex != -1) {
                    ShortShop shop = allowedShops.get(selectedShopIndex);
                    selectedShopId = shop.getId();
                    shopTextView.setText(shop.getName());
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Keeps the shop of the model received in onCreate, so an edit returns the same shop with the
     * newly chosen permissions. The index is added only when it is not -1.
     */
    private void returnPermission(int resultCode, int permissionIndex) {
        ShopPermissionModel permissionModel = new ShopPermissionModel();
        permissionModel.setShortShop(shopPermission.getShortShop());
        ArrayList<String> permissions = selectedPermissions.get("权限");
        permissionModel.setPermissions(permissions);

        Intent intent = new Intent();
        intent.putExtra("SHOP_PERMISSION", permissionModel);
        if (permissionIndex != -1) {
            intent.putExtra("PERMISSION_INDEX", permissionIndex);
        }
        setResult(resultCode, intent);

        finish();
    }

    /**
     * Rebuilds all tags from the keys; a key with no entry in permissionNames gets an empty label.
     * The layout is then switched from the empty separator to the tag view, even when the list is
     * empty.
     */
    private void showPermissionTags(ArrayList<String> permissions) {
        permissionTagsLayout.removeAllViews();
        for (String permissionKey : permissions) {
            RelativeLayout tagv = (RelativeLayout) inflater.inflate(R.layout.tag_text_view, null);
            String tname = "";

            if (permissionNames != null && permissionNames.containsKey(permissionKey)) {
                tname = permissionNames.get(permissionKey);
            }

            TextView tagtv = (TextView) tagv.findViewById(R.id.tag_tv);
            tagtv.setText(tname);
            permissionTagsLayout.addView(tagv);
        }

        emptySeparator.setVisibility(View.GONE);
        permissionTagsLayout.setVisibility(View.VISIBLE);
        permissionSeparator.setVisibility(View.VISIBLE);
    }

    private void submitPermission() {
        // Only add and edit return a result here; any other mode does nothing.
        switch (permissionType) {
            case "PERMISSION_ADD":
                returnSelectedShopPermission(1001, -1);
                break;
            case "PERMISSION_EDIT":
                returnPermission(1003, permissionIndex);
                break;
        }
    }

    /**
     * Returns the allowed shop whose id equals selectedShopId. If no shop matches, nothing is
     * returned and the screen stays open. Example: allowed [A, B] with B selected returns B under
     * result code 1001.
     */
    private void returnSelectedShopPermission(int addPermision, int permissionIndex) {
        //在allowedShops查找到选择的shop,找到后返回并结束
        for (ShortShop shop : allowedShops) {
            if (shop.getId().equals(selectedShopId)) {
                ShopPermissionModel permissionModel = new ShopPermissionModel();
                permissionModel.setShortShop(shop);
                ArrayList<String> permissions = selectedPermissions.get("权限");
                permissionModel.setPermissions(permissions);

                Intent intent = new Intent();
                intent.putExtra("SHOP_PERMISSION", permissionModel);
                if (permissionIndex != -1) {
                    intent.putExtra("PERMISSION_INDEX", permissionIndex);
                }
                setResult(addPermision, intent);
                finish();
                break;
            }
        }
    }

    /**
     * The current selection and role level go to the chooser, whose answer arrives in
     * onActivityResult under request code 1009.
     */
    private void openPermissionChooser(ArrayList<String> permissions) {
        Intent cateIntent = new Intent(this, MutiChooseActivity.class);
        cateIntent.putExtra("TITLE", "权限");
        cateIntent.putExtra("CATEGORY_ID", "权限");
        cateIntent.putExtra("SELECTED_LIST", permissions);
        cateIntent.putExtra("ROLE_LEVEL", roleLevel);
        startActivityForResult(cateIntent, 1009);
    }

    /**
     * Only the index is returned, and the caller looks up and removes the entry itself.
     */
    private void deletePermission() {
        Intent intent = new Intent();
        intent.putExtra("PERMISSION_INDEX", permissionIndex);
        setResult(1002, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1009) {
            // A cancelled chooser leaves the current selection as it was.
            if (resultCode == RESULT_OK) {
                String title = data.getStringExtra("TITLE");
                switch (title) {
                    case "权限":
                        ArrayList<String> permissionNames = data.getStringArrayListExtra("SELECTED_NAME_LIST");
                        ArrayList<String> permission = data.getStringArrayListExtra("SELECTED_LIST");
                        // The chosen keys become the list that save will return.
                        selectedPermissions.put("权限", permission);
                        showPermissionTags(permission);
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.permission_ll:
                // The current selection is handed to the chooser; a missing or null entry is
                // replaced by an empty list.
                if (selectedPermissions.containsKey("权限") && selectedPermissions.get("权限") != null) {
                    openPermissionChooser(selectedPermissions.get("权限"));
                } else {
                    openPermissionChooser(new ArrayList<String>());
                }
                break;
            case R.id.shopLl:
                // The dialog is offered only when there is a real choice; with a single shop,
                // onCreate has already selected it.
                if (allowedShops.size() > 1) {
                    showShopDialog();
                } else {
                    DialogHelper.showToast(this, "当前只有此店铺可选择!");
                }
                break;
            case R.id.save_btn:
                //保存
                if (selectedShopId == null) {
                    DialogHelper.showToast(PermissionDetailActivity.this, "请选择归属店铺!");
                    return;
                }

                if (selectedPermissions.containsKey("权限") && selectedPermissions.get("权限") != null && selectedPermissions.get("权限").size() != 0) {
                    submitPermission();
                } else {
                    DialogHelper.showToast(PermissionDetailActivity.this, "请选择权限!");
                }
                break;
            case R.id.delete_btn:
                //删除权限
                DialogHelper.createConfirmDialog(this, "提醒", "确定删除该权限?", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deletePermission();
                    }
                }, "取消", null).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_detail);

        bottomBar = findViewById(R.id.buttom_bar);
        permissionType = getIntent().getStringExtra("PERMISSION_TYPE");
        roleLevel = getIntent().getIntExtra("ROLE_LEVEL", -1);
        permissionIndex = getIntent().getIntExtra("PERMISSION_INDEX", -1);
        allowedShops = getIntent().getParcelableArrayListExtra("ALLOWED_SHOPS");

        // A missing shop list becomes empty, so the size checks below and in onClick can run.
        if (allowedShops == null) {
            allowedShops = new ArrayList<>();
        }

        //获取权限标签对象名称Pair列表
        permissionNames = AppPreferences.getPermissionLabelMap(getApplicationContext(), roleLevel);

        //根据类型初始化model
        switch (permissionType) {
            // Detail mode takes the model from the intent and hides the bottom bar, so there is no
            // save or delete.
            case "PERMISSION_DETAIL":
                shopPermission = getIntent().getParcelableExtra("SHOP_PERMISSION");
                bottomBar.setVisibility(View.GONE);
                break;
            case "PERMISSION_EDIT":
                shopPermission = getIntent().getParcelableExtra("SHOP_PERMISSION");
                bottomBar.setVisibility(View.VISIBLE);
                // When opened from the account edit screen, the permission's shop is looked up
                // among the shops ShopNavigator loads. If it is not there, the bottom bar and
                // arrow are hidden and the permission row gets no listener, which leaves the entry
                // view-only.
                if (getIntent().getStringExtra("FROM").equals("EDIT")) {
                    //从编辑账号跳转过来
                    ArrayList<ShortShop> shops = ShopNavigator.loadShopsForAccount(getApplicationContext(), false);
                    boolean isGuanJia = false;
                    for (ShortShop s : shops) {
                        if (s.getId().equals(shopPermission.getShortShop().getId())) {
                            isGuanJia = true;
                            break;
                        }
                    }

                    if (!isGuanJia) {
                        findViewById(R.id.buttom_bar).setVisibility(View.GONE);
                        findViewById(R.id.permission_arrow).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.permission_arrow).setVisibility(View.VISIBLE);
                        findViewById(R.id.permission_ll).setOnClickListener(this);
                    }

                } else {
                    findViewById(R.id.permission_arrow).setVisibility(View.VISIBLE);
                    findViewById(R.id.permission_ll).setOnClickListener(this);

                }
                break;
            case "PERMISSION_ADD":
                // A new permission starts with every value that is flagged as default for this
                // role level; delete and its separator are hidden because there is nothing to
                // delete yet.
                shopPermission = new ShopPermissionModel();
                ArrayList<FieldValueModel> permissionValues = AppPreferences.getPermissionFieldValues(getApplicationContext(), roleLevel);
                ArrayList<String> defaultValues = new ArrayList<>();

                for (FieldValueModel model : permissionValues) {
                    if (model.isDefault()) {
                        defaultValues.add(model.getValue());
                    }
                }
                shopPermission.setPermissions(defaultValues);
                bottomBar.setVisibility(View.VISIBLE);
                findViewById(R.id.delete_btn).setVisibility(View.GONE);
                findViewById(R.id.buttom_bar_sep).setVisibility(View.GONE);
                break;
        }

        inflater = LayoutInflater.from(this);
        permissionTagsLayout = (FlowLayout) findViewById(R.id.permission_cv);
        permissionSeparator = (ImageView) findViewById(R.id.permission_sep);
        emptySeparator = (ImageView) findViewById(R.id.permission_empty_sep);

        //显示权限
        emptySeparator.setVisibility(View.VISIBLE);
        // The view starts in the empty state; showPermissionTags below switches it over when there
        // are permissions to show.
        permissionTagsLayout.setVisibility(View.GONE);
        permissionSeparator.setVisibility(View.VISIBLE);

        shopTextView = (TextView) findViewById(R.id.shopTv);
        // Add mode has no shop in its model, so the only allowed shop, if there is exactly one, is
        // selected automatically.
        if (shopPermission.getShortShop() != null) {
            shopTextView.setText(shopPermission.getShortShop().getName());
            selectedShopId = shopPermission.getShortShop().getId();
        } else if (allowedShops.size() == 1) {
            //只有一个选择则自动设定第一个
            shopTextView.setText(allowedShops.get(0).getName());
            selectedShopId = allowedShops.get(0).getId();
        }

        ArrayList<String> perms = shopPermission.getPermissions();
        // Tags are drawn only for a non-empty list; otherwise the empty state stays.
        if (perms != null && perms.size() > 0) {
            showPermissionTags(perms);
        }

        // The second switch wires listeners once the views are found. In edit mode, whether the
        // permission row gets a listener was decided in the first switch.
        switch (permissionType) {
            case "PERMISSION_DETAIL":
                findViewById(R.id.shopArrowIv).setVisibility(View.GONE);
                findViewById(R.id.permission_arrow).setVisibility(View.GONE);
                break;
            case "PERMISSION_EDIT":
                // Seeds the working list with the model's permissions, so saving without opening
                // the chooser returns them unchanged.
                selectedPermissions.put("权限", shopPermission.getPermissions());

                findViewById(R.id.shopArrowIv).setVisibility(View.GONE);
                findViewById(R.id.save_btn).setOnClickListener(this);
                findViewById(R.id.delete_btn).setOnClickListener(this);
                break;
            case "PERMISSION_ADD":
                selectedPermissions.put("权限", shopPermission.getPermissions());

                // Only add mode lets the user pick the shop, so only there does the shop row get
                // an arrow and a listener.
                findViewById(R.id.shopArrowIv).setVisibility(View.VISIBLE);

                findViewById(R.id.permission_arrow).setVisibility(View.VISIBLE);
                findViewById(R.id.permission_ll).setOnClickListener(this);
                findViewById(R.id.save_btn).setOnClickListener(this);
                findViewById(R.id.delete_btn).setOnClickListener(this);
                findViewById(R.id.shopLl).setOnClickListener(this);
                break;
        }
    }
}
