// Stand-in for the maker's JS bridge library (not served): answers a JS bridge call back to the page.
package com.platform.usercenter.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Answer format: the WebView loads (on the main thread)
 * <pre>
 *   javascript:if(window.RainbowBridge&&window.RainbowBridge.onComplete){RainbowBridge.onComplete(port,result)}
 * </pre>
 * where port is the callback id from the prompt message and result is
 * {@code {"success":true|false,"data":<JSON object or null>,"msg":"<error text or empty>"}}.
 * Every '%' is sent as "%25" because the WebView percent-decodes javascript: URLs.
 */
public class JsCallback {

    private static final String TAG = "JsCallback";

    private final WeakReference<WebView> mWebViewRef;
    private final int mPort;

    JsCallback(WebView webView, int port) {
        mWebViewRef = new WeakReference<>(webView);
        mPort = port;
    }

    public static void invokeJsCallback(JsCallback callback, boolean isSuccess, JSONObject data,
                                        String msg) {
        if (callback == null) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("success", isSuccess);
            result.put("data", data == null ? JSONObject.NULL : data);
            result.put("msg", msg == null ? "" : msg);
        } catch (JSONException e) {
            Log.e(TAG, "build result failed", e);
            return;
        }
        final String url = ("javascript:if(window.RainbowBridge&&window.RainbowBridge.onComplete)"
                + "{RainbowBridge.onComplete(" + callback.mPort + "," + result + ")}")
                .replace("%", "%25");
        final WebView webView = callback.mWebViewRef.get();
        if (webView == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.loadUrl(url);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> webView.loadUrl(url));
        }
    }
}
