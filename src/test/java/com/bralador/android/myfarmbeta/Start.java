/*
 * Manual entry point rather than a check: it runs the browser through create, start and resume and
 * prints the URL loaded, asserting nothing, so it passes whatever loads.
 */
package com.bralador.android.myfarmbeta;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app with Robolectric as its host and prints the URL its web view opens.
 * Run with: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Robolectric.buildActivity(FullscreenBrowserActivity.class).create().start().resume();
        System.out.println("Opened: " + shadowOf(FullscreenBrowserActivity.webView).getLastLoadedUrl());
    }
}
