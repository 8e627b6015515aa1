/*
 * Fetches the teacher's session history once the host activity is created and shows it in a list.
 * onAttach stores the context, and onActivityCreated looks up the RecyclerView and, when online,
 * posts the history request. A reply with code "200" copies session_history into a new list and
 * binds a fresh adapter over it. A failure shows the server's message as a toast.
 */
package com.lorlenor.fragment.teacher;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorlenor.R;
import com.lorlenor.adapter.teacher.TransactionHistoryAdapter;
import com.lorlenor.model.teacher.PendingRequestModel;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;

import java.util.ArrayList;
import java.util.List;

public class TransactionHistoryFragment extends Fragment {

    private RecyclerView rvTransactionHistory;
    private Context context;
    private List<PendingRequestModel> transactionhistoryList;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates here; view lookup waits for onActivityCreated, when the layout is part of
        // the activity's view hierarchy.
        return inflater.inflate(R.layout.fragment_transaction_history, container, false);


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // findIds must run before the request, because the success callback writes into
        // rvTransactionHistory.
        findIds();
        if (CommonUtils.isOnline(context))
            teacherSessionHistoryApi();
        else
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void findIds() {

        // The list is found through the activity, which works because this fragment's inflated
        // view is attached by this point.
        rvTransactionHistory = (RecyclerView) getActivity().findViewById(R.id.rvtransactionHistory);
    }


    /**
     * Creates a new layout manager and adapter on each call, so a repeated fetch replaces the
     * whole list instead of adding to it.
     */
    private void setItemsToRecycler(List<PendingRequestModel> transactionhistoryList) {

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvTransactionHistory.setLayoutManager(mLayoutManager);
        TransactionHistoryAdapter transactionHistoryAdapter = new TransactionHistoryAdapter(context, transactionhistoryList);
        rvTransactionHistory.setAdapter(transactionHistoryAdapter);


    }


    private void teacherSessionHistoryApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "teacher_session_history");
        // The request identifies the teacher by the stored user id and authenticates with the
        // stored session token.
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));
        jsonObject.addProperty("tid", CommonUtils.getPreferences(context, "pre_user_id"));

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(),
                "https://www.service-host.example/admin/service/web_services.php",
                RequestURL.POST, true, new ServiceStatus() {
            private ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object object) {
                servicesResponse = (ServiceResponse) object;
                // Only a "200" response code fills the list; other codes leave the screen
                // unchanged.
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0) {
                    if (servicesResponse.responseCode.equalsIgnoreCase("200")) {
                        transactionhistoryList = new ArrayList<>(servicesResponse.session_history.size());

                        transactionhistoryList.addAll(servicesResponse.session_history);
                        setItemsToRecycler(transactionhistoryList);
                    }
                }
            }

            @Override
            public void onFailed(Object object) {
                // The failure object is cast to ServiceResponse so its responseMessage can be
                // shown to the user.
                servicesResponse = (ServiceResponse) object;
                CommonUtils.showToast(context, servicesResponse.responseMessage);


            }
        });
        serviceAsync.execute("");
    }
}
