/*
 * Shows a paged pull-to-refresh list of a shop's projects, fetched through ShopApi.searchProjects
 * with a fixed set of negative customer states and developer state 1. The refresh listener and the
 * response callbacks share pageNumber and lastPage. Pulling down reloads page 0 and replaces the
 * list. Pulling up fetches the next page and appends it. Tapping a row opens SpeedTiZiBillActivity
 * for that project, and a RESULT_OK from it puts the list back into its refreshing state so the
 * data reloads.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.customer.CustomerActivity;
import com.lorleria.linkeddesigner.adapters.ProjectAdapter2;
import com.lorleria.linkeddesigner.callback.PhoneCallListener;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshListView;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.NewProjectModel;
import com.lorleria.linkeddesigner.model.ProjectsContent;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.PhoneUtils;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.ArrayList;
import java.util.HashMap;

public class AbnormalProjectsFragment extends Fragment {

    private PullToRefreshListView refreshListView;
    /**
     * Backing list shared with the adapter; loadProjects changes it in place and then notifies the
     * adapter, so it must stay the same instance.
     */
    private ArrayList<NewProjectModel> projects;
    private ProjectAdapter2 adapter;

    /**
     * Starts true so that a pull-up before any page has loaded only ends the spinner; each
     * successful response overwrites it with the server's isLast flag.
     */
    private boolean lastPage = true;
    /**
     * Index of the last page appended; it is incremented before a next-page request and rolled
     * back if that request fails.
     */
    private int pageNumber;

    private String shopId;
    private boolean firstLoad = true;

    /**
     * Wires the pull-to-refresh callbacks, the adapter over projects and the row clicks; it must
     * run on the inflated view because it looks the list up by id.
     */
    private void setupList(View view)
    {
        refreshListView = ((PullToRefreshListView)view.findViewById(R.id.pull_to_refresh_list));
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // reload from the first page
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadProjects(false);
            }

            // load the next page unless the last one is already shown
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!lastPage) {
                    // Advance first so loadProjects(true) reads the new index; for example, from 0
                    // this asks for page 1.
                    pageNumber++;
                    loadProjects(true);
                } else {
                    // Nothing more to load, so just end the refresh the pull started.
                    refreshListView.onRefreshComplete();
                }
            }
        });

        projects = new ArrayList<>();
        adapter = new ProjectAdapter2(getActivity(), projects, new PhoneCallListener() {
            @Override
            public void callPhone(String phone) {
                PhoneUtils.callPhone(getActivity(), phone);
            }

            @Override
            public void openProjectDetail(String shopId, String customerId) {
                Intent intent = new Intent(getActivity(), CustomerActivity.class);
                intent.putExtra("SHOP_ID", shopId);
                // The customer id is passed under PROJECT_ID, the key CustomerActivity receives
                // here.
                intent.putExtra("PROJECT_ID", customerId);
                startActivity(intent);
            }
        });
        ListView listView = refreshListView.getRefreshableView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Click positions run one ahead of the indexes in projects, so position 1 is
               // projects.get(0).
               openSpeedTiZiBill(projects.get(position - 1));
            }
        });
        // loadProjects is reached only through the refresh listener, so the first load starts by
        // putting the list into its refreshing state.
        refreshListView.setRefreshing();
    }

    private void openSpeedTiZiBill(NewProjectModel pp){
        Intent intent = new Intent(getActivity(), SpeedTiZiBillActivity.class);
        // The project id goes under PRESALE_ORDER_ID; request code 1000 is the one
        // onActivityResult checks before reloading.
        intent.putExtra("PRESALE_ORDER_ID", pp.getId());
        intent.putExtra("SHOP_ID", pp.getShopId());
        startActivityForResult(intent, 1000);
    }

    /**
     * Fetches one page: next=false asks for page 0 and replaces the list, and next=true asks for
     * pageNumber and appends.
     */
    private void loadProjects(final boolean next)
    {
        firstLoad = false;
        int page = 0;
        if (next) {
            page = pageNumber;
        }

        // Every request carries the stored access token in X-Auth-Token alongside a JSON content
        // type.
        String accessToken = AppPreferences.getAccessToken(getActivity().getApplicationContext());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);

        // customer states shown in this list
        ArrayList<Integer> customerStateList = new ArrayList<>();
        customerStateList.add(-100);
        customerStateList.add(-8);
        customerStateList.add(-2);
        customerStateList.add(-3);
        customerStateList.add(-4);
        customerStateList.add(-5);

        ArrayList<Integer> developerStateList = new ArrayList<>();
        developerStateList.add(1);
        // Only the shop, the two state lists, the page index and the updateTimestamp/desc ordering
        // are set; the other filters are passed as null.
        ShopApi.searchProjects(getActivity().getApplicationContext(), headers, "ITEMS_DOWNLOAD_TASK", shopId, customerStateList, null, null, null, null, null, developerStateList, "20", page, "updateTimestamp", "desc", new ResponseCallback<String>() {
            @Override
            public void onFailure(int statusCode, Request rawResponse, Exception e) {
                ErrorResponse message = ShopApi.toErrorResponse(statusCode, e);
                Log.e("refreshList", "" + statusCode);
                Log.e("refreshList", message.getMessage());
                refreshListView.onRefreshComplete();
                if (next) {
                    // Undo the increment from onPullUpToRefresh so the next pull-up retries the
                    // same page; for example, a failed page 1 falls back to 0, and the next pull
                    // asks for 1 again.
                    pageNumber--;
                }
                DialogHelper.showError(getActivity(), statusCode, message, "获取数据失败!");
            }

            @Override
            public void onSuccess(int statusCode, String resources) {
                    ProjectsContent content = ShopApi.fromJson(resources, ProjectsContent.class);
                    // Decides whether later pull-ups request another page or just end the refresh.
                    lastPage = content.isLast();

                    if (!next) {
                        // A first-page load replaces the list instead of appending, and resetting
                        // pageNumber makes the next pull-up ask for page 1.
                        projects.clear();
                        pageNumber = 0;
                    }
                    projects.addAll(content.getContent());
                    adapter.notifyDataSetChanged();
                    refreshListView.onRefreshComplete();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", "onActivityResult");
        // Only a RESULT_OK from the bill screen started with code 1000 triggers a reload from page
        // 0.
        if ((requestCode == 1000) && (resultCode == Activity.RESULT_OK)){
            refreshListView.setRefreshing();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null){
            // Without arguments shopId stays null and is passed to searchProjects as is.
            shopId = arguments.getString("SHOP_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; setupList then binds the list inside it.
        View view = inflater.inflate(R.layout.project_state_fragment, null, false);

        setupList(view);

        return view;
    }

}
