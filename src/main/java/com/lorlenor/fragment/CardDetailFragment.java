/*
 * Collects a payment card's number, holder name, expiry month and year, and CVV, then checks them
 * and saves the card through a two-step server exchange. A pay-now click runs checkValidateion.
 * When that passes and the device is online, callClientTokenApi posts an access_token request and
 * uses the returned client token to set up Braintree. A nonce listener is registered before
 * getBraintreeNonce tokenizes the form, and the nonce it yields goes to callCardDetailApi, which
 * posts add_credit_card. Month and year are picked with spinners that copy the choice into tvMonth
 * and tvYear, and those text views are what validation and tokenizing read.
 */
package com.lorlenor.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.lorlenor.R;
import com.lorlenor.activity.HomeActivity;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.utils.Encryptor;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the click listener for the pay-now button and both expiry frames, so setListeners passes
 * this to each of them.
 */
public class CardDetailFragment extends Fragment implements View.OnClickListener {


    /**
     * tvMonth and tvYear double as expiry state: checkValidateion treats the literal text MM or YY
     * as no selection, and callCardDetailApi writes those values back after a successful save.
     */
    private TextView tvErrorcardName, tvErrorCardNo, tvErrorDateCvv, tvPayNow, tvToolbarTitle, tvMonth, tvYear, tvErrorExpDate;
    /**
     * Set in onAttach and used by every toast, adapter, preference read and request, so none of
     * them may run before the fragment is attached.
     */
    private Context context;
    private String encriptCardNumber;
    private String encriptCVV;
    private EditText etCardNumber, etCardName, etCvv;
    private ImageView ivToolbarRight;
    private FrameLayout flMonth, flYear;
    private Spinner spMonth, spYear;
    private Resources resources;
    /**
     * stringArray, list and arrayAdapter are scratch fields that are overwritten by whichever
     * spinner was filled last; neither spinner reads them back later.
     */
    private String[] stringArray = null;
    private List<String> list;
    private ArrayAdapter<String> arrayAdapter;
    /**
     * The same key encrypts both the card number and the CVV in onClick.
     */
    private String secretKey = "1234567890123456"; //16letters encryption key

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_card_detail, container, false);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Asks for the soft keyboard when the screen opens; context is already set because
        // onAttach runs before this callback.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        // findIds must come before setListeners and the toolbar calls, because every view field
        // stays null until it is looked up.
        findIds();
        setListeners();
        tvToolbarTitle.setText("Add Account Details");
        ivToolbarRight.setVisibility(View.INVISIBLE);
        // Cached for spinnerMonthsItems and spinnerYearItems, which only run on later clicks,
        // after this assignment.
        resources = getResources();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void setListeners() {
        tvPayNow.setOnClickListener(this);
        flMonth.setOnClickListener(this);
        flYear.setOnClickListener(this);
    }

    /**
     * Looks views up through the host activity rather than the fragment's own view, so each id
     * must be unique across the activity's whole layout; the toolbar views live outside this
     * fragment's layout.
     */
    private void findIds() {
        tvErrorcardName = (TextView) getActivity().findViewById(R.id.tv_error_card_name);
        tvToolbarTitle = (TextView) getActivity().findViewById(R.id.tv_toolbar_title);
        tvErrorCardNo = (TextView) getActivity().findViewById(R.id.tv_error_card_no);
        tvErrorDateCvv = (TextView) getActivity().findViewById(R.id.tv_error_date_cvv);
        tvPayNow = (TextView) getActivity().findViewById(R.id.tv_pay_now);
        tvToolbarTitle = (TextView) getActivity().findViewById(R.id.tv_toolbar_title);
        etCardNumber = (EditText) getActivity().findViewById(R.id.et_card_number);
        etCardName = (EditText) getActivity().findViewById(R.id.et_card_name);
        etCvv = (EditText) getActivity().findViewById(R.id.et_cvv);
        ivToolbarRight = (ImageView) getActivity().findViewById(R.id.iv_toolbar_right);
        flMonth = (FrameLayout) getActivity().findViewById(R.id.fl_select_month);
        flYear = (FrameLayout) getActivity().findViewById(R.id.fl_select_year);
        tvMonth = (TextView) getActivity().findViewById(R.id.tv_months);
        tvYear = (TextView) getActivity().findViewById(R.id.tv_year);
        spMonth = (Spinner) getActivity().findViewById(R.id.sp_select_month);
        spYear = (Spinner) getActivity().findViewById(R.id.sp_select_year);
        tvErrorExpDate = (TextView) getActivity().findViewById(R.id.tv_error_exp_date);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Encrypts the card number and CVV into fields only after validation passes. The token
            // request is sent only if CommonUtils.isOnline reports a connection; otherwise a toast
            // is shown and nothing is sent.
            case R.id.tv_pay_now:
                if (checkValidateion()) {
                    Encryptor encryptor = new Encryptor();
                    encriptCardNumber = encryptor.encrypt(etCardNumber.getText().toString(), secretKey);
                    encriptCVV = encryptor.encrypt(etCvv.getText().toString(), secretKey);

                    if (CommonUtils.isOnline(context)) {
                        callClientTokenApi();
                    } else
                        Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();


                }


                break;
            case R.id.fl_select_month:

                // Rebuilds the adapter and listener on every frame click, then opens the dropdown
                // programmatically with performClick.
                spinnerMonthsItems();
                spMonth.performClick();
                spMonth.setVisibility(View.VISIBLE);


                break;

            case R.id.fl_select_year:
                spinnerYearItems();
                spYear.performClick();
                spYear.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Loads the months string array into spMonth and attaches a listener that copies each selected
     * entry into tvMonth, where validation and tokenizing read it.
     */
    void spinnerMonthsItems() {
        stringArray = resources.getStringArray(R.array.months);
        list = new ArrayList<>(Arrays.asList(stringArray));
        // The empty braces create an anonymous subclass with no overrides, so it behaves as a
        // plain ArrayAdapter using spinner_text for the closed view.
        arrayAdapter = new ArrayAdapter<String>(context,
                R.layout.spinner_text, list) {
        };
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spMonth.setAdapter(arrayAdapter);

        // Show the picked month in the text field
        spMonth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reads the spinner's current selection instead of using position i; both refer to
                // the same entry.
                String selectedItemText = spMonth.getSelectedItem().toString();
                tvMonth.setText(selectedItemText);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

    }

    /**
     * Same as spinnerMonthsItems, but uses the years array, spYear and tvYear.
     */
    void spinnerYearItems() {
        stringArray = resources.getStringArray(R.array.years);
        list = new ArrayList<>(Arrays.asList(stringArray));
        arrayAdapter = new ArrayAdapter<String>(context,
                R.layout.spinner_text, list) {
        };
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spYear.setAdapter(arrayAdapter);

        // Show the picked year in the text field
        spYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String selectedItemText = spYear.getSelectedItem().toString();
                tvYear.setText(selectedItemText);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


    }

    /**
     * Runs the checks in a fixed order and stops at the first failure: card number empty, card
     * number format, holder name, month, year, combined expiry, CVV empty, CVV format. It returns
     * true only from the final branch, which hides all four error views. For example, with a valid
     * number but a blank name, only the name error is set and shown.
     */
    private boolean checkValidateion() {
        boolean isPageValidateSuccessfull = false;
        if (etCardNumber.getText().length() == 0) {

            etCardNumber.requestFocus();
            tvErrorCardNo.setText("*Please enter card number");
            tvErrorCardNo.setVisibility(View.VISIBLE);
            // The listener hides the error on the field's next focus change, whether focus is
            // gained or lost. Each failed click installs a new listener that replaces the previous
            // one.
            etCardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    tvErrorCardNo.setVisibility(View.GONE);

                }
            });
        } else if (!CommonUtils.isValidCardNumber(etCardNumber.getText().toString().trim())) {

            etCardNumber.requestFocus();
            tvErrorCardNo.setText("*Please enter valid card number");
            tvErrorCardNo.setVisibility(View.VISIBLE);
            etCardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    tvErrorCardNo.setVisibility(View.GONE);

                }
            });
        } else if (etCardName.getText().toString().trim().length() == 0) {

            etCardName.requestFocus();
            tvErrorcardName.setText("*Please enter card holder's name");
            tvErrorcardName.setVisibility(View.VISIBLE);
            etCardName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    tvErrorcardName.setVisibility(View.GONE);

                }
            });
        } else if (tvMonth.getText().toString().equals("MM")) {
            // Month and year are compared as displayed text, so the placeholder must exactly match
            // MM and YY.
            tvErrorExpDate.setText("*Please select month");
            tvErrorExpDate.setVisibility(View.VISIBLE);
            // These expiry branches hide the name error, since reaching them means the name check
            // passed.
            tvErrorcardName.setVisibility(View.GONE);
        } else if (tvYear.getText().toString().equals("YY")) {
            tvErrorExpDate.setText("*Please select year");
            tvErrorExpDate.setVisibility(View.VISIBLE);
            tvErrorcardName.setVisibility(View.GONE);
        } else if (!CommonUtils.validateCardExpiryDate((tvMonth.getText().toString() + "/") + tvYear.getText().toString())) {
            // The value checked is month and year joined by a slash, so month text 07 and year
            // text 30 are passed as 07/30.
            tvErrorExpDate.setText("*Please select valid expiry date");
            tvErrorExpDate.setVisibility(View.VISIBLE);
            tvErrorcardName.setVisibility(View.GONE);
        } else if (etCvv.getText().length() == 0) {

            etCvv.requestFocus();
            tvErrorDateCvv.setText("*Please enter cvv");
            tvErrorDateCvv.setVisibility(View.VISIBLE);
            // The CVV branches hide the expiry error, since reaching them means the date checks
            // passed.
            tvErrorExpDate.setVisibility(View.GONE);
            etCvv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    tvErrorDateCvv.setVisibility(View.GONE);

                }
            });
        } else if (!CommonUtils.isValidCVV(etCvv.getText().toString().trim())) {

            etCvv.requestFocus();
            tvErrorExpDate.setVisibility(View.GONE);
            tvErrorDateCvv.setText("*Please enter valid cvv number");
            tvErrorDateCvv.setVisibility(View.VISIBLE);
            etCvv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    tvErrorDateCvv.setVisibility(View.GONE);

                }
            });
        } else {
            tvErrorCardNo.setVisibility(View.GONE);
            tvErrorcardName.setVisibility(View.GONE);
            tvErrorExpDate.setVisibility(View.GONE);
            tvErrorDateCvv.setVisibility(View.GONE);
            isPageValidateSuccessfull = true;

        }
        return isPageValidateSuccessfull;
    }

    /**
     * Posts action access_token with the stored user and customer ids. Only a success response
     * whose responseCode equals 200, ignoring case, continues to Braintree setup; any other code
     * ends silently, and onFailed shows the server's responseMessage.
     */
    private void callClientTokenApi() {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "access_token");
        jsonObject.addProperty("userID", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("customerID", CommonUtils.getPreferences(context, "pre_customer_id"));


        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.sessions-host.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object o) {
                servicesResponse = (ServiceResponse) o;
                if (servicesResponse.responseCode != null)
                    if (servicesResponse.responseCode.length() > 0)
                        if (servicesResponse.responseCode.equalsIgnoreCase("200")) {


                            // Setup completes in a callback. On success the nonce listener is
                            // added first and only then is tokenizing started, so a listener is in
                            // place before any nonce is produced.
                            Braintree.setup(context, servicesResponse.clientToken, new Braintree.BraintreeSetupFinishedListener() {
                                @Override
                                public void onBraintreeSetupFinished(boolean setupSuccessful, Braintree braintree, String errorMessage, Exception exception) {

                                    if (setupSuccessful) {

                                        braintree.addListener(new Braintree.PaymentMethodNonceListener() {
                                            @Override
                                            public void onPaymentMethodNonce(String paymentMethodNonce) {
                                                callCardDetailApi(paymentMethodNonce);
                                            }
                                        });


                                        getBraintreeNonce(braintree);

                                    } else {
                                        // A failed setup only shows this toast; errorMessage and
                                        // exception are not displayed.
                                        Toast.makeText(context, "Payment Unsuccessful,Please Retry", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        }
            }

            @Override
            public void onFailed(Object o) {
                servicesResponse = (ServiceResponse) o;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");

    }

    /**
     * Sends the nonce, not the card fields, along with the stored sid and sessionToken.
     */
    private void callCardDetailApi(String nonce) {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "add_credit_card");
        jsonObject.addProperty("sid", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("nonceFromTheClient", nonce);
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));


        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.sessions-host.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object o) {
                servicesResponse = (ServiceResponse) o;
                if (servicesResponse.responseCode != null
                        && servicesResponse.responseCode.length() > 0
                        && servicesResponse.responseCode.equalsIgnoreCase("200")) {

                    // On a 200 response it clears the form and resets month and year to the
                    // placeholders, so the next entry must pick both again. It then casts context
                    // to HomeActivity, so this fragment must be hosted by HomeActivity or the cast
                    // throws ClassCastException.
                    Toast.makeText(context, "Card details successfully added", Toast.LENGTH_SHORT).show();
                    etCardName.setText("");
                    etCardNumber.setText("");
                    tvMonth.setText("MM");
                    tvYear.setText("YY");
                    etCvv.setText("");
                    ((HomeActivity) context).goToHome();
                } else {
                    // Any non-200 success response shows only this generic toast.
                    Toast.makeText(context, "Some problem", Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailed(Object o) {
                servicesResponse = (ServiceResponse) o;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");

    }


    /**
     * Builds the card from the same trimmed fields that checkValidateion accepted, passing month
     * and year as their displayed text. The nonce is not returned here; it arrives through the
     * listener added in callClientTokenApi.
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


}
