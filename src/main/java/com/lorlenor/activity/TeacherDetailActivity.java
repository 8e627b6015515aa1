/*
 * Shows one teacher's session request, built entirely from Intent extras read in onCreate: a
 * static map of the location, the teacher's photo, schedule, fare, subjects, grade and a favourite
 * star. Every tap goes through the single onClick, which opens the teacher's profile, toggles the
 * favourite, or opens the accept or deny dialog. Accepting requires the dialog's checkbox to be
 * ticked and then posts a confirm action. Denying posts a cancel action and closes this screen on
 * a "200" reply. All three network calls post a JSON body with the stored user id and session
 * token, and their callbacks update the string fields and views this activity holds.
 */
package com.lorlenor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.lorlenor.utils.CircleTransform;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;
import com.squareup.picasso.Picasso;

/**
 * This Activity is used to show the detailed view of selected teacher
 */

public class TeacherDetailActivity extends AppCompatActivity implements View.OnClickListener {
    // UI
    private LayoutInflater inflater;
    /**
     * tvConfirm is kept as a field, unlike the other dialog views, because the confirm request's
     * failure callback must re-enable it. It stays null until the accept dialog has been opened
     * once.
     */
    private TextView tvMoreDetail, tvConfirm, tvAcceptReq, tvAddress, tvName,
            tvDate, tvTime, tvMoney, tvSubjects, tvGrade, tvDenyRequest, tvDuration, tvToolbarTitle;
    /**
     * ivBackMap receives the static map image and civTeacherProfile the circle-cropped photo.
     */
    private ImageView ivToolbarLeft, ivFabourite, ivToolbarRight, ivBackMap, civTeacherProfile;
    // Variables
    private String TEACHER_ID, FARE, DATE, TIME, GRADE, GRADE_LEVEL, IMAGE, name,
            location, SESSION_ID, FAVOURITE_VALUE, duration = "";

    /**
     * Set to this activity in onCreate and used for Picasso, toasts, preferences and the network
     * calls, including from the anonymous callbacks.
     */
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_detail);
        context = this;
        // Views must be looked up before listeners are attached and before any extras are written
        // into them below.
        findIds();
        setListeners();
        // getStringExtra returns null for any key the caller did not supply, so these fields can
        // be null. The empty-string initializer of duration is overwritten here either way.
        Intent intent = getIntent();
        IMAGE = intent.getStringExtra("IMAGE");
        name = intent.getStringExtra("NAME");
        location = intent.getStringExtra("ADDRESS");
        // Latitude, longitude and subject are only needed here and stay local. The accept dialog
        // later reads the subject back from tvSubjects instead.
        String LATITUDE = intent.getStringExtra("LATITUDE");
        String LONGITUDE = intent.getStringExtra("LONGITUDE");
        TEACHER_ID = intent.getStringExtra("TEACHER_ID");
        DATE = intent.getStringExtra("DATE");
        TIME = intent.getStringExtra("TIME");
        FARE = intent.getStringExtra("FARE");
        GRADE = intent.getStringExtra("GRADE");
        GRADE_LEVEL = intent.getStringExtra("GRADE_LEVEL");
        String SUBJECT = intent.getStringExtra("SUBJECT");
        SESSION_ID = intent.getStringExtra("SESSION_ID");
        FAVOURITE_VALUE = intent.getStringExtra("FAVOURITE_VALUE");
        duration = intent.getStringExtra("duration");

        // The map is centred on the latitude,longitude pair at zoom 14 and 300x250 pixels, and
        // Picasso loads it into the header image.
        String url = "https://maps.google.com/maps/api/staticmap?center=" + LATITUDE + "," + LONGITUDE + "&zoom=14&size=300x250&sensor=false";
        Picasso.with(context).load(url).into(ivBackMap);
        // CircleTransform is applied to the teacher photo before it is set. The same load is
        // repeated in the accept dialog.
        Picasso.with(context).load(IMAGE).transform(new CircleTransform()).into(civTeacherProfile);
        // Line breaks are removed and the ends trimmed, so "  Jo\nSmith " is shown as "JoSmith".
        tvName.setText(name.replace("\n", "").trim());
        tvAddress.setText(location.replace("\n", "").trim());
        tvGrade.setText(GRADE_LEVEL);
        tvDuration.setText(duration);

        // FAVOURITE_VALUE is a numeric string: "0" shows the star2 icon and any other integer
        // shows star_icon. onClick later flips it between "0" and "1".
        if (Integer.parseInt(FAVOURITE_VALUE) == 0) {
            ivFabourite.setImageResource(R.mipmap.star2);

        } else {
            ivFabourite.setImageResource(R.mipmap.star_icon);
        }

        tvDate.setText(DATE);
        tvMoney.setText(FARE);
        tvTime.setText(TIME);
        tvSubjects.setText(SUBJECT);

        // The left toolbar icon acts as back, handled in onClick by finish(). INVISIBLE keeps the
        // right icon's space in the layout, unlike GONE.
        ivToolbarLeft.setImageResource(R.mipmap.back_icon);
        tvToolbarTitle.setText(R.string.teacher_details);
        ivToolbarRight.setVisibility(View.INVISIBLE);


    }

    /**
     * Only these six views get the activity as click listener, so any other view id reaching
     * onClick falls to the default branch.
     */
    private void setListeners() {
        ivToolbarLeft.setOnClickListener(this);
        tvMoreDetail.setOnClickListener(this);
        civTeacherProfile.setOnClickListener(this);
        ivFabourite.setOnClickListener(this);
        tvAcceptReq.setOnClickListener(this);
        tvDenyRequest.setOnClickListener(this);
    }

    /**
     * Binds every view field except tvConfirm, which belongs to the accept dialog and is bound
     * there.
     */
    private void findIds() {
        ivToolbarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        civTeacherProfile = (ImageView) findViewById(R.id.iv_teacher_profile);
        tvMoreDetail = (TextView) findViewById(R.id.tv_more_details);
        ivFabourite = (ImageView) findViewById(R.id.iv_fabourite);
        tvAcceptReq = (TextView) findViewById(R.id.tv_accept_requests);
        tvDenyRequest = (TextView) findViewById(R.id.tv_deny_requests);
        ivToolbarRight = (ImageView) findViewById(R.id.iv_toolbar_right);
        ivBackMap = (ImageView) findViewById(R.id.ivBackMap);
        tvName = (TextView) findViewById(R.id.tv_student_name);
        tvAddress = (TextView) findViewById(R.id.tv_student_address);
        tvDate = (TextView) findViewById(R.id.tv_tech_date);
        tvTime = (TextView) findViewById(R.id.tv_tech_time);
        tvMoney = (TextView) findViewById(R.id.tv_tech_money);
        tvSubjects = (TextView) findViewById(R.id.tv_subjects);
        tvGrade = (TextView) findViewById(R.id.tvGrade);
        tvDuration = (TextView) findViewById(R.id.tvDuration);
    }

    /**
     * Dispatches on view id. The more-details text and the profile photo lead to the same
     * TeacherProfileActivity, with only TEACHER_ID passed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_fabourite:
                // The field is flipped before the connectivity check and flipped back when no
                // request is sent or the request fails, so it stays in step with the star icon,
                // which only changes in callFabouriteApi once the server answers "200".
                if (Integer.parseInt(FAVOURITE_VALUE) == 0) {
                    // For example, with "0" and no connection the value goes from "0" to "1" and
                    // back to "0" and a toast is shown. Online, 1 is sent.
                    FAVOURITE_VALUE = "1";
                    if (CommonUtils.isOnline(context)) {
                        callFabouriteApi(Integer.parseInt(FAVOURITE_VALUE));
                    } else {
                        FAVOURITE_VALUE = "0";
                        Toast.makeText(context, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    FAVOURITE_VALUE = "0";
                    if (CommonUtils.isOnline(context)) {
                        callFabouriteApi(Integer.parseInt(FAVOURITE_VALUE));
                    } else {
                        FAVOURITE_VALUE = "1";
                        Toast.makeText(context, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.tv_more_details:
                startActivity(new Intent(getApplicationContext(), TeacherProfileActivity.class).putExtra("TEACHER_ID", TEACHER_ID));
                break;
            case R.id.tv_deny_requests:
                dialogDenyRequest();
                break;

            case R.id.tv_accept_requests:
                dialogAcceptRequest();
                break;

            case R.id.iv_teacher_profile:
                startActivity(new Intent(getApplicationContext(), TeacherProfileActivity.class).putExtra("TEACHER_ID", TEACHER_ID));
                break;
            // Back closes this screen without setting any result.
            case R.id.iv_toolbar_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the accept dialog from the fields onCreate filled, and lets Confirm send the request
     * only once the checkbox is ticked. A new dialog is created on each tap of the accept text.
     */
    private void dialogAcceptRequest() {

        inflater = LayoutInflater.from(this);
        // The translucent no-title theme plus the dim flag below gives a dimmed backdrop. This
        // dialog spans the full width, while the agree and deny dialogs wrap their content.
        final Dialog mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);

        // dimAmount 0.75 only takes effect together with FLAG_DIM_BEHIND, and the edited
        // attributes are written back with setAttributes.
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0.75f;
        mDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // requestWindowFeature must come before setContentView, because Android throws if a
        // feature is requested after content has been added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setAttributes(lp);
        final View dialoglayout = inflater.inflate(R.layout.dialog_tech_detail_accept_req, null);
        mDialog.setContentView(dialoglayout);
        mDialog.show();

        // Views are looked up after show(). These locals shadow the activity fields of the same
        // names, so the main screen's views are not touched.
        ImageView ivProfile = (ImageView) mDialog.findViewById(R.id.iv_profile);
        TextView tvName = (TextView) mDialog.findViewById(R.id.tv_name);
        TextView tvLocation = (TextView) mDialog.findViewById(R.id.tv_location);
        TextView tvDate = (TextView) mDialog.findViewById(R.id.tvDate);
        TextView tvTime = (TextView) mDialog.findViewById(R.id.tv_time);
        TextView tvFare = (TextView) mDialog.findViewById(R.id.tv_tech_money);
        tvConfirm = (TextView) mDialog.findViewById(R.id.tv_confirm);
        TextView tvKipDisclaimer = (TextView) mDialog.findViewById(R.id.tv_kip_disclaimer);
        TextView tvSubject = (TextView) mDialog.findViewById(R.id.tvSubject);
        TextView tvCross = (TextView) mDialog.findViewById(R.id.tv_cross);
        final CheckBox cbCheck = (CheckBox) mDialog.findViewById(R.id.cbOk);
        TextView tvSessionTime = (TextView) mDialog.findViewById(R.id.tvSessionTime);
        TextView tvGrade = (TextView) mDialog.findViewById(R.id.tvGrade);

        tvSessionTime.setText(duration);
        tvGrade.setText(GRADE_LEVEL);

        Picasso.with(context).load(IMAGE).transform(new CircleTransform()).into(ivProfile);
        // Name and location are shown raw here, without the newline stripping done for the main
        // screen.
        tvName.setText(name);
        tvLocation.setText(location);
        tvDate.setText(DATE);
        tvTime.setText(TIME);
        tvFare.setText(FARE);
        // SUBJECT was not stored in a field, so the subject is copied from the text already shown
        // on the main screen.
        tvSubject.setText(tvSubjects.getText().toString());


        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An unticked checkbox opens the agree reminder instead of sending anything.
                // Ticking the box does not send by itself: Confirm must be tapped again.
                if (!cbCheck.isChecked()) {
                    dialogAgree();
                } else {
                    if (CommonUtils.isOnline(context)) {
                        // Confirm is disabled before the request so further taps do nothing while
                        // it runs. It is re-enabled on the offline path and when the request fails.
                        tvConfirm.setEnabled(false);
                        studentConfirmSessionApi();

                    } else {
                        tvConfirm.setEnabled(true);
                        Toast.makeText(context, "Check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        // Dismissing leaves the request untouched, and the accept text can reopen a fresh dialog.
        tvCross.setOnClickListener(new View.OnClickListener() {   // cross button
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        // The dialog is dismissed before the terms screen opens. Returning from that screen shows
        // this activity without the dialog, and the checkbox state is lost.
        tvKipDisclaimer.setOnClickListener(new View.OnClickListener() {   // disclaimer textview button
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                startActivity(new Intent(TeacherDetailActivity.this, TermsAndConditionActivity.class));

            }
        });
    }


    /**
     * Shown when Confirm is tapped with the checkbox unticked. Its only control dismisses it, and
     * the accept dialog stays open underneath.
     */
    private void dialogAgree() {
        inflater = LayoutInflater.from(this);
        final Dialog mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0.75f;
        mDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setAttributes(lp);
        final View dialoglayout = inflater.inflate(R.layout.dialog_not_agree_disclaimer, null);
        mDialog.setContentView(dialoglayout);
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);

        TextView tvOk = (TextView) mDialog.findViewById(R.id.tv_disclaimer_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * The deny dialog stays open while the request runs. It is closed only by
     * studentCancelSessionApi on a "200" reply, or by back or an outside tap.
     */
    private void dialogDenyRequest() {
        inflater = LayoutInflater.from(this);
        final Dialog mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0.75f;
        mDialog.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setAttributes(lp);
        final View dialoglayout = inflater.inflate(R.layout.dialog_deny_request, null);
        mDialog.setContentView(dialoglayout);
        mDialog.show();
        mDialog.setCanceledOnTouchOutside(true);

        TextView tvOk = (TextView) mDialog.findViewById(R.id.tv_disclaimer_ok);

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline, only a toast is shown and the dialog remains, so the tap can be
                // repeated.
                if (CommonUtils.isOnline(context)) {
                    studentCancelSessionApi(mDialog);

                } else {
                    Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Posts a student_cancel_session action for this teacher and session. The dialog is passed in
     * so the success callback can close it together with the activity.
     */
    private void studentCancelSessionApi(final Dialog mDialog) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "student_cancel_session");
        jsonObject.addProperty("sid", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("tid", TEACHER_ID);
        jsonObject.addProperty("session_id", SESSION_ID);
        // sid and sessionToken come from stored preferences, not from the Intent.
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.tutoring-service.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object o) {
                servicesResponse = (ServiceResponse) o;
                // A missing or empty code, or any code other than "200", is ignored silently, and
                // the dialog and screen stay as they are.
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0) {
                    if (servicesResponse.responseCode.equalsIgnoreCase("200")) {

                        // finish() only schedules the close, so the toast with the server's
                        // message still appears.
                        mDialog.dismiss();
                        finish();
                        Toast.makeText(context, servicesResponse.responseMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // On failure the dialog stays open and the server message is shown, so OK can be
            // tapped again.
            @Override
            public void onFailed(Object o) {
                servicesResponse = (ServiceResponse) o;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");
    }

    /**
     * Posts student_confirm_session with the fare as the amount. The only change made to the input
     * is removing dollar signs.
     */
    private void studentConfirmSessionApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "student_confirm_session");
        jsonObject.addProperty("sid", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("tid", TEACHER_ID);
        jsonObject.addProperty("session_id", SESSION_ID);
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));
        // replace removes every "$", so "$25.00" is sent as "25.00". A null FARE goes to the else
        // branch and is added as a JSON null.
        if (FARE != null && FARE.contains("$")) {
            jsonObject.addProperty("amount", FARE.replace("$", ""));
        } else {
            jsonObject.addProperty("amount", FARE);
        }
        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.tutoring-service.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            // This branch does not inspect responseCode. Any reply delivered here shows its
            // message and moves on to HomeActivity.
            @Override
            public void onSuccess(Object o) {
                servicesResponse = (ServiceResponse) o;
                Toast.makeText(context, servicesResponse.responseMessage, Toast.LENGTH_SHORT).show();
                // With FLAG_ACTIVITY_CLEAR_TOP, if HomeActivity is already in the task, the
                // activities above it are finished, this one included. The GoToConfirm extra is
                // handed to HomeActivity.
                startActivity(new Intent(context, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("GoToConfirm", "GoToConfirm"));
            }

            @Override
            public void onFailed(Object o) {
                servicesResponse = (ServiceResponse) o;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
                tvConfirm.setEnabled(true);
            }
        });
        serviceAsync.execute("");
    }

    /**
     * FABOURITE_VALUE is the new state, 0 or 1, that onClick already wrote into FAVOURITE_VALUE.
     * It is final so that both callbacks see the value that was sent.
     */
    private void callFabouriteApi(final int FABOURITE_VALUE) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "user_favorite");
        jsonObject.addProperty("sid", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("tid", TEACHER_ID);
        // Sent as the string "0" or "1".
        jsonObject.addProperty("favorite", String.valueOf(FABOURITE_VALUE));
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.tutoring-service.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object o) {
                servicesResponse = (ServiceResponse) o;
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0) {
                    if (servicesResponse.responseCode.equalsIgnoreCase("200")) {
                        // The star follows the value that was sent: 0 shows star2 and 1 shows
                        // star_icon, the same mapping as in onCreate.
                        if (FABOURITE_VALUE == 0) {
                            ivFabourite.setImageResource(R.mipmap.star2);

                        } else {
                            ivFabourite.setImageResource(R.mipmap.star_icon);
                        }
                    }
                }
            }

            @Override
            public void onFailed(Object o) {
                servicesResponse = (ServiceResponse) o;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
                // 1 minus the sent value undoes the flip made in onClick. Sending 1 and failing
                // sets FAVOURITE_VALUE back to "0", and sending 0 and failing restores "1". The
                // icon was never changed, so nothing else needs undoing.
                FAVOURITE_VALUE = String.valueOf(1 - FABOURITE_VALUE);
            }
        });
        serviceAsync.execute("");
    }

    /**
     * Each resume is reported to the application class through a static call, and onPause makes
     * the matching paused call.
     */
    @Override
    public void onResume() {
        super.onResume();
        KipItAplication.activityResumed();
    }


    /**
     * Counterpart of onResume, called after the superclass pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        KipItAplication.activityPaused();
    }
}
