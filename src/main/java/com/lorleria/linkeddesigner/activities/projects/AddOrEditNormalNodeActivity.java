/*
 * Shows a form for a regular project node with a name, a payment amount, a date and notes. Without
 * a currentStateNode, saving adds a new "payable" node; with one, the form is pre-filled and
 * saving updates it. The node's type limits editing: "startable" and "endable" nodes keep their
 * name and date, and "endable" nodes also keep their price. The price dialog caps the amount using
 * the end node's payment, the date comes back from ProjecNodeDateActivity within the lastDayLong
 * to nextDayLong bounds, and a successful server call returns RESULT_OK and finishes.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Request;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ResponseCallback;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ShopApi;
import com.lorleria.linkeddesigner.model.ErrorResponse;
import com.lorleria.linkeddesigner.model.ProjectStateNode;
import com.lorleria.linkeddesigner.model.TempProjectStateNode;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;

public class AddOrEditNormalNodeActivity extends Activity implements View.OnClickListener{
    private String loadingMessage;
    private ProgressDialog progressDialog;

    private String shopId;
    private String projectId;
    /**
     * The node being edited; null selects add mode in both the click handlers and onClick.
     */
    private ProjectStateNode currentNode;
    /**
     * Needed by showPriceDialog, where its payment amount sets the upper price limit.
     */
    private ProjectStateNode endNode;

    /**
     * The date shown in the form; in edit mode it is the node's start date for "startable" nodes
     * and its end date otherwise, and saving always stores it as the end date.
     */
    private Date currentDay;
    /**
     * Lower and upper bounds for the date picker in milliseconds, read from the intent and 0 when
     * the caller omits them.
     */
    private long lastDayLong;
    private long nextDayLong;

    //UI
    private TextView titleView;
    private View normalLayout;
    private EditText nameEdit;
    private TextView priceView;
    private View priceLayout;
    private TextView dateView;
    private View dateLayout;
    private EditText notesEdit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_or_edit_normal_node);
        loadingMessage = getResources().getString(R.string.data_waiting);
        projectId = getIntent().getStringExtra("PROJECT_ID");
        shopId = getIntent().getStringExtra("SHOP_ID");
        currentNode = getIntent().getParcelableExtra("currentStateNode");
        endNode = getIntent().getParcelableExtra("endStateNode");
        lastDayLong = getIntent().getLongExtra("lastDayLong", 0);
        nextDayLong = getIntent().getLongExtra("nextDayLong", 0);

        initViews();
    }

    /**
     * Finds the form views, wires the price and date rows, and pre-fills the form when editing;
     * the row listeners check currentNode at click time.
     */
    private void initViews(){
        titleView = (TextView) findViewById(R.id.title_tv);
        normalLayout = findViewById(R.id.normal_ll);
        nameEdit = (EditText) findViewById(R.id.node_name_et);
        priceView = (TextView) findViewById(R.id.node_price_tv);
        dateView = (TextView) findViewById(R.id.node_end_time_tv);
        notesEdit = (EditText) findViewById(R.id.description_et);
        priceLayout = findViewById(R.id.node_price_ll);
        dateLayout = findViewById(R.id.node_end_time_ll);

        priceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New nodes can always change their price; existing ones only if they are not
                // "endable".
                if (currentNode == null){
                    showPriceDialog();
                } else {
                    if (!currentNode.getType().equals("endable")){
                        showPriceDialog();
                    }
                }
            }
        });

        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New nodes can always change their date; existing ones only if they are neither
                // "startable" nor "endable".
                if (currentNode == null){
                    showDatePicker();
                } else {
                    if (!currentNode.getType().equals("startable") && !currentNode.getType().equals("endable")) {
                        showDatePicker();
                    }
                }
            }
        });

        titleView.setText("节点信息");
        normalLayout.setVisibility(View.VISIBLE);
        if (currentNode != null) {
            nameEdit.setText(currentNode.getName());
            // The payment amount is in cents, so 1999 is shown from 19.99.
            priceView.setText(FormatUtils.formatDecimal((float) currentNode.getPaymentAmount() / 100.0F));

            if (currentNode.getType().equals("startable")){
                currentDay = currentNode.getStartDate();
            } else {
                currentDay = currentNode.getEndDate();
            }

            // Names of "startable" and "endable" nodes cannot be edited.
            if (currentNode.getType().equals("startable") || currentNode.getType().equals("endable")){
                nameEdit.setEnabled(false);
            }

            dateView.setText(FormatUtils.formatChineseDate(currentDay));
            notesEdit.setText(currentNode.getNotes());
        }

        ((TextView) this.findViewById(R.id.save_tv)).setText("保存");
        findViewById(R.id.save_tv).setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
    }

    /**
     * Posts a new node of the given type; with no stored access token it shows a toast and sends
     * nothing.
     */
    private void addNormalNode(String type, final TempProjectStateNode node, final int nodePrice) {
        final String accessToken = AppPreferences.getAccessToken(this);

        if (accessToken == null){
            DialogHelper.showToast(this, "accessToken is null");
        } else{
            // Indeterminate and cancelable, so the spinner can be dismissed while the request
            // runs.
            progressDialog = ProgressDialog.show(this, null, loadingMessage, true, true);

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("X-Auth-Token", accessToken);

            try {
                ShopApi.postStateNode(this.getApplicationContext(), headers,
                        "ADD_NORMAL_TASK", shopId, projectId, type, node, new ResponseCallback<String>() {
                    @Override
                    public void onFailure(int ev, Request data, Exception ex) {
                        progressDialog.dismiss();
                        ErrorResponse errorResponse = ShopApi.toErrorResponse(ev, ex);
                        Log.e("addNormalNode", ev + "");
                        Log.e("addNormalNode", errorResponse.getMessage());
                        DialogHelper.showError(AddOrEditNormalNodeActivity.this, ev, errorResponse, "增加节点失败!");
                    }

                    @Override
                    public void onSuccess(int statusCode, String data) {
                        progressDialog.dismiss();
                        // On success, RESULT_OK goes back to the starting activity and the form
                        // closes; on failure the form stays open for another try.
                        AddOrEditNormalNodeActivity.this.setResult(RESULT_OK);
                        AddOrEditNormalNodeActivity.this.finish();
                    }
                });
            } catch (UnsupportedEncodingException e) {
                Log.e("addNormalNode", e.getMessage());
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Updates currentNode on the server by its id, so it must only be called in edit mode.
     */
    private void updateNormalNode(final TempProjectStateNode node, final int nodePrice) {
        String accessToken = AppPreferences.getAccessToken(this);

        if (accessToken == null){
            DialogHelper.showToast(this, "accessToken is null");
        } else {
            progressDialog = ProgressDialog.show(this, null, loadingMessage, true, true);

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("X-Auth-Token", accessToken);

            try {
                ShopApi.updateProjectStateNode(this.getApplicationContext(), headers,
                        "UPDATE_NORMAL_TASK", shopId, projectId, currentNode.getId(), node, new ResponseCallback<String>() {
                    @Override
                    public void onFailure(int ev, Request data, Exception ex) {
                        progressDialog.dismiss();
                        ErrorResponse errorResponse = ShopApi.toErrorResponse(ev, ex);
                        Log.e("updateNormalNode", ev + "");
                        Log.e("updateNormalNode", errorResponse.getMessage());
                        DialogHelper.showError(AddOrEditNormalNodeActivity.this, ev, errorResponse, "更新失败!");
                    }

                    @Override
                    public void onSuccess(int statusCode, String data) {
                        progressDialog.dismiss();
                        AddOrEditNormalNodeActivity.this.setResult(RESULT_OK);
                        AddOrEditNormalNodeActivity.this.finish();
                    }
                });

            } catch (UnsupportedEncodingException e) {
                Log.e("updateNormalNode", e.getMessage());
                progressDialog.dismiss();
            }
        }
    }

    private void showPriceDialog(){
        final EditText priceInput = new EditText(this);
        priceInput.setInputType(InputType.TYPE_CLASS_PHONE);
        // The upper limit is in cents: a new node may take up to the end node's payment, while an
        // edited node may also reclaim its own amount, so with 20000 on the node and 30000 on the
        // end node the cap is 50000, shown as 500 yuan.
        int maxPrice;
        if (currentNode == null){
            maxPrice = endNode.getPaymentAmount();
        } else {
            maxPrice = currentNode.getPaymentAmount() + endNode.getPaymentAmount();
        }
        priceInput.setText(priceView.getText());
        priceInput.setSelection(priceView.getText().length());
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();

                int posDot = temp.indexOf(".");

                // keep at most two decimal places
                if (posDot > 0) {
                    // Drops a third decimal as it is typed: 3.456 has its dot at index 1 with
                    // three digits after it, so index 4 is deleted, giving 3.45.
                    if (temp.length() - posDot - 1 > 2) {
                        s.delete(posDot + 3, posDot + 4);
                    }
                }
            }
        });

        // A final copy lets the anonymous click listener read the limit.
        final float maxPriceValue = maxPrice;
        // The hint shows the allowed range in yuan, from 0 up to the cap.
        DialogHelper.createInputDialog(this, "节点费用", String.format("费用区间:%s 至 %s 元", FormatUtils.formatDecimal((float) 0/100.0F), FormatUtils.formatDecimal((float) maxPrice/100.0F)), priceInput, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!FormatUtils.isNumeric(priceInput.getText().toString())){
                    DialogHelper.showToast(AddOrEditNormalNodeActivity.this, "请输入数字!");
                } else{
                    float fPrice = Float.parseFloat(priceInput.getText().toString());
                    // The accepted range is 0 up to and including the cap, compared in yuan;
                    // out-of-range or non-numeric input leaves the label unchanged.
                    if (fPrice < 0){
                        DialogHelper.showToast(AddOrEditNormalNodeActivity.this, "费用不可为负值!");
                    } else if (fPrice <= maxPriceValue/100.0F){
                        priceView.setText(priceInput.getText().toString());
                    } else {
                        DialogHelper.showToast(AddOrEditNormalNodeActivity.this, "费用已超过最大限额!");
                    }
                }

            }
        }, "取消", null)
                .show();
    }

    /**
     * Starts the date chooser with request code 1000, passing the current date and the millisecond
     * bounds received from the caller.
     */
    private void showDatePicker(){
        Intent intent = new Intent(AddOrEditNormalNodeActivity.this, ProjecNodeDateActivity.class);
        intent.putExtra("currentDayLong", currentDay);
        intent.putExtra("minDayLong", lastDayLong);
        intent.putExtra("maxDayLong", nextDayLong);
        startActivityForResult(intent, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed pick from the 1000 request replaces currentDay; a missing nodeTime
        // extra yields the epoch, which onClick rejects.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            long time = data.getLongExtra("nodeTime", 0);
            currentDay = new Date((time));
            dateView.setText(FormatUtils.formatChineseDate(currentDay));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.save_tv) {
            String nameString = nameEdit.getText().toString();
            String priceString = priceView.getText().toString();
            String notesString = notesEdit.getText().toString();

            // Blank names and unset dates stop the save; a getTime() of 0 catches the epoch date
            // produced when no time was returned.
            if (nameString.trim().equals("") || currentDay == null || currentDay.getTime() == 0) {
                DialogHelper.showToast(AddOrEditNormalNodeActivity.this, "名称或时间不能为空!");
                return;
            }

            // Add mode sends a "payable" node; its price in cents, rounded, is also passed as
            // nodePrice.
            if (currentNode == null) {
                final float fPrice = Float.parseFloat(priceString);
                // Yuan to cents, rounded to the nearest cent, e.g. 8.5 becomes 850.
                final int totalPrice = Math.round(fPrice * 100.0F);

                TempProjectStateNode node = new TempProjectStateNode();
                node.setName(nameString);
                node.setPaymentAmount(totalPrice);
                // Saved as the end date whatever the node's type.
                node.setEndDate(currentDay);
                node.setNotes(notesString);
                addNormalNode("payable", node, totalPrice);
            } else {
                final float fPrice = Float.parseFloat(priceString);
                final int totalPrice = Math.round(fPrice * 100.0F);
                // The change in cents from the stored amount: raising 500 to 6.00 yuan gives 600 -
                // 500 = 100.
                final int deltaPrice = totalPrice - currentNode.getPaymentAmount();

                TempProjectStateNode node = new TempProjectStateNode();
                node.setName(nameString);
                node.setPaymentAmount(totalPrice);
                node.setEndDate(currentDay);
                node.setNotes(notesString);

                updateNormalNode(node, deltaPrice);
            }
        } else if (view.getId() == R.id.cancel_tv) {
            // Cancel returns RESULT_CANCELED without any server call.
            AddOrEditNormalNodeActivity.this.setResult(RESULT_CANCELED);
            AddOrEditNormalNodeActivity.this.finish();
        }
    }
}
