/*
 * Displays one online lookup source in a WebView. The view is inflated, its browser user agent is
 * replaced with a fixed mobile browser string, and the URL passed under ARG_URL is loaded.
 */
package com.talravio.android.dictionary.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.talravio.android.dictionary.R;

public class OnlineLookupSourcePageFragment extends Fragment {

    public static final String ARG_URL = "url";

    private WebView webView;
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.online_lookup_source_page, container, false);
        webView = (WebView)result.findViewById(R.id.webview);
        webView.setWebViewClient(new OnlineLookupWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setUserAgentString("Mozilla/5.0 (iPhone; CPU iPhone OS 6_0 like Mac OS X) AppleWebKit/536.26 (KHTML, like Gecko) Version/6.0 Mobile/10A5376e Safari/8536.25");
        Bundle args = getArguments();
        // The arguments must be set before the view is created, as OnlineLookupPagesAdapter does.
        // Without them, getString is called on a null bundle.
        url = args.getString(ARG_URL);
        webView.loadUrl(url);
        return result;
    }

    /**
     * Setting any WebViewClient, even an empty one, makes followed links load inside this WebView
     * instead of going to another app.
     */
    class OnlineLookupWebViewClient extends WebViewClient {
    }

}
