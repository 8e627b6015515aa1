/*
 * Runs the sign-in screen. On creation it binds the form, may start fingerprint sign-in and starts
 * a location tracker. It also refills the username and password from the "loginPrefs" store when
 * that store's "saveLogin" flag is set. A submit tap validates the two fields, saves or clears
 * that store according to the checkbox, and posts a login request that carries the latest
 * coordinates. On success the reply's profile fields, the session token and the credentials go
 * into CommonUtils preferences, and the role id picks the next screen. Fingerprint sign-in resends
 * the credentials saved by an earlier successful password login.
 */
package com.lorlenor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorlenor.R;
import com.lorlenor.activity.teacher.TeacherHomeActivity;
import com.lorlenor.location.LocationResult;
import com.lorlenor.location.LocationTracker;
import com.lorlenor.model.FingerPrintListener;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.utils.FingerPrint;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;

/**
 * This one instance receives click, location, permission-result and fingerprint callbacks, so all
 * of them read and write the same fields below.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, LocationResult, ActivityCompat.OnRequestPermissionsResultCallback, FingerPrintListener {
    private Context context;
    /**
     * Mirrors the "saveLogin" flag read in onCreate; a submit with the checkbox cleared sets it
     * back to false.
     */
    boolean checked = false;
    private CheckBox checkbox;
    private TextView tvForgotPassword, tvForgotUsername;
    private TextView tvSignUp;
    private EditText etPassword;
    private EditText etEmailUsername;
    private TextView tvSubmit;
    /**
     * Created in onCreate and used by every submit; it edits the "loginPrefs" store, not the
     * CommonUtils preferences.
     */
    private SharedPreferences.Editor loginPrefsEditor;
    private TextView tvErrorUserName, tvPasswordInvalid;
    /**
     * gotLocation sends a login request only while this is true, and callLoginApi sets it to false
     * right after each request starts.
     */
    private boolean isLogin;
    /**
     * Both start at 0.0 and are sent as is if no location fix has arrived before login.
     */
    private double lat = 0.0, lng = 0.0;
    /**
     * Points back at this activity and is handed to FingerPrint, which reports through
     * fingerAuthSuccess or fingerAuthFailed.
     */
    FingerPrintListener fingerPrintListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = this;
        // Must be set before checkValidForFingerAuth below, which passes it to FingerPrint.
        fingerPrintListener = this;
        // Views are bound before listeners are set and before the saved values are written into
        // them; reversing this order would use null fields.
        getViewId();
        setListeners();
        // The fingerprint check reads the CommonUtils "user_name" preference, not "loginPrefs", so
        // it does not depend on the refill below.
        checkValidForFingerAuth();
        // Coordinates from the tracker arrive through gotLocation.
        new LocationTracker(context, this).onUpdateLocation();
        SharedPreferences loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        loginPrefsEditor = loginPreferences.edit();
        // Example: "saveLogin" true with "username" "amy" fills the field with "amy" and moves the
        // cursor to position 3.
        checked = loginPreferences.getBoolean("saveLogin", false);
        if (checked) {
            etEmailUsername.setText(loginPreferences.getString("username", ""));
            etEmailUsername.setSelection(etEmailUsername.length());
            etPassword.setText(loginPreferences.getString("password", ""));
            etPassword.setSelection(etPassword.length());
            checkbox.setChecked(true);
        }
    }

    /**
     * Checks run only on API 23 and above, in order: fingerprint hardware, enrolled fingerprints,
     * a stored user name. The first failing check shows its toast and stops. On older versions
     * nothing is shown.
     */
    private void checkValidForFingerAuth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
                Toast.makeText(context, "Device doesn't support fingerprint authentication", Toast.LENGTH_SHORT).show();
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                Toast.makeText(context, "You hasn't enrolled any fingerprints to authenticate with", Toast.LENGTH_SHORT).show();
            } else if (CommonUtils.getPreferences(context, "user_name").equals("") && CommonUtils.getPreferences(context, "user_name").equals("")) {
                Toast.makeText(context, "You need to login atleast once with your username and password", Toast.LENGTH_SHORT).show();
            } else {
                // FingerPrint reports the result back through fingerPrintListener
                new FingerPrint(context, fingerPrintListener);
                // The prompt dialog is only visual; this method keeps no reference to it, and the
                // scan result comes back through the listener methods.
                fingerPrintDialog();
            }
        }
    }

    /**
     * Every listener is this activity; clicks on the checkbox and the two text fields reach
     * onClick's default branch and do nothing there.
     */
    private void setListeners() {
        checkbox.setOnClickListener(this);
        tvForgotUsername.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        etEmailUsername.setOnClickListener(this);
        etPassword.setOnClickListener(this);
    }

    private void getViewId() {
        tvErrorUserName = (TextView) findViewById(R.id.tv_error_username);
        tvPasswordInvalid = (TextView) findViewById(R.id.tv_password_invalid);
        checkbox = (CheckBox) findViewById(R.id.checkbox);
        tvForgotPassword = (TextView) findViewById(R.id.tv_forgot_password);
        tvForgotUsername = (TextView) findViewById(R.id.tv_forgot_username);
        tvSignUp = (TextView) findViewById(R.id.tv_sign_up);
        tvSubmit = (TextView) findViewById(R.id.tv_login);
        etEmailUsername = (EditText) findViewById(R.id.et_username_email);
        etPassword = (EditText) findViewById(R.id.et_password_login);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_forgot_username:
                Intent intentForgotUsername = new Intent(this, ForgotUsernameActivity.class);
                startActivity(intentForgotUsername);
                break;
            case R.id.tv_forgot_password:
                Intent intentForgotPassword = new Intent(this, ForgotPasswordActivity.class);
                startActivity(intentForgotPassword);
                break;
            case R.id.tv_login:
                // The remembered-login store is updated before the connection check, so a checked
                // box saves the credentials even when the device is offline.
                if (checkValidation()) {
                    if (checkbox.isChecked()) {
                        loginPrefsEditor.putBoolean("saveLogin", true);
                        loginPrefsEditor.putString("username", etEmailUsername.getText().toString());
                        loginPrefsEditor.putString("password", etPassword.getText().toString());
                        // commit writes synchronously, so the store is updated before the request
                        // is sent.
                        loginPrefsEditor.commit();
                    } else {
                        // clear removes "saveLogin" and both credentials, so the next onCreate
                        // leaves the fields empty.
                        loginPrefsEditor.clear();
                        loginPrefsEditor.commit();
                        checked = false;
                    }
                    // Values are trimmed only here, after validation counted untrimmed lengths.
                    // Example: "  ab" passes the 3-character check with length 4 but is sent as
                    // "ab".
                    if (CommonUtils.isOnline(context))
                        callLoginApi(etEmailUsername.getText().toString().trim(), etPassword.getText().toString().trim());
                    else
                        Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_sign_up:
                Intent intentSignUp = new Intent(this, SignUpActivity.class);
                startActivity(intentSignUp);
                break;
            default:
                break;
        }
    }

    /**
     * Stops at the first failing rule and shows only that error: empty username, username under 3
     * characters, empty password, password under 8 characters. Example: "ab" with "secret12" shows
     * the minimum-length error and never checks the password. Each failure focuses the field and
     * replaces its focus listener.
     */
    private boolean checkValidation() {
        boolean ret = true;
        if (etEmailUsername.length() == 0) {
            tvErrorUserName.setText(R.string.username_email_error);
            tvErrorUserName.setVisibility(View.VISIBLE);
            etEmailUsername.requestFocus();
            // onFocusChange fires on both gaining and losing focus, so the error hides at the
            // field's next focus change. Setting the listener again replaces the earlier one
            // instead of stacking.
            etEmailUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    tvErrorUserName.setVisibility(View.GONE);
                }
            });
            ret = false;
        } else if (etEmailUsername.getText().length() < 3) {
            tvErrorUserName.setText(R.string.min_length_error);
            tvErrorUserName.setVisibility(View.VISIBLE);
            etEmailUsername.requestFocus();
            etEmailUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    tvErrorUserName.setVisibility(View.GONE);
                }
            });
            ret = false;
        } else if (etPassword.length() == 0) {
            tvPasswordInvalid.setText("*Please enter password");
            tvPasswordInvalid.setVisibility(View.VISIBLE);
            etPassword.requestFocus();
            etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    tvPasswordInvalid.setVisibility(View.GONE);
                }
            });
            ret = false;
        } else if (etPassword.length() < 8) {
            tvPasswordInvalid.setText("*Please enter minimum 8 characters password");
            tvPasswordInvalid.setVisibility(View.VISIBLE);
            etPassword.requestFocus();
            etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    tvPasswordInvalid.setVisibility(View.GONE);
                }
            });
            ret = false;
        }
        return ret;
    }

    /**
     * Builds a translucent, title-less dialog that is centred, sized to its content, dims the
     * screen behind it to 75%, and closes on back press or an outside touch.
     */
    public void fingerPrintDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        final Dialog mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        // The dim amount takes effect only together with FLAG_DIM_BEHIND and the setAttributes
        // call below.
        lp.dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Android accepts window features only before content is added, so this must stay ahead of
        // setContentView.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setAttributes(lp);
        View dialoglayout = inflater.inflate(R.layout.dialog_finger_print, null);
        mDialog.setContentView(dialoglayout);

        mDialog.show();

    }

    /**
     * Same window setup as fingerPrintDialog with the mismatch layout, plus a Cancel button that
     * closes the dialog. A new dialog is built for each failed scan.
     */
    public void fingerPrintNotMatchDialog() {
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
        View dialoglayout = inflater.inflate(R.layout.dialog_finger_print_not_match, null);
        mDialog.setContentView(dialoglayout);
        mDialog.show();
        // The lookup works only after setContentView has attached the layout that contains
        // tvCancel.
        TextView tvCancel = (TextView) mDialog.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only delegates; this screen handles no activity results.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*Login Api*/
    private void callLoginApi(final String username, final String password) {

        JsonObject jsonObject = new JsonObject();
        // The "email" field carries whatever was typed, whether a username or an email address.
        jsonObject.addProperty("action", "login");
        jsonObject.addProperty("email", username);
        jsonObject.addProperty("password", password);
        jsonObject.addProperty("device_type", "android");
        // The device token is read from preferences stored elsewhere; lat and lng are whatever the
        // last location fix set.
        jsonObject.addProperty("device_token", CommonUtils.getPreferences(context, "device_token"));
        jsonObject.addProperty("latitude", lat);
        jsonObject.addProperty("longitude", lng);

        final ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.learning-portal.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object response) {

                servicesResponse = (ServiceResponse) response;
                // The role id is saved only on response code "200", while the fields below are
                // saved whatever the code.
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0) {
                    if (servicesResponse.responseCode.equalsIgnoreCase("200")) {
                        CommonUtils.savePreferences(context, "pre_role_id", servicesResponse.role_id);
                    }
                }
                CommonUtils.savePreferences(context, "pre_name", servicesResponse.name);
                CommonUtils.savePreferences(context, "pre_customer_id", servicesResponse.customer_id);
                CommonUtils.savePreferences(context, "pre_email", servicesResponse.email);
                CommonUtils.savePreferences(context, "pre_user_image", servicesResponse.image);
                CommonUtils.savePreferences(context, "pre_user_id", servicesResponse.id);
                CommonUtils.savePreferences(context, "pre_mobile", servicesResponse.contact);
                CommonUtils.savePreferences(context, "sessionToken", servicesResponse.sessionToken);
                CommonUtils.savePreferencesBoolean(context, "pre_is_loggedin", true);
                // These stored credentials are the ones fingerAuthSuccess resends and that
                // checkValidForFingerAuth tests for.
                CommonUtils.savePreferences(context, "user_name", username);
                CommonUtils.savePreferences(context, "user_password", password);
                // Role "3" opens HomeActivity and role "2" opens TeacherHomeActivity. Both close
                // this screen so back does not return to it. Any other role stays here, although
                // the logged-in flag is already saved.
                if (servicesResponse.role_id.equalsIgnoreCase("3")) {
                    startActivity(new Intent(context, HomeActivity.class));
                    finish();
                } else if (servicesResponse.role_id.equalsIgnoreCase("2")) {
                    startActivity(new Intent(context, TeacherHomeActivity.class));
                    finish();
                }
            }

            @Override
            public void onFailed(Object response) {
                servicesResponse = (ServiceResponse) response;
                // Shows the server's message as a toast; no stored preference changes on failure.
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");
        // Reset as soon as the request is queued, before any reply arrives.
        isLogin = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void gotLocation(Location location) {
        lat = location.getLatitude();
        lng = location.getLongitude();
        if (lat != 0.0 && lng != 0.0 && isLogin) {
            if (CommonUtils.isOnline(context))
                callLoginApi(etEmailUsername.getText().toString().trim(), etPassword.getText().toString().trim());
            else
                Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each request code only shows a toast, except 124, which can start a login.
        switch (requestCode) {

            // fine location
            case 1001: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "Permission Granted, Now you can access location data.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Permission Denied, You cannot access location data.", Toast.LENGTH_LONG).show();
                }
                break;
            }
            // recording
            case 126: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "Recording permission granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Recording permission not granted", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            // storage
            case CommonUtils.REQUEST_CODE_STORAGE: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "Storage permission granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Storage permission not granted", Toast.LENGTH_SHORT).show();
                }
                break;
            }

            // camera
            case CommonUtils.REQUEST_CODE_CAMERA: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "Camera permission granted", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, "Camera permission not granted", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // location permissions needed before logging in
            case 124: {

                // Code 124 requires the first and third results to be granted. It then follows the
                // same connection check and trimmed form values as a submit.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    if (CommonUtils.isOnline(context))
                        callLoginApi(etEmailUsername.getText().toString().trim(), etPassword.getText().toString().trim());
                    else
                        Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                } else {
                    CommonUtils.showToast(this, "Permission Denied");
                }
                break;
            }
        }
    }

    @Override
    public void fingerAuthSuccess() {
        // Uses the credentials saved by the last successful login, not the form fields, so it
        // works with an empty form.
        if (CommonUtils.isOnline(context))
            callLoginApi(CommonUtils.getPreferences(context, "user_name"), CommonUtils.getPreferences(context, "user_password"));
        else
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void fingerAuthFailed() {
        // A mismatch only shows the dialog; no login is attempted.
        fingerPrintNotMatchDialog();
    }
}
