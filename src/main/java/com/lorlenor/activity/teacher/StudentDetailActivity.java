/*
 * Shows one pending session request to a teacher and lets them accept it, deny it or set a custom
 * price. onCreate fills most views from intent extras, loads a static map image for the given
 * coordinates and, when online, fetches the student's name and picture. A fare of "$0" hides
 * Accept and shows the custom-price button, which opens AddCustomizedPriceActivity with the
 * request's details. onResume switches back to Accept once AppConstants.Price is no longer "0".
 * Accept opens a confirmation dialog whose checkbox must be ticked before the accept request is
 * sent, and Deny opens a shorter dialog that sends the deny request; either request closes the
 * screen on a 200 reply.
 */
package com.lorlenor.activity.teacher;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorlenor.KipItAplication;
import com.lorlenor.R;
import com.lorlenor.activity.TermsAndConditionActivity;
import com.lorlenor.utils.AppConstants;
import com.lorlenor.utils.CircleTransform;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;
import com.squareup.picasso.Picasso;

public class StudentDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvAccept, tvDeny, tvTitle, tvName, tvAddress, tvDate, tvTime, tvMoney, tvSubject, tvCustomSubject, tvGrade, tvDuration;
    private ImageView ivToolBarLeft, ivToolBarRight, ivStudentProfile, ivBackMap;
    private Context context;
    /**
     * NAME and profileImage are set only by a successful profile reply, so before then the confirm
     * dialog and the custom-price screen get null for them. GRADE is forwarded to the custom-price
     * screen, while GRADE_LEVEL is what the views show.
     */
    private String student_id, sessionId, profileImage, NAME, subject, time, date, duration, location, GRADE, GRADE_LEVEL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_detail);
        // Views must be found before listeners are attached to them, so getIds runs first.
        getIds();
        setListeners();
        // Resets the shared static price so that onResume shows no custom price left over from an
        // earlier request. It then stays "0" until something else changes it.
        AppConstants.Price = "0";
        // Assigned after getIds and setListeners, which do not use it; everything below that loads
        // images or shows toasts needs it.
        context = this;
        Intent intent = getIntent();
        location = intent.getStringExtra("LOCATION");
        String latitude = intent.getStringExtra("LATITUDE");
        String longititude = intent.getStringExtra("LONGITUDE");
        student_id = intent.getStringExtra("STUDENT_ID");
        date = intent.getStringExtra("DATE");
        time = intent.getStringExtra("TIME");
        String fare = intent.getStringExtra("FARE");
        subject = intent.getStringExtra("SUBJECT");
        sessionId = intent.getStringExtra("SESSION_ID");
        duration = intent.getStringExtra("duration");
        GRADE = intent.getStringExtra("GRADE");
        GRADE_LEVEL = intent.getStringExtra("GRADE_LEVEL");

        tvAddress.setText(location);

        String finalUrl = "https://maps.google.com/maps/api/staticmap?center=" + latitude + "," + longititude + "&zoom=14&size=300x250&sensor=false";
        Picasso.with(context).load(finalUrl).into(ivBackMap);

        updateToolbarUI();
        // The profile request runs asynchronously. The lines below fill the remaining views right
        // away, and the name and picture arrive later.
        if (CommonUtils.isOnline(context))
            studentProfileApi();
        else
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();

        tvDate.setText(date);
        tvMoney.setText(fare);
        tvTime.setText(time);
        tvGrade.setText(GRADE_LEVEL);
        tvSubject.setText(subject);
        tvDuration.setText(duration);

        // An exact text match. A fare of "$0" shows the custom-price button, while "$0.00" or
        // "$15" shows Accept instead.
        if (fare.equals("$0")) {
            tvCustomSubject.setVisibility(View.VISIBLE);
            tvAccept.setVisibility(View.GONE);
        } else {
            tvCustomSubject.setVisibility(View.GONE);
            tvAccept.setVisibility(View.VISIBLE);
        }
    }

    private void updateToolbarUI() {
        tvTitle.setText("Student Detail");
        ivToolBarRight.setVisibility(View.INVISIBLE);
    }

    /**
     * All five views go to the one onClick below. The right toolbar icon gets no listener because
     * updateToolbarUI hides it.
     */
    private void setListeners() {
        tvAccept.setOnClickListener(this);
        tvDeny.setOnClickListener(this);
        ivStudentProfile.setOnClickListener(this);
        ivToolBarLeft.setOnClickListener(this);
        tvCustomSubject.setOnClickListener(this);
    }

    private void getIds() {
        tvAccept = (TextView) findViewById(R.id.tv_accept_requests);
        tvDeny = (TextView) findViewById(R.id.tv_cancel_requests);
        tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        ivToolBarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        ivToolBarRight = (ImageView) findViewById(R.id.iv_toolbar_right);
        ivStudentProfile = (ImageView) findViewById(R.id.iv_student_profile);
        ivBackMap = (ImageView) findViewById(R.id.ivBackMap);
        tvName = (TextView) findViewById(R.id.tv_student_name);
        tvAddress = (TextView) findViewById(R.id.tv_student_address);
        tvDate = (TextView) findViewById(R.id.tv_tech_date);
        tvTime = (TextView) findViewById(R.id.tv_tech_time);
        tvMoney = (TextView) findViewById(R.id.tv_tech_money);
        tvSubject = (TextView) findViewById(R.id.tv_subjects);
        tvCustomSubject = (TextView) findViewById(R.id.tv_waiting_tech_respond);
        tvGrade = (TextView) findViewById(R.id.tvGrade);
        tvDuration = (TextView) findViewById(R.id.tvDuration);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_student_profile:
                startActivity(new Intent(StudentDetailActivity.this, StudentProfile.class).putExtra("STUDENT_ID", student_id));
                break;
            case R.id.tv_accept_requests:
                showConfirmDialog();
                break;
            case R.id.tv_waiting_tech_respond:
                // Forwards the request's details to the custom-price screen. The grade goes under
                // the lowercase key "grade" and is the raw GRADE, not the displayed GRADE_LEVEL.
                Intent mIntent = new Intent(context, AddCustomizedPriceActivity.class);
                mIntent.putExtra("SUBJECT_NAME", subject);
                mIntent.putExtra("SESSION_ID", sessionId);
                mIntent.putExtra("IMAGE", profileImage);
                mIntent.putExtra("NAME", NAME);
                mIntent.putExtra("LOCATION", location);
                mIntent.putExtra("DATE", date);
                mIntent.putExtra("TIME", time);
                mIntent.putExtra("grade", GRADE);
                mIntent.putExtra("duration", duration);
                context.startActivity(mIntent);
                break;
            case R.id.tv_cancel_requests:
                showConfirmDenyDialog();
                break;
            case R.id.iv_toolbar_left:
                finish();
                break;
        }
    }

    /**
     * Shows a yes/no prompt dimmed at 0.75 behind it, which can be closed by back or by tapping
     * outside. requestWindowFeature is called before setContentView because Android rejects it
     * once content has been added.
     */
    private void showConfirmDenyDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final Dialog mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setAttributes(lp);
        View dialoglayout = inflater.inflate(R.layout.dialog_confirm_deny, null);
        mDialog.setContentView(dialoglayout);
        mDialog.show();

        TextView tvOk = (TextView) mDialog.findViewById(R.id.tv_ok);
        TextView tvTagMsg = (TextView) mDialog.findViewById(R.id.tvTagMsg);
        tvTagMsg.setText("Would you like to deny this request?");

        // The dialog stays open while the deny request runs; it is dismissed only by a 200 reply,
        // so the teacher can try again after a failure or going offline.
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isOnline(context)) {
                    teacherCancelSessionApi(mDialog);
                } else
                    Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Builds the same kind of dimmed dialog as the deny prompt, but full width, and fills it with
     * the request's details.
     */
    private void showConfirmDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final Dialog mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setAttributes(lp);
        View dialoglayout = inflater.inflate(R.layout.dialog_pending_req_confirm_teacher, null);
        mDialog.setContentView(dialoglayout);
        mDialog.show();

        ImageView ivCross = (ImageView) mDialog.findViewById(R.id.ivCross);
        ImageView ivProfile = (ImageView) mDialog.findViewById(R.id.ivProfile);
        TextView tvConfirm = (TextView) mDialog.findViewById(R.id.tv_conf);
        final TextView tvName = (TextView) mDialog.findViewById(R.id.tvName);
        TextView tvLocation = (TextView) mDialog.findViewById(R.id.tvLocation);
        TextView tvDate = (TextView) mDialog.findViewById(R.id.tvDate);
        TextView tvTime = (TextView) mDialog.findViewById(R.id.tvTime);
        TextView tvFare = (TextView) mDialog.findViewById(R.id.tvFare);
        TextView tvKipDiscl = (TextView) mDialog.findViewById(R.id.tv_kip_discl);
        TextView tvSessionTime = (TextView) mDialog.findViewById(R.id.tvSessionTime);
        TextView tvSubject = (TextView) mDialog.findViewById(R.id.tvSubject);
        TextView tvGrade = (TextView) mDialog.findViewById(R.id.tvGrade);
        final CheckBox cbOk = (CheckBox) mDialog.findViewById(R.id.cbOk);

        tvSessionTime.setText(duration);
        tvGrade.setText(GRADE_LEVEL);
        tvSubject.setText(subject);
        Picasso.with(context).load(profileImage).transform(new CircleTransform()).into(ivProfile);
        tvName.setText(NAME);
        tvLocation.setText(location);
        tvDate.setText(date);
        // Taken from tvMoney rather than the intent, so a custom price applied in onResume (for
        // example "$25") appears here.
        tvFare.setText(tvMoney.getText().toString().trim());
        tvTime.setText(time);

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is checked first, so an unticked box shows the disclaimer reminder
                // even when offline. Only a ticked box and a connection send the accept request.
                if (!cbOk.isChecked())
                    showAgreeDialog();
                else if (CommonUtils.isOnline(context))
                    teacherAcceptSessionApi(mDialog);
                else
                    Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
            }
        });

        // Opening the terms also closes this dialog, so the teacher must tap Accept again and
        // re-tick the box afterwards.
        tvKipDiscl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StudentDetailActivity.this, TermsAndConditionActivity.class));
                mDialog.dismiss();
            }
        });

        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * An informational notice with a single button that just closes it; it changes no state.
     */
    private void showAgreeDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final Dialog mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setAttributes(lp);
        View dialoglayout = inflater.inflate(R.layout.dialog_not_agree_disclaimer, null);
        mDialog.setContentView(dialoglayout);
        mDialog.show();

        TextView tvDisclaimerDialog = (TextView) mDialog.findViewById(R.id.tv_disclaimer_ok);

        tvDisclaimerDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Asks for the student's profile by student_id, sending the logged-in user's ID and session
     * token from preferences.
     */
    private void studentProfileApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "studentProfile");
        jsonObject.addProperty("id", student_id);
        jsonObject.addProperty("loggedinID", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));
        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.app-backend.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object response) {
                servicesResponse = (ServiceResponse) response;
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 && servicesResponse.responseCode.equalsIgnoreCase("200")) {
                    Picasso.with(context).load(servicesResponse.image).transform(new CircleTransform()).into(ivStudentProfile);
                    // Only the shown name has newlines removed and is trimmed: "Ann\n" shows as
                    // "Ann". NAME keeps the raw value that is passed to the dialog and the
                    // custom-price screen.
                    tvName.setText(servicesResponse.name.replace("\n", "").trim());
                    NAME = servicesResponse.name;
                    profileImage = servicesResponse.image;
                }

            }

            @Override
            public void onFailed(Object obj) {
                servicesResponse = (ServiceResponse) obj;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");


    }

    /**
     * Identifies the student as "sid" and the stored user as "tid", with the session type fixed to
     * "normal".
     */
    private void teacherCancelSessionApi(final Dialog mDialog) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "teacher_deny_session");
        jsonObject.addProperty("sid", student_id);
        jsonObject.addProperty("tid", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("session_id", sessionId);
        jsonObject.addProperty("sessiontype", "normal");
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));
        Log.e("Json Response--->", "response");
        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.app-backend.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object response) {
                servicesResponse = (ServiceResponse) response;
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 && servicesResponse.responseCode.equalsIgnoreCase("200")) {
                    // Dismissed before finish so the dialog does not outlive its window.
                    mDialog.dismiss();
                    Toast.makeText(context, servicesResponse.responseMessage, Toast.LENGTH_SHORT).show();
                    finish();
                }

            }

            @Override
            public void onFailed(Object obj) {
                // On failure the server's message is shown and the dialog stays open.
                servicesResponse = (ServiceResponse) obj;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");
    }

    /**
     * Sends the same fields as the deny request, with only the action changed. On 200 the dialog
     * closes and the screen finishes; a success with another code changes nothing.
     */
    private void teacherAcceptSessionApi(final Dialog mDialog) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "teacher_accept_session");
        jsonObject.addProperty("sid", student_id);
        jsonObject.addProperty("tid", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("session_id", sessionId);
        jsonObject.addProperty("sessiontype", "normal");
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));
        Log.e("Json Response--->", "response");
        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.app-backend.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object response) {
                servicesResponse = (ServiceResponse) response;
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 && servicesResponse.responseCode.equalsIgnoreCase("200")) {
                    mDialog.dismiss();
                    Toast.makeText(context, servicesResponse.responseMessage, Toast.LENGTH_SHORT).show();
                    finish();
                }

            }

            // As with deny, a failure shows the message and leaves the confirmation dialog open.
            @Override
            public void onFailed(Object obj) {
                servicesResponse = (ServiceResponse) obj;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If AppConstants.Price is "25" on return, the fare shows "$25", the custom-price button
        // hides and Accept appears. A value of "0" leaves the views as onCreate set them.
        if (!AppConstants.Price.equals("0")) {
            tvMoney.setText("$" + AppConstants.Price);
            tvCustomSubject.setVisibility(View.GONE);
            tvAccept.setVisibility(View.VISIBLE);
        }
        // Paired with activityPaused in onPause, which reports to the application whether a screen
        // is in the foreground.
        KipItAplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KipItAplication.activityPaused();
    }
}
