/*
 * Lets the user put together a personalized album for a shop and posts it to the server. The album
 * has a cover image, a name, a description, a business type and a grid of works chosen from
 * library screens. onCreate reads the shop id and category from the launching intent, sizes the
 * grid and builds the views. Clicks open menus, and those menus start picker activities whose
 * results return through onActivityResult under request codes 1001 (cover), 1000 (works) and 1003
 * (materials). The items list gets a trailing placeholder entry in initViews, and the size checks
 * and copy loops all exclude the last entry. Saving validates the input before submitting, and a
 * back press asks for confirmation once anything has been entered.
 */
package com.lorleria.linkeddesigner.activities.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Request;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ImageRemoveListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.activities.login.PreviewIdCardActivity;
import com.lorleria.linkeddesigner.activities.warehouse.BimProductionNoEditActivity;
import com.lorleria.linkeddesigner.activities.warehouse.DmtDhProductionNoEditActivity;
import com.lorleria.linkeddesigner.activities.warehouse.KuXgtProductionActivity;
import com.lorleria.linkeddesigner.activities.warehouse.ShaPanProductionNoEditActivity;
import com.lorleria.linkeddesigner.activities.warehouse.XgtProductionNoEditActivity;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.ImageLoader;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.PersonalizeAlbum;
import com.lorleria.linkeddesigner.model.PersonalizeAlbumItem;
import com.lorleria.linkeddesigner.model.ShopMaterialItem;
import com.lorleria.linkeddesigner.model.ShopServiceItem;
import com.lorleria.linkeddesigner.view.MyGridView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles clicks on the cover, the type row and the save button. ImageRemoveListener lets the grid
 * adapter delete an entry through onRemove.
 */
public class AddPersonalAlbumActivity extends Activity implements View.OnClickListener, ImageRemoveListener {

    private SimpleDraweeView productIcon;

    private TextView mainTypeText;

    private MyGridView gridView;

    private EditText nameEdit, descriptionEdit;

    private ScrollView scrollView;

    private ProgressDialog progressDialog;

    /**
     * Holds the selected album entries followed by the blank placeholder cell, so the number of
     * real entries is size()-1.
     */
    private ArrayList<PersonalizeAlbumItem> items;

    private AlbumGridAdapter adapter;

    /**
     * Screen width in pixels; it is used for the cover image and to derive the grid cell width.
     */
    private int screenWidth;

    /**
     * Width of one grid cell, passed to the adapter in initViews, so it must be computed before
     * that call.
     */
    private int itemWidth;

    /**
     * Requested height for the cover image, half the screen width.
     */
    private int halfScreenWidth;

    /**
     * Stays null until a cover is picked under request 1001; null blocks submission in checkInput.
     */
    private String coverUrl;

    /**
     * Value of the confirmed business type; it stays null until the type dialog is confirmed with
     * a row selected.
     */
    private String businessId;

    private String shopId;

    /**
     * Category passed in as SHOP_CATEGORY. It decides which libraries the menus offer and which
     * detail screen an entry opens.
     */
    private String categoryId;

    private String albumIconLabel;

    private String cancelLabel;

    private String noticeTitle;

    private String saveHint;

    private String exitGoodsMessage;

    private String confirmLabel;

    private String loadingText;

    private String sendFailedText;

    /**
     * Pending row in the type dialog, with -1 meaning none; showAlbumTypeDialog resets it on each
     * opening.
     */
    private int selectedIndex = -1;

    /**
     * Reads the localized labels once from onCreate, before any dialog or callback that uses them
     * can run.
     */
    private void loadStrings(){
        this.albumIconLabel = getResources().getString(R.string.album_icon);
        this.cancelLabel = getResources().getString(R.string.cancel);
        this.noticeTitle = getResources().getString(R.string.notice);
        this.saveHint = getResources().getString(R.string.album_info_need_save);
        this.exitGoodsMessage = getResources().getString(R.string.exit_goods);
        this.confirmLabel = getResources().getString(R.string.confirm);
        this.loadingText = getResources().getString(R.string.data_waiting);
        this.sendFailedText = getResources().getString(R.string.send_failed);
    }

    private void openPreview(Uri uri){
        Intent intent=new Intent(this, PreviewIdCardActivity.class);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Builds the cover source menu. The works library is always listed, the "xgt" category adds
     * two more libraries, and a preview entry appears only when the view carries a tag, which is
     * then cast to a Uri.
     */
    private void showPictureMenu(final View view, final String title){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setIcon(R.drawable.logo);
        final ArrayAdapter<String> adapter=new ArrayAdapter<String>(this
                ,android.R.layout.simple_list_item_1);
        adapter.add("打开作品库");
        if(categoryId.equals("xgt")){
            adapter.add("打开模型库");
            adapter.add("打开鉴赏库");
        }
        if (view.getTag() != null)
            adapter.add("预览图片");
        // A single entry means a non-"xgt" category and no tag, so the dialog is skipped and the
        // works library opens directly.
        if (adapter.getCount() == 1){
            openCoverLibrary("打开作品库");
        }
        else{
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The label text itself is the key that openCoverLibrary matches, so the
                    // strings here and there must stay identical.
                    String type=adapter.getItem(i);
                    if(type.equals("预览图片"))
                        openPreview((Uri) view.getTag());
                    else
                        openCoverLibrary(type);
                }
            });
            builder.show();
        }
    }

    /**
     * Wires up the views and the grid; it relies on itemWidth, which onCreate has already
     * computed.
     */
    private void initViews(){
        ((TextView)findViewById(R.id.title_tv)).setText("个性专辑");
        this.scrollView=(ScrollView) this.findViewById(R.id.pull_refresh_scrollview);
        gridView=(MyGridView)this.findViewById(R.id.mGridView);
        items=new ArrayList<PersonalizeAlbumItem>();
        // the last cell is the placeholder that opens the item menu
        items.add(new PersonalizeAlbumItem());
        adapter=new AlbumGridAdapter(getApplicationContext(),
                    items,itemWidth, this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The last position is the placeholder, which opens the add menu; any other cell
                // opens that entry's detail screen.
                if(i==items.size()-1){
                    showItemMenu();
                }
                else
                    openItemDetail(i);
            }
        });
        this.productIcon=(SimpleDraweeView)this.findViewById(R.id.productIconView);
        this.productIcon.setOnClickListener(this);
        this.nameEdit=(EditText)this.findViewById(R.id.product_name_et);
        this.mainTypeText=(TextView)this.findViewById(R.id.main_type_tv);
        this.descriptionEdit=(EditText)this.findViewById(R.id.description_et);
        this.findViewById(R.id.main_type_ll).setOnClickListener(this);
        this.findViewById(R.id.save_btn).setOnClickListener(this);
        this.findViewById(R.id.shangjia_btn).setOnClickListener(this);
        // Hides the publish button and its separator; onClick has no case for that button, so a
        // click on it does nothing.
        this.findViewById(R.id.shangjia_btn).setVisibility(View.GONE);
        this.findViewById(R.id.commit_sep).setVisibility(View.GONE);
    }

    /**
     * Chooses the detail screen by category, and for "xgt" also by the type that onActivityResult
     * stored. Request 1000 stores "item" and request 1003 stores "material". Categories other than
     * those listed leave intent null, so nothing opens.
     */
    private void openItemDetail(int position) {
        PersonalizeAlbumItem item= items.get(position);
        Intent intent=null;
        switch (categoryId) {
            case "xgt":
                if(item.getType().equals("item"))
                    intent = new Intent(this, XgtProductionNoEditActivity.class);
                else if(item.getType().equals("material"))
                    intent = new Intent(this, KuXgtProductionActivity.class);
                break;
            case "dmt":
            case "dh":
                intent = new Intent(this, DmtDhProductionNoEditActivity.class);
                break;
            case "bim":
                intent = new Intent(this, BimProductionNoEditActivity.class);
                break;
            case "sp":
                intent = new Intent(this, ShaPanProductionNoEditActivity.class);
                break;
            default:
                break;
        }
        if(intent != null) {
            intent.putExtra("itemId", item.getId());
            startActivity(intent);
        }
    }

    /**
     * Loads the business types for the category and preselects the one whose value equals
     * businessId. For example, if models[2] matches, the dialog opens with row 2 checked and
     * selectedIndex is 2, so confirming without a tap keeps that type.
     */
    private void showAlbumTypeDialog() {
        final ArrayList<BusinessTypeModel> types=ShopApi.getBusinessTypes(
                getApplicationContext(), categoryId);
        BusinessTypeModel[] models=types.toArray(new BusinessTypeModel[types.size()]);
        int selectedItem=-1;
        this.selectedIndex=-1;
        if(this.businessId!=null) {
            for(int i=0;i<models.length;++i) {
                if(this.businessId.equals(models[i].getValue())) {
                    selectedItem=i;
                    this.selectedIndex=i;
                    break;
                }
            }
        }
        AlertDialog.Builder builder=new AlertDialog.Builder(AddPersonalAlbumActivity.this);
        builder.setTitle("请选择专辑类型");
        final ArrayAdapter<BusinessTypeModel> adapter=new ArrayAdapter<BusinessTypeModel>(
                AddPersonalAlbumActivity.this, android.R.layout.simple_list_item_single_choice,
                types);
        builder.setSingleChoiceItems(adapter, selectedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A tap only records the row; nothing changes until the confirm button is pressed.
                selectedIndex=which;
            }
        });
        builder.setPositiveButton(confirmLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // selectedIndex is still -1 when nothing was preselected or tapped, and then
                // confirming leaves the current name and businessId untouched.
                if(selectedIndex!=-1) {
                    BusinessTypeModel model=types.get(selectedIndex);
                    mainTypeText.setText(model.getName());
                    businessId=model.getValue();
                }
            }
        });
        // Cancel drops the pending tap; the next opening resets selectedIndex from businessId.
        builder.setNegativeButton(cancelLabel, null);
        builder.show();
    }

    /**
     * Returns true if a cover or type is set, a trimmed text field is non-empty, or at least one
     * real entry exists (size above 1 because of the placeholder).
     */
    private boolean hasUnsavedChanges() {
        return (this.coverUrl!=null ||
                !this.nameEdit.getText().toString().trim().equals("")
                || this.businessId!=null
                || !this.descriptionEdit.getText().toString().trim().equals("")
                || this.items.size()>1);
    }

    /**
     * Runs the checks in a fixed order, shows only the first failure as a toast and stops there.
     * Lengths are measured on trimmed text and only lengths above the limit fail, so a
     * 30-character name passes and a 31-character one fails.
     */
    private void checkInput() {
        if(this.coverUrl==null) {
            DialogHelper.showToast(this, "请设置专辑封面!");
            return;
        }
        if(this.nameEdit.getText().toString().trim().equals("")) {
            DialogHelper.showToast(this, "请设置专辑名称!");
            return;
        }
        if(this.nameEdit.getText().toString().trim().length()>30) {
            DialogHelper.showToast(this, "专辑名称应小于30个字!");
            return;
        }
        if(this.descriptionEdit.getText().toString().trim().equals("")) {
            DialogHelper.showToast(this, "请设置专辑描述!");
            return;
        }
        if(this.descriptionEdit.getText().toString().trim().length()>1000) {
            DialogHelper.showToast(this, "专辑描述应小于1000个字!");
            return;
        }
        // A size of one means only the placeholder remains, so no works have been chosen.
        if(this.items.size()==1) {
            DialogHelper.showToast(this, "请设置专辑作品!");
            return;
        }
        submitAlbum();
    }

    /**
     * Shows a cancelable progress dialog, then sends the album as JSON with the stored access
     * token in the X-Auth-Token header. Both callbacks dismiss the dialog, and success returns
     * RESULT_OK to the caller and closes this screen.
     */
    private void submitAlbum() {
        this.progressDialog=ProgressDialog.show(this, null, this.loadingText, true, true);
        String accessToken= AppPreferences.getAccessToken(getApplicationContext());
        HashMap<String, String> headerValues = new HashMap<String, String>();
        headerValues.put("Content-Type", "application/json");
        headerValues.put("X-Auth-Token", accessToken);
        PersonalizeAlbum album=new PersonalizeAlbum();
        album.setCategoryId(this.categoryId);
        album.setBusinessId(this.businessId);
        album.setCoverUrl(this.coverUrl);
        album.setDescription(this.descriptionEdit.getText().toString().trim());
        album.setName(this.nameEdit.getText().toString().trim());
        album.setShopId(this.shopId);
        // Copies every entry except the trailing placeholder. For example, a size of 4 sends
        // indices 0 to 2.
        if(this.items.size()>1) {
            ArrayList<PersonalizeAlbumItem> albumItems = new ArrayList<PersonalizeAlbumItem>();
            for (int i = 0; i < this.items.size()-1; ++i) {
                albumItems.add(this.items.get(i));
            }
            album.setItems(albumItems);
        }
        try {
            ShopApi.createPersonalizeAlbum(getApplicationContext(),
                    headerValues, "ALBUM_TASK", album, new ResponseCallback<String>() {
                @Override
                public void onFailure(int statusCode, Request response, Exception throwable) {
                    progressDialog.dismiss();
                    // Converts the status code and exception into an ErrorResponse, whose message
                    // is logged and which is passed to the error dialog.
                    ErrorResponse errorResponse= ShopApi.toErrorResponse(statusCode, throwable);
                    Log.e("post album", statusCode+"");
                    Log.e("post album", errorResponse.getMessage());
                    DialogHelper.showError(AddPersonalAlbumActivity.this, statusCode, errorResponse,
                            sendFailedText);
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    progressDialog.dismiss();
                    AddPersonalAlbumActivity.this.setResult(RESULT_OK);
                    AddPersonalAlbumActivity.this.finish();
                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.e("post album", e.getMessage());
            // On an encoding failure the exception is only logged and the dialog dismissed; the
            // user sees no message.
            progressDialog.dismiss();
        }
    }

    /**
     * Same menu as the cover menu but without a preview entry; choices go to openItemLibrary,
     * which allows multiple selection.
     */
    private void showItemMenu(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("专辑作品").setIcon(R.drawable.logo);
        final ArrayAdapter<String> adapter=new ArrayAdapter<String>(this
                ,android.R.layout.simple_list_item_1);
        adapter.add("打开作品库");
        if(this.categoryId.equals("xgt")){
            adapter.add("打开模型库");
            adapter.add("打开鉴赏库");
        }
        if (adapter.getCount() == 1){
            openItemLibrary("打开作品库");
        }
        else{
            builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    String type=adapter.getItem(i);
                    openItemLibrary(type);
                }
            });
            builder.show();
        }
    }

    /**
     * Called by the grid adapter with the position to delete; the adapter is notified so the grid
     * redraws without that cell.
     */
    @Override
    public void onRemove(int position) {
        this.items.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens a single-select picker for the cover, and every library here reports back under
     * request 1001. The model and appreciation libraries pass KU_TYPE "mx" or "js", while the
     * works library passes a fixed city.
     */
    public void openCoverLibrary(String type) {
        Intent intent = null;
        if(type.equals("打开模型库")){
            intent = new Intent(this, KuItemsFilterActivity.class);
            intent.putExtra("CATEGORY_ID", this.categoryId);
            intent.putExtra("KU_TYPE", "mx");
            intent.putExtra("isSingle", true);
        }
        else if(type.equals("打开作品库")) {
            intent = new Intent(this, ItemsFilterActivity.class);
            intent.putExtra("CATEGORY_ID", this.categoryId);
            intent.putExtra("isSingle", true);
            intent.putExtra("city", "全国");
        } else if(type.equals("打开鉴赏库")){
            intent = new Intent(this, KuItemsFilterActivity.class);
            intent.putExtra("CATEGORY_ID", this.categoryId);
            intent.putExtra("KU_TYPE", "js");
            intent.putExtra("isSingle", true);
        }
        // An unknown label leaves intent null, and then no screen is started.
        if(intent != null)
            startActivityForResult(intent, 1001);
    }

    /**
     * Opens a multi-select picker for album entries. The works library returns ShopServiceItem
     * objects under 1000, and the model and appreciation libraries return ShopMaterialItem objects
     * under 1003.
     */
    public void openItemLibrary(String type) {
        if(type.equals("打开模型库")){
            Intent intent = new Intent(this, KuItemsFilterActivity.class);
            intent.putExtra("CATEGORY_ID", this.categoryId);
            intent.putExtra("KU_TYPE", "mx");
            intent.putExtra("isSingle", false);
            startActivityForResult(intent, 1003);
        }
        else if(type.equals("打开作品库")) {
            Intent intent = new Intent(this, ItemsFilterActivity.class);
            intent.putExtra("CATEGORY_ID", this.categoryId);
            intent.putExtra("isSingle", false);
            intent.putExtra("city", "全国");
            startActivityForResult(intent, 1000);
        } else if(type.equals("打开鉴赏库")){
            Intent intent = new Intent(this, KuItemsFilterActivity.class);
            intent.putExtra("CATEGORY_ID", this.categoryId);
            intent.putExtra("KU_TYPE", "js");
            intent.putExtra("isSingle", false);
            startActivityForResult(intent, 1003);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                // For the cover, only the first returned element is used, and its image URL is
                // taken from whichever of the two item types it is. The image is then loaded into
                // the cover view at full screen width and half that height.
                ArrayList<Parcelable> selectedList = data
                        .getParcelableArrayListExtra("SELECTED_LIST");
                if(selectedList.get(0) instanceof ShopServiceItem)
                    this.coverUrl=((ShopServiceItem)selectedList.get(0)).getImageUrl();
                else if(selectedList.get(0) instanceof ShopMaterialItem)
                    this.coverUrl=((ShopMaterialItem)selectedList.get(0)).getImageUrl();
                ImageLoader.loadImage(getApplicationContext(), this.productIcon,
                        this.coverUrl, screenWidth, halfScreenWidth, 2, 1, false);
            }
        }
        else if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                    // Works are checked against the existing real entries, with the placeholder
                    // excluded, and those not already present become "item" entries. They are
                    // inserted before the placeholder so it stays last. For example, with [A, B,
                    // placeholder] and a returned list of B and C, only C is added, giving [A, B,
                    // C, placeholder].
                    ArrayList<PersonalizeAlbumItem> selectedItems = new ArrayList<>();
                    for (Parcelable parcelable : data
                            .<ShopServiceItem>getParcelableArrayListExtra("SELECTED_LIST")) {
                        ShopServiceItem shopSerivceItem=(ShopServiceItem)parcelable;
                        boolean found = false;
                        for(int i=0;i<items.size()-1;++i) {
                            if(shopSerivceItem.getId().equals(items.get(i).getId())) {
                                found = true;
                                break;
                            }
                        }
                        if(!found){
                            PersonalizeAlbumItem item = new PersonalizeAlbumItem();
                            item.setId(shopSerivceItem.getId());
                            item.setImageUrl(shopSerivceItem.getImageUrl());
                            item.setName(shopSerivceItem.getName());
                            item.setType("item");
                            selectedItems.add(item);
                        }
                    }
                    items.addAll(items.size()-1, selectedItems);
                    adapter.notifyDataSetChanged();
                    // The scroll is posted so it runs after the grid has relaid out with the new
                    // rows; scrolling at once would use the old height.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
            }
        } else if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                // Same merge as for works, but the new entries are typed "material", which makes
                // openItemDetail open KuXgtProductionActivity for them.
                ArrayList<PersonalizeAlbumItem> selectedItems = new ArrayList<>();
                for (Parcelable parcelable : data
                        .<ShopMaterialItem>getParcelableArrayListExtra("SELECTED_LIST")) {
                    ShopMaterialItem shopMaterialItem=(ShopMaterialItem)parcelable;
                    boolean found = false;
                    for(int i=0;i<items.size()-1;++i) {
                        if(shopMaterialItem.getId().equals(items.get(i).getId())) {
                            found = true;
                            break;
                        }
                    }
                    if(!found){
                        PersonalizeAlbumItem item = new PersonalizeAlbumItem();
                        item.setId(shopMaterialItem.getId());
                        item.setImageUrl(shopMaterialItem.getImageUrl());
                        item.setName(shopMaterialItem.getName());
                        item.setType("material");
                        selectedItems.add(item);
                    }
                }
                items.addAll(items.size()-1, selectedItems);
                adapter.notifyDataSetChanged();
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        if(hasUnsavedChanges()){
            DialogHelper.createConfirmDialog(AddPersonalAlbumActivity.this, noticeTitle,
                    saveHint, exitGoodsMessage, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            finish();
                        }
                    }, this.cancelLabel, null).show();
        }
        else
            super.onBackPressed();
    }

    @Override
    public void onClick(View resource) {
        // Dispatches clicks by view id; the hidden publish button has no case here.
        switch (resource.getId()) {
            case R.id.productIconView:
                showPictureMenu(resource, albumIconLabel);
                break;
            case R.id.save_btn:
                checkInput();
                break;
            case R.id.main_type_ll:
                showAlbumTypeDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_album);
        loadStrings();
        this.shopId=getIntent().getStringExtra("SHOP_ID");
        this.categoryId=getIntent().getStringExtra("SHOP_CATEGORY");
        screenWidth = ScreenUtils.getScreenSize(this)[0];
        // For example, a screen 1080 pixels wide gives 540.
        halfScreenWidth = (int) (screenWidth / 2F);
        int itemSize= ScreenUtils.dpToPx(getApplicationContext(), 40F);
        // Three cells share what is left of the width after 40dp. For example, if 40dp converts to
        // 120px on a 1080px screen, each cell is (1080-120)/3 = 320 pixels wide.
        itemWidth=(int)((screenWidth-itemSize)/3F);
        // set views
        initViews();
    }
}
