/*
 * Shows the signed-in user's notifications in a vertical list. onCreate binds the toolbar and
 * list, sets the back icon and title, and hides the right icon. It then posts a get_notifications
 * request with the user id and session token that a successful login stored in CommonUtils
 * preferences. The list receives a layout manager and adapter only for a "200" reply with non-null
 * data; a failed call shows the server's message instead.
 */
package com.lorlenor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorlenor.R;
import com.lorlenor.adapter.NotificationAdapter;
import com.lorlenor.model.GetNotification;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;

import java.util.ArrayList;

public class NotificationActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView rvNotification;
    private Context context;
    private ImageView ivToolBarLeft;
    private TextView tvToolbarTitle;
    private ImageView ivToolbarRight;
    /**
     * Replaced by a new adapter each time a successful reply arrives.
     */
    private NotificationAdapter notificationAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        context = this;
        findIds();
        SetListeners();
        ivToolBarLeft.setImageResource(R.mipmap.back_icon);
        tvToolbarTitle.setText(R.string.notification);
        // INVISIBLE keeps the icon's layout space, so the title keeps its place in the toolbar.
        ivToolbarRight.setVisibility(View.INVISIBLE);
        notificationApi();

    }

    private void findIds() {
        ivToolBarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        rvNotification = (RecyclerView) findViewById(R.id.rv_notification);
        ivToolbarRight = (ImageView) findViewById(R.id.iv_toolbar_right);
    }

    private void SetListeners() {
        // Only the back icon gets a listener; onClick finishes the screen for it.
        ivToolBarLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_toolbar_left:
                finish();
                break;
            default:
                break;
        }
    }

    /*get notifications api*/
    private void notificationApi() {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "get_notifications");
        // Both values come from the preferences written by LoginActivity's onSuccess.
        jsonObject.addProperty("id", CommonUtils.getPreferences(context, "pre_user_id"));
        jsonObject.addProperty("sessionToken", CommonUtils.getPreferences(context, "sessionToken"));
        // Logs fixed text only, not the request body.
        Log.e("Json Response--->", "response");

        final ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), "https://www.learning-portal.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus() {
            ServiceResponse servicesResponse;

            @Override
            public void onSuccess(Object response) {
                servicesResponse = (ServiceResponse) response;
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0) {
                    if (servicesResponse.responseCode.equalsIgnoreCase("200")) {
                        if (servicesResponse.responseData != null) {
                            // The layout manager is attached only here, so before a successful
                            // reply the list has neither a layout manager nor an adapter.
                            rvNotification.setLayoutManager(new LinearLayoutManager(context));
                            // Copies the reply data into a new list sized to it, and the adapter
                            // receives that copy.
                            ArrayList<GetNotification> notificationArrayList = new ArrayList<GetNotification>(servicesResponse.responseData.size());
                            notificationArrayList.addAll(servicesResponse.responseData);
                            notificationAdapter = new NotificationAdapter(context, notificationArrayList);
                            rvNotification.setAdapter(notificationAdapter);
                        }
                    }
                }
            }

            @Override
            public void onFailed(Object response) {
                servicesResponse = (ServiceResponse) response;
                // Shows the server's message as a toast and leaves the list unchanged.
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");
    }
}
