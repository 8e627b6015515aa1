/*
 * Shows static HTML content fetched from the server under the terms-and-conditions title. onCreate
 * binds the toolbar and content views, sets the title and hides the right toolbar icon. Only when
 * CommonUtils reports the device online does it post a static_content request for pageId "5". The
 * success callback renders the returned HTML into tvContent. Offline, the content stays empty, a
 * toast is shown, and nothing retries the request later.
 */
package com.lorlenor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lorlenor.KipItAplication;
import com.lorlenor.R;
import com.lorlenor.utils.CommonUtils;
import com.lorlenor.webservices.RequestURL;
import com.lorlenor.webservices.ServiceAsync;
import com.lorlenor.webservices.ServiceResponse;
import com.lorlenor.webservices.ServiceStatus;

public class TermsAndConditionActivity extends AppCompatActivity implements View.OnClickListener
{
    private ImageView ivToolbarLeft, ivToolbarRight;
    private TextView tvToolbarTitle,tvContent;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.activity_terms_and_condition);

        getIds();
        setListeners();

        // The online check runs once, before the request; a connection that appears afterwards
        // does not trigger a second attempt.
        if(CommonUtils.isOnline(context))
            callTermsApi();
        else
            Toast.makeText(context,"Please check your internet connection",Toast.LENGTH_SHORT).show();
        // The title and the icon visibility are set whatever the network state, so the toolbar
        // looks the same offline.
        tvToolbarTitle.setText(R.string.terms_and_condt);
        // INVISIBLE rather than GONE keeps the icon's space in the toolbar layout while hiding it.
        ivToolbarRight.setVisibility(View.INVISIBLE);
    }

    private void getIds()
    {
        ivToolbarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        tvToolbarTitle = (TextView) findViewById(R.id.tv_toolbar_title);
        tvContent = (TextView)findViewById(R.id.tv_teach_kip);
        ivToolbarRight = (ImageView) findViewById(R.id.iv_toolbar_right);
    }

    private void setListeners()
    {
        ivToolbarLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.iv_toolbar_left:
                finish();
                break;
        }
    }

    private void callTermsApi()
    {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("action", "static_content");
        // pageId is sent as the string "5", not as a JSON number.
        jsonObject.addProperty("pageId","5");

        ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(),
                "https://www.learnhub.example/admin/service/web_services.php", RequestURL.POST, true, new ServiceStatus()
        {
            ServiceResponse servicesResponse;
            public void onSuccess(Object data)
            {
                servicesResponse = (ServiceResponse) data;
                if (servicesResponse.responseCode != null && servicesResponse.responseCode.length() > 0
                        && servicesResponse.responseCode.equalsIgnoreCase("200"))
                {
                    // Null content leaves the view as the layout defines it. Html.fromHtml turns
                    // the markup into styled text, so "<b>Terms</b>" shows as a bold "Terms".
                    if(servicesResponse.content!=null)
                    {
                        tvContent.setText(Html.fromHtml(servicesResponse.content));
                    }
                }
            }

            public void onFailed(Object data)
            {
                servicesResponse = (ServiceResponse) data;
                // Unlike a non-200 success, a failure shows the server's responseMessage as a
                // toast.
                CommonUtils.showToast(context, servicesResponse.responseMessage);
            }
        });
        serviceAsync.execute("");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        KipItAplication.activityResumed();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        KipItAplication.activityPaused();
    }
}
