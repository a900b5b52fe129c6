/*
 * Declares the two bridge calls, getToken and statisticsDCS, in the same four-argument shape that
 * JSCommondMethod uses for its bridge methods.
 */
package com.platform.oms.ui.js;

import android.os.Handler;
import android.webkit.WebView;

import com.platform.usercenter.jsbridge.JsCallback;

import org.json.JSONObject;

public interface JSMethodInterface {

    void getToken(WebView webview, JSONObject json, JsCallback callback,
                  Handler handler);

    void statisticsDCS(WebView webview, JSONObject json,
                       JsCallback callback, Handler handler);
}
