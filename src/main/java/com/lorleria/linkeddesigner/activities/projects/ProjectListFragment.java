/*
 * Shows a paged pull-to-refresh list of a shop's projects with developer state 1 and no customer
 * state list, and lets the user act on each project. Rows with a negative state open
 * SpeedTiZiBillActivity, and the rest open SpeedProjectNodesActivity. The adapter's callbacks
 * dial, open the customer, open a reason or comment screen, or resume a project. Resuming checks
 * the project's end dates: an unexpired project is resumed directly, while an expired one goes
 * through ProjectExtraNodeDateActivity, whose result in onActivityResult feeds requestResume with
 * the new end date. pageNumber, lastPage and progressDialog are shared between these steps and
 * their asynchronous callbacks.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.lorleria.linkeddesigner.adapters.ProjectAdapter;
import com.lorleria.linkeddesigner.callback.ProjectActionListener;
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

public class ProjectListFragment extends Fragment {

    private PullToRefreshListView refreshListView;
    /**
     * Same list instance the adapter renders; loadProjects clears or extends it and then notifies
     * the adapter.
     */
    private ArrayList<NewProjectModel> projects;
    private ProjectAdapter adapter;

    /**
     * True until a response says otherwise, so pull-ups before the first load only end the
     * spinner.
     */
    private boolean lastPage = true;
    /**
     * Last page index appended; it moves up before a next-page request and back down when that
     * request fails.
     */
    private int pageNumber;

    /**
     * Fallback text for failed resume requests, read from resources when the list is set up.
     */
    private String errorMessage;
    private String shopId;
    private String categoryId;
    private boolean loaded = true;

    /**
     * Shown by requestResume or by the unexpired branch of resumeProject, and dismissed by that
     * request's callbacks or its encoding catch.
     */
    private ProgressDialog progressDialog;

    /**
     * Sets up the refresh callbacks, the adapter with its action listener, and the row clicks on
     * the inflated view.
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
                    // Raise the index before loading so loadProjects(true) requests it; for
                    // example, 0 becomes 1.
                    pageNumber++;
                    loadProjects(true);
                }
                else {
                    // Already on the last page, so only stop the refresh.
                    refreshListView.onRefreshComplete();
                }
            }
        });

        projects = new ArrayList<>();
        adapter = new ProjectAdapter(getActivity().getApplicationContext(), projects, new ProjectActionListener() {
            @Override
            public void reviewProject(int position) {
                // Adapter positions index projects directly, without the one-row offset the click
                // listener applies.
                ProjectListFragment.this.openComment(projects.get(position));
            }

            @Override
            public void callPhone(String phone) {
                PhoneUtils.callPhone(getActivity(), phone);
            }

            @Override
            public void openProjectDetail(String shopId, String customerId) {
                Intent intent = new Intent(getActivity(), CustomerActivity.class);
                intent.putExtra("SHOP_ID", shopId);
                intent.putExtra("PROJECT_ID", customerId);
                startActivity(intent);
            }

            @Override
            public void reopenProject(int position) {
                // Resuming first checks the end dates; see resumeProject.
                ProjectListFragment.this.resumeProject(projects.get(position));
            }

            @Override
            public void showMessage(String title, String content) {
                ProjectListFragment.this.openReason(title, content);
            }
        });
        ListView listView = refreshListView.getRefreshableView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions are one ahead of list indexes. A negative state, such as -3,
                // opens the bill screen (request 1000); a state of 0 or above opens the node
                // screen (request 1009).
                if(projects.get(position - 1).getState() <0){
                    openSpeedTiZiBill(projects.get(position - 1));
                }else {
                    openProjectNodes(projects.get(position-1));
                }
            }
        });
        // loadProjects is only reached from the refresh listener, so the first load begins by
        // entering the refreshing state.
        refreshListView.setRefreshing();
    }
    private void openReason(String title, String content){
        Intent intent = new Intent(getActivity(), ReasonActivity.class);
        intent.putExtra("TITLE",title);
        intent.putExtra("REASON",content);
        startActivity(intent);
    }
    /**
     * Sends the resume request with the end date chosen in ProjectExtraNodeDateActivity; it is
     * called from onActivityResult for request 1001.
     */
    private void requestResume(String shopId, String projectId, Date newEndDate) {
        // Indeterminate and cancelable, so the user can dismiss the dialog while the request keeps
        // running.
        progressDialog = ProgressDialog.show(getActivity(), null, "处理中,请等待......", true, true);

        String accessToken = AppPreferences.getAccessToken(getActivity().getApplicationContext());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);
        try {
            // postOverdueResume declares UnsupportedEncodingException, so the call sits in a try
            // that also dismisses the dialog if it throws.
            ShopApi.postOverdueResume(getActivity().getApplicationContext(), headers, "REQUEST_RESUME", shopId, projectId, newEndDate, new ResponseCallback<String>() {
                @Override
                public void onFailure(int statusCode, Request rawResponse, Exception e) {
                    // The response can arrive after the fragment is detached, when getActivity()
                    // would be null; the dialog and list are touched only while the fragment is
                    // still added.
                    if (!isAdded()) return;
                    progressDialog.dismiss();

                    ErrorResponse message = ShopApi.toErrorResponse(statusCode, e);
                    DialogHelper.showError(getActivity(), statusCode, message, errorMessage);
                }

                @Override
                public void onSuccess(int statusCode, String resources) {
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    // A successful resume reloads the list from page 0 so the project's new state
                    // shows.
                    refreshListView.setRefreshing();
                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.e("doRequestResume", e.getMessage());
            progressDialog.dismiss();
        }
    }

    /**
     * Loads one page: next=false asks for page 0 and replaces the rows, and next=true asks for
     * pageNumber and appends.
     */
    private void loadProjects(final boolean next)
    {
        loaded = false;
        int page = 0;
        if (next) {
            page = pageNumber;
        }

        String accessToken = AppPreferences.getAccessToken(getActivity().getApplicationContext());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);

        ArrayList<Integer> developerStateList = new ArrayList<>();
        developerStateList.add(1);
        // Unlike the other project lists, no customer state list is passed; only developer state
        // 1, the shop, the page index and the updateTimestamp/desc ordering are set.
        ShopApi.searchProjects(getActivity().getApplicationContext(), headers, "ITEMS_DOWNLOAD_TASK", shopId, null, null, null, null, null, null, developerStateList, "20", page, "updateTimestamp", "desc", new ResponseCallback<String>() {
            @Override
            public void onFailure(int statusCode, Request rawResponse, Exception e) {
                ErrorResponse message = ShopApi.toErrorResponse(statusCode, e);
                Log.e("refreshList", "" + statusCode);
                Log.e("refreshList", message.getMessage());
                refreshListView.onRefreshComplete();
                if (next) {
                    // Restore the page index raised in onPullUpToRefresh so a retry asks for the
                    // same page; for example, a failed 3 returns to 2, and the next pull requests
                    // 3 again.
                    pageNumber--;
                }
                DialogHelper.showError(getActivity(), statusCode, message, "获取数据失败!");
            }

            @Override
            public void onSuccess(int statusCode, String resources) {
                ProjectsContent content = ShopApi.fromJson(resources, ProjectsContent.class);
                // Decides whether the next pull-up loads another page.
                lastPage = content.isLast();

                if (!next) {
                    // A page-0 load drops the old rows, and resetting pageNumber makes the next
                    // pull-up request page 1.
                    projects.clear();
                    pageNumber = 0;
                }
                projects.addAll(content.getContent());
                adapter.notifyDataSetChanged();
                refreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Passes the project id under PRESALE_ORDER_ID; code 1000 leads to a reload on RESULT_OK.
     */
    private void openSpeedTiZiBill(NewProjectModel pp){
        Intent intent = new Intent(getActivity(), SpeedTiZiBillActivity.class);
        intent.putExtra("PRESALE_ORDER_ID", pp.getId());
        intent.putExtra("SHOP_ID", pp.getShopId());
        startActivityForResult(intent, 1000);
    }

    /**
     * Code 1009 leads to a reload when the node screen returns RESULT_OK.
     */
    private void openProjectNodes(NewProjectModel pp){
        Intent intent = new Intent(getActivity(), SpeedProjectNodesActivity.class);
        intent.putExtra("SHOP_ID", pp.getShopId());
        intent.putExtra("PROJECT_ID", pp.getId());
        startActivityForResult(intent, 1009);
    }

    /**
     * Either resumes the project at once or, when its end date has passed, asks for a new end date
     * first.
     */
    private void resumeProject(final NewProjectModel pm)
    {
        // Both end dates are compared with this single moment.
        Date current = new Date();

        Date endDate = pm.getEndDate();
        Date extraEndDate = pm.getExtraAgreementEndDate();

        // The extra agreement end date, when set, takes priority over the original end date;
        // if both are null a new end date is requested.
        boolean needConfirmDate = extraEndDate != null ? extraEndDate.before(current) : (endDate == null || endDate.before(current));

        // For example, an extra agreement end date tomorrow means no new date is needed even if
        // endDate is last month, while a null extra date with an endDate of yesterday does need
        // one.
        if (needConfirmDate) { // 过期
            DialogHelper.createConfirmDialog(getActivity(), "提醒", "项目已过期,设置新的结束日期?", "去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The new date comes back through onActivityResult with request code 1001 and
                    // is then sent by requestResume.
                    chooseExtraNodeDate(pm);
                }
            }, "放弃", null).show();
        } else { // 未过期
            String accessToken = AppPreferences.getAccessToken(getActivity().getApplicationContext());
            // Without a token, show a toast and return before any dialog is shown or request is
            // sent.
            if (accessToken == null) {
                DialogHelper.showToast(getActivity(), "accessToken is null");
                return;
            }

            progressDialog = ProgressDialog.show(getActivity(), null, "发送中...", true, true);

            HashMap<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json");
            headers.put("X-Auth-Token", accessToken);

            try {
                // An unexpired project is resumed without sending a new end date.
                ShopApi.resumeProject(getActivity().getApplicationContext(), headers, "REQUEST_RESUME", pm.getShopId(), pm.getId(), new ResponseCallback<String>() {
                    @Override
                    public void onFailure(int statusCode, Request rawResponse, Exception e) {
                        // Skip the UI work if the fragment is no longer attached, since
                        // getActivity() would then be null.
                        if (!isAdded()) return;
                        progressDialog.dismiss();

                        ErrorResponse message = ShopApi.toErrorResponse(statusCode, e);
                        DialogHelper.showError(getActivity(), statusCode, message, errorMessage);
                    }

                    @Override
                    public void onSuccess(int statusCode, String resources) {
                        if (!isAdded()) return;
                        progressDialog.dismiss();
                        // Reload from page 0 so the resumed project's state is shown.
                        refreshListView.setRefreshing();
                    }
                });
            } catch (UnsupportedEncodingException e) {
                Log.e("doRequestResume", e.getMessage());
                progressDialog.dismiss();
            }
        }
    }
    private void chooseExtraNodeDate(NewProjectModel pp){
        Intent intent = new Intent(getActivity(), ProjectExtraNodeDateActivity.class);
        // minDay is the later of now and the start date: a null start date or one in the past
        // gives now, and a start date next week gives that date.
        if(pp.getStartDate()==null){
            intent.putExtra("minDay", new Date());
        }else{
            if(pp.getStartDate().before(new Date())){
                intent.putExtra("minDay", new Date());
            }else{
                intent.putExtra("minDay",pp.getStartDate());
            }
        }
        intent.putExtra("SHOP_ID", pp.getShopId());
        intent.putExtra("PROJECT_ID", pp.getId());
        // Code 1001 is handled in onActivityResult, which reads back nodeTime, SHOP_ID and
        // PROJECT_ID.
        startActivityForResult(intent, 1001);
    }

    /**
     * The whole model goes into the Intent, which requires NewProjectModel to be Parcelable or
     * Serializable.
     */
    public void openComment(NewProjectModel pp){
        Intent intent = new Intent(getActivity(), CommentActivity.class);
        intent.putExtra("PROJECT_MODEL", pp);
        startActivityForResult(intent, 1005);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult", "onActivityResult");
        // Codes 1000, 1009 and 1005 with RESULT_OK each reload the list; 1001 instead carries the
        // chosen end date for a resume.
        if ((requestCode == 1000) && (resultCode == Activity.RESULT_OK)){
            refreshListView.setRefreshing();
        }else if((requestCode == 1009) && (resultCode == Activity.RESULT_OK)){
            refreshListView.setRefreshing();
        }else if((requestCode == 1005) && (resultCode == Activity.RESULT_OK)){
            refreshListView.setRefreshing();
        }else if((requestCode == 1001))
        {
            if(resultCode== Activity.RESULT_OK){
                // nodeTime is epoch milliseconds; if the extra is absent, getLongExtra returns 0L,
                // which gives the epoch itself.
                Date time = new Date(data.getLongExtra("nodeTime", 0L));
                String shopId = data.getStringExtra("SHOP_ID");
                String projectId = data.getStringExtra("PROJECT_ID");
                // The ids come from the result Intent, which ProjectExtraNodeDateActivity received
                // as SHOP_ID and PROJECT_ID in chooseExtraNodeDate.
                requestResume(shopId, projectId, time);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // With no arguments, shopId is null and is passed to searchProjects unchanged.
            shopId = arguments.getString("SHOP_ID");
            categoryId = arguments.getString("CATEGORY_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent view; setupList binds the list and starts the first load.
        View view = inflater.inflate(R.layout.project_state_fragment, null, false);

        setupList(view);

        return view;
    }

}
