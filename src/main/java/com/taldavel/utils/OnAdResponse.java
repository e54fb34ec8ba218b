/*
 * Callback that hands back a single integer result code.
 */
package com.taldavel.utils;

public interface OnAdResponse {
    void onResponse(int code);
}
