/*
 * Collects a card number, holder name, expiry month and year, and CVV, and checks them in a fixed
 * order so that only the first problem is shown. When they pass and the device is online, an
 * access_token request goes to the backend, and the client token in a "200" reply sets up
 * Braintree, which tokenizes the card fields into a nonce. That nonce is posted with action
 * add_credit_card, and a "200" reply closes the screen. Month and year are picked from spinners
 * opened by tapping frame layouts, and each pick is copied into a text view that validation and
 * tokenizing read.
 */
package com.lorlenor.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.braintreepayments.api.Braintree;
import com.braintreepayments.api.models.CardBuilder;
import com.google.gson.JsonObject;
import com.lorlenor.KipItAplication;
import com.lorlenor.R;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.utils.Encryptor;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CardDetailActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView tvErrorcardName,tvToolbarTitle, tvErrorCardNo, tvErrorDateCvv, tvPayNow, tvMonth, tvYear, tvErrorExpDate;
    private EditText etCardNumber, etCardName, etCvv;
    private ImageView ivToolbarRight, ivToolbarLeft;
    private FrameLayout flMonth, flYear;
    private Spinner spMonth, spYear;
    private Context context;
    /**
     * Scratch state shared by spinnerMonthsItems and spinnerYearItems; each call replaces all
     * three, so they hold whichever list was built last.
     */
    private String[] stringArray = null;
    private List<String> list;
    private ArrayAdapter<String> arrayAdapter;
    private Resources resources;
    /**
     * Encrypted forms of the card number and CVV, set on each Pay Now tap that passes validation,
     * before the online check.
     */
    private String encriptCardNumber;
    private String encriptCVV;
    /**
     * Key passed to Encryptor.encrypt for both the card number and the CVV.
     */
    private String secretKey = "1234567890123456";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_detail);
        // Set before any click can fire, because toasts, adapters, preference reads and service
        // calls all use it.
        context = CardDetailActivity.this;
        findIds();
        setListeners();
        tvToolbarTitle.setText("Add Account Details");
        ivToolbarRight.setVisibility(View.INVISIBLE);
        // Read only by spinnerMonthsItems and spinnerYearItems, which run from clicks after
        // onCreate returns, so assigning it last is enough.
        resources = getResources();
    }

    private void setListeners() {
        ivToolbarLeft.setOnClickListener(this);
        tvPayNow.setOnClickListener(this);
        flMonth.setOnClickListener(this);
        flYear.setOnClickListener(this);
    }

    private void findIds() {
       tvErrorcardName = (TextView) findViewById(R.id.tv_error_card_name);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvErrorCardNo = (TextView) findViewById(R.id.tv_error_card_no);
        tvErrorDateCvv = (TextView) findViewById(R.id.tv_error_date_cvv);
        tvPayNow = (TextView) findViewById(R.id.tv_pay_now);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        etCardNumber = (EditText) findViewById(R.id.et_card_number);
        etCardName = (EditText) findViewById(R.id.et_card_name);
        etCvv = (EditText) findViewById(R.id.et_cvv);
        ivToolbarRight = (ImageView) findViewById(R.id.iv_toolbar_right);
        ivToolbarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        flMonth = (FrameLayout) findViewById(R.id.fl_select_month);
        flYear = (FrameLayout) findViewById(R.id.fl_select_year);
        tvMonth = (TextView) findViewById(R.id.tv_months);
        tvYear = (TextView) findViewById(R.id.tv_year);
        spMonth = (Spinner) findViewById(R.id.sp_select_month);
        spYear = (Spinner) findViewById(R.id.sp_select_year);
        tvErrorExpDate=(TextView)findViewById(R.id.tv_error_exp_date);
    }

    @Override
    public void onClick(View view) {
        // Routes the four views registered in setListeners by id; any other id falls through with
        // no action.
        switch (view.getId()) {
            case R.id.iv_toolbar_left:
                finish();
                break;
            case R.id.tv_pay_now:
               // Encryption and the network call happen only after every field passes
               // checkValidateion; a failed check leaves the error message it set on screen.
               if (checkValidateion()) {
                   Encryptor encryptor = new Encryptor();
                   encriptCardNumber = Encryptor.encrypt(etCardNumber.getText().toString(), secretKey);
                    encriptCVV = Encryptor.encrypt(etCvv.getText().toString(), secretKey);
                    // Without a connection only a toast is shown, and the encrypted fields still
                    // keep the values just computed.
                    if (CommonUtils.isOnline(context)) {
                        callClientTokenApi();

                    } else {
                        Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            case R.id.fl_select_month:
                // The adapter and selection listener are rebuilt on every tap before performClick
                // opens the dropdown, and the spinner is made visible only after it is opened.
                spinnerMonthsItems();
                spMonth.performClick();
                spMonth.setVisibility(View.VISIBLE);
                break;
            case R.id.fl_select_year:
                // Follows the same steps as the month branch, using the years array, spYear and
                // tvYear.
                spinnerYearItems();
                spYear.performClick();
                spYear.setVisibility(View.VISIBLE);
                break;

        }
    }

    /**
     * Fills spMonth from the months string array and copies the chosen entry's text into tvMonth,
     * which checkValidateion, the expiry check and the card builder all read; a fresh list and
     * adapter replace the shared fields on each call.
     */
    void spinnerMonthsItems() {
        stringArray = resources.getStringArray(R.array.months);
        list = new ArrayList<String>(Arrays.asList(stringArray));
        arrayAdapter = new ArrayAdapter<String>(context, R.layout.spinner_text, list) {
        };

        // The collapsed spinner uses the app's spinner_text row, while the open dropdown uses the
        // platform one-line layout.
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spMonth.setAdapter(arrayAdapter);
        spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Reads the selected item itself rather than the position argument, so tvMonth
                // shows the exact text of the array entry.
                String str = spMonth.getSelectedItem().toString();
                tvMonth.setText(str);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Another interface callback
            }
        });
    }

    /**
     * Works like spinnerMonthsItems for the year: it fills spYear from the years array and copies
     * each pick into tvYear.
     */
    void spinnerYearItems() {
        stringArray = resources.getStringArray(R.array.years);
        list = new ArrayList<String>(Arrays.asList(stringArray));
        arrayAdapter = new ArrayAdapter<String>(context, R.layout.spinner_text, list) {
        };

        arrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spYear.setAdapter(arrayAdapter);
        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String str = spYear.getSelectedItem().toString();
                tvYear.setText(str);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Checks the fields in this order and stops at the first failure: empty card number, card
     * number format, empty trimmed holder name, month still "MM", year still "YY", month/year
     * expiry, empty CVV, CVV format. Each failure shows its message and returns false; only when
     * every check passes are the four error views hidden and true returned.
     */
    private boolean checkValidateion() {
        boolean isValid = true;
        // The length is taken untrimmed, so a number made only of spaces passes here and then
        // reaches isValidCardNumber as an empty trimmed string.
        if (etCardNumber.getText().length() == 0) {
            isValid = false;
            etCardNumber.requestFocus();
            tvErrorCardNo.setText("*Please enter card number");
            tvErrorCardNo.setVisibility(View.VISIBLE);
            // The listener is added after requestFocus, so the focus just requested does not fire
            // it, and the message hides on the field's next focus change, whether it gains or
            // loses focus. Each failed check sets a new listener, which replaces the previous one.
            etCardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    tvErrorCardNo.setVisibility(View.GONE);
                }
            });
        }else if (!CommonUtils.isValidCardNumber(etCardNumber.getText().toString().trim())) {
            isValid = false;
            etCardNumber.requestFocus();
            tvErrorCardNo.setText("*Please enter valid card number");
            tvErrorCardNo.setVisibility(View.VISIBLE);
            etCardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    tvErrorCardNo.setVisibility(View.GONE);
                }
            });
        }else if (etCardName.getText().toString().trim().length() == 0) {
            isValid = false;
            etCardName.requestFocus();
            tvErrorcardName.setText("*Please enter card holder's name");
            tvErrorcardName.setVisibility(View.VISIBLE);
            etCardName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    tvErrorcardName.setVisibility(View.GONE);
                }
            });
        }
        else if (tvMonth.getText().toString().equals("MM")) {
            isValid = false;
            tvErrorExpDate.setText("*Please select month");
            tvErrorExpDate.setVisibility(View.VISIBLE);
            tvErrorcardName.setVisibility(View.GONE);
        } else if (tvYear.getText().toString().equals("YY")) {
            isValid = false;
            tvErrorExpDate.setText("*Please select year");
            tvErrorExpDate.setVisibility(View.VISIBLE);
            tvErrorcardName.setVisibility(View.GONE);
        }  else if (!CommonUtils.validateCardExpiryDate(tvMonth.getText().toString()+"/" + tvYear.getText().toString())) {
            isValid = false;
            tvErrorExpDate.setText("*Please select valid expiry date");
            tvErrorExpDate.setVisibility(View.VISIBLE);
            tvErrorcardName.setVisibility(View.GONE);
        }  else if (etCvv.getText().length() == 0) {
            isValid = false;
            etCvv.requestFocus();
            tvErrorDateCvv.setText("*Please enter cvv");
            tvErrorDateCvv.setVisibility(View.VISIBLE);
            tvErrorExpDate.setVisibility(View.GONE);
            etCvv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    tvErrorDateCvv.setVisibility(View.GONE);
                }
            });
        }
        else if (!CommonUtils.isValidCVV(etCvv.getText().toString().trim())) {
            isValid = false;
            etCvv.requestFocus();
            tvErrorExpDate.setVisibility(View.GONE);
            tvErrorDateCvv.setText("*Please enter valid cvv number");
            tvErrorDateCvv.setVisibility(View.VISIBLE);
            etCvv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    tvErrorDateCvv.setVisibility(View.GONE);
                }
            });
        }else {
            tvErrorCardNo.setVisibility(View.GONE);
            tvErrorcardName.setVisibility(View.GONE);
           tvErrorExpDate.setVisibility(View.GONE);
            tvErrorDateCvv.setVisibility(View.GONE);
        }
        return isValid;
    }

    /**
     * Posts action access_token with the stored user and customer ids. A success reply with code
     * "200" passes clientToken to Braintree.setup; a success reply with any other code goes no
     * further, and onFailed shows the reply's message.
     */
    private void callClientTokenApi() {
        JsonObject jsonObjectRequest = new JsonObject();
        jsonObjectRequest.addProperty("action", "access_token");
        jsonObjectRequest.addProperty("userID", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObjectRequest.addProperty("customerID", CommonUtils.getPreferences(context, "pre_customer_id"));
        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObjectRequest.toString(), "https://www.app-backend.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;
            @Override
            public void onSuccess(Object details) {
                servicesResponse = (ServiceResponse) details;
                // Null is tested first so that equalsIgnoreCase is never called on null.
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 && servicesResponse.responseCode.equalsIgnoreCase("200")) {

                    Braintree.setup(context, servicesResponse.clientToken, new Braintree.BraintreeSetupFinishedListener() {
                        /**
                         * Called when the Braintree library has been setup successfully. You can now
                         * add listeners and charge user payment methods.
                         *
                         * @param braintree Preconfigured Braintree instance
                         * @param setupSuccess Whether or not the setup was successful.
                         * @param errorMessage Error message if the setup failed. If this is null, then
                         * setup was successful.
                         * @param exception The exception that triggered the failure, if there was one.
                         */
                        @Override
                        public void onBraintreeSetupFinished(boolean setupSuccess, Braintree braintree, String errorMessage, Exception exception) {
                            // On a failed setup only a generic retry toast is shown; errorMessage
                            // and exception are not displayed.
                            if (setupSuccess) {
                                // The nonce listener is registered before getBraintreeNonce calls
                                // tokenize, so it is in place when the card's nonce arrives, and
                                // that nonce then goes to callCardDetailApi.
                                braintree.addListener(new Braintree.PaymentMethodNonceListener() {
                                    @Override
                                    public void onPaymentMethodNonce(String paymentMethodNonce) {
                                        callCardDetailApi(paymentMethodNonce);

                                    }


                                });
                                getBraintreeNonce(braintree);
                            } else {
                                Toast.makeText(context, "Payment Unsuccessful,Please Retry", Toast.LENGTH_SHORT).show();

                            }

                        }
                    });

                }

            }

            @Override
            public void onFailed(Object details) {
                // Casts details to ServiceResponse and uses its responseMessage as the toast text.
                servicesResponse = (ServiceResponse) details;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        // Starts the request with the JSON body, URL and POST method given to the constructor.
        serviceAsync.execute("");

    }

    /**
     * Builds the card from the raw, unencrypted field values, with the expiry month and year taken
     * from the tvMonth and tvYear text, and passes it to braintree.tokenize; a resulting nonce
     * reaches the listener added in callClientTokenApi.
     */
    private void getBraintreeNonce(Braintree braintree) {
        if (etCardNumber.getText() != null) {
            CardBuilder cardBuilder = new CardBuilder()
                    .cardNumber(etCardNumber.getText().toString().trim())
                    .expirationMonth(tvMonth.getText().toString())
                    .expirationYear(tvYear.getText().toString())
                    .cardholderName(etCardName.getText().toString().trim())
                    .cvv(etCvv.getText().toString().trim());
            braintree.tokenize(cardBuilder);
        } else {
            Toast.makeText(context, "First add your card details.", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Posts the Braintree nonce as nonceFromTheClient, with the stored user id as sid and the
     * stored session token. A "200" reply shows a success toast and closes this screen, while any
     * other code in a success reply shows a generic toast.
     */
    private void callCardDetailApi(String nonce) {
        JsonObject jsonObjectRequest = new JsonObject();
        jsonObjectRequest.addProperty("action", "add_credit_card");
        jsonObjectRequest.addProperty("sid", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObjectRequest.addProperty("nonceFromTheClient", nonce);
        jsonObjectRequest.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));
        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObjectRequest.toString(), "https://www.app-backend.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;
            @Override
            public void onSuccess(Object details) {
                servicesResponse = (ServiceResponse) details;
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 && servicesResponse.responseCode.equalsIgnoreCase("200")) {
                    // Uses the application context, which outlives this activity, because finish()
                    // follows at once.
                    Toast.makeText(getApplicationContext(),"Card details successfully added",Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    Toast.makeText(getApplicationContext(),"Some problem",Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailed(Object details) {
                servicesResponse = (ServiceResponse) details;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");

    }
    /**
     * Marks this activity as in the foreground through the application's static flag; onPause
     * clears it, so the flag follows the resumed/paused pair.
     */
    @Override
    public void onResume() {
        super.onResume();
        KipItAplication.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KipItAplication.activityPaused();
    }
}
