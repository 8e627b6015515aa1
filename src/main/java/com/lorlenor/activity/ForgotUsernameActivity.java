/*
 * Lets a user ask for their username by email. A tap on submit checks the typed address, then
 * checks connectivity, then posts a JSON request and reports the result in a toast. onCreate binds
 * the views and listeners before any tap can arrive, so onClick can rely on the view fields being
 * set. Validation and the request each read the same email field, trimmed each time, and a success
 * response closes the screen.
 */
package com.lorlenor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorlenor.R;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;

public class ForgotUsernameActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivToolbarLeft, ivToolbarRight;
    private TextView tvToolbarTitle, tvUserSubmit, tvUserInvalid;
    private EditText etUserEmail;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_username);

        context = this;

        // The view fields stay null until findIds runs, so setListeners and the toolbar calls
        // below must come after it.
        findIds();
        setListeners();

        // INVISIBLE rather than GONE keeps the right icon's space, so the toolbar layout does not
        // shift.
        ivToolbarRight.setVisibility(View.INVISIBLE);
        tvToolbarTitle.setText("Forgot Username");
    }

    private void findIds() {
        tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        ivToolbarLeft = findViewById(R.id.iv_toolbar_left);
        tvUserInvalid = findViewById(R.id.tv_user_invalid);
        etUserEmail = findViewById(R.id.et_user_email);
        tvUserSubmit = findViewById(R.id.tv_user_submit);
        ivToolbarRight = findViewById(R.id.iv_toolbar_right);
    }

    private void setListeners() {
        ivToolbarLeft.setOnClickListener(this);
        tvUserSubmit.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Only the submit button and the left toolbar icon get this listener, so any other id
        // matches no case and nothing happens.
        switch (view.getId()) {
            case R.id.tv_user_submit:
                // An empty or malformed address shows an inline message, and no network check or
                // request is made. An offline device only gets a toast.
                if (CheckValidEmail()) {
                    if (CommonUtils.isOnline(context)) {
                        forgotUserNameApi();
                    } else {
                        Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.iv_toolbar_left:
                finish();
                break;
        }
    }
    private boolean CheckValidEmail() {
        boolean ret = false;
        if (etUserEmail.getText().toString().trim().equalsIgnoreCase("")) {
            tvUserInvalid.setText(R.string.email_empty);
            tvUserInvalid.setVisibility(View.VISIBLE);
            etUserEmail.requestFocus();
            ret = false;
        } else if (!CommonUtils.isValidEmail(etUserEmail.getText().toString().trim())) {
            tvUserInvalid.setText(R.string.email_invalid);
            tvUserInvalid.setVisibility(View.VISIBLE);
            etUserEmail.requestFocus();
        } else {
            tvUserInvalid.setVisibility(View.GONE);
            ret = true;
        }
        return ret;
    }

    private void forgotUserNameApi() {
        JsonObject o = new JsonObject();
        o.addProperty("action", "forgotUsername");
        o.addProperty("email", etUserEmail.getText().toString().trim());
        ServiceAsync serviceAsync = new ServiceAsync(context, o.toString(), "https://www.service-host.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;
            @Override
            public void onSuccess(Object response) {
                servicesResponse = (ServiceResponse) response;
                // Only a response code of "200" shows the confirmation and closes the screen. A
                // null, empty or other code leaves the activity open with no message.
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 && servicesResponse.responseCode.equalsIgnoreCase("200")) {
                    Toast.makeText(getApplicationContext(), "Your username has been sent to your email address", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailed(Object response) {
                servicesResponse = (ServiceResponse) response;
                // Any failure is reported as an unknown email, whatever the response holds, and
                // the screen stays open for another try.
                Toast.makeText(getApplicationContext(), "Email id does not exist", Toast.LENGTH_SHORT).show();

            }
        });

        // Starts the request, and its outcome arrives through the onSuccess or onFailed callbacks
        // above.
        serviceAsync.execute("");

    }
}
