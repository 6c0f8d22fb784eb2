/*
 * Full-screen pager for reviewing a list of album items passed in by intent, with one preview
 * fragment per item and a "current/total" page label. When the delete control is shown, the
 * current page can be removed after a confirm dialog. The item id is sent to the shop API, and on
 * success the item and its fragment are dropped from the two parallel lists and the pager
 * refreshes. A modified flag, also set by an OK result for request code 1000, makes back
 * navigation return the remaining items as an OK result instead of a plain back.
 */
package com.lorleria.linkeddesigner.activities.album;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import okhttp3.Request;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.FragmentListPagerAdapter;
import com.lorleria.linkeddesigner.adapters.ViewPagerFixed;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class AlbumItemReviewActivity extends FragmentActivity implements View.OnClickListener {
    private TextView pageIndexTv;
    private ViewPagerFixed viewPager;
    private FragmentListPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;

    /**
     * Parallel to fragments: index i in both lists refers to the same item, so any removal must
     * touch both at the same index. After deletions, this list is what onBackPressed returns.
     */
    private ArrayList<ShopServiceItem> items;
    /**
     * Set after a successful delete or an OK result for request 1000, and decides whether leaving
     * the screen reports the updated list.
     */
    private boolean modified = false;

    private String shopId;
    private String albumId;
    private boolean showControl;

    private ProgressDialog progressDialog;
    private String deleteNotice;
    private String deleteDataConfirm;
    private String confirmText;
    private String cancelText;
    private String dataWaitingText;

    /**
     * pos is captured when the dialog opens, so confirming deletes the item that was showing then,
     * even if the user swipes before confirming. Cancel has no listener and only closes the
     * dialog.
     */
    private void showDeleteConfirm(final int pos) {
        DialogHelper.createConfirmDialog(this, deleteNotice, deleteDataConfirm, confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteItem(pos);
            }
        }, cancelText, null).show();
    }

    /**
     * Sends a request with a one-element id list for the item at pos. The local lists change only
     * in the success callback, so a failed request leaves the pager untouched.
     */
    private void deleteItem(final int pos) {
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        // Without a token no request is made and no progress dialog appears.
        if (accessToken == null) {
            DialogHelper.showToast(this, "accessToken is null");
        } else {
            // Kept in a field so both callbacks and the encoding catch can dismiss it. The last
            // argument lets the user cancel it with back.
            progressDialog = ProgressDialog.show(this, null, dataWaitingText, true, true);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("X-Auth-Token", accessToken);
            String taskName = "ITEMS_DELETE_TASK";

            try {
                ArrayList<String> itemIds = new ArrayList<String>();
                itemIds.add(items.get(pos).getId());
                ShopApi.updateShopAlbumItems(getApplicationContext(), headers, taskName, shopId, albumId, itemIds, new ResponseCallback<String>() {
                    @Override
                    public void onFailure(int i, Request httpResponse, Exception e) {
                        progressDialog.dismiss();
                        // On failure the server error is shown through the shared helper with a
                        // fixed fallback message, and the items and pages stay as they were.
                        ErrorResponse err = ShopApi.toErrorResponse(i, e);
                        Log.e("delete items", "" + i);
                        Log.e("delete items", err.getMessage());
                        DialogHelper.showError(AlbumItemReviewActivity.this, i, err, "删除失败!");
                    }

                    @Override
                    public void onSuccess(int i, String data) {
                        progressDialog.dismiss();
                        // Items and fragments are removed at the same index to keep them aligned
                        // before the adapter redraws. Example: with three items and index 1
                        // showing, success leaves two, and the label reads (current page + 1)/2.
                        items.remove(pos);
                        fragments.remove(pos);
                        pagerAdapter.notifyDataSetChanged();
                        modified = true;
                        // Deleting the last item leaves nothing to show, so the screen closes
                        // through onBackPressed. Because modified is now true, that returns an
                        // empty list.
                        if (items.size() == 0) {
                            AlbumItemReviewActivity.this.onBackPressed();
                        } else {
                            pageIndexTv.setText((viewPager.getCurrentItem() + 1) + "/" + items.size());
                        }
                    }
                });
            } catch (UnsupportedEncodingException ex) {
                // An encoding failure while building the request only logs and closes the progress
                // dialog; nothing is removed.
                Log.e("delete items", ex.getMessage());
                progressDialog.dismiss();
            }
        }
    }

    @Override
    protected void onActivityResult(int i, int i1, Intent intent) {
        super.onActivityResult(i, i1, intent);
        // -1 is Activity.RESULT_OK; any other request code or result leaves modified unchanged.
        if (i == 1000 && i1 == -1) {
            modified = true;
        }
    }

    @Override
    public void onBackPressed() {
        if (modified) {
            Intent intent = new Intent();
            // Returns the current items under "selector_results" with RESULT_OK. When nothing
            // changed, the default back handling applies instead.
            intent.putParcelableArrayListExtra("selector_results", items);
            setResult(RESULT_OK, intent);
            this.finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // The page is read at click time and handed to the confirm dialog, which keeps that index.
        int currentPage = viewPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.delete_ll:
                showDeleteConfirm(currentPage);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.album_items_review);

        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this).build();
        // The image loader singleton is initialised with default settings before any preview
        // fragment is created.
        ImageLoader.getInstance().init(configuration);

        deleteNotice = getResources().getString(R.string.delete_notice);
        deleteDataConfirm = getResources().getString(R.string.delete_data_confirm);
        confirmText = getResources().getString(R.string.confirm);
        cancelText = getResources().getString(R.string.cancel);
        dataWaitingText = getResources().getString(R.string.data_waiting);

        // The delete control is shown unless the caller passes showControl=false.
        showControl = getIntent().getBooleanExtra("showControl", true);
        shopId = getIntent().getStringExtra("SHOP_ID");
        albumId = getIntent().getStringExtra("ALBUM_ID");
        // FILE_LIST must be present, because the loop below iterates it directly to build one
        // fragment per item.
        items = getIntent().getParcelableArrayListExtra("FILE_LIST");
        int currentIndex = getIntent().getIntExtra("SELECTED_INDEX", 0);

        fragments = new ArrayList<Fragment>();
        for (ShopServiceItem item : items) {
            AlbumItemPreviewFragment fragment = new AlbumItemPreviewFragment();
            Bundle bundle = new Bundle();
            // Each fragment gets its item under "path" plus the shop id as arguments.
            bundle.putParcelable("path", item);
            bundle.putString("SHOP_ID", shopId);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        pageIndexTv = (TextView) findViewById(R.id.page_index_tv);

        viewPager = (ViewPagerFixed) findViewById(R.id.viewPager);
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // The page listener is attached after this call, so the initial label is set explicitly at
        // the end of onCreate rather than by onPageSelected.
        viewPager.setCurrentItem(currentIndex);

        // 翻页时更新页码
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The label is 1-based over the current size, e.g. position 0 of 4 items shows
                // "1/4"; the size shrinks after deletions.
                pageIndexTv.setText((position+1)+"/"+items.size());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The delete area gets a click listener only when showControl is true; otherwise it is
        // hidden and no delete can start.
        if(showControl) {
            findViewById(R.id.delete_ll).setVisibility(View.VISIBLE);
            findViewById(R.id.delete_ll).setOnClickListener(this);
        }else {
            findViewById(R.id.delete_ll).setVisibility(View.GONE);
        }
        // Example: SELECTED_INDEX 2 with 5 items shows "3/5".
        pageIndexTv.setText((currentIndex + 1) + "/" + items.size());
    }
}
