/*
 * Shows past sessions for the user id stored in preferences as a vertical list. Once the activity
 * exists, the fragment looks up the list view and checks connectivity. It then posts a
 * "student_session_history" request carrying the stored user id and session token. A reply with
 * code "200" fills the list through a SessionHistoryAdapter, while the failure callback shows the
 * server's message as a toast. The context captured in onAttach is used for preferences, toasts
 * and the request.
 */
package com.lorlenor.fragment;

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
import com.lorlenor.adapter.SessionHistoryAdapter;
import com.lorlenor.model.teacher.PendingRequestModel;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;

import java.util.ArrayList;

public class SessionHistoryFragment extends Fragment {

    /**
     * Looked up through the activity, so it stays null until onActivityCreated has run findIds.
     */
    private RecyclerView rvSessionHistory;
    private ArrayList<PendingRequestModel> sessionModelArrayList;

    private Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_session_history, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The list view must be found before the request is sent, because the success callback
        // writes straight into it.
        findIds();

        // if internet is active then call api, otherwise show a message
        if (CommonUtils.isOnline(context)) {
            sessionHistoryApi();
        } else
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void findIds() {
        rvSessionHistory = getActivity().findViewById(R.id.rv_session_history);
    }

    /**
     * Each call builds a fresh linear layout manager and adapter, replacing whatever the list
     * showed before.
     */
    private void setItemsToRecycler(ArrayList<PendingRequestModel> sessionModelArrayList) {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rvSessionHistory.setLayoutManager(mLayoutManager);
        SessionHistoryAdapter sessionHistoryAdapter = new SessionHistoryAdapter(context, sessionModelArrayList);
        rvSessionHistory.setAdapter(sessionHistoryAdapter);
    }

    private void sessionHistoryApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "student_session_history");
        jsonObject.addProperty("sid", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.sample-host.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object result) {
                servicesResponse = (ServiceResponse) result;
                // Only a non-empty code equal to "200", ignoring case, counts. A null code, or one
                // such as "500", leaves the list untouched and shows nothing.
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 && servicesResponse.responseCode.equalsIgnoreCase("200")) {
                    // Copies the response entries into a new list sized to match, and that list
                    // becomes the adapter's data.
                    sessionModelArrayList = new ArrayList<>(servicesResponse.session_history.size());
                    sessionModelArrayList.addAll(servicesResponse.session_history);
                    setItemsToRecycler(sessionModelArrayList);
                }
            }

            @Override
            public void onFailed(Object result) {
                servicesResponse = (ServiceResponse) result;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        // The body, URL and method were already given to the constructor, so the single string
        // argument here carries no request data.
        serviceAsync.execute("");
    }

}
