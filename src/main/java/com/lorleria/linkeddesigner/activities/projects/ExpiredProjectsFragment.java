/*
 * Shows one shop's projects in a pull-to-refresh list, filtered by one state value and one mold
 * value, 20 per page, with the most recently updated first. Pulling down reloads page 0 and
 * replaces the rows. Pulling up appends the next page, unless the last response said it was the
 * final page. The projects list, page and isLastPage are shared by the refresh listener, the
 * search callbacks and the adapter. Adapter callbacks can start a phone call, a comment screen, a
 * detail screen or a resume request. A resume on an overdue project first asks for a new end date,
 * and the result returns through onActivityResult to requestResume.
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

public class ExpiredProjectsFragment extends Fragment {

    private PullToRefreshListView refreshListView; //上拉加载更多的ListView控件
    private ArrayList<NewProjectModel> projects; //项目列表
    private OngoingProjectAdapter projectsAdapter; //进行中的项目列表的适配器

    private ProgressDialog progressDialog; //等待进度条
    private String shopId; //公司id
    private String categoryId; //分类（暂时没用到）

    private String errorMessage; //出错时提示的信息
    /**
     * Index of the last page requested for load-more; raised before a pull-up request, lowered
     * again if that request fails, and set back to 0 when a reload succeeds.
     */
    private int page = 0; //页码
    /**
     * Starts true, so a pull-up before the first response arrives only stops the spinner instead
     * of asking for page 1.
     */
    private boolean isLastPage = true; //是否最后一页  true 是最后一页，上拉不再请求  false 不是最后一页，上拉继续请求数据
    private boolean firstLoad = true; //用于标记是否第一次加载页面

    /**
     * 初始化控件
     *
     * @param view 父布局
     */
    private void initViews(View view) {

        errorMessage = getResources().getString(R.string.send_failed);

        refreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_to_refresh_list);
        // The two-way listener separates pull-down (reload from page 0, replacing rows) from
        // pull-up (append the next page).
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadProjects(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (isLastPage)
                    refreshListView.onRefreshComplete();
                else {
                    // Example: after the first load page is 0; a pull-up with isLastPage false
                    // sets page to 1 and requests index 1; if that fails, onFailure puts page back
                    // to 0 so the next pull-up asks for 1 again.
                    page++;
                    loadProjects(true);
                }
            }
        });

        // The adapter is given this same list instance, so rows change through clear/addAll on
        // projects plus notifyDataSetChanged; assigning a new list here later would detach it from
        // the adapter.
        projects = new ArrayList<NewProjectModel>();
        projectsAdapter = new OngoingProjectAdapter(getActivity().getApplicationContext(), projects, new PhoneCallListener() {
            @Override
            public void callPhone(String phone) {
                PhoneUtils.callPhone(getActivity(), phone);
            }

            @Override
            public void openProjectDetail(String shopId, String projectId) {
            }
        }, new ProjectActionHandler() {
            @Override
            public void reviewProject(int projectSn) {

                // projectSn is used directly as an index into projects, so it must be a position
                // in this list.
                openComment(projects.get(projectSn));
            }

            @Override
            public void openProjectDetail(String shopId, String projectId) {

                Intent intent = new Intent(getActivity(), CustomerActivity.class);
                intent.putExtra("SHOP_ID", shopId);
                intent.putExtra("PROJECT_ID", projectId);
                startActivity(intent);
            }

            @Override
            public void reopenProject(int projectSn) {

                requestExtension(projects.get(projectSn));

            }

            @Override
            public void showMessage(String shopId, String projectId) {

                openReason(shopId, projectId);

            }
        });

        ListView listView = refreshListView.getRefreshableView();
        listView.setAdapter(projectsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row position is shifted down by one before indexing, so row position 1 opens
                // projects index 0.
                openNodes(projects.get(position - 1));
            }
        });

        // Puts the list into its refreshing state at startup; each successful action below makes
        // the same call to reload the list.
        refreshListView.setRefreshing();

    }

    private void openReason(String shopId, String projectId) {

        Intent intent = new Intent(getActivity(), ReasonActivity.class);
        intent.putExtra("TITLE", shopId);
        intent.putExtra("REASON", projectId);
        startActivity(intent);
    }

    private void requestResume(String shopId, String projectId, Date extraDeadline) {

        // Indeterminate and cancelable; the field keeps only the latest dialog, which both
        // callbacks dismiss.
        progressDialog = ProgressDialog.show(getActivity(), null, "处理中,请等待......", true, true);

        String accessToken = AppPreferences.getAccessToken(getActivity().getApplicationContext());
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);

        try {

            ShopApi.postOverdueResume(getActivity().getApplicationContext(), headers, "REQUEST_RESUME", shopId, projectId, extraDeadline, new ResponseCallback<String>() {

                @Override
                public void onFailure(int statusCode, Request response, Exception error) {
                    // The response can arrive after the fragment is detached, when getActivity()
                    // would be null, so nothing on screen is touched then.
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    ErrorResponse errorResponse = ShopApi.toErrorResponse(statusCode, error);
                    DialogHelper.showError(getActivity(), statusCode, errorResponse, errorMessage);
                }

                @Override
                public void onSuccess(int statusCode, String responseBody) {
                    if (!isAdded()) return;
                    progressDialog.dismiss();

                    // Reloads through the pull-to-refresh path so the resumed project shows its
                    // new state.
                    refreshListView.setRefreshing();

                }
            });

        } catch (UnsupportedEncodingException e) {
            // An encoding error is thrown before any callback can run, so the dialog has to be
            // dismissed here or it would stay up.
            Log.e("doRequestResume", e.getMessage());
            progressDialog.dismiss();
        }
    }

    private void loadProjects(final boolean isLoadingMore) {
        firstLoad = false;
        // A reload always requests page 0 whatever page holds; page itself is reset only once that
        // reload succeeds.
        int pageIndex = isLoadingMore ? page : 0;
        String authToken = AppPreferences.getAccessToken(getActivity().getApplicationContext());
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", authToken);

        // The five nulls leave the other search criteria unset; "20" is the page size and the
        // results are sorted by updateTimestamp, descending.
        ArrayList<Integer> state = new ArrayList<>();
        state.add(2);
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
                        if (isLoadingMore) {
                            page--;
                        }
                        DialogHelper.showError(getActivity(), statusCode, errorResponse, "获取数据失败!");
                    }

                    @Override
                    public void onSuccess(int statusCode, String responseBody) {

                        ProjectsContent content = ShopApi.fromJson(responseBody, ProjectsContent.class);

                        // Saved for the next pull-up, which sends no request when this is true.
                        isLastPage = content.isLast();

                        //第一页全部刷新，后续页面只加载更多
                        if (!isLoadingMore) {
                            // Old rows are cleared only after a successful reload, so they stay
                            // visible while it is pending and after it fails.
                            projects.clear();
                            page = 0;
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
        // A RESULT_OK for 1009 makes onActivityResult reload the list.
        startActivityForResult(intent, 1009);
    }

    private void requestExtension(NewProjectModel projectModel) {
        Date today = new Date();

        Date endDate = projectModel.getEndDate();
        Date extraEndDate = projectModel.getExtraAgreementEndDate();


        // If both dates are null, a new end date is requested.
        if ((extraEndDate != null && extraEndDate.before(today)) || (extraEndDate == null && (endDate == null || endDate.before(today)))) {

            DialogHelper.createConfirmDialog(getActivity(), "提醒", "项目已过期,设置新的结束日期?", "去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    openExtraNodeDate(projectModel);
                }
            }, "放弃", null).show();

        } else {
            String accessToken = AppPreferences.getAccessToken(getActivity().getApplicationContext());

            // Returns before any progress dialog is shown, so nothing needs dismissing.
            if (accessToken == null) {
                DialogHelper.showToast(getActivity(), "accessToken is null");
                return;
            }

            progressDialog = ProgressDialog.show(getActivity(), null, "发送中...", true, true);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("X-Auth-Token", accessToken);

            try {

                // Unlike requestResume, this call carries no new deadline, only the shop and
                // project ids.
                ShopApi.resumeProject(getActivity().getApplicationContext(), headers, "REQUEST_RESUME", projectModel.getShopId(), projectModel.getId(), new ResponseCallback<String>() {
                    @Override
                    public void onFailure(int statusCode, Request response, Exception error) {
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
                Log.e("doRequestResume", e.getMessage());
                progressDialog.dismiss();
            }
        }
    }

    private void openExtraNodeDate(NewProjectModel projectModel) {
        Intent intent = new Intent(getActivity(), ProjectExtraNodeDateActivity.class);
        //计算可选的最小日期
        if (projectModel.getStartDate() == null)
            intent.putExtra("minDay", new Date());
        else if (projectModel.getStartDate().before(new Date()))
            intent.putExtra("minDay", new Date());
        else
            intent.putExtra("minDay", projectModel.getStartDate());

        intent.putExtra("SHOP_ID", projectModel.getShopId());
        intent.putExtra("PROJECT_ID", projectModel.getId());
        // The 1001 result is read in onActivityResult, which passes the chosen date on to
        // requestResume.
        startActivityForResult(intent, 1001);
    }

    public void openComment(NewProjectModel projectModel) {

        Intent intent = new Intent(getActivity(), CommentActivity.class);
        intent.putExtra("PROJECT_MODEL", projectModel);
        startActivityForResult(intent, 1005);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.e("onActivityResult", "onActivityResult");

        // An OK result for 1000, 1009 or 1005 only reloads the list; cancelled results change
        // nothing.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            refreshListView.setRefreshing();
        } else if (requestCode == 1009 && resultCode == Activity.RESULT_OK) {
            refreshListView.setRefreshing();
        } else if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            refreshListView.setRefreshing();
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // A missing nodeTime falls back to 0, which gives a Date at the epoch.
            Date extraDeadline = new Date(data.getLongExtra("nodeTime", 0));

            String shopId = data.getStringExtra("SHOP_ID");
            String projectId = data.getStringExtra("PROJECT_ID");

            // The ids are read from the result intent, not from fields, so the resume goes to the
            // project the date screen was opened for.
            requestResume(shopId, projectId, extraDeadline);
        }

    }

    public ExpiredProjectsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, shopId stays null and is sent to the search as null.
        Bundle args = getArguments();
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
