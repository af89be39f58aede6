/*
 * Single-method result callback whose handler may throw PackageManager.NameNotFoundException.
 */
package com.bralador.android.myfarmbeta;

import android.content.pm.PackageManager;

public interface Callback<D> {
    void onResult(D result) throws PackageManager.NameNotFoundException;
}
