/*
 * Checks the typed email locally, then posts a forgotPassword action with it and closes on
 * success. onClick sends the submit button through validation and a connectivity check before
 * forgotPasswordApi runs; the toolbar's left icon just finishes.
 */
package com.lorlenor.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorlenor.R;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;

/**
 * The forgot-username form, asking the server to send a new password to the email instead.
 */
public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Error line under the email field. It is shown for empty or malformed input and hidden once
     * the input passes.
     */
    private TextView tvUserInvalid;
    private EditText etUserEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_username);
        ((TextView) findViewById(R.id.tv_toolbar_title)).setText("Forgot Password");
        // INVISIBLE, not GONE, so the right icon keeps its space in the toolbar.
        findViewById(R.id.iv_toolbar_right).setVisibility(View.INVISIBLE);
        tvUserInvalid = findViewById(R.id.tv_user_invalid);
        etUserEmail = findViewById(R.id.et_user_email);
        findViewById(R.id.iv_toolbar_left).setOnClickListener(this);
        findViewById(R.id.tv_user_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_user_submit:
                // Trimmed, so input made only of spaces counts as empty.
                String email = etUserEmail.getText().toString().trim();
                if (email.length() == 0) {
                    tvUserInvalid.setText(R.string.email_empty);
                    tvUserInvalid.setVisibility(View.VISIBLE);
                } else if (!CommonUtils.isValidEmail(email)) {
                    // Reached only for non-empty text, since the empty case gets its own message
                    // first.
                    tvUserInvalid.setText(R.string.email_invalid);
                    tvUserInvalid.setVisibility(View.VISIBLE);
                } else {
                    // Hidden before the request, so an earlier error does not linger.
                    tvUserInvalid.setVisibility(View.GONE);
                    if (CommonUtils.isOnline(this)) {
                        forgotPasswordApi(email);
                    } else {
                        CommonUtils.showToast(this, getString(R.string.please_check_your_internet_connection));
                    }
                }
                break;
            case R.id.iv_toolbar_left:
                finish();
                break;
        }
    }

    private void forgotPasswordApi(String email) {
        JsonObject o = new JsonObject();
        o.addProperty("action", "forgotPassword");
        o.addProperty("email", email);
        // The endpoint is passed straight to ServiceAsync together with the JSON body.
        new ServiceAsync(this, o.toString(), "https://www.service-host.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            @Override
            public void onSuccess(Object response) {
                // The application context lets the toast still show after finish closes this
                // screen.
                CommonUtils.showToast(getApplicationContext(), "Your password has been sent to your email address");
                finish();
            }

            @Override
            public void onFailed(Object response) {
                // Every failure shows this fixed message, whatever the server's responseMessage
                // says.
                CommonUtils.showToast(getApplicationContext(), "Email id does not exist");
            }
        }).execute("");
    }
}
