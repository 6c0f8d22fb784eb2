/*
 * Shows a single-choice list of plain string options for a business parameter and returns the
 * chosen string to the caller. onCreate reads the category, title and current value from the
 * intent, loads the strings with ShopApi.getParameterValues by category and title, and
 * populateOptions builds one checkbox row per string. selectOption keeps a single box checked, and
 * non-blank free text unchecks them all. Reset rebuilds the list with nothing chosen, and confirm
 * returns the checked string or the trimmed free text.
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
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.ArrayList;

public class SingleChooseBusinessParametersActivity extends Activity implements View.OnClickListener {
	private ArrayList<CheckBox> checkBoxes;
	/**
	 * Starts as an empty list, so a title with no matching branch gives an empty chooser instead
	 * of a null list.
	 */
	private ArrayList<String> options = new ArrayList<>();
	private LinearLayout container;
	private LayoutInflater inflater;
	private EditText otherEditText;
	
	private String title;
	private String categoryId;
	/**
	 * Incoming DATA; it is compared with the option strings themselves, since options carry no
	 * separate value.
	 */
	private String selectedValue;
	
	/**
	 * Rows are only appended here, so reset clears the container before calling it again.
	 */
	private void populateOptions()
	{
		int i = 0;
		boolean isSelected = false;
		
		checkBoxes = new ArrayList<>();
		for (String option:options)
		{
			View line = inflater.inflate(R.layout.muti_checkbox_item, null);
			TextView name = (TextView) line.findViewById(R.id.left_tv);
			name.setText(option);
			
			CheckBox checkBox = (CheckBox) line.findViewById(R.id.check_bk);
			// the tag carries the option's index after the "_"
			checkBox.setTag("Tag_" + i);
			
			container.addView(line);
			
			checkBoxes.add(checkBox);
			
			if (selectedValue != null && selectedValue.equals(option))
			{
				checkBox.setChecked(true);
				isSelected = true;
			}
			
			if (i == options.size() - 1)
			{
				line.findViewById(R.id.buttom_line).setVisibility(View.GONE);
			}
			
			i ++;
		}
		
		// No option string matched, so the incoming value goes into the free-text field; a null
		// value leaves it empty.
		if (!isSelected)
		{
			otherEditText.setText(selectedValue);
		}
		
        // Listeners are attached after the preselection above, so checking a box there does not
        // clear the free-text field.
        for (CheckBox checkBox:checkBoxes)
        {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	        {	        	
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked)
					{
						// The tag "Tag_1" yields index 1, which selectOption makes the only
						// checked box.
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
				// Blank text is ignored, so the empty text that selectOption sets does not undo
				// its own selection.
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
	 * Unchecks all boxes, checks the one at index and empties the free text; the unchecking fires
	 * listeners with isChecked false, which they ignore.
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
	
	private void uncheckAll()
	{
        for (CheckBox box:checkBoxes)
        {
            box.setChecked(false);
        }
	}
	
	/**
	 * Maps the first checked box back to its string through the tag index, or returns null when no
	 * box is checked.
	 */
	private String getCheckedOption()
	{
        for (CheckBox box:checkBoxes)
        {
            if (box.isChecked())
            {
                return options.get(Integer.parseInt(box.getTag().toString().split("_")[1]));
            }
        }
		
		return null;
	}

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.reset_btn)
        {
            // Clearing the field means the rebuilt rows start with nothing checked and no free
            // text.
            selectedValue = null;
            container.removeAllViews();
            otherEditText.setText(null);
            populateOptions();
        }
        else if (v.getId() == R.id.confirm_btn)
        {
            // This local hides the field of the same name; the field itself is left unchanged
            // here.
            String selectedValue = getCheckedOption();

            if (selectedValue == null)
            {
                // Blank free text becomes null, so DATA is null when nothing was chosen; e.g. "
                // north " is returned as "north".
                selectedValue = otherEditText.getText().toString().trim().equals("") ? null:otherEditText.getText().toString().trim();
            }

            Intent i = new Intent();
            i.putExtra("CATEGORY_ID", categoryId);
            i.putExtra("TITLE", title);
            i.putExtra("DATA", selectedValue);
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

		// HAS_OTHER defaults to false, which hides the free-text field.
		if (getIntent().getBooleanExtra("HAS_OTHER", false))
        {
            otherEditText.setVisibility(View.VISIBLE);
        }else
        {
            otherEditText.setVisibility(View.GONE);
        }

        ((TextView)findViewById(R.id.title_tv)).setText(title);
        // CATEGORY_ID and TITLE must be present for the switch and the equals calls. options is
        // only set when the title matches a branch. The dmt and dh cases set nothing, and
        // populateOptions then iterates the empty list.
        switch (categoryId)
        {
            case "xgt":
            {
                if (title.equals("选择角度"))
                {
                    options = ShopApi.getParameterValues(getApplicationContext(), "角度");
                }else if (title.equals("选择风格"))
                {
                    options = ShopApi.getParameterValues(getApplicationContext(), "风格");
                }else if(title.equals("选择季节"))
                {
                    options = ShopApi.getParameterValues(getApplicationContext(), "季节");
                }else if(title.equals("选择时段"))
                {
                    options = ShopApi.getParameterValues(getApplicationContext(), "时段");
                }
                break;
            }
            case "dmt": {
                break;
            }
            case "dh": {
                break;
            }
            case "bim": {
                if (title.equals("服务内容"))
                {
                    options = ShopApi.getParameterValues(getApplicationContext(), "应用服务内容");
                }
                else if (title.equals("模型精度"))
                {
                    options = ShopApi.getParameterValues(getApplicationContext(), "模型精度");
                }
                break;
            }
            case "sp": {
                if (title.equals("选择比例"))
                {
                    options = ShopApi.getParameterValues(getApplicationContext(), "比例");
                }else if (title.equals("选择规模"))
                {
                    options = ShopApi.getParameterValues(getApplicationContext(), "规模");
                }else if(title.equals("选择灯光"))
                {
                    options = ShopApi.getParameterValues(getApplicationContext(), "灯光");
                }else if(title.equals("选择效果"))
                {
                    options = ShopApi.getParameterValues(getApplicationContext(), "效果");
                }
                break;
            }
        }
        // Runs last so it sees the options loaded above, or the initial empty list.
        populateOptions();
	}
}
