/*
 * onPreExecute may show a blocking dialog on the main thread. doInBackground calls ServiceCall
 * with the resolved URL and parses the body with Gson. onPostExecute dismisses the dialog and
 * chooses the callback. statusCode is set in the background step and read in onPostExecute, and
 * AsyncTask runs those two in that order.
 */
package com.lorlenor.webservices;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

/**
 * Sends one JSON request off the main thread and hands the parsed ServiceResponse to the callback
 * on the main thread: onSuccess only for responseCode "200", onFailed otherwise, always with a
 * non-null ServiceResponse.
 */
public class ServiceAsync extends AsyncTask<String, Void, ServiceResponse> {

    private Context context;
    private String request;
    private String url;
    private String method;
    private boolean showProgress;
    private ServiceStatus serviceStatus;
    private ProgressDialog progressDialog;
    private int statusCode;

    public ServiceAsync(Context context, String request, String url, String method, boolean showProgress, ServiceStatus serviceStatus) {
        this.context = context;
        this.request = request;
        this.url = url;
        this.method = method;
        this.showProgress = showProgress;
        this.serviceStatus = serviceStatus;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is shown only for a live Activity; an application context or a finishing
        // activity has no window it can attach to.
        if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected ServiceResponse doInBackground(String... params) {
        ServiceCall serviceCall = new ServiceCall();
        String body = serviceCall.getServiceResponse(RequestURL.resolve(url), request, method);
        statusCode = serviceCall.getStatusCode();
        try {
            // Gson returns null for a null or empty body and throws on malformed JSON; both lead
            // to the failure path.
            return new Gson().fromJson(body, ServiceResponse.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(ServiceResponse response) {
        super.onPostExecute(response);
        try {
            // Guarded because the screen may be gone by now, and dismissing then can throw.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The code is trimmed and compared ignoring case: " 200 " succeeds, while "201" goes to
        // onFailed.
        if (response != null && response.responseCode != null && "200".equalsIgnoreCase(response.responseCode.trim())) {
            serviceStatus.onSuccess(response);
            return;
        }
        if (response == null) {
            response = new ServiceResponse();
            // With no parsed reply, the status ServiceCall reported becomes the code, so onFailed
            // still gets one.
            response.responseCode = String.valueOf(statusCode);
        }
        if (response.responseMessage == null) {
            response.responseMessage = "Something went wrong, please try again";
        }
        serviceStatus.onFailed(response);
    }
}
