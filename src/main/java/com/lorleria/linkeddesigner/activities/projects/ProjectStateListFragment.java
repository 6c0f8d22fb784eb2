/*
 * Lists one shop's projects whose state is one of a fixed set of negative values, with 0 in the
 * later state list, 20 per page sorted by updateTimestamp descending. Tapping a row opens that
 * project's bill screen. Pull-down reloads page 0, pull-up appends the next page while lastPage
 * allows, and a RESULT_OK from the bill screen reloads the list. The projects list, pageIndex and
 * lastPage are shared by the pull listeners, refreshList's callbacks and the adapter.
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
import com.lorleria.linkeddesigner.activities.projects.rework.NewTiZiBillActivity;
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

public class ProjectStateListFragment extends Fragment {
    private ArrayList<NewProjectModel> projects;
    private String shopId;
    private PullToRefreshListView refreshListView;
    /**
     * Starts true, so a pull-up before the first page arrives only ends the refresh; each
     * successful load sets it from the server's isLast flag.
     */
    private boolean lastPage = true;
    private boolean firstLoad = true;
    /**
     * Zero-based index of the last page requested for appending; a failed append lowers it back to
     * the last page that loaded.
     */
    private int pageIndex;
    private ProjectAdapter2 adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            shopId = args.getString("SHOP_ID");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.project_state_fragment, null,
                false);

        initView(result);

        return result;
    }

    private void initView(View result) {
        refreshListView = (PullToRefreshListView) result.findViewById(R.id.pull_to_refresh_list);

        // Pull-down replaces the rows from page 0; pull-up raises pageIndex and appends only while
        // lastPage is false.
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                refreshList(false);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (!lastPage) {
                    pageIndex++;
                    refreshList(true);
                } else {
                    refreshListView.onRefreshComplete();
                }
            }
        });

        projects = new ArrayList<NewProjectModel>();
        // Unlike the other project lists, this adapter gets the activity itself rather than the
        // application context.
        adapter = new ProjectAdapter2(getActivity(), projects,new PhoneCallListener() {
            @Override
            public void callPhone(String phone) {
                PhoneUtils.callPhone(getActivity(),phone);
            }

            @Override
            public void openProjectDetail(String shopId, String projectId) {
                Intent intent = new Intent(getActivity(),CustomerActivity.class);
                intent.putExtra("SHOP_ID", shopId);
                intent.putExtra("PROJECT_ID", projectId);
                startActivity(intent);
            }
        });
        ListView listView = refreshListView.getRefreshableView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position runs one ahead of the projects list, so position-1 selects
                // the tapped project.
                openNewTiZiBill(projects.get(position-1));
            }
        });
        // Starts the first load through the refresh control; refreshList is only called from the
        // pull listeners.
        refreshListView.setRefreshing();

    }

    private void refreshList(final boolean isRefresh) {
        firstLoad = false;
        // Pull-down asks for page 0; pull-up asks for the already advanced pageIndex. Example:
        // after page 0, a pull-up requests page 1.
        int reqPageIndex = isRefresh ? pageIndex : 0;
        String accessToken = AppPreferences.getAccessToken(getActivity().getApplicationContext());
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);

        ArrayList<Integer> states = new ArrayList<Integer>();
        // These six states go in the primary filter and the single 0 in tiziStates, the later list
        // argument of searchProjects.
        states.add(-100);
        states.add(-8);
        states.add(-2);
        states.add(-3);
        states.add(-4);
        states.add(-5);

        ArrayList<Integer> tiziStates = new ArrayList<Integer>();
        tiziStates.add(0);

        ShopApi.searchProjects(getActivity().getApplicationContext(), headers,"ITEMS_DOWNLOAD_TASK", shopId, states, null, null, null, null, null, tiziStates, "20", reqPageIndex, "updateTimestamp", "desc", new ResponseCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String content) {
                ProjectsContent projects = ShopApi.fromJson(content, ProjectsContent.class);
                lastPage = projects.isLast();

                // A fresh load clears the rows and resets pageIndex, so the next pull-up asks for
                // page 1 whatever was loaded before.
                if (!isRefresh) {
                    ProjectStateListFragment.this.projects.clear();
                    pageIndex = 0;
                }

                ProjectStateListFragment.this.projects.addAll(projects.getContent());

                adapter.notifyDataSetChanged();

                refreshListView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Request response, Exception e) {
                ErrorResponse msg = ShopApi.toErrorResponse(statusCode, e);
                Log.e("refreshList", statusCode + "");
                Log.e("refreshList", msg.getMessage());

                refreshListView.onRefreshComplete();

                // Undoes the pull-up's increment so the same page is requested again on the next
                // pull.
                if (isRefresh) {
                    pageIndex--;
                }

                DialogHelper.showError(getActivity(), statusCode, msg, "获取数据失败!");
            }
        });
    }

    /**
     * Sends the project id as PRESALE_ORDER_ID under request code 1000, the only code
     * onActivityResult reacts to.
     */
    private void openNewTiZiBill(NewProjectModel model) {
        Intent intent = new Intent(getActivity(), NewTiZiBillActivity.class);
        intent.putExtra("PRESALE_ORDER_ID",model.getId());
        intent.putExtra("SHOP_ID",model.getShopId());
        startActivityForResult(intent, 1000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult","onActivityResult");
        // Only a RESULT_OK from the bill screen reloads; any other result leaves the rows as they
        // are.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            refreshListView.setRefreshing();
        }
    }

}
