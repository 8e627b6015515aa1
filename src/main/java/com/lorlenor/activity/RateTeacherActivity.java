/*
 * Shows a post-session rating screen: it loads the other party's profile, shows a static map of
 * the saved coordinates, and posts a person rating, a location rating and a testimonial. onCreate
 * reads the receiver id from the intent before either request is built, since both requests send
 * it. Both requests go to the same web service endpoint through ServiceAsync and carry the stored
 * session token. Back presses are ignored, so the user leaves through Done (after a 200 response)
 * or Skip; both clear the stack to a home screen chosen by the stored role id.
 */
package com.lorlenor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorlenor.KipItAplication;
import com.lorlenor.R;
import com.lorlenor.activity.teacher.TeacherHomeActivity;
import com.lorlenor.utils.CircleTransform;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;
import com.squareup.picasso.Picasso;

public class RateTeacherActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set to this activity; the anonymous ServiceStatus callbacks use it for toasts, preferences
     * and Picasso.
     */
    private Context context;
    private ImageView ivProfile, ivMap;
    private TextView tvDone, tvName, tvLoction, tvRateTeacher;
    private RatingBar rbTeacher, rbLocation;
    private EditText etAddTestimonial;
    private TextView tvToolbarSkip, tvToolbarTitle;
    private View vToolbar;
    private ImageView ivToolbarLeft;
    /**
     * Id of the user being rated, sent as receiver_id when rating and as the profile id when
     * loading; null if the intent lacks the extra.
     */
    private String recieverID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_teacher);
        context = this;
        findIds();
        setListeners();

        // Must be read before callStudentProfileApi below, which puts it in the profile request;
        // the key "reciverID" matches the one SessionOverActivity sets.
        recieverID = getIntent().getStringExtra("reciverID");

        tvToolbarTitle.setText(R.string.rate);
        // INVISIBLE rather than GONE keeps the icon's layout space while hiding it; with back
        // ignored, Skip is the way out without rating.
        ivToolbarLeft.setVisibility(View.INVISIBLE);
        vToolbar.setVisibility(View.VISIBLE);
        tvToolbarSkip.setVisibility(View.VISIBLE);

        callStudentProfileApi();
        setMapBack();
    }

    /**
     * Loads the map only when both stored coordinates are non-null and non-empty; otherwise ivMap
     * keeps whatever the layout gives it.
     */
    private void setMapBack() {
        String lat = CommonUtils.getPreferences(context, "lat");
        String lon = CommonUtils.getPreferences(context, "lon");
        if (lat != null && lon != null && lat.length() > 0 && lon.length() > 0) {
            // The stored strings go in unchanged, so lat "12.5" and lon "77.5" give
            // center=12.5,77.5 at zoom 14 and a 300x250 image.
            String url = "https://maps.google.com/maps/api/staticmap?center=" + lat + "," + lon + "&zoom=14&size=300x250&sensor=false";
            Picasso.with(context).load(url).into(ivMap);
        }
    }

    private void findIds() {
        tvToolbarSkip = (TextView) findViewById(R.id.tv_toolbar_skip);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvRateTeacher = (TextView) findViewById(R.id.tv_rate_teacher);
        vToolbar = findViewById(R.id.v_toolbar);
        ivToolbarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        ivMap = (ImageView) findViewById(R.id.ivMap);

        tvDone = (TextView) findViewById(R.id.tv_done);
        etAddTestimonial = (EditText) findViewById(R.id.et_add_testimonial);
        rbTeacher = (RatingBar) findViewById(R.id.rb_teacher);
        rbLocation = (RatingBar) findViewById(R.id.rb_location);

        ivProfile = (ImageView) findViewById(R.id.civ_rate_techer);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvLoction = (TextView) findViewById(R.id.tv_location);
    }

    private void setListeners() {
        tvToolbarSkip.setOnClickListener(this);
        tvDone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_done:
                // Connectivity is checked only here; the profile request made in onCreate runs
                // without this check.
                if (CommonUtils.isOnline(context))
                    callUserRatingApi();
                else
                    Toast.makeText(context, getString(R.string.please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                break;

            case R.id.tv_toolbar_skip:
                // Role "3" goes to HomeActivity and any other role to TeacherHomeActivity, the
                // same choice made after a successful rating; NEW_TASK plus CLEAR_TOP removes
                // activities above an existing home instance.
                if (CommonUtils.getPreferences(context, "pre_role_id").equals("3"))
                    startActivity(new Intent(this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                else
                    startActivity(new Intent(this, TeacherHomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));

                // Finishing keeps this screen from staying under the home screen.
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Back is swallowed so the user must rate or skip.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    /**
     * The sender is the stored user id and the receiver is recieverID, the reverse of who is being
     * rated.
     */
    private void callUserRatingApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "user_rating");
        jsonObject.addProperty("sender_id", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("receiver_id", recieverID);
        // RatingBar.getRating returns a float, so four stars send "4.0" and four and a half send
        // "4.5".
        jsonObject.addProperty("user_rating", String.valueOf(rbTeacher.getRating()));
        jsonObject.addProperty("location_rating", String.valueOf(rbLocation.getRating()));
        // Trimmed, so a whitespace-only testimonial is sent as an empty string.
        jsonObject.addProperty("testimonial", etAddTestimonial.getText().toString().trim());
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.lessons-portal.example/admin/service/web_services.php",
                RequestURL.POST, true,
                new ServiceStatus() {
                    ServiceResponse servicesResponse;

                    @Override
                    public void onSuccess(Object pResult) {

                        servicesResponse = (ServiceResponse) pResult;

                        // Only a non-empty code equal to "200" (case-insensitive) counts as
                        // success; any other code does nothing, leaving the user here to retry or
                        // skip.
                        if ((servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0)
                                && servicesResponse.responseCode.equalsIgnoreCase("200")) {
                            Toast.makeText(context, servicesResponse.responseMessage, Toast.LENGTH_SHORT).show();

                            if (CommonUtils.getPreferences(context, "pre_role_id").equals("3"))
                                startActivity(new Intent(RateTeacherActivity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            else
                                startActivity(new Intent(RateTeacherActivity.this, TeacherHomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));

                            finish();
                        }
                    }

                    @Override
                    public void onFailed(Object pResult) {
                        servicesResponse = (ServiceResponse) pResult;
                        // Shows the server's message and leaves the screen open.
                        CommonUtils.showToast(context, servicesResponse.responseMessage);
                    }
                });
        serviceAsync.execute("");
    }

    /**
     * The request is chosen by role: role "2" asks for the student profile with loggedinID and id,
     * and any other role asks for the teacher profile with sid and tid; both send recieverID as
     * the other party.
     */
    private void callStudentProfileApi() {
        JsonObject jsonObject = new JsonObject();
        if (CommonUtils.getPreferences(context, "pre_role_id").equals("2")) {
            // the loggedIn user is a teacher
            tvRateTeacher.setText("Rate Student");
            jsonObject.addProperty("action", "studentProfile");
            jsonObject.addProperty("loggedinID", CommonUtils.getPreferences(context, "pre_user_id"));
            jsonObject.addProperty("id", recieverID);
        } else {
            tvRateTeacher.setText("Rate Teacher");
            jsonObject.addProperty("action", "my_teacher_profile");
            jsonObject.addProperty("sid", CommonUtils.getPreferences(context, "pre_user_id"));
            jsonObject.addProperty("tid", recieverID);
        }
        // Added after the branch so both request shapes carry the token.
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.lessons-portal.example/admin/service/web_services.php", RequestURL.POST, true,
                new ServiceStatus() {
                    ServiceResponse servicesResponse;

                    @Override
                    public void onSuccess(Object pResult) {
                        servicesResponse = (ServiceResponse) pResult;

                        if ((servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0)
                                && servicesResponse.responseCode.equalsIgnoreCase("200")) {
                            // The returned image URL is drawn cropped by CircleTransform.
                            Picasso.with(context).load(servicesResponse.image).transform(new CircleTransform()).into(ivProfile);
                            tvName.setText(servicesResponse.name);
                            // The location label comes from the stored session_location
                            // preference, not from the response.
                            tvLoction.setText(CommonUtils.getPreferences(context, "session_location"));
                        }
                    }

                    @Override
                    public void onFailed(Object pResult) {
                        servicesResponse = (ServiceResponse) pResult;
                        CommonUtils.showToast(context, servicesResponse.responseMessage);
                    }
                });
        serviceAsync.execute("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with activityPaused in onPause, so KipItAplication is told when this screen
        // enters and leaves the foreground.
        KipItAplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KipItAplication.activityPaused();
    }
}
