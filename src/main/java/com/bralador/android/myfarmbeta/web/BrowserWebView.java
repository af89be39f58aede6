/*
 * Redirects loads to the activity's error page whenever the network is unavailable, both for new
 * URLs and when the view resumes.
 */
package com.bralador.android.myfarmbeta.web;

import android.webkit.WebView;

import com.bralador.android.myfarmbeta.FullscreenBrowserActivity;

/**
 * A wrapper {@link WebView} to offload some of the {@link FullscreenBrowserActivity}'s web view interactions and bindings in here (like loadUrl and onPause).
 */
public class BrowserWebView extends WebView {
    private FullscreenBrowserActivity activity;

    public BrowserWebView(FullscreenBrowserActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public void loadUrl(String url) {
        // The error URL itself is exempt, since otherwise loading it offline would redirect to
        // itself again. While offline, javascript: URLs are also replaced by the error page.
        if (!activity.isNetworkAvailable() && !url.equals(activity.buildErrorUrl())) {
            super.loadUrl(activity.buildErrorUrl());
        } else {
            super.loadUrl(url);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!activity.isNetworkAvailable() && !getUrl().equals(activity.buildErrorUrl())) {
            super.loadUrl(activity.buildErrorUrl());
        }
    }
}
