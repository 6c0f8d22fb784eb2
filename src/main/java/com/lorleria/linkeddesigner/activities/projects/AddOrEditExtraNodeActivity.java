/*
 * Shows a form for an extra agreement on a project: a name, an extra price, an end date and a
 * description of the change. When the caller passes a currentStateNode, the form is filled from it
 * and saving updates that node; otherwise saving adds a new one. The price is typed into a dialog
 * whose lower bound comes from the end node's payment, and the date comes back from
 * ProjectExtraNodeDateActivity through onActivityResult. Saving converts the price to cents and
 * sends the node through ShopApi with the stored access token, returning RESULT_OK and finishing
 * only when the server call succeeds.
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
import com.lorleria.linkeddesigner.model.TempExtraNode;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;

public class AddOrEditExtraNodeActivity extends Activity implements View.OnClickListener{

    /**
     * Shared by the add and update calls; it is created just before a request and dismissed in
     * each callback and in the encoding-error path.
     */
    private ProgressDialog progressDialog;

    private String shopId;
    private String projectId;
    /**
     * The node being edited; null means the screen adds a new extra node, and this choice drives
     * both the pre-filling in initViews and the call made in onClick.
     */
    private ProjectStateNode currentNode;
    /**
     * Optional; when present, its start date can raise the earliest day offered by the date
     * picker.
     */
    private ProjectStateNode startNode;
    /**
     * Read by showPriceDialog, whose lower price bound comes from this node's payment amount, so
     * the price dialog needs it to be passed in.
     */
    private ProjectStateNode endNode;
    private String loadingMessage;

    /**
     * The chosen end date of the agreement; in add mode it is null until the date picker returns,
     * and it is sent as-is in the saved node.
     */
    private Date endDate;

    //UI
    private TextView titleView;
    private View extraLayout;
    private EditText nameEdit;
    private TextView priceView;
    private View priceLayout;
    private TextView daysView;
    private View daysLayout;
    private EditText descriptionEdit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_extra_node);

        loadingMessage = getResources().getString(R.string.data_waiting);
        projectId = getIntent().getStringExtra("PROJECT_ID");
        shopId = getIntent().getStringExtra("SHOP_ID");
        startNode = getIntent().getParcelableExtra("startStateNode");
        currentNode = getIntent().getParcelableExtra("currentStateNode");
        endNode = getIntent().getParcelableExtra("endStateNode");

        // Views are wired only after all intent extras are read, because initViews fills the form
        // from currentNode.
        initViews();
    }

    private void initViews(){
        titleView = (TextView) findViewById(R.id.title_tv);
        extraLayout = findViewById(R.id.extra_ll);
        descriptionEdit = (EditText) findViewById(R.id.description_et);
        nameEdit = (EditText) findViewById(R.id.extra_agreement_name_et);
        priceView = (TextView) findViewById(R.id.extra_agreement_price_tv);
        priceLayout = findViewById(R.id.extra_agreement_price_ll);
        priceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPriceDialog();
            }
        });
        daysView = (TextView) findViewById(R.id.extra_agreement_days_tv);
        daysLayout = findViewById(R.id.extra_agreement_days_ll);
        daysLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        titleView.setText("变更信息");
        extraLayout.setVisibility(View.VISIBLE);
        descriptionEdit.setHint("请输入变更内容");
        if (currentNode != null){
            endDate = currentNode.getExtraAgreementEndDate();
            nameEdit.setText(currentNode.getName());
            // Prices are kept in cents, so an extra price of 1250 is divided to 12.5 before
            // formatting.
            priceView.setText(FormatUtils.formatDecimal((float) currentNode.getExtraPrice() / 100.0F));
            daysView.setText(FormatUtils.formatChineseDate(endDate));
            descriptionEdit.setText(currentNode.getExtraAgreementDetails());
        }

        ((TextView) this.findViewById(R.id.save_tv)).setText("发送");
        // The shared onClick tells save and cancel apart by view id.
        findViewById(R.id.save_tv).setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
    }

    /**
     * Posts a new extra agreement for this shop and project; without a stored access token it only
     * shows a toast and sends nothing.
     */
    private void addExtraNode(final TempExtraNode node){

        String accessToken = AppPreferences.getAccessToken(this);

        if (accessToken == null){
            DialogHelper.showToast(this, "accessToken is null");
        } else{
            // Indeterminate and cancelable, so the user can dismiss the spinner while the request
            // is still running.
            progressDialog = ProgressDialog.show(this, null, loadingMessage, true, true);

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("X-Auth-Token", accessToken);

            try {
                ShopApi.postExtraAgreement(this.getApplicationContext(), headers,
                        "ADD_NORMAL_TASK", shopId, projectId, node, new ResponseCallback<String>() {
                    @Override
                    public void onFailure(int ev, Request data, Exception ex) {
                        // On failure the activity stays open, so the user can correct the form and
                        // press send again.
                        progressDialog.dismiss();
                        ErrorResponse errorResponse = ShopApi.toErrorResponse(ev, ex);
                        Log.e("addExtraNode", ev + "");
                        Log.e("addExtraNode", errorResponse.getMessage());
                        DialogHelper.showError(AddOrEditExtraNodeActivity.this, ev, errorResponse, "变更节点添加失败!");
                    }

                    @Override
                    public void onSuccess(int statusCode, String data) {
                        progressDialog.dismiss();
                        // On success, RESULT_OK goes back to the starting activity and the form
                        // closes.
                        AddOrEditExtraNodeActivity.this.setResult(RESULT_OK);
                        AddOrEditExtraNodeActivity.this.finish();
                    }
                });
            } catch (UnsupportedEncodingException e) {
                // On an encoding error the failure is only logged; the spinner is dismissed and
                // the form stays open.
                Log.e("addExtraNode", e.getMessage());
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Opens a dialog for the price in yuan, prefilled with the label's current text; a confirmed
     * value is written back to priceView only if it is numeric and not below the minimum.
     */
    private void showPriceDialog(){
        final EditText priceInput = new EditText(this);
        priceInput.setInputType(InputType.TYPE_CLASS_PHONE);
        // The bound is the end node's payment negated, in cents: with a payment of 50000 the
        // minimum is -50000, shown as -500 yuan, so an extra can lower the total by at most the
        // final payment.
        final int minPrice = -endNode.getPaymentAmount();
        priceInput.setText(priceView.getText());
        // Puts the cursor after the existing text so that typing appends to it.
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
                    // Trims a third decimal as it is typed: for 12.345 the dot is at index 2 and
                    // three digits follow, so the character at index 5 is removed, leaving 12.34.
                    if (temp.length() - posDot - 1 > 2) {
                        s.delete(posDot + 3, posDot + 4);
                    }
                }
            }
        });

        DialogHelper.createInputDialog(this, "附加费用",
                String.format("费用最小限定:%s 元", FormatUtils.formatDecimal((float)minPrice/100.0F)),
                priceInput,
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Non-numeric text is rejected with a toast, and the label keeps its old
                        // value.
                        if (!FormatUtils.isNumeric(priceInput.getText().toString())){
                            DialogHelper.showToast(AddOrEditExtraNodeActivity.this, "请输入数字!");
                        } else{
                            float fPrice = Float.parseFloat(priceInput.getText().toString());
                            // The comparison is in yuan: the cent bound is divided by 100 before
                            // checking.
                            if (fPrice < (float) minPrice/100.0F){
                                DialogHelper.showToast(AddOrEditExtraNodeActivity.this, "费用不可小于最小限定!");
                            } else {
                                // Stores the text as typed; onClick later parses this label back
                                // into cents.
                                priceView.setText(priceInput.getText().toString());
                            }
                        }

                    }
                }, "取消", null)
                .show();
    }

    /**
     * Sends the edited fields for currentNode, identified by its id; onClick calls this only in
     * edit mode, where currentNode is non-null.
     */
    private void updateExtraNode(final TempExtraNode node) {
        String accessToken = AppPreferences.getAccessToken(this);

        if (accessToken == null){
            DialogHelper.showToast(this, "accessToken is null");
        } else {
            progressDialog = ProgressDialog.show(this, null, loadingMessage, true, true);

            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("X-Auth-Token", accessToken);

            try {
                ShopApi.updateStateNodeExtra(this.getApplicationContext(), headers,
                        "UPDATE_NORMAL_TASK", shopId, projectId, currentNode.getId(), node, new ResponseCallback<String>() {
                    @Override
                    public void onFailure(int ev, Request data, Exception ex) {
                        progressDialog.dismiss();
                        ErrorResponse errorResponse = ShopApi.toErrorResponse(ev, ex);
                        Log.e("updateExtraNode", ev + "");
                        Log.e("updateExtraNode", errorResponse.getMessage());
                        DialogHelper.showError(AddOrEditExtraNodeActivity.this, ev, errorResponse, "更新失败!");
                    }

                    @Override
                    public void onSuccess(int statusCode, String data) {
                        progressDialog.dismiss();
                        AddOrEditExtraNodeActivity.this.setResult(RESULT_OK);
                        AddOrEditExtraNodeActivity.this.finish();
                    }
                });
            } catch (UnsupportedEncodingException e) {
                Log.e("updateExtraNode", e.getMessage());
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Starts the date chooser with request code 1001, passing the earliest allowed day, the
     * current end date and the project identifiers.
     */
    private void showDatePicker(){
        Intent intent = new Intent(AddOrEditExtraNodeActivity.this, ProjectExtraNodeDateActivity.class);

        // The earliest day is today or the start node's start date, whichever is later; for
        // example, a start date next week becomes the minimum, while one from last month gives way
        // to today.
        if (startNode == null) {
            intent.putExtra("minDay", new Date());
        } else {
            if (startNode.getStartDate().before(new Date())) {
                intent.putExtra("minDay", new Date());
            } else {
                intent.putExtra("minDay", startNode.getStartDate());
            }
        }

        intent.putExtra("currentDay", endDate);
        intent.putExtra("SHOP_ID", shopId);
        intent.putExtra("PROJECT_ID", projectId);
        startActivityForResult(intent, 1001);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a confirmed pick from the 1001 request changes endDate; a missing nodeTime extra
        // would give a time of 0, the epoch.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            long time = data.getLongExtra("nodeTime", 0);
            endDate = new Date(time);
            daysView.setText(FormatUtils.formatChineseDate(endDate));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.save_tv) {
            String nameString = nameEdit.getText().toString();
            String priceString = priceView.getText().toString();
            String notesString = descriptionEdit.getText().toString();

            // Only the name and the description are checked for blank text; the price comes from
            // the label text that the price dialog or the pre-fill put there.
            if (nameString.trim().equals("")) {
                DialogHelper.showToast(AddOrEditExtraNodeActivity.this, "名称不能为空!");
                return;
            }

            if (notesString.trim().equals("")) {
                DialogHelper.showToast(AddOrEditExtraNodeActivity.this, "变更内容不能为空!");
                return;
            }

            // The same payload type serves both add and update.
            TempExtraNode node = new TempExtraNode();
            node.setName(nameString);
            // Yuan to cents, rounded to the nearest cent, e.g. 12.34 becomes 1234.
            node.setExtraPrice(Math.round(Float.parseFloat(priceString) * 100.0F));
            node.setExtraAgreementEndDate(endDate);
            node.setExtraAgreementDetails(notesString);

            if (currentNode == null) {
                addExtraNode(node);
            } else {
                updateExtraNode(node);
            }

        } else if (view.getId() == R.id.cancel_tv) {
            // Cancel returns RESULT_CANCELED without contacting the server.
            AddOrEditExtraNodeActivity.this.setResult(RESULT_CANCELED);
            AddOrEditExtraNodeActivity.this.finish();
        }
    }
}
