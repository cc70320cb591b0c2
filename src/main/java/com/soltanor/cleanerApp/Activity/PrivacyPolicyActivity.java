/*
 * Shows a privacy policy page from the app's bundled assets in a WebView with JavaScript and
 * built-in zoom controls turned on.
 */
package com.soltanor.cleanerApp.Activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltanor.cleaner.app.R;
import com.soltanor.cleanerApp.Base.BaseToolbarActivity;

public class PrivacyPolicyActivity extends BaseToolbarActivity {

    WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_privacy_policy;
    }

    @Override
    public String getToolbarText() {
        return getString(R.string.privacy_policy);
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = (WebView)findViewById(R.id.policy_web);

        WebSettings setting = webView.getSettings();
        setting.setBuiltInZoomControls(true);
        setting.setJavaScriptEnabled(true);
        // With a WebViewClient set, link taps are decided by this client instead of being handed
        // to another app.
        webView.setWebViewClient(new PolicyWebViewClient());
        webView.loadUrl("file:///android_asset/PrivacyPolicy.html");
    }

    private class PolicyWebViewClient extends WebViewClient {

        /**
         * Returns the superclass result, false, so every link loads inside this same WebView.
         */
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
