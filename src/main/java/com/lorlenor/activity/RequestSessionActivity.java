/*
 * Hosts RequestSessionFragment in the flcontainer slot under a toolbar titled Request Session,
 * whose left icon closes the screen. It keeps the FAB_TEACHER_ID intent extra and hands it out
 * through favTeacher.
 */
package com.lorlenor.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlenor.KipItAplication;
import com.lorlenor.R;
import com.lorlenor.fragment.RequestSessionFragment;

public class RequestSessionActivity extends AppCompatActivity {

String FAB_TEACHER_ID="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_sessions);

            // getStringExtra returns null when the extra is absent, overwriting the "0" default;
            // favTeacher restores it.
            FAB_TEACHER_ID = getIntent().getStringExtra("FAB_TEACHER_ID");


        TextView tvToolbarTitle=(TextView)findViewById(R.id.tv_toolbar_title);
        ImageView ivToolbarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);

        Fragment fragment = new RequestSessionFragment();


        // Insert the fragment by replacing any existing fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.flcontainer, fragment, "x1").commit();

        tvToolbarTitle.setText("Request Session");


        ivToolbarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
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

    /**
     * Returns "0" when the intent carried no teacher id, otherwise the id as passed.
     */
    public String favTeacher(){
        return FAB_TEACHER_ID==null?"0":FAB_TEACHER_ID;
    }
}
