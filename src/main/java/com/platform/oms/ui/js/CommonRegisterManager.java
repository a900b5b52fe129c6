/*
 * Lazily created singleton that forwards the JS bridge methods getToken and statisticsDCS to one
 * registered implementation. Each call passes its web view, arguments, callback and handler
 * through unchanged. Until an implementation is registered, both methods do nothing and the
 * callback is never invoked.
 */
package com.platform.oms.ui.js;

import android.os.Handler;
import android.webkit.WebView;

import com.platform.usercenter.jsbridge.JsCallback;

import org.json.JSONObject;

/**
 * 注册一些跨模块使用的js方法
 **/
public class CommonRegisterManager implements JSMethodInterface {

    private static CommonRegisterManager sInstance;
    private JSMethodInterface mJsMethodInterfaceImpl;

    private CommonRegisterManager() {
    }

    public static CommonRegisterManager getInstance() {
        if (sInstance == null) {
            sInstance = new CommonRegisterManager();
        }
        return sInstance;
    }

    /**
     * Replaces any earlier implementation, and passing null turns both forwarded methods back into
     * no-ops.
     */
    public void registerJS(JSMethodInterface jsMethodInterface) {
        mJsMethodInterfaceImpl = jsMethodInterface;
    }

    @Override
    public void getToken(final WebView webview, JSONObject jsonObject, JsCallback jsCallback, Handler handler) {
        // With no implementation registered, the request is dropped silently and the JS side gets
        // no reply.
        if (mJsMethodInterfaceImpl != null) {
            mJsMethodInterfaceImpl.getToken(webview, jsonObject, jsCallback, handler);
        }
    }

    @Override
    public void statisticsDCS(WebView webView, JSONObject args, JsCallback callback, Handler uiHander) {
        if (mJsMethodInterfaceImpl != null) {
            mJsMethodInterfaceImpl.statisticsDCS(webView, args, callback, uiHander);
        }
    }
}
