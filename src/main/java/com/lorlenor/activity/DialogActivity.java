/*
 * Runs one tutoring session from the student's side, in a mode picked by the "dialog" extra.
 * "more_time" shows an hours spinner and listens for the teacher's local broadcast answer; any
 * other value shows a start button. Every button goes through onClick, which checks the connection
 * and then calls sessionApi with a server action. The success callback of that request moves the
 * screen to its next step. The fare, teacher, session and location extras read in onCreate serve
 * both modes and are passed on to SessionOverActivity when the session ends.
 */
package com.lorlenor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorlenor.KipItAplication;
import com.lorlenor.R;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceRequestConstants;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;

/**
 * The student's live session. "start_session": start it, then end it, which leads to
 * SessionOverActivity. "more_time": ask the teacher for more hours; the teacher's answer arrives
 * as a broadcast (accepted: the session goes on; denied: rate the teacher).
 */
public class DialogActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Endpoint that receives every session action that sessionApi posts.
     */
    private static final String URL = "https://www.app-backend.example/admin/service/web_services.php";

    private TextView tvDialogMessage, tvStartSession, tvEndSession, tvRequestTime;
    private Spinner spHours;
    /**
     * Copied from the launching intent in onCreate. Any of them is null if its extra was not sent,
     * and they are forwarded unchanged to the server and to SessionOverActivity.
     */
    private String fare, teacherID, sessionID, location;

    /**
     * Registered only in "more_time" mode. The filter admits just the accept and deny actions, so
     * any intent that is not an accept is treated as a denial.
     */
    private BroadcastReceiver additionalSessionAnswer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("TEACHER_ACCEPT_ADDITIONAL_SESSION".equals(intent.getAction())) {
                tvDialogMessage.setText("The teacher accepted the extra time. The session goes on.");
                // Shows the end button, so the extended session is closed through the normal
                // end_session call.
                tvEndSession.setVisibility(View.VISIBLE);
            } else {
                // The teacher id reaches the rating screen under the "reciverID" key, and finish
                // removes this screen from the back stack.
                startActivity(new Intent(DialogActivity.this, RateTeacherActivity.class).putExtra("reciverID", teacherID));
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);
        tvDialogMessage = (TextView) findViewById(R.id.tv_dialog_message);
        tvStartSession = (TextView) findViewById(R.id.tv_start_session);
        tvEndSession = (TextView) findViewById(R.id.tv_end_session);
        tvRequestTime = (TextView) findViewById(R.id.tv_request_time);
        spHours = (Spinner) findViewById(R.id.sp_hours);
        tvStartSession.setOnClickListener(this);
        tvEndSession.setOnClickListener(this);
        tvRequestTime.setOnClickListener(this);

        Intent intent = getIntent();
        fare = intent.getStringExtra("fare");
        teacherID = intent.getStringExtra("teacherID");
        sessionID = intent.getStringExtra("sessionID");
        location = intent.getStringExtra("location");
        // Any other dialog value, including a missing extra, falls into start-session mode.
        if ("more_time".equals(intent.getStringExtra("dialog"))) {
            tvDialogMessage.setText("How many more hours would you like?");
            // Entries are in hour order, so the selected position plus one is the hour count sent
            // later.
            spHours.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_text, new String[]{"1 Hour", "2 Hours", "3 Hours"}));
            spHours.setVisibility(View.VISIBLE);
            tvRequestTime.setVisibility(View.VISIBLE);
            IntentFilter filter = new IntentFilter("TEACHER_ACCEPT_ADDITIONAL_SESSION");
            filter.addAction("TEACHER_DENY_ADDITIONAL_SESSION");
            // Registered on the application context, the same context onDestroy uses to
            // unregister.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(additionalSessionAnswer, filter);
        } else {
            // location and fare are concatenated as received, so a missing extra prints as "null".
            tvDialogMessage.setText("Your session at " + location + " (" + fare + ") is ready. Please start it when the teacher is with you.");
            tvStartSession.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Runs in both modes. LocalBroadcastManager ignores a receiver it holds no registration
        // for, so start-session mode needs no separate check.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(additionalSessionAnswer);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // This connectivity check guards all three buttons before any request is built.
        if (!CommonUtils.isOnline(this)) {
            CommonUtils.showToast(this, getString(R.string.please_check_your_internet_connection));
            return;
        }
        switch (view.getId()) {
            case R.id.tv_start_session:
                sessionApi("start_session", null);
                break;
            case R.id.tv_end_session:
                sessionApi("end_session", null);
                break;
            case R.id.tv_request_time:
                // Positions 0 to 2 map to "1" to "3". For example, "2 Hours" at position 1 sends
                // "2".
                sessionApi("request_additional_session", String.valueOf(spHours.getSelectedItemPosition() + 1));
                break;
        }
    }

    /**
     * Builds one request from the session, student and teacher ids plus the stored token, then
     * picks the follow-up UI by action in the success callback. hours is added only when non-null,
     * and only the more-time request passes it.
     */
    private void sessionApi(final String action, String hours) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", action);
        jsonObject.addProperty(ServiceRequestConstants.SESSION_ID, sessionID);
        // The student id and the token come from stored preferences, not the intent, so they
        // reflect the current login.
        jsonObject.addProperty(ServiceRequestConstants.SID, CommonUtils.getPreferences(this, "pre_user_id"));
        jsonObject.addProperty(ServiceRequestConstants.TID, teacherID);
        if (hours != null) {
            jsonObject.addProperty(ServiceRequestConstants.NO_OF_SESSION, hours);
        }
        jsonObject.addProperty(ServiceRequestConstants.SESSION_TOKEN, CommonUtils.getPreferences(this, "sessionToken"));
        new ServiceAsync(this, jsonObject.toString(), URL, RequestURL.POST, true, new ServiceStatus() {
            @Override
            public void onSuccess(Object response) {
                // action is final so that the anonymous callback can branch on it after the
                // response arrives.
                if (action.equals("start_session")) {
                    tvDialogMessage.setText("Session in progress");
                    tvStartSession.setVisibility(View.GONE);
                    tvEndSession.setVisibility(View.VISIBLE);
                } else if (action.equals("end_session")) {
                    // CLEAR_TOP removes any activities above an existing SessionOverActivity in
                    // the task, and finish then closes this screen.
                    startActivity(new Intent(DialogActivity.this, SessionOverActivity.class)
                            .putExtra("fare", fare)
                            .putExtra("teacherID", teacherID)
                            .putExtra("sessionID", sessionID)
                            .putExtra("location", location)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                } else {
                    // The spinner and the request button are hidden while the answer is pending.
                    // The broadcast receiver updates the screen once the teacher replies.
                    tvDialogMessage.setText("Waiting for the teacher's answer");
                    spHours.setVisibility(View.GONE);
                    tvRequestTime.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(Object response) {
                // The failure response is cast to ServiceResponse, and its server message is shown
                // as is.
                CommonUtils.showToast(DialogActivity.this, ((ServiceResponse) response).responseMessage);
            }
        }).execute("");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the activityPaused call in onPause.
        KipItAplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KipItAplication.activityPaused();
    }
}
