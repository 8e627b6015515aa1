/*
 * Shows the user's saved card with its number masked and a card-brand icon, and opens
 * CardDetailActivity so a card can be added. Views are found through the host activity after it is
 * created. The add-credit button starts the card activity. The card info request is sent from
 * onResume, so it runs again each time the fragment returns to the foreground, such as after the
 * card activity closes. Its result fills in or hides the card section.
 */
package com.lorlenor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorlenor.R;
import com.lorlenor.activity.CardDetailActivity;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;

public class PaymentFragment extends Fragment implements View.OnClickListener{
    private Context context;
    private Button btAddCredit;
    private TextView tvNumber;
    private LinearLayout llCardDetail;
    private ImageView ivCard;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findIds();
        setListeners();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, so a card added in CardDetailActivity
        // appears when the user comes back.
        if (CommonUtils.isOnline(context))
            callCardInfoApi();
        else
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
    }

    private void setListeners(){
                btAddCredit.setOnClickListener(this);
    }
    private void findIds(){
                // All four views are looked up through getActivity(), so this must run after the
                // host activity's layout exists, which is why onActivityCreated calls it.
                btAddCredit=(Button)getActivity().findViewById(R.id.btAddCredit);
                tvNumber=(TextView) getActivity().findViewById(R.id.tvNumber);
        llCardDetail=(LinearLayout)getActivity().findViewById(R.id.llCardDetail);
        ivCard =(ImageView)getActivity().findViewById(R.id.ivCard);

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btAddCredit:
                startActivity(new Intent(getActivity(),CardDetailActivity.class));
                break;
        }
    }
    private void callCardInfoApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "cardInfo");
        jsonObject.addProperty("sid", CommonUtils.getPreferences(context,"pre_user_id"));
        // This request carries only the action and the stored user id.
        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://api.learning-portal.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object response) {
                servicesResponse = (ServiceResponse) response;
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0) {
                    if (servicesResponse.responseCode.equalsIgnoreCase("200")) {
                        // The card section is made visible only when a non-empty number arrives.
                        // Otherwise the section keeps its current visibility.
                        if(servicesResponse.card_number!=null && servicesResponse.card_number.length()>0) {
                            // Twelve asterisks are put before the returned digits. For example,
                            // "4242" is shown as "************4242".
                            tvNumber.setText("************" + servicesResponse.card_number);
                            llCardDetail.setVisibility(View.VISIBLE);
                            cardImage(servicesResponse.card_type);
                        }

                    }

                }
            }

            @Override
            public void onFailed(Object object) {
                // A failed request hides the card section. No message is shown.
                llCardDetail.setVisibility(View.GONE);
            }
        });
        serviceAsync.execute("");
    }

    /**
     * Maps the brand name to its drawable, ignoring case. A null or unlisted name leaves the image
     * unchanged. For example, "VISA" sets the visa drawable, while "UnionPay" sets nothing.
     */
    void cardImage(String cardType){
        if (cardType!=null){
            if (cardType.equalsIgnoreCase("American Express")){
                ivCard.setImageResource(R.drawable.american_express);
            }
            else if (cardType.equalsIgnoreCase("Diner")){
                ivCard.setImageResource(R.drawable.diners_club);
            }
            else if (cardType.equalsIgnoreCase("Discover")){
                ivCard.setImageResource(R.drawable.discover);
            }
            else if (cardType.equalsIgnoreCase("EnRouteCard")){
                ivCard.setImageResource(R.drawable.en_route);
            }
            else if (cardType.equalsIgnoreCase("Mastercard")){
                ivCard.setImageResource(R.drawable.master_card);
            }
            else if (cardType.equalsIgnoreCase("Maestro")){
                ivCard.setImageResource(R.drawable.maestro);
            }
            else if (cardType.equalsIgnoreCase("JCB")){
                ivCard.setImageResource(R.drawable.jcb);
            }
            else if (cardType.equalsIgnoreCase("Visa")){
                ivCard.setImageResource(R.drawable.visa);
            }

        }
    }
}
