// Stand-in for the maker's JS bridge library (not served): parses a prompt() message and calls Java.
package com.platform.usercenter.jsbridge;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Prompt message format (the string the page passes to {@code prompt()}):
 * <pre>
 *   rainbow://ClassName:port/methodName?params
 * </pre>
 * <ul>
 * <li>ClassName: simple name of a class registered through {@link RainbowBridge} (e.g. JSCommondMethod)</li>
 * <li>port: integer callback id chosen by the page; the answer carries it back</li>
 * <li>methodName: a public static method of that class annotated with {@link JSBridgeInterface}</li>
 * <li>params: optional, raw (not URL-encoded) JSON object text, e.g. {"webviewHeight":300}; the
 * '?' may be omitted when there are no params</li>
 * </ul>
 * Example: {@code rainbow://JSCommondMethod:7/setWebViewHeight?{"webviewHeight":300}}
 * <p>
 * The method's parameters are filled by type: WebView (the calling view), JSONObject (params parsed, or
 * null when empty), String (params text as sent), {@link JsCallback}, Handler (the handler given to
 * {@link #call}). Unknown class/method, invalid JSON params or a throwing method are answered through
 * the callback with success=false (see {@link JsCallback} for the answer format). Messages without the
 * scheme or with a malformed class/port/method part are ignored.
 */
public class JsCallJava {

    private static final String TAG = "JsCallJava";
    static final String SCHEME = "rainbow://";

    public static JsCallJava newInstance() {
        return new JsCallJava();
    }

    public void call(WebView webView, Handler handler, String message) {
        if (webView == null || message == null || !message.startsWith(SCHEME)) {
            Log.w(TAG, "not a bridge message: " + message);
            return;
        }
        int colon = message.indexOf(':', SCHEME.length());
        int slash = colon < 0 ? -1 : message.indexOf('/', colon);
        if (slash < 0) {
            Log.w(TAG, "malformed bridge message: " + message);
            return;
        }
        int query = message.indexOf('?', slash);
        String className = message.substring(SCHEME.length(), colon);
        String methodName = query < 0 ? message.substring(slash + 1) : message.substring(slash + 1, query);
        String params = query < 0 ? "" : message.substring(query + 1);
        JsCallback callback;
        try {
            callback = new JsCallback(webView, Integer.parseInt(message.substring(colon + 1, slash)));
        } catch (NumberFormatException e) {
            Log.w(TAG, "malformed bridge port: " + message);
            return;
        }

        Method method = NativeMethodInjectHelper.getInstance().findMethod(className, methodName);
        if (method == null) {
            JsCallback.invokeJsCallback(callback, false, null,
                    "method not found: " + className + "." + methodName);
            return;
        }
        try {
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (types[i] == JSONObject.class) {
                    args[i] = TextUtils.isEmpty(params) ? null : new JSONObject(params);
                } else if (types[i] == String.class) {
                    args[i] = params;
                } else if (types[i] == JsCallback.class) {
                    args[i] = callback;
                } else if (types[i].isInstance(webView)) {
                    args[i] = webView;
                } else if (types[i].isInstance(handler)) {
                    args[i] = handler;
                }
            }
            method.invoke(null, args);
        } catch (JSONException e) {
            JsCallback.invokeJsCallback(callback, false, null, "invalid params: " + e.getMessage());
        } catch (InvocationTargetException e) {
            Log.e(TAG, "bridge method failed: " + methodName, e.getCause());
            JsCallback.invokeJsCallback(callback, false, null, String.valueOf(e.getCause()));
        } catch (IllegalAccessException | IllegalArgumentException e) {
            JsCallback.invokeJsCallback(callback, false, null, String.valueOf(e));
        }
    }
}
