/*
 * Shows the same checklist-with-other-field screen for plain string options and returns only
 * values. The option list starts empty. It is filled from ShopApi parameter values only for
 * category "sp" with the title "选择主材". In every other case no rows are shown, so all preselected
 * values fall into the other field. Checkbox state is mirrored into checkedStates by row index.
 * Confirm validates the selection, then returns the checked strings plus the trimmed other text.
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
import com.lorleria.linkeddesigner.util.DialogHelper;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.ArrayList;

public class MutiChooseBusinessParametersActivity extends Activity implements View.OnClickListener {

    private String title, categoryId;
    private EditText otherEt;
    private LinearLayout chooseContainer;
    private LayoutInflater layoutInflater;

    private ArrayList<String> selectedValues;
    /**
     * Initialized empty so buildCheckList can run for categories that load nothing; checkedStates
     * then has length zero.
     */
    private ArrayList<String> options = new ArrayList<String>();
    private boolean[] checkedStates;

    /**
     * Each option string serves as both its label and its value. With options ["A","B"] and
     * selected ["B","Z"], row B starts checked and the other field shows "Z". When several values
     * are unmatched, the last one wins.
     */
    private void buildCheckList() {
        checkedStates = new boolean[options.size()];
        for (int i = 0; i < options.size(); i++) {
            boolean isInSelectedValues = selectedValues.contains(options.get(i));

            //设置初始选中状态
            checkedStates[i] = isInSelectedValues;

            //构建列表项
            View itemView = layoutInflater.inflate(R.layout.muti_checkbox_item, null);
            TextView leftTv = ((TextView) itemView.findViewById(R.id.left_tv));
            leftTv.setText(options.get(i));

            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.check_bk);
            checkBox.setTag(i);
            checkBox.setChecked(isInSelectedValues);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkedStates[(int)buttonView.getTag()] = isChecked;
                }
            });

            if (i == options.size() -1) {
                itemView.findViewById(R.id.buttom_line).setVisibility(View.GONE);
            }

            chooseContainer.addView(itemView);
        }

        //将其他的value值显示到其他一栏
        for (String value : selectedValues) {
            boolean isInValues = false;
            for (String option : options) {
                if (value.equals(option)) {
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
            selectedValues.clear();
            chooseContainer.removeAllViews();
            otherEt.setText(null);
            buildCheckList();
        } else if  (v.getId() == R.id.confirm_btn) { //点击保存
            ArrayList<String> valuesList = new ArrayList<String>();
            // Checked options are gathered in option order.
            for (int i = 0; i < checkedStates.length; i++) {
                if (checkedStates[i]) {
                    valuesList.add(options.get(i));
                }
            }

            // Only the "选择主材" title requires at least one checked option or non-blank other text.
            // If neither is given, the dialog is shown and the activity stays open. Other titles
            // may return an empty list.
            if (title.equals("选择主材") && valuesList.size() == 0 && otherEt.getText().toString().trim().equals("")) {
                DialogHelper.showMessage(this, "您未选择或填写任何信息!");
            } else {
                //增加其他选项的文本，忽略空值
                if (!otherEt.getText().toString().trim().equals("")  ) {
                    //增加到列表中
                    valuesList.add(otherEt.getText().toString().trim());
                }

                Intent data = new Intent();
                data.putExtra("CATEGORY_ID", categoryId);
                data.putExtra("TITLE", title);
                // No label list is returned, because each option string is its own label.
                data.putExtra("SELECTED_LIST", valuesList);

                setResult(RESULT_OK, data);
                finish();
            }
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

        title = getIntent().getStringExtra("TITLE");
        categoryId = getIntent().getStringExtra("CATEGORY_ID");
        // The cloned list lets reset change this copy without touching the list in the Intent.
        selectedValues = (ArrayList<String>) getIntent().getStringArrayListExtra("SELECTED_LIST").clone();
        otherEt.setText(getIntent().getStringExtra("OTHER_TEXT"));

        ((TextView)findViewById(R.id.title_tv)).setText(title);

        //根据传入的类别设置需要显示的值
        switch (categoryId) {
            // Categories other than "sp" leave options empty.
            case "xgt":
                break;
            case "dmt":
                break;
            case "dh":
                break;
            case "bim":
                break;
            case "sp":
                if (title.equals("选择主材")) {
                    options = ShopApi.getParameterValues(getApplicationContext(),  "主材");
                }
                break;

            default:break;
        }
        buildCheckList();
    }
}
