/*
 * Lists one shop's projects that match a single state value and a single mold value, 20 per page,
 * with the most recently updated first. Pulling down replaces the rows with page 0, and pulling up
 * appends the next page unless the last response was marked final. The shared projects list backs
 * the adapter. The page and isLastPage fields carry paging state between the refresh listener and
 * the search callbacks. Row clicks and adapter callbacks open the node, comment, detail or reason
 * screens. OK results from those screens reload the list, or for 1001 send a resume request with
 * the returned deadline.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.app.ProgressDialog;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class InProgressProjectsFragment extends Fragment {

    private PullToRefreshListView refreshListView;
    private ArrayList<NewProjectModel> projects;
    private OngoingProjectAdapter projectsAdapter;

    private ProgressDialog progressDialog;
    private String shopId;
    private String categoryId;

    private String errorMessage;
    /**
     * Page index for load-more: raised before a pull-up request, lowered if it fails, reset to 0
     * on a successful reload.
     */
    private int page = 0;
    /**
     * Starts true, so a pull-up before any response only ends the refresh animation.
     */
    private boolean isLastPage = true;
    private boolean firstLoad = true;

    private void initViews (View view){

        errorMessage  = getResources().getString(R.string.send_failed);

        refreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_list);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadProjects(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(isLastPage)
                    refreshListView.onRefreshComplete();
                else {
                    // Example: with page 2 and more data, a pull-up asks for index 3; a failed
                    // request sets page back to 2.
                    page++;
                    loadProjects(true);
                }
            }
        });

        // This instance is shared with the adapter; rows are updated by changing it in place and
        // calling notifyDataSetChanged.
        projects = new ArrayList<NewProjectModel>();
        projectsAdapter = new OngoingProjectAdapter(getActivity().getApplicationContext(), projects, new PhoneCallListener() {
            @Override
            public void callPhone(String phone) {
                PhoneUtils.callPhone(getActivity(),phone);
            }

            @Override
            public void openProjectDetail(String shopId, String projectId) {
            }
        }, new ProjectActionHandler() {
            @Override
            public void reviewProject(int projectSn) {

                // projectSn indexes projects directly, so it must be a position in this list.
                openComment(projects.get(projectSn));
            }

            @Override
            public void openProjectDetail(String shopId, String projectId) {

                Intent intent = new Intent(getActivity(), CustomerActivity.class);
                intent.putExtra("SHOP_ID",shopId);
                intent.putExtra("PROJECT_ID",projectId);
                startActivity(intent);
            }

            @Override
            public void reopenProject(int projectSn) {


            }

            @Override
            public void showMessage(String shopId, String projectId) {

                openReason(shopId,projectId);

            }
        });

        ListView listView = refreshListView.getRefreshableView();
        listView.setAdapter(projectsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // One is subtracted from the row position first: row position 1 maps to projects
                // index 0.
                openNodes(projects.get(position-1));
            }
        });

        // Starts the list in its refreshing state; successful actions and activity results later
        // make the same call to reload it.
        refreshListView.setRefreshing();

    }

    private void openReason(String shopId,String projectId){

        Intent intent = new Intent(getActivity(), ReasonActivity.class);
        intent.putExtra("TITLE",shopId);
        intent.putExtra("REASON",projectId);
        startActivity(intent);
    }

    private void requestResume(String shopId, String projectId,Date extraDeadline){

        // Cancelable, indeterminate dialog; the field keeps only the most recent one, which the
        // callbacks dismiss.
        progressDialog = ProgressDialog.show(getActivity(),null,"处理中,请等待......",true,true);

        String accessToken  = AppPreferences.getAccessToken(getActivity().getApplicationContext());
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type","application/json");
        headers.put("X-Auth-Token", accessToken);

        try {

            ShopApi.postOverdueResume(getActivity().getApplicationContext(), headers, "REQUEST_RESUME", shopId, projectId, extraDeadline, new ResponseCallback<String>() {
                @Override
                public void onFailure(int statusCode, Request response, Exception error) {
                    // Skips all UI work when the fragment is no longer attached and getActivity()
                    // could be null.
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                    DialogHelper.showError(getActivity(), statusCode, errorResponse, errorMessage);
                }

                @Override
                public void onSuccess(int statusCode, String responseBody) {
                    if (!isAdded()) return;
                    progressDialog.dismiss();

                    refreshListView.setRefreshing();

                }
            });

        } catch (UnsupportedEncodingException e) {
            // The encoding error happens before any callback, so the dialog is closed here.
            Log.e("doRequestResume",e.getMessage());
            progressDialog.dismiss();
        }
    }

    private void loadProjects(final boolean isLoadingMore) {
        firstLoad = false;
        // A reload always asks for page 0; page is reset only after that reload succeeds.
        int pageIndex = isLoadingMore ? page : 0;
        String authToken = AppPreferences.getAccessToken(getActivity().getApplicationContext());
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", authToken);

        ArrayList<Integer> state = new ArrayList<>();
        // Same query shape as the search below: one state value, one mold value, page size "20",
        // newest updateTimestamp first, other criteria null.
        state.add(0);
        ArrayList<Integer> mold = new ArrayList<>();
        mold.add(1);

        ShopApi.searchProjects(getActivity().getApplicationContext(), headers, "ITEMS_DOWNLOAD_TASK",
                shopId, state, null, null, null, null, null,
                mold, "20", pageIndex, "updateTimestamp", "desc", new ResponseCallback<String>() {

                    @Override
                    public void onFailure(int statusCode, Request response, Exception error) {
                        ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                        Log.e("refreshList", statusCode + "");
                        Log.e("refreshList", errorResponse.getMessage());
                        refreshListView.onRefreshComplete();
                        if(isLoadingMore){
                            // Undoes the increment made before the pull-up, so the same page is
                            // requested next time.
                            page--;
                        }
                        DialogHelper.showError(getActivity(), statusCode, errorResponse, "获取数据失败!");
                    }

                    @Override
                    public void onSuccess(int statusCode, String responseBody) {

                        ProjectsContent content = ShopApi.fromJson(responseBody, ProjectsContent.class);

                        // Decides whether the next pull-up sends a request at all.
                        isLastPage = content.isLast();

                        //第一页全部刷新，后续页面只加载更多
                        if(!isLoadingMore){
                            // Clearing only on success keeps the previous rows visible if a reload
                            // fails.
                            projects.clear();
                            page =0;
                        }
                        projects.addAll(content.getContent());
                        projectsAdapter.notifyDataSetChanged();
                        refreshListView.onRefreshComplete();

                    }
                });
    }


    private void openNodes(NewProjectModel projectModel) {
        Intent intent = new Intent(getActivity(), SpeedProjectNodesActivity.class);
        intent.putExtra("SHOP_ID", projectModel.getShopId());
        intent.putExtra("PROJECT_ID", projectModel.getId());
        // An OK result for 1009 triggers a reload in onActivityResult.
        startActivityForResult(intent, 1009);
    }

    public void openComment(NewProjectModel projectModel) {

        Intent intent = new Intent(getActivity(), CommentActivity.class);
        intent.putExtra("PROJECT_MODEL", projectModel);
        // The whole model goes in the intent; an OK result for 1005 reloads the list.
        startActivityForResult(intent, 1005);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("onActivityResult","onActivityResult");

        // Each OK result for 1000, 1009 or 1005 only reloads; any other result code leaves the
        // list unchanged.
        if(requestCode==1000&&resultCode== Activity.RESULT_OK) {
            refreshListView.setRefreshing();
        }else if(requestCode== 1009&&resultCode==Activity.RESULT_OK){
            refreshListView.setRefreshing();
        }else if(requestCode== 1005&&resultCode==Activity.RESULT_OK){
            refreshListView.setRefreshing();
        }else if(requestCode==1001 && resultCode== Activity.RESULT_OK){
            // Without a nodeTime extra, the deadline becomes Date(0), the epoch.
            Date extraDeadline = new Date(data.getLongExtra("nodeTime",0));

            String shopId = data.getStringExtra("SHOP_ID");
            String projectId = data.getStringExtra("PROJECT_ID");

            // Shop and project ids come from the returned intent, not from this fragment's fields.
            requestResume(shopId,projectId,extraDeadline);
        }

    }

    public InProgressProjectsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Missing arguments leave shopId null, and the search is then sent with a null shop id.
        if (args != null) {
            shopId = args.getString("SHOP_ID");
            categoryId = args.getString("CATEGORY_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.project_state_fragment, null, false);
        initViews(rootView);
        return rootView;
    }
}
