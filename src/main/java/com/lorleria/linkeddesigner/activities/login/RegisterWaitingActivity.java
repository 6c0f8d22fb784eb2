/*
 * Shows a thank-you page while registration is under review, with the personal message when
 * USER_TYPE_KEY is 0 or absent and the company message otherwise.
 */
package com.lorleria.linkeddesigner.activities.login;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;

public class RegisterWaitingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_register_wating);

        String waitingPersonalMessage= getResources().getString(R.string.thanks_personal);

        String waitingCompanyMessage= getResources().getString(R.string.thanks_company);

        // LoginActivity passes 0 for personal and 1 for company; any non-zero value selects the
        // company text.
        String targetMessage=getIntent().getIntExtra("USER_TYPE_KEY",0)==0?waitingPersonalMessage:waitingCompanyMessage;


        TextView waitingMessageTv=(TextView)findViewById(R.id.waiting_tv);

        waitingMessageTv.setText(targetMessage);

    }
}
