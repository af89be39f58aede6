/*
 * Tracks page loads in the activity's web view. It shows a loading layout and falls back to the
 * error page on timeout, load errors and certificate errors. onPageStarted schedules the timeout
 * and progress checks on the shared handler, and onPageFinished removes them. After each real page
 * finishes, the page's pending callbacks are reset and the device token is bound to the
 * setDeviceToken key. When the page later registers that key through the bridge, the stored script
 * runs with the token filled in.
 */
package com.bralador.android.myfarmbeta.web;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralador.android.myfarmbeta.Callback;
import com.bralador.android.myfarmbeta.BralaDorApplication;
import com.bralador.android.myfarmbeta.DeferredValue;
import com.bralador.android.myfarmbeta.FullscreenBrowserActivity;

import java.util.Objects;

/**
 * A {@link WebViewClient} that interacts with the {@link FullscreenBrowserActivity}'s main {@link WebView}.
 */
public class FullscreenWebViewClient extends WebViewClient {
    private FullscreenBrowserActivity activity;
    private Handler handler;
    /**
     * True between an executeScript call and the next onPageFinished, so that finishing a script
     * injection does not reset the page's callbacks.
     */
    private boolean injecting = false;
    /**
     * Posted 60 s after a page starts; if the page has not finished by then, the error page is
     * loaded.
     */
    private Runnable timeoutRunnable = new Runnable() {
        public void run() {
            webView.loadUrl(activity.buildErrorUrl());
        }
    };
    private Runnable showLoadingRunnable = new Runnable() {
        public void run() {
            activity.loadingLayout.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Runs 3 s after the page starts. With progress between 51 and 99, it also schedules
     * showLoadingRunnable 2 s later; for example, progress 70 at 3 s queues another show at 5 s.
     * Either way it makes the loading layout visible.
     */
    private Runnable progressRunnable = new Runnable() {
        public void run() {
            int progress = webView.getProgress();
            if (progress > 50 && progress < 100) {
                handler.postDelayed(showLoadingRunnable, 2000);
            }
            activity.loadingLayout.setVisibility(View.VISIBLE);
        }
    };
    private BrowserWebView webView;

    public FullscreenWebViewClient(FullscreenBrowserActivity activity, Handler handler, BrowserWebView webView) {
        this.activity = activity;
        this.handler = handler;
        this.webView = webView;
    }

    private void executeScript(String payload) {
        injecting = true;
        // Goes through BrowserWebView.loadUrl, so while offline the script is replaced by a load
        // of the error page.
        webView.loadUrl("javascript:(function() {" + payload + "})();");
    }

    void bindCallback(String key, final String argument) {
        // Creates the key's deferred value if the page has not registered it yet. If the value has
        // already resolved, addCallback runs the script right away.
        if (!activity.pendingResults.containsKey(key)) {
            activity.pendingResults.put(key, new DeferredValue<String>());
        }

        Objects.requireNonNull(activity.pendingResults.get(key)).addCallback(new Callback<String>() {
            public void onResult(String payload) {
                // The resolved value is a script template. For example, a payload containing
                // {{argument}} with argument abc runs with abc in its place.
                executeScript(payload.replace("{{argument}}", argument));
            }
        });
    }

    @Override
    public void onPageFinished(WebView view, String url) {

        // Hide the loading layout
        activity.loadingLayout.setVisibility(View.GONE);

        // Clearing the timeout runnable we don't want it anymore
        handler.removeCallbacks(timeoutRunnable);
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(showLoadingRunnable);

        // When a javascript: injection finishes, the method returns here, before the callbacks are
        // reset.
        if (injecting) {
            injecting = false;
            return;
        }

        // Register the callbacks
        activity.pendingResults.clear();

        // registrationResult resolves only once. On later pages this callback runs immediately
        // with the stored token and binds it again to the fresh pendingResults.
        activity.registrationResult.addCallback(new Callback<String>() {
            @Override
            public void onResult(String payload) {
                bindCallback("setDeviceToken", payload);
            }
        });

        // Without a device token nothing is resolved here, and the binding waits until
        // registrationResult is resolved elsewhere.
        if (!TextUtils.isEmpty(BralaDorApplication.deviceToken)) {
            activity.registrationResult.resolve(BralaDorApplication.deviceToken);
        }
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // A javascript: URL from executeScript starts and finishes no page, so a real load clears its flag
        injecting = false;

        // Start the timeout runnable
        handler.postDelayed(timeoutRunnable, 60000);
        handler.postDelayed(progressRunnable, 3000);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Any reported load error swaps the page for the error page.
        view.loadUrl(activity.buildErrorUrl());
    }

    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler sslHandler, SslError error) {

        String message = "";
        String title = "";

        // Only these six primary errors get a title; any other error leaves the title empty.
        if (error.getPrimaryError() == SslError.SSL_DATE_INVALID ||
                error.getPrimaryError() == SslError.SSL_EXPIRED ||
                error.getPrimaryError() == SslError.SSL_IDMISMATCH ||
                error.getPrimaryError() == SslError.SSL_INVALID ||
                error.getPrimaryError() == SslError.SSL_NOTYETVALID ||
                error.getPrimaryError() == SslError.SSL_UNTRUSTED) {

            if (error.getPrimaryError() == SslError.SSL_DATE_INVALID) {
                title = "The date of the certificate is invalid";
            } else if (error.getPrimaryError() == SslError.SSL_INVALID) {
                title = "A generic error occurred";
            } else if (error.getPrimaryError() == SslError.SSL_EXPIRED) {
                title = "The certificate has expired";
            } else if (error.getPrimaryError() == SslError.SSL_IDMISMATCH) {
                title = "Hostname mismatch";
            } else if (error.getPrimaryError() == SslError.SSL_NOTYETVALID) {
                title = "The certificate is not yet valid";
            } else if (error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
                title = "The certificate authority is not trusted";
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The dialog body is the certificate's string form.
        message = error.getCertificate().toString();
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Never proceed past an invalid certificate
                sslHandler.cancel();
            }
        });

        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                sslHandler.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }
}
