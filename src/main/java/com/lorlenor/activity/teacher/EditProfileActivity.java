/*
 * Lets a teacher change their profile picture and attach a résumé, cover letter and one other
 * document, then sends them with the stored user id and name in one multipart upload. Documents
 * are picked through a system chooser; onActivityResult keeps a path only when it ends in .doc,
 * .docx or .pdf. A picture comes from the gallery (copied into the app's external "temp" folder)
 * or the camera (written there directly), then goes to CropImage, whose output path becomes
 * imagePath. The save button runs MultiPartAsyncForEditProfile, which calls callUpload off the
 * main thread and shows a success dialog when the response code is "200". imageName links these
 * steps: it is set before capture or picking, saved across recreation, and used to find the file
 * when the result arrives.
 */
package com.lorlenor.activity.teacher;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.lorlenor.KipItAplication;
import com.lorlenor.R;
import com.lorlenor.cropimage.CropImage;
import com.lorlenor.utils.CircleTransform;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.MultipartUtility;
import com.lorlenor.webservices.ServiceResponse;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes for the picture flow; they differ from the document codes 101–103, so
     * onActivityResult can route every result through one switch.
     */
    public static final int CROP_FROM_CAMERA = 106;
    public static final int PICK_GALLERY = 105;
    public static final int TAKE_PICTURE = 104;

    private Context context;
    private ImageView ivToolbarLeft, ivToolbarRight, ivUploadResume,
            ivUploadCoverLetter, ivUploadOtherDocument, ivTeacherProfile;
    private TextView tvUpoloadResume, tvUpoloadCoverLetter, tvUpoloadOthers;

    /**
     * Request codes for the document chooser; each one decides which path field and label the
     * result fills.
     */
    private final int CHOOSE_RESUME = 101;
    private final int CHOOSE_COVER_LETTER = 102;
    private final int CHOOSE_OTHER = 103;
    /**
     * A null or empty path means that part is left out of the upload; imagePath is only set from
     * the crop result.
     */
    private String docPathResume, docPathCoverLetter, docPathOther, imagePath;

    private String TAG = EditProfileActivity.class.getSimpleName();

    private LayoutInflater inflater;
    private Dialog mDialog;
    /**
     * Base name of the temp picture file without ".jpg", shared by the capture, copy and crop
     * steps.
     */
    private String imageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the inner AsyncTask and the anonymous listeners can reach the activity.
        context = this;
        setContentView(R.layout.activity_edit_profile);
        // The camera may outlive this screen; the name it writes under is kept across recreation.
        if (savedInstanceState != null) {
            imageName = savedInstanceState.getString("imageName");
        }

        // getIds must run first, because setListeners uses the views it looks up.
        getIds();
        setListeners();

        // Builds mDialog and inflater once; profileImageDialog depends on both being set here.
        addDialog();
    }

    private void setListeners() {
        ivToolbarLeft.setOnClickListener(this);
        ivToolbarRight.setOnClickListener(this);
        ivUploadResume.setOnClickListener(this);
        ivUploadCoverLetter.setOnClickListener(this);
        ivUploadOtherDocument.setOnClickListener(this);
        ivTeacherProfile.setOnClickListener(this);
    }

    private void getIds() {
        ivToolbarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        ivToolbarRight = (ImageView) findViewById(R.id.iv_toolbar_right);
        ivUploadResume = (ImageView) findViewById(R.id.ivUploadResume);
        ivUploadCoverLetter = (ImageView) findViewById(R.id.ivUploadCoverLetter);
        ivUploadOtherDocument = (ImageView) findViewById(R.id.ivUploadOtherDocument);

        TextView tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvUpoloadResume = (TextView) findViewById(R.id.tvUpoloadResume);
        tvUpoloadCoverLetter = (TextView) findViewById(R.id.tvUpoloadCoverLetter);
        tvUpoloadOthers = (TextView) findViewById(R.id.tvUpoloadOthers);
        TextView tvTeacherName = (TextView) findViewById(R.id.tvTeacherName);
        TextView tvTeacherLocation = (TextView) findViewById(R.id.tvTeacherLocation);
        ivTeacherProfile = (ImageView) findViewById(R.id.ivTeacherProfile);

        tvTitle.setText("Edit Profile");
        ivToolbarRight.setVisibility(View.VISIBLE);
        ivToolbarRight.setImageResource(R.mipmap.save_ic);

        // The current picture and texts come from saved preferences, not from the server.
        Picasso.with(context).load(CommonUtils.getPreferences(context, "pre_user_image")).transform(new CircleTransform()).into(ivTeacherProfile);
        // Newlines are stripped only for display; callUpload still sends the stored name
        // unchanged.
        tvTeacherName.setText(CommonUtils.getPreferences(context, "pre_name").replace("\n", ""));
        tvTeacherLocation.setText(CommonUtils.getPreferences(context, "location"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivTeacherProfile:
                // The picker opens only once storage permission is held; otherwise a request is
                // made and the user has to tap again.
                if(CommonUtils.checkPermissionStorage(this)) {
                    profileImageDialog();
                }else {
                    CommonUtils.requestPermissionStorage(this);
                }
                break;

            case R.id.ivUploadResume:
                showChooser(CHOOSE_RESUME);
                break;

            case R.id.ivUploadCoverLetter:
                showChooser(CHOOSE_COVER_LETTER);
                break;

            case R.id.ivUploadOtherDocument:
                showChooser(CHOOSE_OTHER);
                break;

            case R.id.iv_toolbar_left:
                finish();
                break;

            case R.id.iv_toolbar_right:
                // Without a connection no request is made; only a toast is shown.
                if (CommonUtils.isOnline(context)) {
                    new MultiPartAsyncForEditProfile().execute();
                } else {
                    CommonUtils.showToast(context, getString(R.string.please_check_your_internet_connection));
                }
                break;
        }
    }

    /**
     * Sets up a dimmed, centred, untitled dialog with no content yet; profileImageDialog fills it
     * each time it opens.
     */
    protected void addDialog() {

        inflater = LayoutInflater.from(this);
        mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // A window feature has to be requested before any content is set, and here content is only
        // added later in profileImageDialog.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setAttributes(lp);
    }

    /**
     * Inflates a new layout into the shared dialog on every open, so the camera and gallery
     * listeners are bound again each time.
     */
    void profileImageDialog() {
        View dialoglayout = inflater.inflate(R.layout.image_picker_dialog, null);
        mDialog.setContentView(dialoglayout);
        mDialog.show();

        final TextView tvCamera = (TextView) mDialog.findViewById(R.id.tv_camera);
        TextView tvGallery = (TextView) mDialog.findViewById(R.id.tv_gallery);

        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The millisecond clock gives each capture a fresh file name, such as "picture_"
                // followed by the current millisecond count, so an earlier file is not
                // overwritten.
                imageName = "picture_" + System.currentTimeMillis();

                if(CommonUtils.checkPermissionCamera(EditProfileActivity.this)) {
                    mDialog.dismiss();
                    imageName = "picture_" + System.currentTimeMillis();
                    takePicture(EditProfileActivity.this, imageName);
                }else {
                    CommonUtils.requestPermissionCamera(EditProfileActivity.this);
                    mDialog.dismiss();
                    imageName = "picture_" + System.currentTimeMillis();
                    takePicture(EditProfileActivity.this, imageName);
                }
            }
        });

        tvGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // The name is fixed before picking so the PICK_GALLERY result knows which temp
                // file to copy into.
                imageName = "picture_" + System.currentTimeMillis();
                openGallery(this);
            }
        });
    }

    /**
     * Uses its own local dialog rather than the shared mDialog; tapping OK closes both the dialog
     * and the activity.
     */
    public void showDialogUpdateSuccess() {
        final LayoutInflater inflater = LayoutInflater.from(this);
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
        // Overrides the true set above, so only the OK button closes this dialog.
        mDialog.setCanceledOnTouchOutside(false);
        View dialoglayout = inflater.inflate(R.layout.dialog_success_update_profile, null);
        mDialog.setContentView(dialoglayout);
        mDialog.show();
        TextView tvOk = (TextView) dialoglayout.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Runs on the background thread and blocks on the network. The id and name fields are always
     * sent, and each file part is added only when its path is non-empty. The JSON reply is parsed
     * into a ServiceResponse. Any failure is thrown to doInBackground.
     */
    private ServiceResponse callUpload() throws Exception {
        String requestURL = "https://www.tutoring-app.example/admin/service/updateTeacher.php";
        String charset = "UTF-8";
        String response = "";
        MultipartUtility reqEntity = new MultipartUtility(requestURL, charset,
                new MultipartUtility.FileUploadListener() {

                    // Progress is ignored, and isCanceled always returns false, so nothing here
                    // aborts an upload once it has started.
                    @Override
                    public void onUpdateProgress(int uploadedKiloBytes, long progress) {

                    }

                    @Override
                    public boolean isCanceled() {
                        return false;
                    }
                });

        reqEntity.addFormField("id", CommonUtils.getPreferences(context, "pre_user_id"));
        reqEntity.addFormField("name", CommonUtils.getPreferences(context, "pre_name"));
        if (imagePath != null && imagePath.length() > 0) {
            reqEntity.addFilePart("image", new File(imagePath));
        }
        if (docPathResume != null && docPathResume.length() > 0) {
            reqEntity.addFilePart("resume", new File(docPathResume));
        }
        if (docPathCoverLetter != null && docPathCoverLetter.length() > 0) {
            reqEntity.addFilePart("cover_letter", new File(docPathCoverLetter));
        }
        if (docPathOther != null && docPathOther.length() > 0) {
            reqEntity.addFilePart("other_document", new File(docPathOther));
        }

        // Sends the request and returns the server's reply body, which Gson then parses.
        response = reqEntity.finish();
        Gson gson = new Gson();
        return gson.fromJson(response, ServiceResponse.class);
    }


    /**
     * i comes back as requestCode in onActivityResult; if no app can handle the chooser, the
     * exception is caught and nothing happens.
     */
    private void showChooser(int i) {
        // Create the chooser Intent
        Intent intent = Intent.createChooser(FileUtils.createGetContentIntent(), "Choose document");
        try {
            startActivityForResult(intent, i);
        } catch (ActivityNotFoundException e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with unknown codes fall through with no effect.
        switch (requestCode) {
            case CHOOSE_RESUME:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // Get the Uri of the selected file
                        Uri uri;
                        try {
                            uri = data.getData();
                            // A result with no Uri makes toString throw; the catch then ends
                            // handling, and the earlier path stays in place.
                            Log.i(TAG, "Uri = " + uri.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        // If getPath throws, the empty catch below swallows it, and docPathResume
                        // keeps whatever was assigned before the throw.
                        try {
                            // Get the path
                            docPathResume = FileUtils.getPath(context, uri);
                            // Only paths ending in .doc, .docx or .pdf are kept; any other choice,
                            // or one with no path, clears the path to empty so callUpload leaves
                            // that part out.
                            if (docPathResume != null && (docPathResume.trim().endsWith(".doc") || docPathResume.trim().endsWith(".docx") || docPathResume.trim().endsWith(".pdf"))) {
                                Toast.makeText(context, "File Selected: " + docPathResume, Toast.LENGTH_LONG).show();
                                // Takes the text after the last slash, so
                                // "/storage/Download/cv.pdf" shows as "cv.pdf"; with no slash,
                                // lastIndexOf gives -1, the start becomes 0, and the whole path is
                                // shown.
                                String fileName = docPathResume.substring(docPathResume.lastIndexOf("/") + 1, docPathResume.length());
                                tvUpoloadResume.setText(fileName);
                            } else {
                                docPathResume = "";
                                Toast.makeText(context, "Please select doc format (.doc, .docx or .pdf)!", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                break;
            // Same steps and extension rule as the résumé case, but it writes docPathCoverLetter
            // and tvUpoloadCoverLetter and does not log the Uri.
            case CHOOSE_COVER_LETTER:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // Get the Uri of the selected file
                        Uri uri;
                        try {
                            uri = data.getData();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        try {
                            // Get the path
                            docPathCoverLetter = FileUtils.getPath(context, uri);
                            if (docPathCoverLetter != null && (docPathCoverLetter.trim().endsWith(".doc") || docPathCoverLetter.trim().endsWith(".docx") || docPathCoverLetter.trim().endsWith(".pdf"))) {
                                Toast.makeText(context, "File Selected: " + docPathCoverLetter, Toast.LENGTH_LONG).show();
                                String fileName = docPathCoverLetter.substring(docPathCoverLetter.lastIndexOf("/") + 1, docPathCoverLetter.length());
                                tvUpoloadCoverLetter.setText(fileName);
                            } else {
                                docPathCoverLetter = "";
                                Toast.makeText(context, "Please select doc format (.doc, .docx or .pdf)!", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                break;
            // Same steps again, for docPathOther and tvUpoloadOthers.
            case CHOOSE_OTHER:
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // Get the Uri of the selected file
                        Uri uri;
                        try {
                            uri = data.getData();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        try {
                            // Get the path
                            docPathOther = FileUtils.getPath(context, uri);
                            if (docPathOther != null && (docPathOther.trim().endsWith(".doc") || docPathOther.trim().endsWith(".docx") || docPathOther.trim().endsWith(".pdf"))) {
                                Toast.makeText(context, "File Selected: " + docPathOther, Toast.LENGTH_LONG).show();
                                String fileName = docPathOther.substring(docPathOther.lastIndexOf("/") + 1, docPathOther.length());
                                tvUpoloadOthers.setText(fileName);
                            } else {
                                docPathOther = "";
                                Toast.makeText(context, "Please select doc format (.doc, .docx or .pdf)!", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                break;
            case PICK_GALLERY:
                // Copies the picked image into temp/<imageName>.jpg so CropImage can open it by
                // file path; if data is null, the exception is caught and reported in a toast.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        InputStream inputStream = getApplicationContext().getContentResolver().openInputStream(data.getData());
                        FileOutputStream fileOutputStream = new FileOutputStream(new File(getApplicationContext().getExternalFilesDir("temp"), imageName + ".jpg"));
                        copyStream(inputStream, fileOutputStream);
                        fileOutputStream.close();
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        // The copy has finished and both streams are closed before cropping
                        // starts, so CropImage reads a complete file.
                        startCropImage((Activity) context, imageName + ".jpg");
                    } catch (Exception e) {
                        Toast.makeText(context, "Error in picture" + e, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case TAKE_PICTURE:
                if (resultCode == Activity.RESULT_OK) {
                    // The camera wrote straight to the EXTRA_OUTPUT file, so the returned intent
                    // is not read; imageName must still hold the same name, which is why it is
                    // saved in onSaveInstanceState.
                    startCropImage((Activity) context, imageName + ".jpg");
                }
                break;

            case CROP_FROM_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    String path = null;
                    if (data != null) {
                        // CropImage returns its output path under the same "image-path" key that
                        // startCropImage sends; when that extra is missing, imagePath becomes null
                        // and no image part is uploaded.
                        path = data.getStringExtra("image-path");
                        imagePath = path;
                    }
                    if (path == null) {
                        return;
                    } else {
                        File f = new File(path);
                        Picasso.with(context).load(f).transform(new CircleTransform()).into(ivTeacherProfile);
                    }
                }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; for example, 2500 bytes are written as
     * 1024, 1024 and 452. Neither stream is flushed or closed here, so the caller handles that.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    // function to open gallery
    public void openGallery(View.OnClickListener listener) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, PICK_GALLERY);
    }

    // function to take image from camera
    public void takePicture(Activity context, String imageName) {
        Uri mImageCaptureUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The target is in the app's external "temp" folder, the same folder startCropImage
            // reads from. Any other exception is printed, and no picture is taken.
            mImageCaptureUri = Uri.fromFile(new File(context.getExternalFilesDir("temp"), imageName + ".jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No camera app found to take the picture", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // function to crop image
    public void startCropImage(Activity context, String image) {

        // Passes CropImage the temp file path, a 1:1 aspect and a 200×200 output size; the result
        // comes back as CROP_FROM_CAMERA.
        Intent intent = new Intent(context, CropImage.class);
        intent.putExtra("image-path", new File(context.getExternalFilesDir("temp"), image).getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        startActivityForResult(intent, CROP_FROM_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps imageName so that a camera or gallery result arriving after the activity is
        // recreated still finds its file.
        outState.putString("imageName", imageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with activityPaused in onPause, so the application class is told each time this
        // screen gains or loses the foreground.
        KipItAplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KipItAplication.activityPaused();
    }


    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, so the progress
     * dialog is shown before the upload and dismissed after it.
     */
    private class MultiPartAsyncForEditProfile extends AsyncTask<Void, Void, ServiceResponse> {
        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Please wait...");
            progressDialog.show();
        }

        @Override
        protected ServiceResponse doInBackground(Void... voids) {
            ServiceResponse servicesResponse = null;
            try {
                // Any exception turns into a null result, which onPostExecute reports as the
                // generic error.
                servicesResponse = callUpload();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return servicesResponse;
        }

        @Override
        protected void onPostExecute(ServiceResponse servicesResponse) {
            super.onPostExecute(servicesResponse);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Success is only the string code "200"; every other outcome leaves the activity open
            // and shows a toast.
            if (servicesResponse != null && servicesResponse.responseCode.equals("200")) {
                showDialogUpdateSuccess();
            } else {
                // Uses the server's message when there is one, otherwise the generic text.
                if (servicesResponse != null) {
                    if (servicesResponse.responseMessage != null) {
                        CommonUtils.showToast(context, servicesResponse.responseMessage);
                    } else {
                        CommonUtils.showToast(context, "There was something wrong, please try later.");
                    }
                } else {
                    CommonUtils.showToast(context, "There was something wrong, please try later.");
                }
            }
        }
    }
}
