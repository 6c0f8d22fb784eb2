/*
 * Lets the user choose a personal or a company account, then passes the choice to
 * PhoneRegisterActivity as the USER_TYPE_KEY extra and finishes so that Back does not return here.
 */
package com.lorleria.linkeddesigner.activities.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorleria.linkeddesigner.R;

public class UserTypeActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_type);
        findViewById(R.id.personal_btn).setOnClickListener(this);
        findViewById(R.id.company_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Stays -1 only if some view other than the two buttons is clicked; personal maps to 0 and
        // company to 1.
        int userType = -1;

        if (v.getId() == R.id.personal_btn) {
            userType = 0;
        } else if (v.getId() == R.id.company_btn) {
            userType = 1;
        }

        Intent intent = new Intent(this, PhoneRegisterActivity.class);
        intent.putExtra("USER_TYPE_KEY", userType);
        startActivity(intent);
        finish();
    }
}
