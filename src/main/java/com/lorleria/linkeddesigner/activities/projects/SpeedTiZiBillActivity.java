/*
 * Displays one server-side order/project as a read-only bill and offers actions that depend on its
 * state. onCreate reads the order and shop ids from the launching Intent, and initViews binds the
 * views and starts a pull-to-refresh. Its listener calls loadPresaleOrder, which on success stores
 * the parsed NewProjectModel in mNewPresaleOrder, renders it through showPresaleOrder and then
 * updateButtons. The click handlers and the popup menu all read mNewPresaleOrder, so they rely on
 * a load having succeeded first. A quote edit in SpeedTiZiActivity that returns RESULT_OK sets
 * mIsTaskChanged and reloads; back then reports RESULT_OK to the caller, as a successful
 * cancellation also does.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Request;

import cn.lankton.flowlayout.FlowLayout;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.library.PullToRefreshBase;
import com.lorleria.linkeddesigner.library.PullToRefreshScrollView;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.NewProjectModel;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.PhoneUtils;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles clicks for the more menu, call, confirm and state-nodes views itself, dispatching by
 * view id in onClick.
 */
public class SpeedTiZiBillActivity extends Activity implements View.OnClickListener {
    private LayoutInflater mInflater;

    /**
     * Its refresh listener is the only caller of loadPresaleOrder, so every load, the first one
     * included, goes through a refresh.
     */
    private PullToRefreshScrollView ptrsv_bill_detail;
    /**
     * The last successfully parsed order; it stays null until the first load succeeds, and each
     * later successful refresh replaces it.
     */
    private NewProjectModel mNewPresaleOrder;
    private TextView mOrderCategoryTv;
    private EditText mOrderNameEt;
    private TextView mEndTimeTv;
    private EditText mWorkNumEt;
    private TextView mWorkUnitTv;
    /**
     * Holds one inflated tag view per string item of the order; it is filled only by
     * fillFlowLayout.
     */
    private FlowLayout mDataCv;

    private TextView mPriceUnitTv;
    private TextView mTiziDescribeTv;
    private TextView mPriceTimesUnitTv;
    private TextView mPriceTotalUnitTv;
    private TextView mPriceTotalTv;
    private TextView mCreateTimeTv;

    // 备注
    private EditText etRemark;
    private TextView mCategoryTv;
    private EditText mBasicPriceEt;
    private EditText mPriceTimesEt;

    //传递过来的参数
    private String mPresaleOrderId;
    /**
     * Both ids come from the Intent extras "PRESALE_ORDER_ID" and "SHOP_ID" and are reused for
     * every reload; a missing extra leaves the id null.
     */
    private String mShopId;

    //菜单
    private PopupWindow mMorePw;
    /**
     * Shown only while a cancel request is in flight, and dismissed on success, on failure and on
     * an encoding exception.
     */
    private ProgressDialog pd;

    /**
     * Set once a quote edit returns RESULT_OK, so onBackPressed can tell the caller the order
     * changed; it is never cleared.
     */
    private boolean mIsTaskChanged;

    /**
     * Binds every view. The name, quantity, unit price and ratio fields are disabled, so this
     * screen shows values but never edits them.
     */
    private void initViews() {
        mOrderNameEt = (EditText) findViewById(R.id.order_name_et);
        mOrderNameEt.setEnabled(false);
        mOrderCategoryTv = (TextView) findViewById(R.id.order_category_tv);
        mEndTimeTv = (TextView) findViewById(R.id.end_time_tv);
        // The end-time arrow is hidden because the end time is only displayed here and cannot be
        // picked.
        findViewById(R.id.end_time_arrow).setVisibility(View.GONE);
        mWorkNumEt = (EditText) findViewById(R.id.workNumEt);
        mWorkNumEt.setEnabled(false);
        mWorkUnitTv = (TextView) findViewById(R.id.workUnitTv);
        mBasicPriceEt = (EditText) findViewById(R.id.basicPriceEt);
        mBasicPriceEt.setEnabled(false);
        mPriceUnitTv = (TextView) findViewById(R.id.priceUnitTv);
        mPriceTimesEt = (EditText) findViewById(R.id.priceTimesEt);
        mPriceTimesEt.setEnabled(false);
        mPriceTimesUnitTv = (TextView) findViewById(R.id.priceTimesUnitTv);
        mPriceTotalTv = (TextView) findViewById(R.id.priceTotalTv);
        mPriceTotalUnitTv = (TextView) findViewById(R.id.priceTotalUnitTv);
        findViewById(R.id.data_prepare_detail_arrow).setVisibility(View.GONE);
        mDataCv = (FlowLayout) findViewById(R.id.speed_bill_data_cv);
        mTiziDescribeTv = (TextView) findViewById(R.id.tizi_des_tv);
        etRemark = (EditText) findViewById(R.id.supplier_notes_tv);
        mCategoryTv = (TextView) findViewById(R.id.sku_tv);
        mCreateTimeTv = (TextView) findViewById(R.id.create_time_tv);


        // The more, call and confirm views all route to onClick; the state-nodes row is wired
        // later, in showPresaleOrder.
        findViewById(R.id.more_rl).setOnClickListener(this);
        findViewById(R.id.call_rl).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);

        ptrsv_bill_detail = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        ptrsv_bill_detail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadPresaleOrder();
            }
        });
        // Putting the view into the refreshing state is the only place the first load starts;
        // onCreate does not call loadPresaleOrder directly.
        ptrsv_bill_detail.setRefreshing();
    }

    /**
     * 菜单及显示悬浮操作
     */
    private void showMorePopup(View v) {
        // The content view and mMorePw are rebuilt on each call, so the dismiss calls below always
        // act on the popup currently shown.
        View contentView = LayoutInflater.from(this).inflate(R.layout.work_info_pop_window, null);
        contentView.findViewById(R.id.connect_shop_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMorePw.dismiss();
                // Dials the telephone number of the order's party A using the model from the last
                // load.
                PhoneUtils.callPhone(SpeedTiZiBillActivity.this, mNewPresaleOrder.getPartyAUserTelephone());
            }
        });
        contentView.findViewById(R.id.cancel_tizi_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMorePw.dismiss();
                // The same EditText is given to the dialog and read when the confirm button is
                // pressed; the trimmed reason is sent even when it is empty.
                final EditText et = new EditText(SpeedTiZiBillActivity.this);
                DialogHelper.createInputDialog(SpeedTiZiBillActivity.this, "取消理由", "请填写取消的理由", et, "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String cancelReason = et.getText().toString().trim();
                        cancelPresaleOrder(cancelReason);
                    }
                }, "取消", null).show();
            }
        });
        // The final true makes the popup focusable, so it receives key input and the back key
        // closes it.
        mMorePw = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        mMorePw.setTouchable(true);
        mMorePw.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false means no touch is consumed here, so the popup handles touches
                // normally.
                return false;
            }
        });
        mMorePw.setBackgroundDrawable(getResources().getDrawable(R.drawable.gengduo2));
        // The -10dp offset is converted to pixels; despite the name, it is passed as the vertical
        // offset, lifting the popup 10dp toward its anchor.
        int x = ScreenUtils.dpToPx(getApplicationContext(), -10.0f);
        mMorePw.showAsDropDown(v, 0, x);
    }

    /**
     * 添加flowlayout的内容
     */
    private void fillFlowLayout(FlowLayout fl, ArrayList<String> strings) {
        // Clearing first keeps a refresh from duplicating tags: the layout always matches the
        // latest list.
        fl.removeAllViews();
        for (String str : strings) {
            RelativeLayout rl = (RelativeLayout) mInflater.inflate(R.layout.tag_text_view, null);
            ((TextView) rl.findViewById(R.id.tag_tv)).setText(str);
            fl.addView(rl);
        }
        // This is the only place the layout is made visible, so a list is shown only when a
        // non-empty one has arrived.
        fl.setVisibility(View.VISIBLE);
    }


    private void cancelPresaleOrder(final String cancelReason) {
        // The final true makes the dialog cancelable by the user; dismissing it does not stop the
        // request, whose callback still runs.
        pd = ProgressDialog.show(SpeedTiZiBillActivity.this, null, "发送中...", true, true);
        String token = AppPreferences.getAccessToken(getApplicationContext());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("X-Auth-Token", token);
        try {
            // Sends "TASK_CANCEL" with the shop and order ids taken from the loaded model, not
            // from the Intent extras, so it needs a successful load first.
            ShopApi.rejectPresaleOrder(getApplicationContext(), headers, "TASK_CANCEL", mNewPresaleOrder.getShopId(), mNewPresaleOrder.getId(), cancelReason, new ResponseCallback<String>() {
                @Override
                public void onFailure(int statusCode, Request error, Exception e) {
                    pd.dismiss();
                    ErrorResponse er = ShopApi.toErrorResponse(statusCode, e);
                    DialogHelper.showError(SpeedTiZiBillActivity.this, statusCode, er, "发送失败!");
                }

                @Override
                public void onSuccess(int statusCode, String response) {
                    pd.dismiss();
                    // RESULT_OK tells the launching screen that the order changed, and finish
                    // closes the bill.
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } catch (UnsupportedEncodingException e) {
            // Thrown while the request is being built, before any callback, so the dialog must be
            // dismissed here or it would stay up.
            Log.e("cancelPresaleOrder", e.getMessage());
            pd.dismiss();
        }
    }

    private void loadPresaleOrder() {
        String token = AppPreferences.getAccessToken(getApplicationContext());
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-Auth-Token", token);
        // Fetches the order with the "DOWNLOAD_OBJECT" argument, using the ids passed in the
        // Intent and the stored access token.
        ShopApi.getProject(getApplicationContext(), headers, "DOWNLOAD_OBJECT", mShopId, mPresaleOrderId, new ResponseCallback<String>() {
            @Override
            public void onFailure(int statusCode, Request error, Exception e) {
                // The refresh indicator is stopped on failure too; mNewPresaleOrder keeps its
                // previous value, so the screen still shows the last good data.
                ptrsv_bill_detail.onRefreshComplete();
                ErrorResponse er = ShopApi.toErrorResponse(statusCode, e);
                DialogHelper.showError(SpeedTiZiBillActivity.this, statusCode, er, "获取数据失败!");
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                //解析返回的预交订单
                mNewPresaleOrder = ShopApi.fromJson(response, NewProjectModel.class);
                // The model is rendered before the refresh indicator is stopped, so the spinner
                // disappears only once the new values are on screen.
                showPresaleOrder();
                ptrsv_bill_detail.onRefreshComplete();
            }
        });
    }

    /**
     * Copies every model field into its view. Prices arrive as integers divided by 100 for
     * display, and a zero amount or ratio is shown as placeholder text with its unit label hidden.
     */
    private void showPresaleOrder() {
        mOrderNameEt.setText(mNewPresaleOrder.getName());
        mOrderCategoryTv.setText(ShopApi.getCategoryName(getApplicationContext(), mNewPresaleOrder.getCategoryId()));
        mEndTimeTv.setText(FormatUtils.formatDateTime(mNewPresaleOrder.getEndDate()));

        int workNumber = mNewPresaleOrder.getTotalQuantity();
        mWorkNumEt.setText(workNumber + "");
        FormatUtils.setUnitText(mNewPresaleOrder.getCategoryId(), mWorkUnitTv);

        if (mNewPresaleOrder.getUnitPrice() == 0) {
            mBasicPriceEt.setText("待报价");
            mPriceUnitTv.setVisibility(View.GONE);
        } else {
            // Example: a unit price of 12550 becomes 125.5f before being formatted for display.
            float unitPrice = mNewPresaleOrder.getUnitPrice() / 100.f;
            mBasicPriceEt.setText(FormatUtils.formatDecimal(unitPrice) + "");
            // The unit reads "元/" followed by the category's unit label, so the same price is
            // labelled differently per category.
            mPriceUnitTv.setText("元/" + FormatUtils.getUnitLabel(mNewPresaleOrder.getCategoryId()));
            mPriceUnitTv.setVisibility(View.VISIBLE);
        }

        if (mNewPresaleOrder.getPriceRatio() == 0) {
            mPriceTimesEt.setText("待定");
            mPriceTimesUnitTv.setVisibility(View.GONE);
        } else {
            // A non-zero ratio is shown as its raw value, with no scaling.
            mPriceTimesEt.setText(mNewPresaleOrder.getPriceRatio() + "");
            mPriceTimesUnitTv.setVisibility(View.VISIBLE);
        }

        // The division comes before the zero test; a total of 0 gives 0.0f, which still compares
        // equal to 0.
        float totalPrice = mNewPresaleOrder.getTotalPrice() / 100.f;
        if (totalPrice == 0) {
            mPriceTotalTv.setText("待报价");
            mPriceTotalUnitTv.setVisibility(View.GONE);
        } else {
            mPriceTotalTv.setText(FormatUtils.formatDecimal(totalPrice) + "");
            mPriceTotalUnitTv.setVisibility(View.VISIBLE);
        }

        mTiziDescribeTv.setText(mNewPresaleOrder.getNotes());
        etRemark.setText(mNewPresaleOrder.getSupplierNotes());
        mCategoryTv.setText(mNewPresaleOrder.getSku());
        mCreateTimeTv.setText(FormatUtils.formatDateTime(mNewPresaleOrder.getCreateTimestamp()));

        // A null or empty list skips fillFlowLayout, leaving mDataCv exactly as it was.
        if (mNewPresaleOrder.getStringItems() != null && mNewPresaleOrder.getStringItems().size() > 0) {
            fillFlowLayout(mDataCv, mNewPresaleOrder.getStringItems());
        }

        // The listener is set on every render, but the nodes row is visible only in state -4 or -5
        // and only with a non-empty node list; otherwise the row and its divider are hidden.
        findViewById(R.id.nodes_info_ll).setOnClickListener(this);
        if (mNewPresaleOrder.getState() == -4 || mNewPresaleOrder.getState() == -5) {
            if (mNewPresaleOrder.getProjectStateNodes() != null && mNewPresaleOrder.getProjectStateNodes().size() > 0) {
                findViewById(R.id.nodes_info_ll).setVisibility(View.VISIBLE);
                findViewById(R.id.nodes_info_line).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.nodes_info_ll).setVisibility(View.GONE);
                findViewById(R.id.nodes_info_line).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.nodes_info_ll).setVisibility(View.GONE);
            findViewById(R.id.nodes_info_line).setVisibility(View.GONE);
        }

        // Button visibility depends on the freshly loaded state, so it must run after
        // mNewPresaleOrder is replaced.
        updateButtons();
    }

    /**
     * 根据不同的状态显示可操作的button
     */
    private void updateButtons() {
        // Only states -100 and -5 show the bottom bar, labelled "编辑报价"; every other state hides
        // it. This matches the states onClick acts on for confirm_btn.
        switch (mNewPresaleOrder.getState()) {
            case -100:
            case -5:
                ((Button) findViewById(R.id.confirm_btn)).setText("编辑报价");
                findViewById(R.id.buttom_bar).setVisibility(View.VISIBLE);
                break;
            default:
                findViewById(R.id.buttom_bar).setVisibility(View.GONE);
                break;
        }

        // States -8, -1, -2 and -3 show the direct call button instead of the more menu. Every
        // other state shows the more menu, which also holds the cancel action.
        if (mNewPresaleOrder.getState() == -8 || mNewPresaleOrder.getState() == -1 || mNewPresaleOrder.getState() == -2 || mNewPresaleOrder.getState() == -3) {
            findViewById(R.id.more_rl).setVisibility(View.GONE);
            findViewById(R.id.call_rl).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.more_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.call_rl).setVisibility(View.GONE);
        }
    }

    /**
     * 填写报价
     */
    private void editQuote() {
        Intent intent = new Intent(SpeedTiZiBillActivity.this, SpeedTiZiActivity.class);
        // The whole model is passed as the "TIZI_ITEM" extra, and 1000 is the request code matched
        // in onActivityResult.
        intent.putExtra("TIZI_ITEM", mNewPresaleOrder);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1000, the quote edit, is handled; other results are ignored.
        switch (requestCode) {
            case 1000:
                if (resultCode == RESULT_OK) {
                    mIsTaskChanged = true;
                    // Reloading through setRefreshing goes through the same refresh listener, so
                    // the edited quote is fetched from the server again.
                    ptrsv_bill_detail.setRefreshing();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // After a successful quote edit, leaving the screen reports RESULT_OK even though the back
        // key, not a confirm action, closed it.
        if (mIsTaskChanged) {
            setResult(RESULT_OK);
            finish();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_rl:
                showMorePopup(v);
                break;
            case R.id.call_rl:
                PhoneUtils.callPhone(this, mNewPresaleOrder.getPartyAUserTelephone());
                break;
            case R.id.confirm_btn:
                // Confirm acts only in states -100 and -5, the same states in which updateButtons
                // shows the bottom bar; in any other state the click does nothing.
                switch (mNewPresaleOrder.getState()) {
                    case -100:
                    case -5:
                        editQuote();
                        break;
                }
                break;
            case R.id.nodes_info_ll:
                // The nodes screen receives the shop and project ids from the loaded model.
                Intent intent = new Intent(SpeedTiZiBillActivity.this, SpeedProjectNodesActivity.class);
                intent.putExtra("SHOP_ID", mNewPresaleOrder.getShopId());
                intent.putExtra("PROJECT_ID", mNewPresaleOrder.getId());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_ti_zi);
        // mInflater is set before initViews; fillFlowLayout later uses it to inflate the tag
        // views.
        mInflater = LayoutInflater.from(this);

        mPresaleOrderId = getIntent().getStringExtra("PRESALE_ORDER_ID");
        mShopId = getIntent().getStringExtra("SHOP_ID");
        initViews();
    }


}
