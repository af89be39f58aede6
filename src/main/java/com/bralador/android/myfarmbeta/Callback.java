package com.bralador.android.myfarmbeta;

/**
 * A single-method callback that receives a produced value.
 */
public interface Callback<D> {
    void onResult(D result);
}
