/*
 * Shows a paged pull-to-refresh list of a shop's projects, fetched through ShopApi.searchProjects
 * with customer states 1, 3 and 4 and developer state 1. The refresh listener and the response
 * callbacks share pageNumber and lastPage. Pulling down reloads page 0 and replaces the list,
 * while pulling up appends the next page. Row taps open SpeedProjectNodesActivity, and the
 * adapter's callbacks dial a phone, open the customer, show a reason screen or open
 * CommentActivity for a review. A RESULT_OK from a screen started for a result puts the list back
 * into its refreshing state so it reloads.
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
import com.lorleria.linkeddesigner.adapters.OngoingProjectAdapter;
import com.lorleria.linkeddesigner.callback.PhoneCallListener;
import com.lorleria.linkeddesigner.callback.ProjectActionHandler;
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

public class OngoingProjectsFragment2 extends Fragment {

    private PullToRefreshListView refreshListView;
    /**
     * Backing list handed to the adapter; loadProjects changes this same instance and then
     * notifies the adapter.
     */
    private ArrayList<NewProjectModel> projects;
    private OngoingProjectAdapter adapter;

    /**
     * Starts true so a pull-up before the first successful load does not request a page; each
     * response replaces it with the server's isLast flag.
     */
    private boolean lastPage = true;
    /**
     * Index of the last page appended; it is raised before a next-page request and lowered again
     * if that request fails.
     */
    private int pageNumber;

    private String errorMessage;
    private String shopId;
    private String categoryId;
    private boolean loaded = true;

    /**
     * Builds the pull-to-refresh callbacks, the adapter and the row click handling on the inflated
     * view; the list is found by id, so the view must already hold it.
     */
    private void setupList(View view)
    {
        errorMessage = getResources().getString(R.string.send_failed);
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
                    // Advance before loading so loadProjects(true) reads the new index; for
                    // example, from 0 this requests page 1.
                    pageNumber++;
                    loadProjects(true);
                }
                else {
                    // No further page, so only end the refresh the pull-up started.
                    refreshListView.onRefreshComplete();
                }
            }
        });

        projects = new ArrayList<>();
        // The adapter takes two callback objects: the PhoneCallListener handles dialing, and the
        // ProjectActionHandler handles the per-row actions.
        adapter = new OngoingProjectAdapter(getActivity().getApplicationContext(), projects, new PhoneCallListener() {
            @Override
            public void callPhone(String phone) {
                PhoneUtils.callPhone(getActivity(), phone);
            }

            @Override
            public void openProjectDetail(String shopId, String customerId) {
            }
        }, new ProjectActionHandler() {
            @Override
            public void reviewProject(int position) {
                // Here the adapter's position indexes projects directly, unlike the row click
                // listener, which subtracts one.
                OngoingProjectsFragment2.this.openComment(projects.get(position));
            }

            @Override
            public void openProjectDetail(String shopId, String customerId) {
                // Opens the customer screen, passing the customer id under PROJECT_ID.
                Intent intent = new Intent(getActivity(), CustomerActivity.class);
                intent.putExtra("SHOP_ID", shopId);
                intent.putExtra("PROJECT_ID", customerId);
                startActivity(intent);
            }

            @Override
            public void reopenProject(int position) {
            }

            @Override
            public void showMessage(String title, String reason) {
                // The title and reason are forwarded unchanged to ReasonActivity.
                OngoingProjectsFragment2.this.openReason(title, reason);
            }
        });
        ListView listView = refreshListView.getRefreshableView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // List click positions are one ahead of the indexes in projects, so position 1
                    // opens projects.get(0).
                    openProjectNodes(projects.get(position - 1));
            }
        });
        // loadProjects is only called from the refresh listener, so the initial load starts by
        // entering the refreshing state.
        refreshListView.setRefreshing();
    }
    /**
     * Shows a title and reason text in ReasonActivity; it is not started for a result, so closing
     * it does not reload the list.
     */
    private void openReason(String title, String content){
        Intent intent = new Intent(getActivity(), ReasonActivity.class);
        intent.putExtra("TITLE",title);
        intent.putExtra("REASON",content);
        startActivity(intent);
    }

    /**
     * Fetches one page: next=false requests page 0 and replaces the list, and next=true requests
     * pageNumber and appends to it.
     */
    private void loadProjects(final boolean next)
    {
        loaded = false;
        int page = 0;
        if (next) {
            page = pageNumber;
        }

        // The stored access token goes into X-Auth-Token on every page request.
        String accessToken = AppPreferences.getAccessToken(getActivity().getApplicationContext());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);

        // customer states shown in this list
        ArrayList<Integer> customerStateList = new ArrayList<>();
        customerStateList.add(1);
        customerStateList.add(3);
        customerStateList.add(4);

        ArrayList<Integer> developerStateList = new ArrayList<>();
        developerStateList.add(1);
        // Apart from the shop, the state lists, the page index and the updateTimestamp/desc
        // ordering, the filter arguments are null.
        ShopApi.searchProjects(getActivity().getApplicationContext(), headers, "ITEMS_DOWNLOAD_TASK", shopId, customerStateList, null, null, null, null, null, developerStateList, "20", page, "updateTimestamp", "desc", new ResponseCallback<String>() {
            @Override
            public void onFailure(int statusCode, Request rawResponse, Exception e) {
                ErrorResponse message = ShopApi.toErrorResponse(statusCode, e);
                Log.e("refreshList", "" + statusCode);
                Log.e("refreshList", message.getMessage());
                refreshListView.onRefreshComplete();
                if (next) {
                    // Roll back the increment made by onPullUpToRefresh so the same page is asked
                    // for again next time; for example, a failed 2 returns to 1, and the next pull
                    // requests 2 again.
                    pageNumber--;
                }
                // The error dialog gets the status code and parsed error, with a fixed fallback
                // text.
                DialogHelper.showError(getActivity(), statusCode, message, "获取数据失败!");
            }

            @Override
            public void onSuccess(int statusCode, String resources) {
                ProjectsContent content = ShopApi.fromJson(resources, ProjectsContent.class);
                // The server's last-page flag decides whether the next pull-up loads anything.
                lastPage = content.isLast();

                if (!next) {
                    // A reload from page 0 clears the old rows first, and pageNumber returns to 0
                    // so the following pull-up asks for page 1.
                    projects.clear();
                    pageNumber = 0;
                }
                projects.addAll(content.getContent());
                // The adapter already holds this list, so notifying it is enough to redraw.
                adapter.notifyDataSetChanged();
                refreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Opens the project's node screen with request code 1009, which onActivityResult turns into a
     * reload on RESULT_OK.
     */
    private void openProjectNodes(NewProjectModel pp){
        Intent intent = new Intent(getActivity(), SpeedProjectNodesActivity.class);
        intent.putExtra("SHOP_ID", pp.getShopId());
        intent.putExtra("PROJECT_ID", pp.getId());
        startActivityForResult(intent, 1009);
    }

    public void openComment(NewProjectModel pp){
        Intent intent = new Intent(getActivity(), CommentActivity.class);
        // The whole model is put into the Intent, so NewProjectModel must be Parcelable or
        // Serializable for this putExtra overload to apply.
        intent.putExtra("PROJECT_MODEL", pp);
        startActivityForResult(intent, 1005);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", "onActivityResult");
        // Request codes 1000, 1009 and 1005 with RESULT_OK all lead to the same reload; 1009 comes
        // from openProjectNodes and 1005 from openComment.
        if ((requestCode == 1000) && (resultCode == Activity.RESULT_OK)){
            refreshListView.setRefreshing();
        }else if((requestCode == 1009) && (resultCode == Activity.RESULT_OK)){
            refreshListView.setRefreshing();
        }else if((requestCode == 1005) && (resultCode == Activity.RESULT_OK)){
            refreshListView.setRefreshing();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Both values stay null when the fragment has no arguments.
            shopId = arguments.getString("SHOP_ID");
            categoryId = arguments.getString("CATEGORY_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.project_state_fragment, null, false);

        setupList(view);

        return view;
    }

}
