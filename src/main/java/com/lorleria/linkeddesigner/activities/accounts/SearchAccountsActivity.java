/*
 * Shows a searchable, pull-to-refresh list of accounts with a collapsible panel of shop tags that
 * narrows the search by shop. onCreate reads colors and tag sizes, builds the search box and
 * filter from the stored account, then sets up the list and starts a refresh. Search, the clear
 * button, the commit button and an OK return from the detail screen all restart the refresh, and
 * the refresh listener calls loadAccounts, which reads the current text and selectedShops at that
 * moment. selectedShops is shared by the tag click handlers, renderShopTags and loadAccounts, and
 * is kept as either the single "全部" entry, meaning no shop filter, or one or more real shops.
 */
package com.lorleria.linkeddesigner.activities.accounts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Request;

import cn.lankton.flowlayout.FlowLayout;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.AccountAdapter;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshListView;
import com.lorleria.linkeddesigner.model.Account;
import com.lorleria.linkeddesigner.model.AccountsContent;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.ShortShop;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.KeyboardUtil;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchAccountsActivity extends Activity
{
    private EditText searchEditText;
    private PullToRefreshListView pullRefreshList;
    private ArrayList<Account> accounts;
    private AccountAdapter adapter;

    private LinearLayout otherServiceLayout;
    private ImageView arrowImage;
    private View filterPanel;
    /**
     * Shops offered as filter tags, with the "全部" entry prepended at index 0 by
     * setupSearchAndFilter.
     */
    private ArrayList<ShortShop> shops;
    /**
     * Entries are matched to tags by id rather than by object identity, because the click handlers
     * add fresh ShortShop copies instead of the objects held in shops.
     */
    private ArrayList<ShortShop> selectedShops;

    private ImageView clearButton;

    private int normalTextColor;
    private int selectedTextColor;
    private Drawable normalBackground;
    private Drawable selectedBackground;

    private LayoutInflater inflater;
    /**
     * Fixed pixel size of every tag tile, computed once in onCreate and reused on each
     * renderShopTags call.
     */
    private int itemWidth;
    private int itemHeight;

    /**
     * Shows the clear button only while the search box holds text.
     */
    private TextWatcher searchTextWatcher = new TextWatcher()
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            if (searchEditText.getText().toString().equals(""))
            {
                clearButton.setVisibility(View.GONE);
            } else
            {
                clearButton.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_accounts_search);

        selectedTextColor = this.getResources().getColor(R.color.color_white);
        normalTextColor = this.getResources().getColor(R.color.color_9b9b9b);
        selectedBackground = this.getResources().getDrawable(R.drawable.red_solid_border);
        normalBackground = this.getResources().getDrawable(R.drawable.white_gary_border);
        int screenWidth = ScreenUtils.getScreenSize(this)[0];
        itemHeight = ScreenUtils.dpToPx(getApplicationContext(), 40f);
        // Example: on a 1080 px wide screen where dpToPx gives 30 for 10dp, (1080 - 30) / 3 = 350,
        // so three 350 px tiles share each row with 30 px left over.
        itemWidth = (int) ((screenWidth - ScreenUtils.dpToPx(getApplicationContext(), 10f)) / 3f);
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The extra may be absent, in which case the box starts empty.
        String searchText = this.getIntent().getStringExtra("searchText");
        // Must run before setupListView, because setupListView starts a refresh whose load reads
        // searchEditText and selectedShops, which only exist after this call.
        setupSearchAndFilter(searchText);
        setupListView();
    }

    private void setupListView()
    {
        pullRefreshList = (PullToRefreshListView) this.findViewById(R.id.pull_refresh_list);

        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                loadAccounts();
            }
        });

        // The adapter keeps this same list and loadAccounts refills it in place, so the field must
        // not be reassigned later.
        accounts = new ArrayList<Account>();
        adapter = new AccountAdapter(this.getApplicationContext(), accounts);
        ListView actualListView = pullRefreshList.getRefreshableView();

        actualListView.setAdapter(adapter);

        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Row positions are one ahead of accounts, so row 1 maps to accounts.get(0); this
                // relies on a single row before the data rows.
                Account account = accounts.get(position - 1);
                Intent intent = new Intent(SearchAccountsActivity.this, AccountDetailActivity.class);
                intent.putExtra("CONTROL_ACCOUNT", account);
                // Request code 1000 is matched in onActivityResult, which reloads the list when
                // the detail screen returns RESULT_OK; other results leave the list unchanged.
                startActivityForResult(intent, 1000);
            }
        });

        // Starts the first load with the text passed in and the "全部" selection.
        pullRefreshList.setRefreshing();
    }

    private void setupSearchAndFilter(String searchText)
    {
        clearButton = (ImageView) this.findViewById(R.id.clear_btn);
        clearButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the text is cleared; the current shop selection still applies to the reload
                // that follows.
                searchEditText.setText(null);
                KeyboardUtil.hideKeyboard(searchEditText);
                hideFilter();
                refreshList();
            }
        });

        searchEditText = (EditText) this.findViewById(R.id.search_et);
        searchEditText.setText(searchText);
        // Puts the cursor after the prefilled text; with no text the length is 0.
        searchEditText.setSelection(searchEditText.getText().toString().length());
        searchEditText.addTextChangedListener(searchTextWatcher);

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the search action is consumed; returning false for any other action leaves
                // it to default handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    KeyboardUtil.hideKeyboard(searchEditText);
                    hideFilter();
                    refreshList();
                    handled = true;
                }
                return handled;
            }
        });

        otherServiceLayout = (LinearLayout) this.findViewById(R.id.other_service_ll);
        arrowImage = (ImageView) this.findViewById(R.id.arrow_iv);
        filterPanel = this.findViewById(R.id.filterSv);

        View filterButton = this.findViewById(R.id.ks_ll);
        filterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (filterPanel.getVisibility() == View.VISIBLE)
                {
                    hideFilter();
                } else
                {
                    showFilter();
                }
            }
        });

        // 初始化过滤参数
        Account account = AppPreferences.getAccount(this.getApplicationContext());
        // Suppliers get their own shops, bypass accounts get the shops they hold either permission
        // on, and any other type gets an empty list so only the "全部" tag is shown.
        if (account.getType().equals("supplier"))
        {
            shops = account.getShortShops();
        } else if (account.getType().equals("bypass"))
        {
            String permissionCreate = "";
            String permissionView = "";
            // Both levels use the same pair of permission names; for any other level both stay
            // empty strings.
            if(account.getLevel() == 1){
                permissionCreate = "create_bypassAccount";
                permissionView = "manage_bypassAccount";
            }else if(account.getLevel() == 2){
                permissionCreate = "create_bypassAccount";
                permissionView = "manage_bypassAccount";
            }
            HashMap<String, ArrayList<ShortShop>> groups = account.getShortShopsWithPermission(permissionCreate, permissionView);
            ArrayList<ShortShop> hasCreatedPermissionShops = groups.get(permissionCreate);
            ArrayList<ShortShop> hasNoCreatedPermissionShops = groups.get(permissionView);

            // Merges the two groups without repeats: create [A, B] and view [B, C] become [A]
            // after removeAll and [A, B, C] after addAll, with repeats found by ShortShop
            // equality; the list taken from groups is modified and then used directly as shops.
            hasCreatedPermissionShops.removeAll(hasNoCreatedPermissionShops);
            hasCreatedPermissionShops.addAll(hasNoCreatedPermissionShops);
            shops = hasCreatedPermissionShops;

        } else
        {
            shops = new ArrayList<ShortShop>();
        }

        // The same "全部" object is both the first tag and the initial selection, so the first load
        // runs without a shop filter.
        ShortShop item = new ShortShop();
        item.setId("全部");
        item.setName("全部");
        shops.add(0, item);

        selectedShops = new ArrayList<ShortShop>();
        selectedShops.add(0, item);
        renderShopTags();

        View clearAttributesButton = this.findViewById(R.id.clear_attribute_tv);
        clearAttributesButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Only resets the highlighted tags; no reload happens until the commit button is
                // tapped.
                selectedShops.clear();
                ShortShop shortShop = new ShortShop();
                shortShop.setName("全部");
                shortShop.setId("全部");
                selectedShops.add(shortShop);
                renderShopTags();
            }
        });

        View commitButton = this.findViewById(R.id.commit_tv);
        commitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                hideFilter();
                refreshList();
            }
        });
    }

    private void hideFilter()
    {
        filterPanel.setVisibility(View.GONE);
        arrowImage.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.xia));
    }

    private void showFilter()
    {
        filterPanel.setVisibility(View.VISIBLE);
        arrowImage.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.shang));
    }

    /**
     * Only restarts the refresh indicator; the load itself runs from the listener registered in
     * setupListView.
     */
    private void refreshList()
    {
        pullRefreshList.setRefreshing();
    }

    private void loadAccounts()
    {
        String token = AppPreferences.getAccessToken(this.getApplicationContext());

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("X-Auth-Token", token);

        // A blank or whitespace-only box sends null instead of an empty query.
        String queryText = null;
        if (!searchEditText.getText().toString().trim().equals(""))
        {
            queryText = searchEditText.getText().toString().trim();
        }

        ArrayList<String> shopIds = new ArrayList<String>();
        // Several entries are sent as they are, since "全部" is never kept alongside real shops; a
        // lone real shop is sent by id; a lone "全部" leaves shopIds empty, which means no shop
        // filter.
        if (selectedShops != null && selectedShops.size() > 1)
        {
            for (ShortShop item : selectedShops)
            {
                shopIds.add(item.getId());
            }
        } else if (selectedShops != null && selectedShops.size() == 1 && !selectedShops.get(0).getId().equals("全部"))
        {
            shopIds.add(selectedShops.get(0).getId());
        }

        ShopApi.searchBypassAccounts(this.getApplicationContext(), headers, "ControlAccounts", queryText, shopIds, "1000", 0,
                new ResponseCallback<String>()
                {
                    @Override
                    public void onSuccess(int statusCode, String response)
                    {
                        // The indicator is stopped before parsing, so it ends even if parsing the
                        // response throws.
                        pullRefreshList.onRefreshComplete();
                        AccountsContent content = ShopApi.fromJson(response, AccountsContent.class);
                        ArrayList<Account> items = content.getContent();
                        // Refilled in place because the adapter holds this exact list.
                        accounts.clear();
                        accounts.addAll(items);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int statusCode, Request apiData,
                                          Exception exception)
                    {
                        // On failure the previous results stay in the list and an error dialog is
                        // shown, with a fixed fallback message passed in.
                        pullRefreshList.onRefreshComplete();
                        ErrorResponse error = ShopApi.toErrorResponse(statusCode, exception);
                        DialogHelper.showError(SearchAccountsActivity.this, statusCode, error, "获取数据失败!");
                    }
                }
        );
    }

    private void renderShopTags()
    {
        // Rebuilds the whole tag block from shops and selectedShops, so it is called whenever the
        // selection is reset as a whole; toggling a single tag restyles views in place instead.
        otherServiceLayout.removeAllViews();

        View view = inflater.inflate(R.layout.loc_sort_block_view, null);
        TextView typeTitle = (TextView) view.findViewById(R.id.attribute_title_tv);
        typeTitle.setVisibility(View.GONE);
        final FlowLayout typeLayout = (FlowLayout) view.findViewById(R.id.attribute_type_cv);
        typeLayout.relayoutToCompress();
        for (ShortShop item : shops)
        {
            String name = item.getName();
            final String id = item.getId();

            RelativeLayout wrapper = (RelativeLayout) inflater.inflate(R.layout.tag_equal_text_view3, null);

            TextView text = (TextView) wrapper.findViewById(R.id.tag_tv);
            text.setText(name);

            // The shop id stored as the view tag lets the click handler identify the shop and lets
            // findViewWithTag locate the "全部" tile.
            wrapper.setTag(id);
            typeLayout.addView(wrapper, new ViewGroup.LayoutParams(
                    itemWidth, itemHeight));

            wrapper.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Trace: with [全部] selected, tapping shop X removes 全部 and unstyles its tile,
                    // finds X absent, then adds a copy of X and highlights it; tapping X again
                    // removes it, leaving the list empty, so 全部 is restored and the block is
                    // rebuilt.
                    if (!v.getTag().toString().trim().equals("全部"))
                    {
                        // 选中具体店铺时，取消“全部”的选中状态，并切换该店铺的选中状态
                        int allIndex = -1;
                        for (int i = 0; i < selectedShops.size(); i++)
                        {
                            if (selectedShops.get(i).getId().equals("全部"))
                            {
                                allIndex = i;
                                break;
                            }
                        }

                        // Found before 全部 is removed below; the clicked shop and 全部 are never
                        // selected together, so that removal never shifts an index that is later
                        // used.
                        int selectedIndex = -1;
                        for (int i = 0; i < selectedShops.size(); i++)
                        {
                            if (selectedShops.get(i).getId().equals(v.getTag().toString().trim()))
                            {
                                selectedIndex = i;
                                break;
                            }
                        }

                        if (allIndex != -1)
                        {
                            selectedShops.remove(allIndex);
                            View firstView = typeLayout.findViewWithTag("全部");
                            firstView.findViewById(R.id.tag_tv).setBackgroundDrawable(normalBackground);
                            ((TextView) firstView.findViewById(R.id.tag_tv)).setTextColor(normalTextColor);
                        }

                        if (selectedIndex != -1)
                        {
                            selectedShops.remove(selectedIndex);
                            v.findViewById(R.id.tag_tv).setBackgroundDrawable(normalBackground);
                            ((TextView) v.findViewById(R.id.tag_tv)).setTextColor(normalTextColor);
                        } else
                        {
                            ShortShop shortShop = new ShortShop();
                            shortShop.setName(((TextView) v.findViewById(R.id.tag_tv)).getText().toString().trim());
                            shortShop.setId(v.getTag().toString().trim());
                            selectedShops.add(shortShop);
                            v.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBackground);
                            ((TextView) v.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
                        }

                        // Deselecting the last real shop falls back to "全部", and rebuilding the
                        // block is what highlights its tile again.
                        if (selectedShops.size() == 0)
                        {
                            ShortShop shortShop = new ShortShop();
                            shortShop.setName("全部");
                            shortShop.setId("全部");
                            selectedShops.add(shortShop);
                            renderShopTags();
                        }
                    } else
                    {
                        // Tapping "全部" drops every real-shop selection, including ones already
                        // highlighted.
                        selectedShops.clear();
                        ShortShop shortShop = new ShortShop();
                        shortShop.setName("全部");
                        shortShop.setId("全部");
                        selectedShops.add(shortShop);
                        renderShopTags();
                    }
                }
            });

            // A tile is styled as selected when any selected entry has the same id; all others
            // keep the layout's default look.
            for (ShortShop selectedItem : selectedShops)
            {
                if (selectedItem.getId().equals(id))
                {
                    wrapper.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBackground);
                    ((TextView) wrapper.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
                    break;
                }
            }
        }

        otherServiceLayout.addView(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK)
        {
            pullRefreshList.setRefreshing();
        }
    }
}
