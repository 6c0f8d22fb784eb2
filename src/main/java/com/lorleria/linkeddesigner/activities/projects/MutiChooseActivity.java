/*
 * Presents a multiple-choice checklist whose options depend on the category and title extras, plus
 * a free-text other field, and returns the choice to the caller. onCreate copies the preselected
 * values and loads the options. For most categories they come from ShopApi; for the "权限" category
 * they come from AppPreferences by role level. buildCheckList then inflates one checkbox row per
 * option and mirrors checkbox changes into checkedStates, indexed the same as options. onClick
 * rebuilds the list on reset or select-all, and on confirm returns the checked values and labels
 * plus the other text as the activity result.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.model.FieldValueModel;
import com.lorleria.linkeddesigner.util.AppPreferences;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.ArrayList;

public class MutiChooseActivity extends Activity implements View.OnClickListener {

    private String title, categoryId;
    private EditText otherEt;
    private LinearLayout chooseContainer;
    private LayoutInflater layoutInflater;

    /**
     * Working copy of the preselected values. It only seeds the checkboxes and the other field
     * when the list is built, and is not updated as boxes change.
     */
    private ArrayList<String> selectedValues;
    private ArrayList<FieldValueModel> options;
    /**
     * Parallel to options: checkedStates[i] records whether the row for options.get(i) is checked.
     * The array is recreated on every buildCheckList call.
     */
    private boolean[] checkedStates;

    /**
     * Defaults to 2 when the "ROLE_LEVEL" extra is absent.
     */
    private int roleLevel;  //仅用于权限配置

    /**
     * Requires options and selectedValues to be set and chooseContainer to be empty; both callers
     * in onClick clear the container first so rows are not duplicated. A row starts checked when
     * its option value is contained in selectedValues.
     */
    private void buildCheckList() {
        checkedStates = new boolean[options.size()];
        for (int i = 0; i < options.size(); i++) {
            boolean isInSelectedValues = selectedValues.contains(options.get(i).getValue());

            //设置初始选中状态
            checkedStates[i] = isInSelectedValues;

            //构建列表项
            View itemView = layoutInflater.inflate(R.layout.muti_checkbox_item, null);
            TextView leftTv = ((TextView) itemView.findViewById(R.id.left_tv));
            leftTv.setText(options.get(i).getLabel());

            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.check_bk);
            // The row index is stored as the tag so the listener can update the matching
            // checkedStates entry. The int is autoboxed on set and unboxed on read.
            checkBox.setTag(i);
            checkBox.setChecked(isInSelectedValues);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkedStates[(int)buttonView.getTag()] = isChecked;
                }
            });

            // The divider under the final row is hidden.
            if (i == options.size() -1) {
                itemView.findViewById(R.id.buttom_line).setVisibility(View.GONE);
            }

            chooseContainer.addView(itemView);
        }

        //将其他的value值显示到其他一栏
        for (String value : selectedValues) {
            // Selected values that match no option value are treated as other text. Each unmatched
            // value overwrites the field, so with selections "a", "x", "y" and only "a" among the
            // options, the field ends as "y". Whenever such a value exists, this also replaces the
            // OTHER_TEXT set in onCreate.
            boolean isInValues = false;
            for (FieldValueModel model : options) {
                if (value.equals(model.getValue())) {
                    isInValues = true;
                    break;
                }
            }
            if (!isInValues) {
                otherEt.setText(value);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reset_btn ) { //点击全部重选
            // Reset empties the selection and the other text, then rebuilds, so every box starts
            // unchecked.
            selectedValues.clear();
            chooseContainer.removeAllViews();
            otherEt.setText(null);
            buildCheckList();
        } else if  (v.getId() == R.id.confirm_btn) { //点击保存
            ArrayList<String> valuesList = new ArrayList<String>();
            ArrayList<String> labelsList = new ArrayList<String>();
            // Values and labels are gathered in option order, which keeps the two lists
            // index-aligned for the caller.
            for (int i = 0; i < checkedStates.length; i++) {
                if (checkedStates[i]) {
                    valuesList.add(options.get(i).getValue());
                    labelsList.add(options.get(i).getLabel());
                }
            }

            //增加其他选项的文本，忽略空值
            if (!otherEt.getText().toString().trim().equals("")  ) {
                //增加到列表中
                valuesList.add(otherEt.getText().toString().trim());
                // The trimmed other text is added as both value and label, so the two lists stay
                // the same length.
                labelsList.add(otherEt.getText().toString().trim());
            }

            // The category and title are echoed back so the caller can tell which field the result
            // belongs to.
            Intent data = new Intent();
            data.putExtra("CATEGORY_ID", categoryId);
            data.putExtra("TITLE", title);
            data.putExtra("SELECTED_LIST", valuesList);
            data.putExtra("SELECTED_NAME_LIST", labelsList);

            setResult(RESULT_OK, data);
            finish();
        } else if (v.getId() == R.id.select_all_tv) { //点击全选
            // Select all replaces the selection with every option value and rebuilds, which checks
            // every row and clears the other text. This control only gets a listener in the "权限"
            // branch of onCreate.
            selectedValues.clear();
            for (FieldValueModel model : options) {
                selectedValues.add(model.getValue());
            }
            chooseContainer.removeAllViews();
            otherEt.setText(null);
            buildCheckList();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_muti_choose);

        findViewById(R.id.reset_btn).setOnClickListener(this);
        findViewById(R.id.confirm_btn).setOnClickListener(this);

        chooseContainer = (LinearLayout) findViewById(R.id.choose_ll);
        otherEt = (EditText) findViewById(R.id.other_et);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        roleLevel = getIntent().getIntExtra("ROLE_LEVEL", 2); //用于权限配置
        title = getIntent().getStringExtra("TITLE");
        categoryId = getIntent().getStringExtra("CATEGORY_ID");
        // The incoming list is cloned so that reset and select-all change this activity's own copy
        // rather than the list taken from the Intent.
        selectedValues = (ArrayList<String>) getIntent().getStringArrayListExtra("SELECTED_LIST").clone();
        // Set before buildCheckList runs, which may overwrite it with an unmatched selected value.
        otherEt.setText(getIntent().getStringExtra("OTHER_TEXT"));

        ((TextView)findViewById(R.id.title_tv)).setText(title);

        //根据传入的类别设置需要显示的值
        switch (categoryId) {
            // For each of the five listed categories, the title chooses the field name passed to
            // ShopApi under "presaleOrder": "资料准备细节" maps to materialProvidedType, "其他要求" to tag
            // and "提资清单" to stringItems. options is assigned only when the title matches one of
            // these three.
            case "xgt":
                if (title.equals("资料准备细节")) {
                    options = ShopApi.getFieldValues(getApplicationContext(), categoryId, "materialProvidedType", "presaleOrder");
                } else if (title.equals("其他要求")) {
                    options = ShopApi.getFieldValues(getApplicationContext(), categoryId, "tag", "presaleOrder");
                } else if (title.equals("提资清单")) {
                    options = ShopApi.getFieldValues(getApplicationContext(), categoryId, "stringItems", "presaleOrder");
                }
                break;
            case "dmt":
                if (title.equals("资料准备细节")) {
                    options = ShopApi.getFieldValues(getApplicationContext(), categoryId, "materialProvidedType", "presaleOrder");
                } else if (title.equals("其他要求")) {
                    options = ShopApi.getFieldValues(getApplicationContext(), categoryId, "tag", "presaleOrder");
                } else if (title.equals("提资清单")) {
                    options = ShopApi.getFieldValues(getApplicationContext(), categoryId, "stringItems", "presaleOrder");
                }
                break;
            case "dh":
                if (title.equals("资料准备细节")) {
                    options = ShopApi.getFieldValues(getApplicationContext(), categoryId, "materialProvidedType", "presaleOrder");
                } else if (title.equals("其他要求")) {
                    options = ShopApi.getFieldValues(getApplicationContext(), categoryId, "tag", "presaleOrder");
                } else if (title.equals("提资清单")) {
                    options = ShopApi.getFieldValues(getApplicationContext(), categoryId, "stringItems", "presaleOrder");
                }
                break;
            case "bim":
                if (title.equals("资料准备细节")) {
                    options = ShopApi.getFieldValues(getApplicationContext(), categoryId, "materialProvidedType", "presaleOrder");
                } else if (title.equals("其他要求")) {
                    options = ShopApi.getFieldValues(getApplicationContext(), categoryId, "tag", "presaleOrder");
                } else if (title.equals("提资清单")) {
                    options = ShopApi.getFieldValues(getApplicationContext(), categoryId, "stringItems", "presaleOrder");
                }
                break;
            case "sp":
                if (title.equals("资料准备细节")) {
                    options = ShopApi.getFieldValues(getApplicationContext(), categoryId, "materialProvidedType", "presaleOrder");
                } else if (title.equals("其他要求")) {
                    options = ShopApi.getFieldValues(getApplicationContext(), categoryId, "tag", "presaleOrder");
                } else if (title.equals("提资清单")) {
                    options = ShopApi.getFieldValues(getApplicationContext(), categoryId, "stringItems", "presaleOrder");
                }
                break;

            //以下为权限配置设置
            case "权限":
                // Permission options come from AppPreferences for the role level. The other field
                // and its two divider lines are hidden, and the select-all control is shown and
                // wired.
                options = AppPreferences.getPermissionFieldValues(getApplicationContext(), roleLevel);

                //隐藏其他一栏
                findViewById(R.id.other_line1).setVisibility(View.GONE);
                otherEt.setVisibility(View.GONE);
                findViewById(R.id.other_line2).setVisibility(View.GONE);

                //增加全选功能
                findViewById(R.id.select_all_tv).setVisibility(View.VISIBLE);
                findViewById(R.id.select_all_tv).setOnClickListener(this);
                break;

            default:break;
        }
        // Runs once options, selectedValues and the other text are all in place.
        buildCheckList();
    }
}
