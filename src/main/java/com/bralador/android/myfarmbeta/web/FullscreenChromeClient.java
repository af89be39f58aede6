/*
 * Chrome client for the fullscreen browser's web view; it stores the activity but overrides no
 * callback, so WebChromeClient's default behaviour applies.
 */
package com.bralador.android.myfarmbeta.web;

import android.webkit.WebChromeClient;

import com.bralador.android.myfarmbeta.FullscreenBrowserActivity;

/**
 * The {@link WebChromeClient} of the {@link FullscreenBrowserActivity}'s main web view.
 */
public class FullscreenChromeClient extends WebChromeClient {
    private FullscreenBrowserActivity activity;

    public FullscreenChromeClient(FullscreenBrowserActivity activity) {
        this.activity = activity;
    }
}
