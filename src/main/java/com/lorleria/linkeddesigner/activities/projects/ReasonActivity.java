/*
 * Displays a read-only screen whose title and body come from the TITLE and REASON string extras of
 * the starting intent; it sets no listeners and returns no result.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;

public class ReasonActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reason);
		
		((TextView) findViewById(R.id.title_tv)).setText(getIntent().getStringExtra("TITLE"));
		((TextView) findViewById(R.id.reason_tv)).setText(getIntent().getStringExtra("REASON"));
	}

}
