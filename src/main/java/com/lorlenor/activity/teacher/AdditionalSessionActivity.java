/*
 * Shows a student's request for an additional session and lets the teacher accept or deny it.
 * onCreate reads the session id from the intent and chains two requests. The session-details reply
 * fills the address, date, grade, duration and fare and records studentID and sessionFare; only
 * then is the student profile fetched, because that request is keyed by studentID. Accept and deny
 * reuse studentID, sessionFare and the session id together with the stored user id and token. An
 * accepted request swaps the accept button for a waiting label, while a confirmed denial opens the
 * rating screen for the student and closes this one.
 */
package com.lorlenor.activity.teacher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorlenor.R;
import com.lorlenor.activity.RateTeacherActivity;
import com.lorlenor.utils.CircleTransform;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

public class AdditionalSessionActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivToolbarLeft;
    private TextView tvToolbarTitle;
    private Context context;
    /**
     * sessionID comes from the "SessionID" extra. studentID is set only by a 200 session-details
     * reply and stays null until then, so the profile, accept and deny requests carry it only once
     * that reply has arrived.
     */
    private String studentID, sessionID;
    private ImageView ivStudentProfile;
    private TextView tvMoreDetail;
    private TextView tvAcceptReq;
    private TextView tvDenyRequest;
    private ImageView ivToolbarRight;
    private ImageView ivBackMap;
    private TextView tvName, tvAddress, tvDate, tvTime, tvWaiting, tvSubject, tvManage, tvAddReqName, tvDuration, tvFare, tvGrade;
    /**
     * Set by the same 200 reply; it is shown with a leading "$" and sent as the accepted amount.
     */
    private String sessionFare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_session);
        context = this;
        sessionID = getIntent().getStringExtra("SessionID");
        findIds();
        setListeners();
        // Starts the request chain; the views it fills must already have been found by findIds
        // above. The lines after it run without waiting for any reply.
        callSessionDetailApi();
        setMapBack();
        getCurrentTime();
        tvToolbarTitle.setText("Additional Session Request");
        ivToolbarRight.setVisibility(View.INVISIBLE);
        // The subject text comes from the stored "subject" preference, not from the
        // session-details reply.
        tvSubject.setText(CommonUtils.getPreferences(context, "subject"));
    }

    /**
     * Both stored coordinates must be non-null and non-empty, otherwise nothing is loaded. The
     * request asks for a static map centred on them at zoom 14 and 300x250 pixels.
     */
    private void setMapBack() {
        String Lat = CommonUtils.getPreferences(context, "lat");
        String Lon = CommonUtils.getPreferences(context, "lon");
        if (Lat != null && Lon != null && Lat.length() > 0 && Lon.length() > 0) {
            String url = "https://maps.google.com/maps/api/staticmap?center=" + Lat + ","
                    + Lon + "&zoom=14&size=300x250&sensor=false";
            Picasso.with(context).load(url).into(ivBackMap);
        }
    }

    private void setListeners() {
        ivToolbarLeft.setOnClickListener(this);
        tvMoreDetail.setOnClickListener(this);
        ivStudentProfile.setOnClickListener(this);
        tvAcceptReq.setOnClickListener(this);
        tvDenyRequest.setOnClickListener(this);
    }

    private void findIds() {
        ivToolbarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        ivStudentProfile = (ImageView) findViewById(R.id.iv_student_profile);
        tvMoreDetail = (TextView) findViewById(R.id.tv_more_details);
        tvAcceptReq = (TextView) findViewById(R.id.tv_accept_requests);
        tvDenyRequest = (TextView) findViewById(R.id.tv_deny_requests);
        ivToolbarRight = (ImageView) findViewById(R.id.iv_toolbar_right);
        ivBackMap = (ImageView) findViewById(R.id.ivBackMap);
        tvName = (TextView) findViewById(R.id.tv_student_name);
        tvAddress = (TextView) findViewById(R.id.tv_student_address);
        tvDate = (TextView) findViewById(R.id.tv_tech_date);
        tvTime = (TextView) findViewById(R.id.tv_tech_time);
        tvWaiting = (TextView) findViewById(R.id.tvWaiting);
        tvSubject = (TextView) findViewById(R.id.tv_subjects);
        tvManage = (TextView) findViewById(R.id.tv_manage);
        tvAddReqName = (TextView) findViewById(R.id.tvAddReqName);
        tvDuration = (TextView) findViewById(R.id.tvDuration);
        tvFare = (TextView) findViewById(R.id.tv_tech_money);
        tvGrade = (TextView) findViewById(R.id.tvGrade);
        ivToolbarLeft.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_deny_requests:
                showSimpleDialog();
                break;
            case R.id.tv_accept_requests:
                // Accept sends its request straight away with no confirmation, but only when
                // CommonUtils.isOnline reports a connection; deny first asks through
                // showSimpleDialog.
                if (CommonUtils.isOnline(context)) {
                    teacherAcceptSessionApi();
                } else {
                    Toast.makeText(context, getString(R.string.please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.iv_toolbar_left:
                finish();
                break;
        }
    }

    /**
     * Non-cancelable confirmation, so the back key and outside taps cannot dismiss it. OK sends
     * the denial when online, and Cancel only closes the dialog.
     */
    public void showSimpleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("\nWould you like to deny this request?");
        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (CommonUtils.isOnline(context)) {
                            teacherCancelSessionApi();
                        } else {
                            Toast.makeText(context, getString(R.string.please_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton("Cancel ",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                );
        AlertDialog alert = builder.create();
        alert.show();
        // The buttons are fetched after show(), because AlertDialog creates them only once the
        // dialog is shown; both get the same text colour.
        Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);

        nbutton.setTextColor(Color.parseColor("#2784f6"));
        Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextColor(Color.parseColor("#2784f6"));
    }

    /**
     * Sends the user id, session id and token; a 200 reply fills the detail views and stores
     * studentID and sessionFare. Whatever the outcome, a success with any code or a failure, it
     * then calls callStudentProfileApi, so the profile request always follows this reply instead
     * of running alongside it.
     */
    private void callSessionDetailApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "session_details");
        jsonObject.addProperty("id", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("session_id", sessionID);
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));
        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.lessons-app.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object response) {
                servicesResponse = (ServiceResponse) response;
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0)
                    if (servicesResponse.responseCode.equalsIgnoreCase("200")) {
                        sessionFare = servicesResponse.session_fare;
                        tvAddress.setText(servicesResponse.location);
                        tvDate.setText(servicesResponse.date);
                        tvManage.setText(servicesResponse.student_id);
                        studentID = servicesResponse.student_id;
                        // Duration is shown only when the count is non-empty; otherwise the view
                        // keeps whatever visibility the layout gave it.
                        if (servicesResponse.no_of_session != null && servicesResponse.no_of_session.length() > 0) {
                            tvDuration.setText(servicesResponse.no_of_session);
                            tvDuration.setVisibility(View.VISIBLE);
                        }
                        tvGrade.setText(servicesResponse.grade);
                        // Prefixes a single "$", so a fare of 40 shows "$40".
                        tvFare.setText("$" + sessionFare);
                    }
                callStudentProfileApi();
            }

            @Override
            public void onFailed(Object response) {
                callStudentProfileApi();
            }
        });

        serviceAsync.execute("");
    }

    /**
     * Keyed by studentID from the details reply. A 200 reply loads the profile image through
     * CircleTransform and puts the name both in the name view and at the start of the request
     * sentence.
     */
    private void callStudentProfileApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "studentProfile");
        jsonObject.addProperty("id", studentID);
        jsonObject.addProperty("loggedinID", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));
        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.lessons-app.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object response) {
                servicesResponse = (ServiceResponse) response;
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0)
                    if (servicesResponse.responseCode.equalsIgnoreCase("200")) {
                        Picasso.with(context).load(servicesResponse.image).transform(new CircleTransform()).into(ivStudentProfile);
                        tvName.setText(servicesResponse.name);
                        tvAddReqName.setText(servicesResponse.name + " has requested an additional session, would you like to confirm?");
                    }
            }

            @Override
            public void onFailed(Object response) {
                // failure resonse
                servicesResponse = (ServiceResponse) response;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");
    }

    /**
     * Marks the request as accepted, with type "additional" and sessionFare as the amount. A 200
     * reply shows the waiting label and removes the accept button, so the request cannot be sent
     * twice from this screen; deny stays available.
     */
    private void teacherAcceptSessionApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "teacher_accept_session");
        jsonObject.addProperty("sid", studentID);
        jsonObject.addProperty("tid", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("session_id", sessionID);
        jsonObject.addProperty("sessiontype", "additional");
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));
        jsonObject.addProperty("amount", sessionFare);
        Log.e("Json Response--->", "response");
        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.lessons-app.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object response) {
                servicesResponse = (ServiceResponse) response;
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0)
                    if (servicesResponse.responseCode.equalsIgnoreCase("200")) {
                        tvWaiting.setVisibility(View.VISIBLE);
                        tvAcceptReq.setVisibility(View.GONE);
                    }
            }

            @Override
            public void onFailed(Object response) {
                // failure resonse
                servicesResponse = (ServiceResponse) response;
                // A failed accept leaves the accept button visible, so it can be tried again.
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");
    }

    /**
     * Sends the same identifiers as the accept request but no amount. A 200 reply opens the rating
     * screen with the student id as "reciverID" and finishes this activity; a failure shows the
     * server message and stays on this screen.
     */
    private void teacherCancelSessionApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "teacher_deny_session");
        jsonObject.addProperty("sid", studentID);
        jsonObject.addProperty("tid", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("session_id", sessionID);
        jsonObject.addProperty("sessiontype", "additional");
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));
        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.lessons-app.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object response) {
                servicesResponse = (ServiceResponse) response;
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0)
                    if (servicesResponse.responseCode.equalsIgnoreCase("200")) {
                        startActivity(new Intent(AdditionalSessionActivity.this, RateTeacherActivity.class).putExtra("reciverID", studentID));
                        finish();
                    }
            }

            @Override
            public void onFailed(Object response) {
                // failure resonse
                servicesResponse = (ServiceResponse) response;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");
    }

    /**
     * Shows the device's current time, not the session time, on the 12-hour clock with padded
     * minutes, so 09:05 shows "9:05 AM", 12:00 shows "12:00 PM" and 14:30 shows "2:30 PM".
     */
    void getCurrentTime() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        if (hour < 12) {
            // Hour 0 maps to 12, so 00:07 shows "12:07 AM".
            tvTime.setText((hour == 0 ? 12 : hour) + ":" + (min < 10 ? "0" : "") + min + " AM");
        } else {
            // Hour 12 stays 12 and later hours drop by 12, so 23:59 gives "11:59 PM".
            tvTime.setText((hour == 12 ? 12 : hour - 12) + ":" + (min < 10 ? "0" : "") + min + " PM");
        }
    }

}
