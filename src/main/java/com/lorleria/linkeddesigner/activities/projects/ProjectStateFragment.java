/*
 * Lists one shop's projects with a 0 in the later state filter, 20 per page and newest update
 * first, and lets the user open, review or resume each one. Paging works through the same shared
 * projects list, pageIndex and lastPage as in the neighbouring list fragments. A row opens one of
 * two screens depending on whether its state is negative. Resuming goes through
 * checkExpiryAndResume: an unexpired project is resumed at once, while an expired one first goes
 * to a date screen, and its result comes back through onActivityResult to requestResume. Each
 * successful action or RESULT_OK screen result triggers a reload.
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
import com.lorleria.linkeddesigner.activities.projects.rework.NewTiZiBillActivity;
import com.lorleria.linkeddesigner.adapters.NewProjectAdapter;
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

public class ProjectStateFragment extends Fragment {
    private ArrayList<NewProjectModel> projects;
    private String shopId;
    private String categoryId;
    private PullToRefreshListView refreshListView;
    /**
     * Starts true, so a pull-up before the first page arrives only ends the refresh; each
     * successful load sets it from the server's isLast flag.
     */
    private boolean lastPage = true;
    private boolean firstLoad = true;
    /**
     * Zero-based index of the last page requested for appending; raised before a pull-up request
     * and lowered again if that request fails.
     */
    private int pageIndex;
    private NewProjectAdapter adapter;
    /**
     * Holds whichever progress dialog was shown most recently, by requestResume or
     * checkExpiryAndResume; the network callbacks dismiss it.
     */
    private ProgressDialog progressDialog;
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

        // Pull-down reloads page 0 and replaces the rows; pull-up fetches the next page only while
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
        // The adapter shares the projects list, so the positions passed to reviewProject and
        // reopenProject index it directly, unlike the row click below.
        adapter = new NewProjectAdapter(getActivity().getApplicationContext(), projects,new ProjectActionListener() {
            @Override
            public void reviewProject(int position) {
                openComment(projects.get(position));
            }

            @Override
            public void reopenProject(int position) {
                // Reopening starts with the expiry check, which chooses between an immediate
                // resume and setting a new end date first.
                NewProjectModel model = projects.get(position);
                checkExpiryAndResume(model);
            }

            @Override
            public void showMessage(String title, String reason) {
                startReasonActivity(title,reason);
            }

            @Override
            public void openProjectDetail(String shopId, String projectId) {
                Intent intent = new Intent(getActivity(),CustomerActivity.class);
                intent.putExtra("SHOP_ID",shopId);
                intent.putExtra("PROJECT_ID",projectId);
                startActivity(intent);
            }

            @Override
            public void callPhone(String phone) {
                PhoneUtils.callPhone(getActivity(),phone);
            }
        });
        ListView listView = refreshListView.getRefreshableView();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position runs one ahead of the projects list, hence position-1. A
                // negative state opens the bill screen (request 1000); any other state, including
                // 0, opens the project nodes screen (request 1009).
                int state = projects.get(position-1).getState();
                if (state < 0) {
                    openNewTiZiBill(projects.get(position-1));
                } else {
                    openProjectNodes(projects.get(position-1));
                }
            }
        });
        // Starts the first load through the refresh control; refreshList is only called from the
        // pull listeners.
        refreshListView.setRefreshing();

    }

    private void startReasonActivity(String title,String reason) {
        Intent intent = new Intent(getActivity(),ReasonActivity.class);
        intent.putExtra("TITLE",title);
        intent.putExtra("REASON",reason);
        startActivity(intent);
    }

    /**
     * 以选定的日期发起复工申请
     * @param projectShopId 项目所属的shopId
     * @param nodeId 项目id
     * @param date 选定的日期
     */
    private void requestResume(String projectShopId, String nodeId,Date date) {
        // Reached only from onActivityResult after the date screen returns; the dialog is
        // cancelable, so the user can dismiss it while the request is still running.
        progressDialog = ProgressDialog.show(getActivity(), null, "处理中,请等待......", true, true);
        String accessToken = AppPreferences.getAccessToken(getActivity().getApplicationContext());
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);

        try {
            // The chosen date is sent for the node id given. On success the list reloads so the
            // resumed project shows its new state.
            ShopApi.postOverdueResume(getActivity().getApplicationContext(),headers,"REQUEST_RESUME",projectShopId,nodeId,date, new ResponseCallback<String>() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    // The reply can arrive after the fragment has left its activity; returning
                    // early keeps getActivity and the views from being used then.
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    refreshListView.setRefreshing();
                }

                @Override
                public void onFailure(int statusCode, Request response, Exception e) {
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    ErrorResponse error = ShopApi.toErrorResponse(statusCode,e);
                    DialogHelper.showError(getActivity(),statusCode, error, sendFailedMessage);
                }
            });
        } catch (UnsupportedEncodingException e) {
            Log.e("doRequestResume", e.getMessage());
            progressDialog.dismiss();
        }
    }

    private void refreshList(final boolean isRefresh) {
        firstLoad = false;
        // Pull-down asks for page 0; pull-up asks for the already advanced pageIndex. Example:
        // with pages 0 to 2 loaded, a pull-up requests page 3.
        int reqPageIndex = isRefresh ? pageIndex : 0;
        String accessToken = AppPreferences.getAccessToken(getActivity().getApplicationContext());
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", accessToken);

        ArrayList<Integer> states = new ArrayList<Integer>();
        // The primary state filter is passed as null and this single 0 goes in the later list
        // argument, so this list is filtered only on that later argument.
        states.add(0);

        ShopApi.searchProjects(getActivity().getApplicationContext(), headers,"ITEMS_DOWNLOAD_TASK", shopId, null, null, null, null, null, null, states, "20", reqPageIndex, "updateTimestamp", "desc", new ResponseCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String content) {
                ProjectsContent projects = ShopApi.fromJson(content, ProjectsContent.class);
                lastPage = projects.isLast();

                // A fresh load clears the old rows and resets pageIndex, so the next pull-up asks
                // for page 1.
                if (!isRefresh) {
                    ProjectStateFragment.this.projects.clear();
                    pageIndex = 0;
                }

                ProjectStateFragment.this.projects.addAll(projects.getContent());

                adapter.notifyDataSetChanged();

                refreshListView.onRefreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Request response, Exception e) {
                ErrorResponse msg = ShopApi.toErrorResponse(statusCode, e);
                Log.e("refreshList", statusCode + "");
                Log.e("refreshList", msg.getMessage());

                refreshListView.onRefreshComplete();

                // Undoes the pull-up's increment so the failed page is requested again next time.
                if (isRefresh) {
                    pageIndex--;
                }

                DialogHelper.showError(getActivity(), statusCode, msg, "获取数据失败!");
            }
        });
    }

    /**
     * Sends the project id as PRESALE_ORDER_ID; a RESULT_OK under request 1000 reloads the list.
     */
    private void openNewTiZiBill(NewProjectModel model) {
        Intent intent = new Intent(getActivity(), NewTiZiBillActivity.class);
        intent.putExtra("PRESALE_ORDER_ID",model.getId());
        intent.putExtra("SHOP_ID",model.getShopId());
        startActivityForResult(intent, 1000);
    }

    private void openProjectNodes(NewProjectModel model) {
        Intent intent = new Intent(getActivity(),NewProjectNodesActivity.class);
        intent.putExtra("SHOP_ID",model.getShopId());
        intent.putExtra("PROJECT_ID",model.getId());
        String from = "NO_TIZI";
        intent.putExtra("FROM",from);
        startActivityForResult(intent, 1009);
    }

    /**
     * A project counts as expired when its extra agreement end date is set and already past; if
     * that date is absent, the project is expired when endDate is missing or past. Example: an
     * extra agreement ending tomorrow with an endDate last month is not expired and is resumed at
     * once.
     */
    private void checkExpiryAndResume(final NewProjectModel model) {
        Date now = new Date();
        Date endDate = model.getEndDate();
        Date extraAgreementEndDate = model.getExtraAgreementEndDate();

        // The extra agreement date, when present, decides on its own, so a past endDate cannot
        // override a later agreement.
        if (extraAgreementEndDate!=null?extraAgreementEndDate.before(now):(endDate == null || endDate.before(now))) {
            DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openExtraNodeDate(model);
                }
            };
            // Only the confirm button leads to the date screen; the cancel button has no listener
            // and just closes the dialog, so nothing is sent.
            DialogHelper.createConfirmDialog(getActivity(),"提醒","项目已过期,设置新的结束日期?",
                    "去设置",clickListener,"放弃",null).show();
        } else {
            String accessToken = AppPreferences.getAccessToken(getActivity().getApplicationContext());
            // With no token there is no request and no progress dialog, only the message.
            if (accessToken == null) {
                DialogHelper.showMessage(getActivity(),"accessToken is null");
                return;
            }
            progressDialog = ProgressDialog.show(getActivity(), null, "发送中...", true, true);
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("X-Auth-Token", accessToken);

            try {
                ShopApi.resumeProject(getActivity().getApplicationContext(), headers, "REQUEST_RESUME", model.getShopId(),
                        model.getId(), new ResponseCallback<String>() {
                            @Override
                            public void onSuccess(int statusCode, String content) {
                                if (!isAdded()) return;
                                progressDialog.dismiss();
                                // Reloading shows the resumed project's new state.
                                refreshListView.setRefreshing();
                            }

                            @Override
                            public void onFailure(int statusCode, Request response, Exception e) {
                                if (!isAdded()) return;
                                progressDialog.dismiss();
                                ErrorResponse error = ShopApi.toErrorResponse(statusCode,e);
                                DialogHelper.showError(getActivity(),statusCode, error, sendFailedMessage);
                            }
                        });
            } catch (UnsupportedEncodingException e) {
                Log.e("doRequestResume", e.getMessage());
                progressDialog.dismiss();
            }
        }
    }

    private void openExtraNodeDate(NewProjectModel model) {
        Intent intent = new Intent(getActivity(),ProjectExtraNodeDateActivity.class);
        // minDay is the later of now and the project's start date; a missing start date gives now.
        // Example: a start date next week gives next week, while one last month gives now.
        if (model.getStartDate() == null) {
            intent.putExtra("minDay", new Date());
        } else if (model.getStartDate().before(new Date())) {
            intent.putExtra("minDay", new Date());
        } else {
            intent.putExtra("minDay", model.getStartDate());
        }

        intent.putExtra("SHOP_ID",model.getShopId());
        intent.putExtra("PROJECT_ID",model.getId());

        // The date screen is expected to return nodeTime, SHOP_ID and PROJECT_ID, which
        // onActivityResult passes to requestResume.
        startActivityForResult(intent,1001);
    }

    /**
     * Passes the whole model to the comment screen; request code 1005 reloads on RESULT_OK.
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
        // Request codes 1000, 1009 and 1005 only reload on RESULT_OK; 1001 goes on to send the
        // resume request instead.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            refreshListView.setRefreshing();
        } else if (requestCode == 1009 && resultCode == Activity.RESULT_OK) {
            refreshListView.setRefreshing();
        } else if (requestCode == 1005 && resultCode == Activity.RESULT_OK) {
            refreshListView.setRefreshing();
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            // nodeTime falls back to 0 milliseconds when the extra is absent, which would send the
            // epoch as the date.
            Date nodeTime = new Date(data.getLongExtra("nodeTime",0));
            requestResume(data.getStringExtra("SHOP_ID"),data.getStringExtra("PROJECT_ID"),nodeTime);
        }
    }
}
