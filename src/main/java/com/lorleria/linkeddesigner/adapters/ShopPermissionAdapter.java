/*
 * Lists ShopPermissionModel entries as rows that show a shop name and a summary of its
 * permissions. With group id -1, every row reads "全部权限". Any other group id loads a code-to-label
 * map from AppPreferences, and each row joins the labels of its permission codes.
 * setPermissionGroup changes the group at runtime and calls notifyDataSetChanged so that visible
 * rows rebind. The showArrow flag shows or hides the arrow on every row.
 */
package com.lorleria.linkeddesigner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.model.ShopPermissionModel;
import com.lorleria.linkeddesigner.util.AppPreferences;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * 权限设置adapter
 *
 */
public class ShopPermissionAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ShopPermissionModel> shopPermissions = null; // 项目数据
    private LayoutInflater inflater = null; // 视图容器
    /**
     * -1 selects the "all permissions" text; the three-argument constructor leaves it at -1 and
     * permissionNames null.
     */
    private int permissionGroupId = -1;
    /**
     * Maps permission codes to labels for the current group; it is loaded only when the group id
     * is not -1.
     */
    private HashMap<String, String> permissionNames;
    private boolean showArrow;

    public ShopPermissionAdapter(Context context, ArrayList<ShopPermissionModel> shopPermissions, boolean showArrow) {
        this.context = context;
        this.showArrow = showArrow;
        this.shopPermissions = shopPermissions;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 视图容器
    }

    public ShopPermissionAdapter(Context context, ArrayList<ShopPermissionModel> shopPermissions, boolean showArrow, int permissionGroupId) {
        this.context = context;
        this.permissionGroupId = permissionGroupId;
        this.showArrow = showArrow;
        this.shopPermissions = shopPermissions;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE); // 视图容器
        if (permissionGroupId != -1) {
            this.permissionNames = AppPreferences.getPermissionLabelMap(context, permissionGroupId);
        }
    }

    /**
     * Passing -1 keeps the previous map, but rows then ignore it because getView checks the group
     * id first.
     */
    public void setPermissionGroup(int permissionGroupId) {
        this.permissionGroupId = permissionGroupId;
        if (permissionGroupId != -1) {
            this.permissionNames = AppPreferences.getPermissionLabelMap(context, permissionGroupId);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null for an index at or past the end instead of throwing; getItem forwards to this.
     */
    public ShopPermissionModel getShopPermission(int index) {
        return index < shopPermissions.size() ? shopPermissions.get(index) : null;
    }

    @Override
    public int getCount() {
        return this.shopPermissions.size();
    }

    @Override
    public Object getItem(int position) {
        return getShopPermission(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        PermissionItemHolder holder;

        if (convertView == null) {
            holder = new PermissionItemHolder();

            convertView = this.inflater.inflate(R.layout.permission_item, null);
            holder.shopNameView = (TextView) convertView.findViewById(R.id.shopNameTv);
            holder.permissionView = (TextView) convertView.findViewById(R.id.permissionTv);
            holder.rightArrowView = (ImageView) convertView.findViewById(R.id.right_arrow);

            convertView.setTag(holder);
        } else {
            holder = (PermissionItemHolder) convertView.getTag();
        }

        // Indexes the list directly, so position must be below getCount().
        ShopPermissionModel shopPermission = this.shopPermissions.get(position);

        // getShortShop must return a non-null shop, or reading its name throws.
        holder.shopNameView.setText(shopPermission.getShortShop().getName());
        ArrayList<String> permissions = shopPermission.getPermissions();

        if (permissionGroupId ==  -1) {
            holder.permissionView.setText("全部权限");
        } else {
            String permissionText = "";

            // A null map, a null list or an empty list leaves the permission text empty.
            if (permissionNames != null && permissions != null && permissions.size() > 0) {
                // Codes missing from the map are skipped, and every entry except the last gets ",
                // " after its label, so codes ["a","b"] mapped to "A" and "B" give "A, B".
                for (int i = 0; i < permissions.size(); i++) {
                    if (i == permissions.size() - 1) {
                        if (permissionNames.containsKey(permissions.get(i))) {
                            permissionText += permissionNames.get(permissions.get(i));
                        }
                    }
                    else {
                        if (permissionNames.containsKey(permissions.get(i))) {
                            permissionText += permissionNames.get(permissions.get(i)) + ", ";
                        }
                    }
                }
            }

            holder.permissionView.setText(permissionText);
        }
        // Visibility is set on both branches because rows are recycled and may keep the previous
        // state otherwise.
        if (showArrow) {
            holder.rightArrowView.setVisibility(View.VISIBLE);
        }
        else {
            holder.rightArrowView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * ViewHolder 缓冲视图类 权限item类
     */
    class PermissionItemHolder {
        TextView shopNameView;
        TextView permissionView;
        ImageView rightArrowView;
    }
}
