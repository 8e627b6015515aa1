/*
 * Collects a new account's name, mobile number, email, password, role and a cropped profile photo,
 * then posts them with the device's coordinates to a web service. onCreate binds the views, builds
 * one shared dialog, and either asks for location permission or starts a LocationTracker whose
 * gotLocation callback fills lat and lng. Tapping the photo opens a camera/gallery picker. The
 * chosen image is written to the app's external "temp" folder as imageName + ".jpg" and handed to
 * CropImage. The cropped file is then base64-encoded into image_profile and shown as a circle. The
 * sign-up tap runs checkValidation, reads a fresh GPS fix, requires non-zero coordinates and a
 * photo, then calls callSignUpApi, whose success callback saves the response to preferences and
 * routes students to HomeActivity and teachers to an onboarding dialog.
 */
package com.lorlenor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorlenor.R;
import com.lorlenor.cropimage.CropImage;
import com.lorlenor.location.GPSTracker;
import com.lorlenor.location.LocationResult;
import com.lorlenor.location.LocationTracker;
import com.lorlenor.utils.CircleTransform;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Implements OnClickListener for the four clickable views, LocationResult so LocationTracker can
 * push coordinates into lat and lng, and the permission callback used for the location request.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, LocationResult, ActivityCompat.OnRequestPermissionsResultCallback
{
    /**
     * Holds this activity itself; requestPermission casts it back to Activity, so it must never be
     * set to a non-Activity context.
     */
    private Context context;

    private EditText etUsername, etMobileNo, etEmail, etPassword, etConfPassword;
    private TextView tvSignUp, tvInavlidMob, tvInvalidEmail, tvInvalidPassword, tvInvalidConfPass, tvInvalidUsername;
    private TextView tvToolbarTitle, tvTermCond;
    private RadioGroup rgUserType;
    private ImageView ivToolbarLeft, ivToolbarRight, ivProfile;
    private CheckBox cbOk;
    /**
     * Base file name without extension, set just before each camera or gallery launch;
     * onActivityResult and startCropImage append ".jpg" to it to find the same file in the temp
     * folder.
     */
    private String imageName;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
     * gallery, camera and crop results apart.
     */
    public static final int TAKE_PICTURE = 1;
    public static final int PICK_GALLERY = 2;
    public static final int CROP_FROM_CAMERA = 3;

    /**
     * One dialog is reused for both the image picker and the teacher onboarding screen; each use
     * replaces its content view before showing it.
     */
    private Dialog mDialog;
    private LayoutInflater inflater;
    private View dialoglayout;
    /**
     * Base64 text of the cropped photo; it stays null until a crop succeeds, and the sign-up tap
     * refuses to proceed while it is null or empty.
     */
    private String image_profile;
    GPSTracker gps;
    /**
     * Both start at 0.0, and a zero in either is treated as "no location" at sign-up; they are
     * written by gotLocation and overwritten again from GPSTracker on each sign-up tap.
     */
    private double lat = 0.0;
    private double lng = 0.0;


    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the fine-location request.
     */
    private static final int REQUEST_PERMISSION_LOCATION_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_sign_up);

        // Order matters: views must be bound before listeners are attached, and addDialog must run
        // before profileImageDialog or goToWebsite, since both use inflater and mDialog.
        findIds();
        setListeners();
        addDialog();

        etUsername.requestFocus();
        tvToolbarTitle.setText(R.string.sign_up);
        ivToolbarRight.setVisibility(View.INVISIBLE);

        // With permission already granted, tracking starts now so gotLocation can fill lat and
        // lng; otherwise only the request is made, and the result callback does not start
        // tracking.
        if (!checkPermission()) {
            requestPermission();
        } else {
            new LocationTracker(context, this).onUpdateLocation();

        }

        // Default VM policy so file:// URIs can be passed to the camera app
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

    }

    /**
     * Each lookup is cast to its widget type, and every id must exist in the inflated layout, or
     * the later calls on these fields throw a NullPointerException.
     */
    private void findIds() {
        ivProfile = (ImageView) findViewById(R.id.iv_profile);
        etConfPassword = (EditText) findViewById(R.id.et_conf_password);
        etEmail = (EditText) findViewById(R.id.et_email);
        etMobileNo = (EditText) findViewById(R.id.et_mobile_no);
        etPassword = (EditText) findViewById(R.id.et_password);
        etUsername = (EditText) findViewById(R.id.et_username);
        tvSignUp = (TextView) findViewById(R.id.tv_signup);
        rgUserType = (RadioGroup) findViewById(R.id.radio_group);
        tvInavlidMob = (TextView) findViewById(R.id.tv_invalid_mobile);
        tvInvalidEmail = (TextView) findViewById(R.id.tv_email_invalid);
        tvInvalidPassword = (TextView) findViewById(R.id.tv_invalid_password);
        tvInvalidConfPass = (TextView) findViewById(R.id.tv_conf_password_invalid);
        tvInvalidUsername = (TextView) findViewById(R.id.tv_invalid_username);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        ivToolbarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        tvTermCond = (TextView) findViewById(R.id.tv_terms_condit);
        ivToolbarRight = (ImageView) findViewById(R.id.iv_toolbar_right);
        cbOk = (CheckBox) findViewById(R.id.cbOk);

    }

    /**
     * Only these four views route into onClick; every other view keeps its own behaviour.
     */
    private void setListeners() {
        tvSignUp.setOnClickListener(this);
        ivProfile.setOnClickListener(this);
        ivToolbarLeft.setOnClickListener(this);
        tvTermCond.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_profile:
                // Without storage permission the picker is not shown; the permission is requested,
                // and the dialog only opens on a later tap once it is granted.
                if (CommonUtils.checkPermissionStorage(SignUpActivity.this)) {
                    profileImageDialog();
                } else {
                    CommonUtils.requestPermissionStorage(SignUpActivity.this);
                }
                break;
            case R.id.tv_terms_condit:
                startActivity(new Intent(SignUpActivity.this, TermsAndConditionActivity.class));
                break;
            case R.id.tv_signup:
                // checkValidation shows its own error message and focus, so a false result just
                // ends the tap.
                if (checkValidation()) {
                    int selectedId;
                    // A new GPSTracker on each tap gives a fresh reading rather than relying only
                    // on the coordinates from gotLocation.
                    gps = new GPSTracker(context);
                    selectedId = rgUserType.getCheckedRadioButtonId();
                    // If no radio button is checked, the id is -1, no case matches, and the tap
                    // does nothing.
                    switch (selectedId) {
                        case R.id.rb_student:
                            // Role "3" for students; callSignUpApi turns it into the action
                            // "signup".
                            String role_id = "3";
                            if (!checkPermission()) {
                                requestPermission();
                            } else {
                                // Gates run in order: location permission, then an enabled
                                // provider (otherwise the settings alert), then non-zero
                                // coordinates, then a photo. For example, lat 12.9 with lng 0.0
                                // stops at the coordinate check.
                                if (gps.canGetLocation()) {
                                    lat = gps.getLatitude();
                                    lng = gps.getLongitude();

                                    if (lat != 0.0 && lng != 0.0) {

                                        if (image_profile != null && image_profile.length() > 0) {
                                            callSignUpApi(role_id);
                                        } else {
                                            Toast.makeText(context, "Please select image", Toast.LENGTH_SHORT).show();
                                        }

                                    } else {
                                        Toast.makeText(context, "Unable to find your location", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    gps.showSettingsAlert();
                                }

                            }

                            break;
                        case R.id.rb_teacher:
                            // Role "2" for teachers passes the same gates as the student branch;
                            // callSignUpApi sends it with the action "teacher_signup".
                            String teacherRoleId = "2";
                            if (!checkPermission()) {
                                requestPermission();
                            } else {
                                if (gps.canGetLocation()) {
                                    lat = gps.getLatitude();
                                    lng = gps.getLongitude();

                                    if (lat != 0.0 && lng != 0.0) {

                                        if (image_profile != null && image_profile.length() > 0) {
                                            callSignUpApi(teacherRoleId);
                                        } else {
                                            Toast.makeText(context, "Please select image", Toast.LENGTH_SHORT).show();
                                        }

                                    } else {
                                        Toast.makeText(context, "Please enable your GPS", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    gps.showSettingsAlert();
                                }
                            }
                            break;
                    }
                }
                break;
            case R.id.iv_toolbar_left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Checks one rule per call in a fixed order: username, mobile, email, password, confirmation,
     * match, then terms. The first failure shows its message, focuses the field and returns false,
     * and most failures attach a focus listener that hides the message on the next focus change.
     * true is returned only when every rule passes and the terms box is checked.
     */
    private boolean checkValidation() {
        boolean isValid = false;
        // EditText.length() counts raw characters, so "   " passes this check but fails the
        // trimmed three-character check below.
        if (etUsername.length() == 0)
        {
            etUsername.requestFocus();
            tvInvalidUsername.setText(R.string.username_null);
            tvInvalidUsername.setVisibility(View.VISIBLE);
            etUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    tvInvalidUsername.setVisibility(View.GONE);
                }
            });
        } else if (etUsername.getText().toString().trim().length() < 3) {
            tvInvalidUsername.setText(R.string.username_invalid);
            tvInvalidUsername.setVisibility(View.VISIBLE);
            etUsername.requestFocus();
            etUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    tvInvalidUsername.setVisibility(View.GONE);
                }
            });
        } else if (etMobileNo.length() == 0) {
            etMobileNo.requestFocus();
            tvInvalidUsername.setVisibility(View.GONE);
            tvInavlidMob.setText(R.string.mobile_null);
            tvInavlidMob.setVisibility(View.VISIBLE);
        } else if (etMobileNo.getText().length() < 10) {
            tvInvalidUsername.setVisibility(View.GONE);
            tvInavlidMob.setText(R.string.mobile_error);
            tvInavlidMob.setVisibility(View.VISIBLE);
            etMobileNo.requestFocus();
            etMobileNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    tvInavlidMob.setVisibility(View.GONE);
                }
            });
        } else if (etEmail.getText().toString().trim().equalsIgnoreCase("")) {
            tvInavlidMob.setVisibility(View.GONE);
            tvInvalidEmail.setText(R.string.email_empty);
            tvInvalidEmail.setVisibility(View.VISIBLE);
            etEmail.requestFocus();
            etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    tvInvalidEmail.setVisibility(View.GONE);
                }
            });
        } else if (!CommonUtils.isValidEmail(etEmail.getText().toString().trim())) {
            tvInavlidMob.setVisibility(View.GONE);
            tvInvalidEmail.setText(R.string.email_invalid);
            tvInvalidEmail.setVisibility(View.VISIBLE);
            etEmail.requestFocus();
            etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    tvInvalidEmail.setVisibility(View.GONE);
                }
            });
        } else if (etPassword.length() == 0) {
            etPassword.requestFocus();
            tvInvalidEmail.setVisibility(View.GONE);
            tvInvalidPassword.setText(R.string.password_null);
            tvInvalidPassword.setVisibility(View.VISIBLE);
            etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    tvInvalidPassword.setVisibility(View.GONE);
                }
            });
        } else if (etPassword.getText().length() < 8) {
            tvInvalidEmail.setVisibility(View.GONE);
            tvInvalidPassword.setText(R.string.password_empty);
            tvInvalidPassword.setVisibility(View.VISIBLE);
            etPassword.requestFocus();
            etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    tvInvalidPassword.setVisibility(View.GONE);
                }
            });
        } else if (etConfPassword.length() == 0) {
            tvInvalidPassword.setVisibility(View.GONE);
            tvInvalidEmail.setVisibility(View.GONE);
            tvInvalidConfPass.setText("*Please enter confirm password");
            tvInvalidConfPass.setVisibility(View.VISIBLE);
            etConfPassword.requestFocus();
            etConfPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    tvInvalidConfPass.setVisibility(View.GONE);
                }
            });
        } else if (etPassword.length() != etConfPassword.length()) {
            tvInvalidPassword.setVisibility(View.GONE);
            tvInvalidEmail.setVisibility(View.GONE);
            tvInvalidConfPass.setVisibility(View.VISIBLE);
            tvInvalidConfPass.setText(R.string.confirm_password_invalid);
            etConfPassword.requestFocus();
            etConfPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    tvInvalidConfPass.setVisibility(View.GONE);
                }
            });
        } else if (etPassword.length() == etConfPassword.length()) {

            tvInvalidEmail.setVisibility(View.GONE);
            if (!etPassword.getText().toString().equals(etConfPassword.getText().toString())) {
                tvInvalidConfPass.setText(R.string.confirm_password_invalid);
                tvInvalidConfPass.setVisibility(View.VISIBLE);
                etConfPassword.requestFocus();
                etConfPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        tvInvalidConfPass.setVisibility(View.GONE);
                    }
                });
            } else if (cbOk.isChecked()) {
                isValid =  true;
            } else {
                Toast.makeText(context, "Please Agree with Terms and Conditions", Toast.LENGTH_SHORT).show();
            }

        }

        return isValid;
    }

    /**
     * Builds one centered, translucent, title-less dialog that dims the screen behind it to 0.75
     * and closes on back or on a touch outside; its content is set later by each caller.
     */
    protected void addDialog() {
        inflater = LayoutInflater.from(SignUpActivity.this);
        mDialog = new Dialog(SignUpActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // requestWindowFeature has to come before setContentView, which is why content is only set
        // when the dialog is later shown.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setAttributes(lp);
    }

    /**
     * Shown after a teacher sign-up. Tapping the row opens TeacherAdditionSignup with the returned
     * user id as "uid" and closes this screen; dismissing the dialog instead leaves the user here.
     */
    public void goToWebsite(final String id) {
        // A fresh inflate on each call gives the dialog new views, so no listeners carry over from
        // a previous use.
        dialoglayout = inflater.inflate(R.layout.dialog_onboarding, null);
        mDialog.setContentView(dialoglayout);
        mDialog.show();
        LinearLayout llGotoWebsite = (LinearLayout) dialoglayout.findViewById(R.id.ll_goto_website);

        llGotoWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, TeacherAdditionSignup.class).putExtra("uid", id));
                finish();
            }
        });
    }

    /**
     * Shows the camera/gallery chooser in the shared dialog, and each choice dismisses it before
     * launching its intent.
     */
    void profileImageDialog() {

        dialoglayout = inflater.inflate(R.layout.image_picker_dialog, null);
        mDialog.setContentView(dialoglayout);
        mDialog.show();

        TextView tvCamera = (TextView) mDialog.findViewById(R.id.tv_camera);
        TextView tvGallery = (TextView) mDialog.findViewById(R.id.tv_gallery);

        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches set a new millisecond-timestamp name before capture so each photo
                // gets its own temp file; the else branch requests camera permission and starts
                // capture in the same tap.
                if (CommonUtils.checkPermissionCamera(SignUpActivity.this)) {
                    mDialog.dismiss();
                    imageName = "picture_" + System.currentTimeMillis();
                    takePicture(SignUpActivity.this, imageName);
                } else {
                    mDialog.dismiss();
                    CommonUtils.requestPermissionCamera(SignUpActivity.this);
                    imageName = "picture_" + System.currentTimeMillis();
                    takePicture(SignUpActivity.this, imageName);
                }
            }
        });

        tvGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // The name is set before the gallery opens, because onActivityResult copies the
                // picked image into imageName + ".jpg".
                imageName = "picture_" + System.currentTimeMillis();
                openGallery();

            }
        });
    }

    /**
     * Gallery open Intent
     */
    public void openGallery() {
        Intent photoPickerIntent = new Intent(
                Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        // The picked image comes back under PICK_GALLERY, with its content Uri in data.getData().
        startActivityForResult(photoPickerIntent, PICK_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_GALLERY) {

            if (resultCode == Activity.RESULT_OK) {
                try {

                    // The content Uri is copied into a real file because the crop screen is given
                    // a file path rather than a Uri.
                    InputStream inputStream = getApplicationContext()
                            .getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(
                            new File(getApplicationContext().getExternalFilesDir(
                                    "temp"),
                                    imageName + ".jpg"));
                    copyStream(inputStream, fileOutputStream);
                    // The streams are closed only on success; any exception skips cropping and
                    // shows a toast with the exception text.
                    fileOutputStream.close();
                    inputStream.close();
                    startCropImage(SignUpActivity.this, imageName + ".jpg");
                } catch (Exception e) {
                    Toast.makeText(SignUpActivity.this, "Error in picture" + e,
                            Toast.LENGTH_LONG).show();
                }
            }

        } else if (requestCode == TAKE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // The capture intent set EXTRA_OUTPUT, so the photo is already at
                // temp/imageName.jpg and data is not read.
                startCropImage(SignUpActivity.this, imageName + ".jpg");
            }
        } else if (requestCode == CROP_FROM_CAMERA) {
            if (resultCode == RESULT_OK) {
                String path = null;

                // The crop screen returns the cropped file's path under "image-path"; without one,
                // image_profile keeps its old value.
                if (data != null) {
                    path = data.getStringExtra("image-path");
                }

                if (path != null) {
                    Bitmap bm = BitmapFactory.decodeFile(path);

                    // The base64 string becomes the request's "image" field, while Picasso loads
                    // the file itself for the round preview.
                    image_profile = CommonUtils.encodeTobase64(bm);
                    File f = new File(path);
                    Picasso.with(context).load(f).transform(new CircleTransform()).into(ivProfile);
                }
            }
        }
    }

    /**
     * Takes a picture with the camera into the temp folder.
     */
    private void takePicture(Activity context, String fileName) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The file Uri tells the camera app where to write; startCropImage later rebuilds the
            // same path from fileName.
            Uri mImageCaptureUri = Uri.fromFile(new File(context
                    .getExternalFilesDir("temp"), fileName + ".jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No camera app found to take the picture", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the crop activity for an image in the temp folder.
     */
    public void startCropImage(Activity context, String fileName) {
        Intent intent = new Intent(context, CropImage.class);
        intent.putExtra("image-path",
                new File(context.getExternalFilesDir("temp"), fileName)
                        .getPath());
        // These extras are read by CropImage; a 1:1 aspect with 200 by 200 output asks for a
        // square 200-pixel crop.
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        startActivityForResult(intent, CROP_FROM_CAMERA);
    }

    /**
     * Copy inputstream to outputstream
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        // Copies in 1024-byte chunks until read returns -1, writing only bytesRead each time so
        // the last partial chunk is not padded; neither stream is closed here.
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Call sign up api on the click of sign up button.
     */
    private void callSignUpApi(final String role_id)
    {
        JsonObject jsonObject = new JsonObject();

        if (role_id.equalsIgnoreCase("3")) {
            jsonObject.addProperty("action", "signup");
        } else {
            jsonObject.addProperty("action", "teacher_signup");
        }
        jsonObject.addProperty("email", etEmail.getText().toString().trim());
        jsonObject.addProperty("password", etPassword.getText().toString().trim());
        jsonObject.addProperty("confirm_password", etConfPassword.getText().toString().trim());
        jsonObject.addProperty("device_type", "android");
        // The device token is read from preferences under "device_token"; it is saved elsewhere in
        // the app.
        jsonObject.addProperty("device_token", CommonUtils.getPreferences(context, "device_token"));
        jsonObject.addProperty("latitude", lat);
        jsonObject.addProperty("longitude", lng);
        jsonObject.addProperty("name", etUsername.getText().toString().trim());
        jsonObject.addProperty("mobile", etMobileNo.getText().toString().trim());
        jsonObject.addProperty("role_id", role_id);
        jsonObject.addProperty("image", image_profile);

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(),
                "https://www.service-portal.example/admin/service/web_services.php", RequestURL.POST, true,
                new ServiceStatus()
                {
                    ServiceResponse servicesResponse;

                    @Override
                    public void onSuccess(Object object)
                    {
                        servicesResponse = (ServiceResponse) object;

                        // pre_role_id is saved only when responseCode is exactly "200", ignoring
                        // case; the remaining fields below are saved on every onSuccess call.
                        if (servicesResponse.responseCode != null && servicesResponse.responseCode.length()>0 && servicesResponse.responseCode.equalsIgnoreCase("200"))
                        {
                            CommonUtils.savePreferences(context, "pre_role_id", role_id);

                        }
                        CommonUtils.savePreferences(context, "pre_name", servicesResponse.name);
                        CommonUtils.savePreferences(context, "pre_customer_id", servicesResponse.customer_id);
                        CommonUtils.savePreferences(context, "pre_email", servicesResponse.email);
                        CommonUtils.savePreferences(context, "pre_user_image", servicesResponse.image);
                        CommonUtils.savePreferences(context, "pre_user_id", servicesResponse.id);
                        CommonUtils.savePreferences(context, "pre_mobile", servicesResponse.mobile);
                        // Marks the session as logged in, alongside the session token saved from
                        // the response.
                        CommonUtils.savePreferencesBoolean(context, "pre_is_loggedin", true);
                        CommonUtils.savePreferences(context, "sessionToken", servicesResponse.sessionToken);

                        CommonUtils.savePreferences(context, "user_name", etUsername.getText().toString().trim());
                        CommonUtils.savePreferences(context, "user_password", etConfPassword.getText().toString().trim());


                        // Navigation follows the role returned by the server: "3" opens
                        // HomeActivity with the GoToPayment extra and closes this screen, "2"
                        // shows the onboarding dialog, and any other value leaves the user here.
                        if (servicesResponse.role_id.equalsIgnoreCase("3")) {
                            Toast.makeText(context, "You have successfully registered", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(context, HomeActivity.class).putExtra("GoToPayment", "GoToPayment"));
                            finish();
                        } else if (servicesResponse.role_id.equalsIgnoreCase("2")) {
                            goToWebsite(servicesResponse.id);
                        }
                    }

                    @Override
                    public void onFailed(Object object) {
                        // A failure also arrives as a ServiceResponse, and only its
                        // responseMessage is shown.
                        servicesResponse = (ServiceResponse) object;
                        CommonUtils.showToast(context, servicesResponse.responseMessage);
                    }
                });
        serviceAsync.execute("");
    }

    @Override
    public void gotLocation(Location location)
    {
            lat=location.getLatitude();
            lng=location.getLongitude();
    }

    /**
     * Only fine location is checked, and the sign-up tap re-checks it before every attempt.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
        if (result == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        } else {
            return false;
        }
    }

    private void requestPermission() { // asks the user for the location permission
        // Both branches issue the same request, so whether a rationale should be shown does not
        // change what happens.
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions((Activity)context, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION_CODE);
        } else {
            ActivityCompat.requestPermissions((Activity)context, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case REQUEST_PERMISSION_LOCATION_CODE:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Toast.makeText(context, "Permission Granted, Now you can access location data.", Toast.LENGTH_SHORT).show();
                } else {

                    Toast.makeText(context, "Permission Denied, You cannot access location data.", Toast.LENGTH_LONG).show();

                }
                break;
        }
    }
}
