/*
 * Uploads one session recording in the background. IntentService runs onHandleIntent on a worker
 * thread, one intent at a time, and it reads a PendingRequestModel from the intent. callUpload
 * sends that model's fields as a multipart form to a fixed endpoint, adds the recording file when
 * a path is set, and parses the JSON reply into a ServiceResponse. A reply whose code is not "200"
 * is turned into an exception, so it reaches the same toast as a network failure.
 */
package com.lorlenor.webservices;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lorlenor.model.teacher.PendingRequestModel;
import com.lorlenor.utils.CommonUtils;

import java.io.File;
import java.io.IOException;

public class UploadIntentService extends IntentService {

    public UploadIntentService() {
        super("UploadIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The key must match the sender's; a missing extra gives null. Any failure, a refusing reply
        // included, is shown to the user, as the upload is not retried.
        PendingRequestModel pendingRequestModel = (PendingRequestModel) intent.getSerializableExtra("pendingRequestModel");
        try {
            ServiceResponse reply = callUpload(pendingRequestModel);
            // A null reply, as Gson returns for empty text, throws a NullPointerException here and
            // is caught below like any other failure.
            if (!"200".equals(reply.responseCode)) {
                throw new IOException(reply.responseMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The worker thread is not the UI thread, so the toast is posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    CommonUtils.showToast(getApplicationContext(), "The session recording could not be uploaded");
                }
            });
        }
    }

    private ServiceResponse callUpload(PendingRequestModel model) throws Exception {
        String charset = "UTF-8";
        String requestURL = "https://www.app-backend.example/admin/service/save_session_recording.php";

        // Progress is ignored and isCanceled always answers false, so the upload runs to the end.
        MultipartUtility reqEntity = new MultipartUtility(requestURL, charset, new MultipartUtility.FileUploadListener() {
            @Override
            public void onUpdateProgress(int progress, long uploaded) {}
            @Override
            public boolean isCanceled() {
                return false;
            }
        });
        reqEntity.addFormField(ServiceRequestConstants.TID, model.teacher_id);
        reqEntity.addFormField(ServiceRequestConstants.SID, model.student_id);
        reqEntity.addFormField(ServiceRequestConstants.SUBJECT, model.subject_id);
        // Date and time are joined with nothing between them into one field.
        reqEntity.addFormField(ServiceRequestConstants.TIME, model.date + model.time);
        reqEntity.addFormField(ServiceRequestConstants.LOCATION, model.location);
        reqEntity.addFormField(ServiceRequestConstants.SESSION_ID, model.session_id);
        reqEntity.addFormField("status", model.status);
        if(model.filepath != null && model.filepath.length()>0){
            reqEntity.addFilePart("recording", new File(model.filepath));
        }
        String responseJSON = reqEntity.finish();
        Gson gson = new Gson();
        // The parsed reply is returned, and onHandleIntent reports any code but 200 as a failure.
        return gson.fromJson(responseJSON, ServiceResponse.class);
    }
}
