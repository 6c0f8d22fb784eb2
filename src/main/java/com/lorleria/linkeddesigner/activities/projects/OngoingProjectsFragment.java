/*
 * Lists a shop's projects with state 0 and type 0 in a pull-to-refresh list. It fetches them
 * twenty at a time, newest update first. onCreate reads the shop id from the arguments, and
 * onCreateView builds the list and adapter and then starts the first load. Pull-down replaces the
 * list with page 0, and pull-up appends the next page until the server reports the last one. Row
 * actions can call a phone number, open customer details, show a reason or open the comment
 * screen, and tapping a row opens the project's nodes. A RESULT_OK from the nodes or comment
 * screen reloads the list, and result code 1001 posts a resume with the returned date.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.customer.CustomerActivity;
import com.lorleria.linkeddesigner.adapters.OngoingProjectAdapter2;
import com.lorleria.linkeddesigner.callback.PhoneCallListener;
import com.lorleria.linkeddesigner.callback.ProjectActionHandler;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshBase.OnRefreshListener2;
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

public class OngoingProjectsFragment extends Fragment{

	/**
	 * Taken from the SHOP_ID argument in onCreate and sent with every search; it stays null if the
	 * fragment has no arguments.
	 */
	private String shopId;
	private String categoryId;
	private ArrayList<NewProjectModel> projects;
	private PullToRefreshListView listView;
	private OngoingProjectAdapter2 adapter;
	private String sendFailedMessage;
	private ProgressDialog progressDialog;
	/**
	 * Zero-based page of the last appended load: pull-up raises it before loading, a failed append
	 * lowers it again, and a successful reload resets it to 0.
	 */
	private int pageIndex;
	/**
	 * Starts true, so a pull-up before any page has arrived only ends the refresh animation; each
	 * successful load overwrites it from the response.
	 */
	private boolean lastPage=true;
	private boolean loaded=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments(); 
		if(bundle != null){  
			shopId = getArguments().getString("SHOP_ID");  
			categoryId = getArguments().getString("CATEGORY_ID");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.project_state_fragment, null, false);
		initView(view);
		return view;
	}
	
	private void initView(View v){
		// Kept in a field because the resume callbacks use it as the fallback error text.
		sendFailedMessage=getResources().getString(R.string.send_failed);
		listView=(PullToRefreshListView) v.findViewById(R.id.pull_to_refresh_list);
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down always requests page 0 whatever pageIndex is.
				loadProjects(false);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Example: with pageIndex 1 and more pages left, pull-up requests page 2 and
				// appends its rows; once on the last page nothing is requested.
				if(!lastPage){
					pageIndex++;
					loadProjects(true);
				}else{
					// Needed so the pull-up indicator stops even though no request is made.
					listView.onRefreshComplete();
				}
			}
		});
		// Created once per view; loadProjects clears and refills this list and then notifies the
		// adapter.
		projects=new ArrayList<NewProjectModel>();
		adapter=new OngoingProjectAdapter2(getActivity().getApplicationContext(),projects,new PhoneCallListener() {
			@Override
			public void callPhone(String phone) {
				PhoneUtils.callPhone(getActivity(), phone);
			}

			@Override
			public void openProjectDetail(String shopId, String projectId) {
				
			}
		},new ProjectActionHandler() {
			
			@Override
			public void reopenProject(int position) {}
			
			@Override
			public void openProjectDetail(String shopId, String projectId) {
				Intent intent = new Intent(getActivity(), CustomerActivity.class);
				intent.putExtra("SHOP_ID", shopId);
				intent.putExtra("PROJECT_ID", projectId);
				startActivity(intent);
			}

			@Override
			public void showMessage(String title, String reason) {
				openReason(title, reason);
			}

			@Override
			public void reviewProject(int position) {
				// Here the position indexes projects directly, with no offset.
				openComment(projects.get(position));
			}
		});
		ListView lv=listView.getRefreshableView();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Click positions are treated as one past the index in projects, so tapping
				// position 1 opens projects.get(0).
				NewProjectModel project=projects.get(position-1);
				openProjectNodes(project);
			}
		});
		// The list is first filled from here, through the refresh state, rather than by a direct
		// loadProjects call.
		listView.setRefreshing();
	}

	
	/**
	 * Fetches one page of up to 20 projects sorted by updateTimestamp descending. A reload asks
	 * for page 0 and replaces the rows only when the response arrives, so the old rows stay
	 * visible until then; an append asks for the current pageIndex.
	 */
	private void loadProjects(final boolean append){
		loaded=false;
		int pi=0;
		if(append){
			pi=pageIndex;
		}
		final int savedPageIndex=pi;
		String accessToken=AppPreferences.getAccessToken(getActivity().getApplicationContext());
		HashMap<String,String> headers=new HashMap<String,String>();
		headers.put("Content-Type", "application/json");
		headers.put("X-Auth-Token", accessToken);
		ArrayList<Integer> states=new ArrayList<Integer>();
		states.add(0);
		ArrayList<Integer> types=new ArrayList<Integer>();
		types.add(0);
		ShopApi.searchProjects(getActivity().getApplicationContext(), headers,"ITEMS_DOWNLOAD_TASK" , shopId,states,
				null, null, null, null, null, types, 
				"20", savedPageIndex, "updateTimestamp", "desc", 
				new ResponseCallback<String>() {
					
					@Override
					public void onSuccess(int statusCode, String responseBody) {
						ProjectsContent pc=ShopApi.fromJson(responseBody, ProjectsContent.class);
						// Read on every success so the next pull-up knows whether another page
						// exists.
						lastPage=pc.isLast();
						if(!append){
							projects.clear();
							// Reset only after a successful reload, so a failed reload leaves
							// paging where it was.
							pageIndex=0;
						}
						projects.addAll(pc.getContent());
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
					}
					
					@Override
					public void onFailure(int statusCode, Request response, Exception exception) {
						ErrorResponse errorResponse=ShopApi.toErrorResponse(statusCode, exception);
						Log.e("refreshList", ""+statusCode);
						Log.e("refreshList", errorResponse.getMessage());
						listView.onRefreshComplete();
						if(append){
							// Undoes the increment from onPullUpToRefresh so the next pull-up
							// retries the same page; e.g. a failed request for page 3 leaves
							// pageIndex at 2.
							pageIndex--;
						}
						DialogHelper.showError(getActivity(), statusCode, errorResponse, "获取数据失败!");
					}
				});
	}
	
	private void openReason(String title,String reason){
		Intent intent=new Intent(getActivity(),ReasonActivity.class);
		intent.putExtra("TITLE", title);
		intent.putExtra("REASON", reason);
		startActivity(intent);
	}
	
	private void openProjectNodes(NewProjectModel p){
		Intent intent = new Intent(getActivity(),NewProjectNodesActivity.class);
		intent.putExtra("SHOP_ID", p.getShopId());
		intent.putExtra("PROJECT_ID", p.getId());
		intent.putExtra("FROM", "NO_TIZI");
		// Request code 1009; a RESULT_OK return reloads the list in onActivityResult.
		startActivityForResult(intent, 1009);
	}
	
	/**
	 * Posts a resume for the project with the date chosen on another screen. A cancelable,
	 * indeterminate progress dialog stays up until the server answers; success reloads the list,
	 * and failure shows an error dialog with sendFailedMessage as fallback text.
	 */
	private void requestResume(String shopId,String projectId,Date date){
		progressDialog = ProgressDialog.show(getActivity(), null, "处理中,请等待......", true, true);
		String accessToken=AppPreferences.getAccessToken(getActivity().getApplicationContext());
		HashMap<String,String> headers=new HashMap<String,String>();
		headers.put("Content-Type", "application/json");
		headers.put("X-Auth-Token", accessToken);
		try {
			ShopApi.postOverdueResume(getActivity().getApplicationContext(),
					headers, "REQUEST_RESUME", 
					shopId, projectId,date,
					new ResponseCallback<String>() {

						@Override
						public void onSuccess(int statusCode,String responseBody) {
							// The answer can arrive after the fragment is detached, when
							// getActivity and the views are no longer usable.
							if (!isAdded()) return;
							progressDialog.dismiss();
							listView.setRefreshing();
						}

						@Override
						public void onFailure(int statusCode, Request response,Exception exception) {
							if (!isAdded()) return;
							progressDialog.dismiss();
							ErrorResponse errorResponse=ShopApi.toErrorResponse(statusCode, exception);
							DialogHelper.showError(getActivity(), statusCode, errorResponse, sendFailedMessage);
						}
					});
		} catch (UnsupportedEncodingException exception) {
			// No callback follows this exception, so the dialog has to be closed here.
			Log.e("doRequestResume", exception.getMessage());
			progressDialog.dismiss();
		}
	}
	
	public void openComment(NewProjectModel p){
		Intent intent=new Intent(getActivity(),CommentActivity.class);
		intent.putExtra("PROJECT_MODEL", p);
		// Request code 1005; the list reloads when the comment screen returns RESULT_OK.
		startActivityForResult(intent, 1005);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("onActivityResult", "onActivityResult");
		if(requestCode==1000&&resultCode==Activity.RESULT_OK){
			listView.setRefreshing();
		}else if(requestCode==1009&&resultCode==Activity.RESULT_OK){
			listView.setRefreshing();
		}else if(requestCode==1005&&resultCode==Activity.RESULT_OK){
			listView.setRefreshing();
		}else if(requestCode == 1001 && resultCode == Activity.RESULT_OK){
			// nodeTime is read as epoch milliseconds; if the extra is missing, the default 0
			// yields the epoch itself.
			Date d=new Date(data.getLongExtra("nodeTime", 0));
			requestResume(data.getStringExtra("SHOP_ID"),data.getStringExtra("PROJECT_ID") ,d);
		}
	}
}
