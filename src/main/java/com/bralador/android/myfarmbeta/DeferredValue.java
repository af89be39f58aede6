/*
 * Holds a value that arrives later and runs callbacks once it does. Callbacks added before resolve
 * are queued, and callbacks added after it run at once with the stored value. Only the first
 * resolve counts; later ones are ignored.
 */
package com.bralador.android.myfarmbeta;

import android.content.pm.PackageManager;

import java.util.ArrayList;

public class DeferredValue<D> {
    private ArrayList<Callback<D>> callbacks = new ArrayList<>();
    private boolean resolved = false;
    private D value;

    public DeferredValue() {
    }

    public void resolve(D value) {
        if (resolved) return;

        resolved = true;
        this.value = value;

        // A NameNotFoundException from one callback is printed, and the remaining callbacks still
        // run.
        for (Callback<D> callback : callbacks) {
            try {
                callback.onResult(value);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        callbacks.clear();
    }

    public void addCallback(Callback<D> callback) {
        if (resolved) {
            try {
                callback.onResult(value);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return;
        }

        callbacks.add(callback);
    }
}
