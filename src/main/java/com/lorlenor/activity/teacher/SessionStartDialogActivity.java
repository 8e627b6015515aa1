/*
 * Shows how long one session lasts, fetched by its ID, and then sends the teacher on to the rating
 * screen. onCreate registers for EventBus events and, when online, asks for the session's details.
 * A 200 reply fills tvHours, reveals the layout, copies the reply into sessionModel and then calls
 * the release-escrow request. That request opens RateTeacherActivity for the student on a 200
 * reply, and also when the request fails. An EndSessionEvent hands sessionModel to
 * UploadIntentService and opens the same rating screen; onResume and onPause mark the application
 * as in or out of a session.
 */
package com.lorlenor.activity.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorlenor.KipItAplication;
import com.lorlenor.R;
import com.lorlenor.activity.RateTeacherActivity;
import com.lorlenor.events.EndSessionEvent;
import com.lorlenor.model.teacher.PendingRequestModel;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;
import com.lorlenor.webservices.UploadIntentService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SessionStartDialogActivity extends AppCompatActivity {
    private LinearLayout llMain;
    private TextView tvHours;
    private Context mContext;
    /**
     * sessionID comes from the "SessionID" extra. studentID is set only when session details come
     * back with code 200, and it stays null until then.
     */
    private String sessionID, studentID;
    /**
     * Filled only in the session-detail success path. The end-session handler passes whatever it
     * holds at that moment to the upload service.
     */
    private PendingRequestModel sessionModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_start_dialog);
        mContext = this;
        getIds();
        // Read before any request, because both requests send it as "session_id".
        sessionID = getIntent().getStringExtra("SessionID");
        try {
            // Any exception from registration is printed and ignored. The session details still
            // load, but EndSessionEvent may then never reach this screen.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When offline, only a toast appears: no request is made and llMain stays invisible.
        if (CommonUtils.isOnline(mContext)) {
            callSessionDetailApi();
        } else
            Toast.makeText(mContext, getString(R.string.please_check_your_internet_connection), Toast.LENGTH_SHORT).show();

    }

    private void getIds() {
        tvHours = (TextView) findViewById(R.id.tv_hours);
        llMain = (LinearLayout) findViewById(R.id.llMain);
        llMain.setVisibility(View.INVISIBLE);
    }

    /**
     * Posts a "release_escrow_start" action for this session under the stored user ID and session
     * token. The only way it is reached is from a successful detail reply, so studentID is already
     * set when the rating screen is opened.
     */
    private void callReleaseEscrowApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "release_escrow_start");
        jsonObject.addProperty("session_id", sessionID);
        jsonObject.addProperty("userid", CommonUtils.getPreferences(mContext, "pre_user_id"));
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(mContext, "sessionToken"));
        Log.e("Json Response--->", "response");
        ServiceAsync serviceAsync = new ServiceAsync(mContext, jsonObject.toString(), "https://www.app-backend.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object response) {
                servicesResponse = (ServiceResponse) response;
                // A success whose code is not "200" (compared ignoring case) opens nothing, so the
                // screen stays as it is.
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 && servicesResponse.responseCode.equalsIgnoreCase("200")) {
                    startActivity(new Intent(mContext, RateTeacherActivity.class).putExtra("reciverID", studentID));
                }
            }

            @Override
            public void onFailed(Object obj) {
                // A failed request still moves on to rating, with the same receiver ID as the
                // success path.
                startActivity(new Intent(mContext, RateTeacherActivity.class).putExtra("reciverID", studentID));
            }
        });
        serviceAsync.execute("");
    }

    private void callSessionDetailApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "session_details");
        jsonObject.addProperty("id", CommonUtils.getPreferences(mContext, "pre_user_id"));
        jsonObject.addProperty("session_id", sessionID);
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(mContext, "sessionToken"));
        Log.e("Json Response--->", "response");
        ServiceAsync serviceAsync = new ServiceAsync(mContext, jsonObject.toString(), "https://www.app-backend.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object response) {
                servicesResponse = (ServiceResponse) response;
                // Any other code leaves the layout hidden, builds no sessionModel and never
                // releases escrow.
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 && servicesResponse.responseCode.equalsIgnoreCase("200")) {
                    tvHours.setText(CommonUtils.getTimeFormatSessionTime(mContext, servicesResponse.no_of_session));
                    // Hidden in getIds until the hours are known.
                    llMain.setVisibility(View.VISIBLE);

                    sessionModel = new PendingRequestModel();
                    sessionModel.session_id = sessionID;
                    studentID = servicesResponse.student_id;
                    sessionModel.student_id = servicesResponse.student_id;
                    sessionModel.teacher_id = servicesResponse.teacher_id;
                    sessionModel.location = servicesResponse.location;
                    sessionModel.date = servicesResponse.date;
                    sessionModel.time = servicesResponse.time;
                    sessionModel.grade = servicesResponse.grade;
                    sessionModel.no_of_session = servicesResponse.no_of_session;
                    sessionModel.status = servicesResponse.status;
                    sessionModel.subject = servicesResponse.subject;
                    sessionModel.subject_id = servicesResponse.subject_id;

                    // Chained here so the escrow release runs only after the details have filled
                    // studentID and sessionModel.
                    callReleaseEscrowApi();
                }

            }

            @Override
            public void onFailed(Object obj) {
                servicesResponse = (ServiceResponse) obj;
                CommonUtils.showToast(mContext, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Subscribe
    public void onEventMainThread(EndSessionEvent endSessionEvent) {
        // An explicit ACTION_SYNC intent aimed at UploadIntentService, with sessionModel under
        // "pendingRequestModel".
        Intent msgIntent = new Intent(Intent.ACTION_SYNC, null, this, UploadIntentService.class);
        msgIntent.putExtra("pendingRequestModel", sessionModel);
        startService(msgIntent);
        startActivity(new Intent(SessionStartDialogActivity.this, RateTeacherActivity.class).putExtra("reciverID", studentID));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so the application's session flag is true only while this screen is
        // in the foreground.
        KipItAplication.activityResumed();
        KipItAplication.setIsSession(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        KipItAplication.activityPaused();
        KipItAplication.setIsSession(false);
    }

}
