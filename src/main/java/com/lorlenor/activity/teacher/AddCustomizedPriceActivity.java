/*
 * Lets a teacher enter a custom fare for one session and send it to the server. The session's
 * subject, id, student name, image, location, date, time, grade and duration arrive as intent
 * extras when the screen is created. Tapping Add validates the price, then opens a confirmation
 * dialog that repeats those details with the fare. Confirming needs the disclaimer checkbox ticked
 * and a connection, then posts the fare with the session id. A 200 reply stores the price in
 * AppConstants.Price, closes the dialog and finishes the activity.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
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

public class AddCustomizedPriceActivity extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    private TextView tvTitle;
    private ImageView ivToolbarLeft;
    private ImageView ivToolbarRight;
    private TextView tvAdd, tvSubject;
    private TextView tvErrorPrice;
    private EditText etPrice;
    /**
     * Filled once in onCreate from intent extras and only read afterwards by the dialog and the
     * request; a missing extra stays null.
     */
    private String SUBJECT_NAME, SESSION_ID, IMAGE, NAME, LOCATION, DATE, TIME, duration, grade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_customized_price);
        context = this;
        if (getIntent() != null) {
            Intent intent = getIntent();
            SUBJECT_NAME = intent.getStringExtra("SUBJECT_NAME");
            SESSION_ID = intent.getStringExtra("SESSION_ID");
            IMAGE = intent.getStringExtra("IMAGE");
            NAME = intent.getStringExtra("NAME");
            LOCATION = intent.getStringExtra("LOCATION");
            DATE = intent.getStringExtra("DATE");
            TIME = intent.getStringExtra("TIME");
            grade = intent.getStringExtra("grade");
            duration = intent.getStringExtra("duration");
        }

        // find ids of the page
        getIds();

        // update the toolbar ui as required
        updateToolbarUI();

        // set listeners
        setListeners();

        // Runs after getIds, which is what assigns tvSubject; before that call the field is still
        // null.
        tvSubject.setText(SUBJECT_NAME);

    }

    private void setListeners() {
        ivToolbarLeft.setOnClickListener(this);
        tvAdd.setOnClickListener(this);
    }


    /**
     * Builds a full-width, content-high dialog centred over a 75% dim, then fills it from the
     * intent-derived fields and the entered price. The dialog object is handed to
     * customSubjectFareApi so that a 200 reply can dismiss it.
     */
    private void showConfirmPriceDialog() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        final Dialog mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        lp.dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The no-title feature is requested before setContentView below, which is the order Window
        // requires for feature requests.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setAttributes(lp);
        View dialoglayout = inflater.inflate(R.layout.dialog_pending_req_confirm_teacher, null);
        mDialog.setContentView(dialoglayout);
        mDialog.show();
        ImageView ivCross = (ImageView) mDialog.findViewById(R.id.ivCross);
        ImageView ivProfile = (ImageView) mDialog.findViewById(R.id.ivProfile);
        TextView tvLocation = (TextView) mDialog.findViewById(R.id.tvLocation);
        TextView tvTime = (TextView) mDialog.findViewById(R.id.tvTime);
        TextView tvName = (TextView) mDialog.findViewById(R.id.tvName);
        TextView tvDate = (TextView) mDialog.findViewById(R.id.tvDate);
        TextView tvFare = (TextView) mDialog.findViewById(R.id.tvFare);
        TextView tvConfirm = (TextView) mDialog.findViewById(R.id.tv_conf);
        TextView tvSessionTime = (TextView) mDialog.findViewById(R.id.tvSessionTime);
        TextView tvGrade = (TextView) mDialog.findViewById(R.id.tvGrade);
        TextView tvSubject = (TextView) mDialog.findViewById(R.id.tvSubject);
        Picasso.with(context).load(IMAGE).transform(new CircleTransform()).into(ivProfile);
        tvLocation.setText(LOCATION);
        tvDate.setText(DATE);
        tvTime.setText(TIME);
        // Strips any "$" and adds exactly one, so "25" shows as "$25".
        tvFare.setText("$" + etPrice.getText().toString().replace("$", ""));
        tvName.setText(NAME);
        tvGrade.setText(grade);
        tvSessionTime.setText(duration);
        tvSubject.setText(SUBJECT_NAME);
        final CheckBox cbOk = (CheckBox) mDialog.findViewById(R.id.cbOk);
        TextView tvKipDiscl = (TextView) mDialog.findViewById(R.id.tv_kip_discl);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox gates confirmation: unchecked opens a separate notice dialog on top
                // and leaves this one open; checked sends the fare only when CommonUtils.isOnline
                // reports a connection.
                if (!cbOk.isChecked()) {
                    showAgreeDialog();
                } else {
                    //call api
                    if (CommonUtils.isOnline(context)) {
                        customSubjectFareApi(mDialog);
                    } else {
                        Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        tvKipDiscl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the terms also closes this dialog, so after reading them the teacher has
                // to tap Add again, which re-runs validation and builds a fresh dialog.
                startActivity(new Intent(AddCustomizedPriceActivity.this, TermsAndConditionActivity.class));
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
     * Small wrap-content notice shown when confirming without ticking the box; its only control
     * dismisses it and returns to the confirmation dialog underneath.
     */
    private void showAgreeDialog() {
        final LayoutInflater inflater = LayoutInflater.from(this);
        final Dialog mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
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

    private void updateToolbarUI() {
        tvTitle.setText("Add Customized Price");
        ivToolbarRight.setVisibility(View.INVISIBLE);
    }

    private void getIds() {
        tvErrorPrice = (TextView) findViewById(R.id.tvErrorPrice);
        tvAdd = (TextView) findViewById(R.id.tvAdd);
        etPrice = (EditText) findViewById(R.id.etPrice);
        tvTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvSubject = (TextView) findViewById(R.id.tv_custom_subject);
        ivToolbarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        ivToolbarRight = (ImageView) findViewById(R.id.iv_toolbar_right);
    }

    @Override
    public void onClick(View v) {
        // Only the Add text and the toolbar back arrow are registered in setListeners, so only
        // these two ids arrive here.
        switch (v.getId()) {
            case R.id.tvAdd:
                validateEntries();
                break;
            case R.id.iv_toolbar_left:
                finish();
                break;
        }
    }

    /**
     * An empty field, and a value that is not a whole number of at most nine digits or parses to
     * zero, such as "0", "00", "$25", "2.5" or "9999999999", each show their own error and keep
     * focus on the field.
     */
    private void validateEntries() {
        if (etPrice.getText().toString().length() == 0) {
            tvErrorPrice.setVisibility(View.VISIBLE);
            tvErrorPrice.setText(R.string.price_error);
            etPrice.requestFocus();
        } else if (!etPrice.getText().toString().matches("\\d{1,9}") || Integer.parseInt(etPrice.getText().toString()) == 0) {
            tvErrorPrice.setVisibility(View.VISIBLE);
            tvErrorPrice.setText("*Invalid price");
            etPrice.requestFocus();
        } else {
            // A valid entry hides any error left from an earlier attempt before the dialog opens.
            tvErrorPrice.setVisibility(View.GONE);
            showConfirmPriceDialog();
        }
    }


    /**
     * Sends the field text as customFare. Validation let through digits only, so this is the same
     * number the dialog showed after its "$". The field is read again on success, so whatever it
     * holds then is what gets stored.
     */
    private void customSubjectFareApi(final Dialog mDialog) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "custom_subject_fare");
        jsonObject.addProperty("sessionId", SESSION_ID);
        jsonObject.addProperty("customFare", etPrice.getText().toString());
        Log.e("Json Response--->", "response");
        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.lessons-app.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object response) {
                servicesResponse = (ServiceResponse) response;
                // Only a non-empty code equal to "200", case ignored, counts. Any other code does
                // nothing, which leaves the dialog open for another try.
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0)
                    if (servicesResponse.responseCode.equalsIgnoreCase("200")) {
                        AppConstants.Price = etPrice.getText().toString();
                        mDialog.dismiss();
                        AddCustomizedPriceActivity.this.finish();
                    }
            }

            @Override
            public void onFailed(Object response) {
                // failure resonse
                servicesResponse = (ServiceResponse) response;
                // A failure shows the server's message as a toast and keeps the dialog open.
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");
    }


}
