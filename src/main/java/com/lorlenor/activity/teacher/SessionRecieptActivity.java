/*
 * A session receipt screen whose No Thanks and Send Email controls both finish it and open
 * RateStudentActivity. The flow therefore runs receipt, then rating, then home.
 */
package com.lorlenor.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenor.KipItAplication;
import com.lorlenor.R;

public class SessionRecieptActivity extends AppCompatActivity {

    private TextView tvNoThanks, tvSendEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_reciept);
        getIds();
        setListeners();

    }

    private void setListeners() {
        tvNoThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first keeps the receipt off the back stack, so Back from the rating
                // screen does not return here.
                finish();
                startActivity(new Intent(SessionRecieptActivity.this, RateStudentActivity.class));

            }
        });
        tvSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send Email behaves the same as No Thanks here and moves on to the rating screen.
                finish();
                startActivity(new Intent(SessionRecieptActivity.this, RateStudentActivity.class));

            }
        });
    }

    private void getIds() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvTitle.setText("Session Receipt");
        tvNoThanks = (TextView) findViewById(R.id.tvNoThanks);
        tvSendEmail = (TextView) findViewById(R.id.tvSendEmail);
        ImageView imageView = (ImageView) findViewById(R.id.iv_toolbar_left);
        // GONE removes the back arrow entirely, leaving no way back through the toolbar.
        imageView.setVisibility(View.GONE);

    }

    /**
     * Resume and pause are reported to KipItAplication.
     */
    @Override
    public void onResume(){
        super.onResume();
        KipItAplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KipItAplication.activityPaused();
    }
}
