/*
 * Shows the testimonial strings from the launching intent in a vertical list, with a toolbar back
 * arrow that finishes the screen.
 */
package com.lorlenor.activity.teacher;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorlenor.R;
import com.lorlenor.adapter.teacher.TestimonialAdapter;

/**
 * Lists the testimonials a profile screen hands over in "testimonial_list".
 */
public class TestimonialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testimonial);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("Testimonials");
        findViewById(R.id.iv_toolbar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        RecyclerView rvTestimonial = (RecyclerView) findViewById(R.id.rv_testimonial);
        rvTestimonial.setLayoutManager(new LinearLayoutManager(this));
        // getStringArrayListExtra returns null when the extra is absent, and the value is handed
        // to TestimonialAdapter as received.
        rvTestimonial.setAdapter(new TestimonialAdapter(this, getIntent().getStringArrayListExtra("testimonial_list")));
    }
}
