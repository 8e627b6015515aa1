/*
 * A rating screen whose Done and Skip controls both close it and return to TeacherHomeActivity.
 * The toolbar's back arrow is hidden and a Skip label shown in its place, so the toolbar offers
 * only the way forward.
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

public class RateStudentActivity extends AppCompatActivity {
    private TextView  tvTitle, tvToolbarSkip, tvDone;
    private ImageView ivToolbarLeft;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_student);
        getIds();
        updateToolbarUI();
        setListeners();

    }

    private void setListeners() {
        tvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // CLEAR_TOP removes any activities above an existing TeacherHomeActivity in the
                // task, so the home screen is not stacked twice; this screen is finished first.
                startActivity(new Intent(RateStudentActivity.this,TeacherHomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
        tvToolbarSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startActivity(new Intent(RateStudentActivity.this,TeacherHomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });
    }

    private void updateToolbarUI() {
        // INVISIBLE rather than GONE keeps the arrow's space, so the toolbar layout does not
        // shift.
        ivToolbarLeft.setVisibility(View.INVISIBLE);
        tvToolbarSkip.setVisibility(View.VISIBLE);
        tvToolbarSkip.setText("Skip");
        tvTitle.setText("Rate");
        view.setVisibility(View.VISIBLE);

    }

    private void getIds() {
        view = findViewById(R.id.v_toolbar);
        tvToolbarSkip = (TextView) findViewById(R.id.tv_toolbar_skip);
        tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        ivToolbarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        tvDone = (TextView) findViewById(R.id.tv_done);

    }

    /**
     * Resume and pause are reported to KipItAplication, as on the other teacher screens.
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
