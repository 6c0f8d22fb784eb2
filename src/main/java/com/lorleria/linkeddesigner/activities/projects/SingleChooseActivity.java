/*
 * Shows a single-choice list of options for one form field and sends the chosen value back to the
 * calling activity. onCreate reads the category, title and current value from the intent, loads
 * the option models by category and title, and calls populateOptions to build one checkbox row per
 * model. Checkbox listeners route through selectOption so only one box stays checked, and typing
 * non-blank text into the optional free-text field unchecks every box, so the two inputs exclude
 * each other. The reset button rebuilds the list with nothing chosen; the confirm button returns
 * the checked model's value, or the trimmed free text, as the result.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.model.FieldValueModel;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.ArrayList;

public class SingleChooseActivity extends Activity implements View.OnClickListener {
	/**
	 * Runs parallel to models: the box at index i belongs to models.get(i), and its tag holds that
	 * same i.
	 */
	private ArrayList<CheckBox> checkBoxes;
	private ArrayList<FieldValueModel> models;
	private LinearLayout container;
	private LayoutInflater inflater;
	private EditText otherEditText;
	
	private String title;
	private String categoryId;
	/**
	 * Value passed in as DATA; it preselects the option whose value equals it, or fills the
	 * free-text field when no option matches.
	 */
	private String selectedValue;
		
	/**
	 * Builds the rows from models and wires their listeners; rows are only ever appended, so reset
	 * removes the old rows before calling it again.
	 */
	private void populateOptions()
	{
		int i = 0;
		boolean isSelected = false;
		
		checkBoxes = new ArrayList<CheckBox>();
		for (FieldValueModel model:models)
		{
			View line = inflater.inflate(R.layout.muti_checkbox_item, null);
			TextView name = (TextView) line.findViewById(R.id.left_tv);
			name.setText(model.getLabel());
			CheckBox checkBox = (CheckBox) line.findViewById(R.id.check_bk);
			// the tag carries the option's index after the "_"
			checkBox.setTag("Tag_" + i);
			container.addView(line);
			
			checkBoxes.add(checkBox);
			
			// Matches on the model's value, not its label, which is the same thing confirm sends
			// back as DATA.
			if (selectedValue != null && selectedValue.equals(model.getValue()))
			{
				checkBox.setChecked(true);
				isSelected = true;
			}
			
			// The last row hides its bottom divider; with a single model, that one row is also the
			// last.
			if (i == models.size() - 1)
			{
				line.findViewById(R.id.buttom_line).setVisibility(View.GONE);
			}
			
			i ++;
		}
		
		// No option matched, so the incoming value is shown as free text; a null DATA leaves the
		// field empty.
		if (!isSelected)
		{
			otherEditText.setText(selectedValue);
		}
		
		// Listeners are attached only after the preselection above, so checking a box there does
		// not run selectOption or clear the free-text field.
		for (CheckBox checkBox:checkBoxes)
		{
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	        {	        	
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked)
					{
						// Recovers the index from the tag, e.g. "Tag_2" splits to "2", and makes
						// that box the only checked one.
						selectOption(Integer.parseInt(buttonView.getTag().toString().split("_")[1]));
					}
				}
	        });
		}
		
		//设置监听
		otherEditText.addTextChangedListener(new TextWatcher()
		{
			
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only non-blank text unchecks the boxes, so the empty text that selectOption sets
				// leaves the new selection in place.
				if (!s.toString().trim().equals(""))
				{
					uncheckAll();
				}
			}
	
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
	
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
		
		});
	}
	
	/**
	 * Unchecks every box, checks the one at index and empties the free-text field, leaving exactly
	 * one box and no free text chosen. The unchecking fires the listeners with isChecked false,
	 * which they ignore.
	 */
	private void selectOption(int index)
	{
		for (CheckBox box:checkBoxes)
		{
			box.setChecked(false);
		}
		
		checkBoxes.get(index).setChecked(true);
		
		otherEditText.setText(null);
	}
	
	/**
	 * Called once free text is typed, so no option is checked and confirm falls back to the text.
	 */
	private void uncheckAll()
	{
		for (CheckBox box:checkBoxes)
		{
			box.setChecked(false);
		}
	}
	
	/**
	 * Returns the model of the first checked box through its tag index, e.g. a box tagged "Tag_3"
	 * gives models.get(3), or null when no box is checked.
	 */
	private FieldValueModel getCheckedModel()
	{
		for (CheckBox box:checkBoxes)
		{
			if (box.isChecked())
			{
				return models.get(Integer.parseInt(box.getTag().toString().split("_")[1]));
			}
		}
		
		return null;
	}

    @Override
    public void onClick(View v) {
        // Reset also drops the incoming value, so the rebuilt list starts with nothing checked and
        // an empty free-text field.
        if(v.getId() == R.id.reset_btn)
        {
            selectedValue = null;
            container.removeAllViews();
            otherEditText.setText(null);
            populateOptions();
        }
        else if (v.getId() == R.id.confirm_btn)
        {
            FieldValueModel model  = getCheckedModel();
            // Nothing is checked, so a model is built from the free text, with label and value
            // both set to the trimmed text, or both null when it is blank; e.g. "  A4 " gives
            // "A4".
            if (model == null)
            {
                model = new FieldValueModel();
                model.setLabel(otherEditText.getText().toString().trim().equals("") ? null:otherEditText.getText().toString().trim());
                model.setValue(!otherEditText.getText().toString().trim().equals("") ? otherEditText.getText().toString().trim():null);
            }
				
				
            Intent i = new Intent();
            i.putExtra("CATEGORY_ID", categoryId);
            i.putExtra("TITLE", title);
            // Only the value goes back as DATA, and it is null when neither a box nor text was
            // chosen; CATEGORY_ID and TITLE are echoed unchanged from the request.
            i.putExtra("DATA", model.getValue());
            setResult(RESULT_OK, i);
            finish();
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_choose);
		
		findViewById(R.id.reset_btn).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		container = (LinearLayout) findViewById(R.id.choose_ll);
		otherEditText = (EditText) findViewById(R.id.other_et);
		
		inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        title = getIntent().getStringExtra("TITLE");
        categoryId = getIntent().getStringExtra("CATEGORY_ID");
        selectedValue = getIntent().getStringExtra("DATA");

		// HAS_OTHER defaults to false, which hides the free-text field; populateOptions and
		// confirm still read and write it.
		if (getIntent().getBooleanExtra("HAS_OTHER", false))
        {
            otherEditText.setVisibility(View.VISIBLE);
        }else
        {
            otherEditText.setVisibility(View.GONE);
        }
        ((TextView)findViewById(R.id.title_tv)).setText(title);

        // Category and title pick the option source. Both extras must be present, and models is
        // assigned only when the title matches a branch of its category, because populateOptions
        // iterates it. Most branches call ShopApi.getFieldValues with a field key and a scope
        // string, and some keys are the title itself.
        switch (categoryId) {
            case "xgt": {
                if (title.equals("订单性质")) {
                    models = ShopApi.getFieldValues(getApplicationContext(), categoryId, "purpose", "presaleOrder");
                }
                else if (title.equals("制作手法")) {
                    models = ShopApi.getFieldValues(getApplicationContext(), categoryId, "制作手法", "shopItem");
                }
                else if (title.equals("出图要求")) {
                    models = ShopApi.getFieldValues(getApplicationContext(), categoryId, "出图要求", "presaleOrder");
                }
                else if (title.equals("出图尺寸")) {
                    models = ShopApi.getFieldValues(getApplicationContext(), categoryId, "出图尺寸", "presaleOrder");
                }
                else if (title.equals("资料准备情况")) {
                    models = ShopApi.getFieldValues(getApplicationContext(), categoryId, "materialPreparationState", "presaleOrder");
                }
                else if (title.equals("作品性质")) {
                    models = ShopApi.getFieldValues(getApplicationContext(), categoryId, "作品性质", "shopItem");
                }
                else if (title.equals("资源格式")) {
                    // This one title takes its options from FormatUtils instead of ShopApi.
                    models = FormatUtils.getFieldValueFilters(categoryId, false);
                }

                break;
            }
            case "dmt": {
                if (title.equals("制作手法")) {
                    models = ShopApi.getFieldValues(getApplicationContext(),categoryId,"制作手法", "shopItem");
                }
                else if (title.equals("视频尺寸")) {
                    models = ShopApi.getFieldValues(getApplicationContext(),categoryId,"视频尺寸", "shopItem");
                }
                else if (title.equals("订单性质")) {
                    models = ShopApi.getFieldValues(getApplicationContext(),categoryId,"purpose", "presaleOrder");
                }
                else if (title.equals("资料准备情况")) {
                    models = ShopApi.getFieldValues(getApplicationContext(),categoryId,"materialPreparationState", "presaleOrder");
                }
                else if (title.equals("作品性质")) {
                    models = ShopApi.getFieldValues(getApplicationContext(),categoryId,"作品性质", "shopItem");
                }
                break;
            }
            case "dh": {
                if (title.equals("制作手法")) {
                    models = ShopApi.getFieldValues(getApplicationContext(),categoryId,"制作手法", "shopItem");
                }
                else if (title.equals("视频尺寸")) {
                    models = ShopApi.getFieldValues(getApplicationContext(),categoryId,"视频尺寸", "shopItem");
                }
                else if (title.equals("订单性质")) {
                    models = ShopApi.getFieldValues(getApplicationContext(),categoryId,"purpose", "presaleOrder");
                }
                else if (title.equals("资料准备情况")) {
                    models = ShopApi.getFieldValues(getApplicationContext(),categoryId,"materialPreparationState", "presaleOrder");
                }
                else if (title.equals("作品性质")) {
                    models = ShopApi.getFieldValues(getApplicationContext(),categoryId,"作品性质", "shopItem");
                }
                break;
            }
            case "bim": {
                if (title.equals("订单性质")) {
                    models = ShopApi.getFieldValues(getApplicationContext(),categoryId,"purpose", "presaleOrder");
                }
                else if (title.equals("资料准备情况")) {
                    models = ShopApi.getFieldValues(getApplicationContext(),categoryId,"materialPreparationState", "presaleOrder");
                }
                else if (title.equals("工程阶段")) {
                    models = ShopApi.getFieldValues(getApplicationContext(),categoryId,"工程阶段", "shopItem");
                }
                else if (title.equals("作品性质")) {
                    models = ShopApi.getFieldValues(getApplicationContext(),categoryId,"作品性质", "shopItem");
                }
                break;
            }
            case "sp": {
                if (title.equals("订单性质")) {
                    models = ShopApi.getFieldValues(getApplicationContext(),categoryId,"purpose", "presaleOrder");
                }
                else if (title.equals("资料准备情况")) {
                    models = ShopApi.getFieldValues(getApplicationContext(),categoryId,"materialPreparationState", "presaleOrder");
                }
                else if (title.equals("作品性质")) {
                    models = ShopApi.getFieldValues(getApplicationContext(),categoryId,"作品性质", "shopItem");
                }

                break;
            }
        }


        // Runs after models is assigned, since it builds the rows from it.
        populateOptions();
	}
}
