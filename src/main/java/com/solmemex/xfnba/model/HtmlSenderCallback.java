/*
 * Callback pair: onSuccess receives an HTML string, OnFailed carries nothing.
 */
package com.solmemex.xfnba.model;

public interface HtmlSenderCallback {

    void onSuccess(String html);

    void OnFailed();
}
