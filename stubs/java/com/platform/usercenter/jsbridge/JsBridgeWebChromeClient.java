// Stand-in for the maker's JS bridge library (not served): WebChromeClient routing prompt() to Java.
package com.platform.usercenter.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Bridge messages (see {@link JsCallJava} for the format) are confirmed and handed to
 * {@link JsCallJava}; other prompts get the default dialog. Override onJsPrompt to pass your own Handler.
 */
public class JsBridgeWebChromeClient extends WebChromeClient {

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              JsPromptResult result) {
        if (message == null || !message.startsWith(JsCallJava.SCHEME)) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
        result.confirm();
        JsCallJava.newInstance().call(view, new Handler(Looper.getMainLooper()), message);
        return true;
    }
}
