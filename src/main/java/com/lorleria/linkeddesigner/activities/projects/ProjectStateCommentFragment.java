/*
 * Shows one shop's projects in a pull-to-refresh list, filtered by the fixed states 1, 3 and 4
 * plus a 0 in a later state list, 20 per page, sorted by updateTimestamp descending. onCreate
 * reads the shop id from the arguments. initView wires the pull listeners, the adapter and the row
 * click, then puts the control into its refreshing state. refreshList fetches a page through
 * ShopApi and updates the projects list, pageIndex and lastPage, which the adapter and the pull-up
 * handler share. Rows open the project nodes screen, the adapter's review action opens the comment
 * screen, and a RESULT_OK from either triggers a reload.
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
import com.lorleria.linkeddesigner.adapters.OngoingProjectAdapter2;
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

public class ProjectStateCommentFragment extends Fragment {
    private ArrayList<NewProjectModel> projects;
    private String shopId;
    private String categoryId;
    private PullToRefreshListView refreshListView;
    /**
     * Starts true, so a pull-up before any page has loaded only ends the refresh animation; each
     * successful load replaces it with the server's isLast flag.
     */
    private boolean lastPage = true;
    private boolean firstLoad = true;
    /**
     * Zero-based index of the last page requested for appending. Pull-up raises it before the
     * request and a failed append lowers it again, so after a failure it names the last page that
     * loaded.
     */
    private int pageIndex;
    private OngoingProjectAdapter2 adapter;
    private String sendFailedMessage;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            shopId = args.getString("SHOP_ID");
            categoryId = args.getString("CATEGORY_ID");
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
        sendFailedMessage = getResources().getString(R.string.send_failed);

        refreshListView = (PullToRefreshListView) result.findViewById(R.id.pull_to_refresh_list);

        // Pull-down reloads from page 0 and replaces the rows; pull-up appends the next page only
        // while lastPage is false, and otherwise just ends the refresh.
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
        // The adapter is given the same projects list that refreshList fills, so a change there
        // shows after notifyDataSetChanged, and the positions its callbacks report index that list
        // directly.
        adapter = new OngoingProjectAdapter2(getActivity().getApplicationContext(), projects, new PhoneCallListener() {
            @Override
            public void callPhone(String phone) {
                PhoneUtils.callPhone(getActivity(), phone);
            }

            @Override
            public void openProjectDetail(String shopId, String projectId) {
                //nothing to do
            }
        }, new ProjectActionHandler() {
            @Override
            public void reviewProject(int position) {
                openComment(projects.get(position));
            }

            @Override
            public void reopenProject(int position) {

            }

            @Override
            public void showMessage(String title, String reason) {
                startReasonActivity(title,reason);
            }

            @Override
            public void openProjectDetail(String shopId, String projectId) {
                Intent intent = new Intent(getActivity(), CustomerActivity.class);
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
                // The click position runs one ahead of the projects list, so subtracting 1 maps
                // the first project row to index 0.
                openProjectNodes(projects.get(position - 1));
            }
        });
        // Starts the first load through the refresh control; refreshList is only ever called from
        // the pull listeners.
        refreshListView.setRefreshing();

    }

    private void startReasonActivity(String title,String reason) {
        Intent intent = new Intent(getActivity(),ReasonActivity.class);
        intent.putExtra("TITLE",title);
        intent.putExtra("REASON",reason);
        startActivity(intent);
    }

    private void refreshList(final boolean isRefresh) {
        firstLoad = false;
        // Pull-down always asks for page 0; pull-up asks for pageIndex, which the listener has
        // already advanced. Example: after pages 0 and 1 have loaded, a pull-up sets pageIndex to
        // 2 and requests page 2.
        int reqPageIndex = isRefresh ? pageIndex : 0;
        String accessToken = AppPreferences.getAccessToken(getActivity().getApplicationContext());
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);

        ArrayList<Integer> states = new ArrayList<Integer>();
        states.add(1);
        states.add(3);
        states.add(4);

        ArrayList<Integer> tiziStates = new ArrayList<Integer>();
        tiziStates.add(0);

        // The nulls leave the other search filters unset; "20" is the page size that pageIndex
        // counts in.
        ShopApi.searchProjects(getActivity().getApplicationContext(), headers,"ITEMS_DOWNLOAD_TASK", shopId, states, null, null, null, null, null, tiziStates, "20", reqPageIndex, "updateTimestamp", "desc", new ResponseCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String content) {
                ProjectsContent projects = ShopApi.fromJson(content, ProjectsContent.class);
                lastPage = projects.isLast();

                // A fresh load drops the old rows and resets paging before adding page 0, so after
                // several appends a pull-down makes the next pull-up ask for page 1 again.
                if (!isRefresh) {
                    ProjectStateCommentFragment.this.projects.clear();
                    pageIndex = 0;
                }

                ProjectStateCommentFragment.this.projects.addAll(projects.getContent());

                adapter.notifyDataSetChanged();

                // Ending the refresh here, and also in onFailure, lets the control accept the next
                // pull.
                refreshListView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Request response, Exception e) {
                ErrorResponse msg = ShopApi.toErrorResponse(statusCode, e);
                Log.e("refreshList", statusCode + "");
                Log.e("refreshList", msg.getMessage());

                refreshListView.onRefreshComplete();

                // Undoes the pull-up's increment so the same page is asked for on the next
                // attempt.
                if (isRefresh) {
                    pageIndex--;
                }

                DialogHelper.showError(getActivity(), statusCode, msg, "获取数据失败!");
            }
        });
    }

    private void openProjectNodes(NewProjectModel model) {
        Intent intent = new Intent(getActivity(),NewProjectNodesActivity.class);
        intent.putExtra("SHOP_ID",model.getShopId());
        intent.putExtra("PROJECT_ID",model.getId());
        String from = "NO_TIZI";
        intent.putExtra("FROM", from);
        startActivityForResult(intent, 1009);
    }

    /**
     * Passes the whole model to the comment screen under request code 1005, which onActivityResult
     * answers with a reload.
     */
    public void openComment(NewProjectModel model) {
        Intent intent = new Intent(getActivity(),CommentActivity.class);
        intent.putExtra("PROJECT_MODEL",model);
        startActivityForResult(intent,1005);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult","onActivityResult");
        // Only RESULT_OK reloads; a cancelled screen leaves the current rows in place.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            refreshListView.setRefreshing();
        } else if (requestCode == 1009 && resultCode == Activity.RESULT_OK) {
            refreshListView.setRefreshing();
        } else if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            refreshListView.setRefreshing();
        }
    }
}
