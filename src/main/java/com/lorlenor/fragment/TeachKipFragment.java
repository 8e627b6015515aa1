/*
 * Loads a piece of static content selected by a fixed page id and shows it as formatted HTML in
 * one text view. After the activity exists, findIds looks up the text view. If the device is
 * online, a "static_content" request is then posted. A "200" reply with non-null content sets the
 * text, and a failed call shows the server's message as a toast.
 */
package com.lorlenor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorlenor.R;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;

/**
 * A simple {@link Fragment} subclass.
 */
public class TeachKipFragment extends Fragment {

    /**
     * Found through the activity, so it is null until onActivityCreated calls findIds; the success
     * callback writes into it.
     */
    private TextView tvContent;

    private Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teach_kip, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        findIds();

        // if internet is active then call api, otherwise show a message
        if (CommonUtils.isOnline(context)) {
            callTeachKipApi();
        } else
            Toast.makeText(context, "Please check your internet connection", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void findIds() {
        tvContent = getActivity().findViewById(R.id.tv_teach_kip);
    }

    private void callTeachKipApi() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "static_content");
        // The page id is sent as the string "1", not a number, and it is the only value that
        // selects which content comes back.
        jsonObject.addProperty("pageId", "1");

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.sample-host.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object result) {
                servicesResponse = (ServiceResponse) result;
                // Both the "200" code and a non-null content string are required. For example, a
                // "200" reply without content leaves the text view as the layout set it.
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0 && servicesResponse.responseCode.equalsIgnoreCase("200")
                        && servicesResponse.content != null) {
                    // Html.fromHtml turns markup such as <b> tags into styled text rather than
                    // showing the raw tags.
                    tvContent.setText(Html.fromHtml(servicesResponse.content));
                }
            }

            @Override
            public void onFailed(Object result) {
                servicesResponse = (ServiceResponse) result;
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");
    }

}
