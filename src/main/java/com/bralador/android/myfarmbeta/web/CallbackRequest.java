package com.bralador.android.myfarmbeta.web;

/**
 * Bean that defines a simple callback request between the web application and Java.
 */
public class CallbackRequest {
    // The callback key, this is shared between Java and JavaScript
    String key;
    // The value passed with the callback
    String value;
}
