package com.lorlenor.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorlenor.webservices.RequestURL;

/**
 * After a teacher signs up: the server's teacher sign-up page for the new uid, where the rest of
 * the onboarding is explained.
 */
public class TeacherAdditionSignup extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(RequestURL.resolve("https://www.app-backend.example/admin/teacher_signup.php?uid=" + getIntent().getStringExtra("uid")));
    }
}
