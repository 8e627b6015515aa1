/*
 * Lets the user type a help message, send it to the web service, and see a confirmation dialog.
 * The fragment finds its views through the host activity once that activity exists, and it handles
 * only clicks on the send text view. A click first checks that the trimmed message is not empty,
 * and shows a prompt dialog if it is. It then checks connectivity and posts a JSON request with
 * action "help", the stored user id, the message and the session token. A 200 response code opens
 * a confirmation dialog whose OK button closes it and clears the message field.
 */
package com.lorlenor.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorlenor.R;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;

public class HelpFragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach, which runs before any view exists. The preference reads, toasts, dialogs
     * and the request all use it.
     */
    private Context context;
    private EditText etHelpText;
    private TextView tvHelp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are found through getActivity() rather than an inflated view, so this has to
        // run once the host activity holds this fragment's layout. setListeners must come after it
        // because it uses tvHelp.
        findIds();
        setListeners();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void findIds(){
        etHelpText=(EditText)getActivity().findViewById(R.id.et_help_text);
        tvHelp=(TextView)getActivity().findViewById(R.id.tv_help);

    }

    private void setListeners(){
        tvHelp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_help:
                // An empty message shows the prompt dialog and stops here, before the connectivity
                // check, so no request is sent for blank text.
                if (checkEntry()) {
                    if (CommonUtils.isOnline(this.context))
                        sendHelpTextApi();
                    else
                        Toast.makeText(this.context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Returns true only when the message has at least one non-whitespace character. For example, "
     * " trims to length 0, so the method returns false, focuses the field and shows the
     * enter-enquiry dialog.
     */
    private boolean checkEntry(){
        boolean correctEntries = false;
        if (this.etHelpText.getText().toString().trim().length() == 0) {
            correctEntries = false;
            this.etHelpText.requestFocus();
            this.dialogEnterEnqury();

        } else {
            correctEntries = true;
        }
        return correctEntries;
    }
    /**
     * Builds a dimmed, centered dialog with no title from dialog_help, and is shown after a 200
     * response. Tapping outside or pressing back closes it without clearing the field, while OK
     * dismisses it and empties etHelpText.
     */
    public void showDialog()
    {
        LayoutInflater mInflater = LayoutInflater.from(context);
        final Dialog mDialog = new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount=0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // The no-title feature is requested before setContentView, because the framework rejects
        // window feature requests once content has been added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setAttributes(lp);

        View dialoglayout = mInflater.inflate(R.layout.dialog_help, null);
        mDialog.setContentView(dialoglayout);
        mDialog.show();

        TextView tvOk = (TextView) dialoglayout.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                etHelpText.setText("");
            }
        });
    }
    /**
     * Uses the same dialog setup as showDialog but with dialog_enter_enqury. Touch-outside cancel
     * is set before show and then turned off after show, so only back or OK close it. OK only
     * dismisses the dialog, and the empty field keeps its focus.
     */
    public void dialogEnterEnqury()
    {


        LayoutInflater mInflater = LayoutInflater.from(context);
        final Dialog mDialog = new Dialog(context,android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);

        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount=0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setAttributes(lp);

        View dialoglayout = mInflater.inflate(R.layout.dialog_enter_enqury, null);
        mDialog.setContentView(dialoglayout);

        mDialog.show();
        mDialog.setCanceledOnTouchOutside(false);

        TextView tvOk=(TextView) dialoglayout.findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }
    private void sendHelpTextApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "help");
        // The user id and token are read from stored preferences under "pre_user_id" and
        // "sessionToken".
        jsonObject.addProperty("id", CommonUtils.getPreferences(context,"pre_user_id"));
        jsonObject.addProperty("content", etHelpText.getText().toString().trim());
            jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context,"sessionToken"));
        Log.e("Json Response--->", "response");
        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://api.learning-portal.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object response) {
                servicesResponse = (ServiceResponse) response;
                // The message counts as sent only when the code is non-empty and equals "200",
                // ignoring case. Any other code in the success callback does nothing visible.
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0) {
                    if (servicesResponse.responseCode.equalsIgnoreCase("200")){
                        showDialog();

                    }

                }
            }

            @Override
            public void onFailed(Object object) {
                // On failure the callback object is cast to ServiceResponse, and its message is
                // shown as a toast.
                servicesResponse = (ServiceResponse) object;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        // Starts the request. Results arrive through the callbacks above, after onClick has
        // already returned.
        serviceAsync.execute("");
    }

}
