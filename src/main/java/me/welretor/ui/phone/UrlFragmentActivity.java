/*
 * Shows a web page inside the app, in a WebView added to the content frame and loaded with the URL
 * from the intent.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.welretor.abaevents.R;
import me.welretor.activity.TabFragmentActivity;

public class UrlFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, String url) {
        return new Intent(context, UrlFragmentActivity.class).putExtra("url", url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // With its own WebViewClient, the WebView follows links itself instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        ((ViewGroup) findViewById(R.id.content_frame)).addView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
