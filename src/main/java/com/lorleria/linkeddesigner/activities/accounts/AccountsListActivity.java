/*
 * Lists the accounts fetched from the server in a pull-to-refresh list and leads to the detail,
 * add and search screens. Each pull calls loadAccounts, which replaces the contents of the
 * accounts list in place so the adapter built on that same list sees the change. The add button is
 * shown for supplier logins. For bypass logins it is shown only when they hold the
 * account-creation permission in at least one shop. Any screen opened with request 1000 that
 * returns RESULT_OK puts the list back into refreshing.
 */
package com.lorleria.linkeddesigner.activities.accounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.adapters.AccountAdapter;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.library.PullToRefreshListView;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.model.Account;
import com.lorleria.linkeddesigner.model.AccountsContent;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.ShortShop;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountsListActivity extends Activity implements View.OnClickListener {

    private PullToRefreshListView listView;
    /**
     * Shared with accountAdapter from initViews onward. It is cleared and refilled, never
     * replaced, so the adapter keeps showing this instance.
     */
    private ArrayList<Account> accounts;
    private AccountAdapter accountAdapter;

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadAccounts();
            }
        });

        accounts = new ArrayList<Account>();
        accountAdapter = new AccountAdapter(getApplicationContext(), accounts);

        ListView actualListView = listView.getRefreshableView();
        actualListView.setAdapter(accountAdapter);

        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item position is one ahead of the index in accounts, so position 1 reads
                // accounts.get(0).
                Account account = accounts.get(position - 1);

                Intent intent = new Intent(AccountsListActivity.this, AccountDetailActivity.class);
                intent.putExtra("CONTROL_ACCOUNT", account);
                startActivityForResult(intent, 1000);
            }
        });

        // onActivityResult uses the same call to reload after a change; here it runs before any
        // data is present.
        listView.setRefreshing();

        Account account = AppPreferences
                .getAccount(getApplicationContext());
        
        if (account.getType().equals("supplier")) {
            findViewById(R.id.add_iv).setVisibility(View.VISIBLE);
        } else if (account.getType().equals("bypass")) {
        	
            String permissionKey = "";
            // Levels 1 and 2 both use the same key; any other level leaves the key empty.
            switch (account.getLevel()) {
            case 1:
                permissionKey = "create_bypassAccount";
                break;
            case 2:
                permissionKey = "create_bypassAccount";
                break;
            }

            // The lookup returns shops grouped by permission key. The entry for permissionKey
            // lists the shops where this login may create accounts, and one or more shops shows
            // the add button.
            ArrayList<ShortShop> shops = account.getShortShopsWithPermission(permissionKey, "").get(
                    permissionKey);

            if (shops.size() > 0) {
                findViewById(R.id.add_iv).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.add_iv).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.add_iv).setVisibility(View.GONE);
        }

        // The listeners are attached whether or not the add button is visible.
        findViewById(R.id.add_iv).setOnClickListener(this);
        findViewById(R.id.search_iv).setOnClickListener(this);
    }

    private void loadAccounts() {

        // The saved access token is sent as the "X-Auth-Token" header.
        String accessToken = AppPreferences.getAccessToken(getApplicationContext());
        HashMap<String, String> request = new HashMap<String, String>();
        request.put("X-Auth-Token", accessToken);
        ShopApi.searchBypassAccounts(getApplicationContext(), request,
                "ControlAccounts", null, null, "1000", 0,
                new ResponseCallback<String>() {

                    @Override
                    public void onFailure(int statusCode, Request response,
                            Exception exception) {
                        // Both outcomes end the refresh indicator first, so the list is not left
                        // in its refreshing state while the error dialog is shown.
                        listView.onRefreshComplete();
                        ErrorResponse errorResponse = ShopApi.toErrorResponse(
                                statusCode, exception);
                        DialogHelper.showError(AccountsListActivity.this,
                                statusCode, errorResponse, "获取数据失败!");
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        listView.onRefreshComplete();

                        AccountsContent ac = ShopApi.fromJson(content, AccountsContent.class);
                        // This local shadows the field, which is why the next lines use the
                        // qualified name.
                        ArrayList<Account> accounts = ac.getContent();
                        AccountsListActivity.this.accounts.clear();
                        AccountsListActivity.this.accounts.addAll(accounts);
                        accountAdapter.notifyDataSetChanged();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                listView.setRefreshing();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        case R.id.add_iv:
            intent = new Intent(this, AddAccountActivity.class);
            break;
        case R.id.search_iv:
            intent = new Intent(this, SearchAccountsActivity.class);
            break;
        default:
            break;
        }

        if (intent != null) {
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounts_list);
        initViews();
    }
}
