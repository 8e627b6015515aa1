/*
 * Shown when a session ends, with back ignored and the toolbar back icon removed, offering two
 * choices. More time opens DialogActivity in its "more_time" mode with the teacher, session,
 * location and fare passed on, and leaves this screen open. Do not add opens RateTeacherActivity
 * for the teacher and finishes. The four values come from the starting intent and are only
 * forwarded, never shown here.
 */
package com.lorlenor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenor.KipItAplication;
import com.lorlenor.R;

public class SessionOverActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvDoNotAdd, tvMoreTime, tvToolbarText;
    private ImageView ivToolbarLeft;
    /**
     * Copied from the intent in onCreate; any may be null and is forwarded as-is.
     */
    private String teacherID, sessionID, location, fare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_over);
        findIds();
        setListeners();

        final Intent intent = getIntent();
        teacherID = intent.getStringExtra("teacherID");
        sessionID = intent.getStringExtra("sessionID");
        location = intent.getStringExtra("location");
        fare = intent.getStringExtra("fare");

        tvToolbarText.setText(R.string.session_over1);
        ivToolbarLeft.setVisibility(View.GONE);
    }

    private void setListeners() {
        tvMoreTime.setOnClickListener(this);
        tvDoNotAdd.setOnClickListener(this);
    }

    private void findIds() {
        tvDoNotAdd = (TextView) findViewById(R.id.tv_do_not_add);
        tvMoreTime = (TextView) findViewById(R.id.tv_more_time);
        tvToolbarText = (TextView) findViewById(R.id.tv_toolbar_title);
        ivToolbarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
    }

    /**
     * Back is swallowed so the user must pick one of the two options.
     */
    @Override
    public void onBackPressed() {
        //do not go back
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_more_time:
                // This activity is not finished, so it stays on the back stack beneath
                // DialogActivity.
                Intent intent = new Intent(SessionOverActivity.this, DialogActivity.class).putExtra("teacherID", teacherID);
                intent.putExtra("dialog", "more_time");
                intent.putExtra("fare", fare);
                intent.putExtra("teacherID", teacherID);
                intent.putExtra("sessionID", sessionID);
                intent.putExtra("location", location);
                startActivity(intent);
                break;

            case R.id.tv_do_not_add:
                // The key "reciverID" must match what RateTeacherActivity reads; finishing removes
                // this screen, so the rating screen cannot return to it.
                startActivity(new Intent(SessionOverActivity.this, RateTeacherActivity.class).putExtra("reciverID", teacherID));
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        KipItAplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KipItAplication.activityPaused();
    }
}
