/*
 * Bridges calls from web pages in a WebView to native actions. Each @JSBridgeInterface method
 * takes the page's JSON arguments and either does its work directly or packs it into a Message for
 * the caller's Handler, then reports back through JsCallback where it replies at all. Page-level
 * changes are not applied here: title, action bar, height and closing each travel as one of the
 * COMMAND_ codes, with event objects whose eventTag holds the sending WebView's hashCode. Client
 * info and request headers are built once and kept in two static JSONObjects shared by every
 * WebView. getToken and statisticsDCS are handed on to CommonRegisterManager.
 */
package com.platform.oms.ui.js;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.platform.usercenter.basic.provider.UCSystemInfoXor8Provider;
import com.platform.usercenter.jsbridge.JSBridgeInterface;
import com.platform.usercenter.jsbridge.JsCallback;
import com.platform.usercenter.network.header.UCHeaderHelper;
import com.platform.usercenter.network.header.UCHeaderHelperV1;
import com.platform.usercenter.network.header.UCHeaderHelperV2;
import com.platform.usercenter.tools.ApkInfoHelper;
import com.platform.usercenter.tools.device.UCDeviceInfoUtil;
import com.platform.usercenter.tools.json.JsonUtil;
import com.platform.usercenter.tools.log.UCLogUtil;
import com.platform.usercenter.tools.os.UCRuntimeEnvironment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *    JsCallBack : js 调用native method的返回值接口
 *  WebView 可以通过js调用native提供的方法，必须满足下面几条要求：
 * 1.所提供的方法必须带有 {@link JSBridgeInterface} 注解，以便js调用时，会回调到此方法里面。
 * 2.js回调的方法，参数必须有4个，并且按照一下顺序：
 * <li><b>当前WebView</b>
 * <li><b>js返回的json参数</b>
 * <li><b>{@link JsCallback}对象的参数</b>,可以通过此{@link JsCallback}对象将native执行成功后的结果返回给js
 * <li><b>{@link Handler} callback handler</b>
 * 3.js回调java的参数必须为json字符串
 * */
public class JSCommondMethod {

    /**
     * 当前类的log标识
     */
    private static final String TAG = "JSCommondMethod";

    //js本地缓存头
    private static JSONObject sHeaderJson = null;

    /**
     * Device and app fields built once by formatClientContext. getClientContext rewrites only the
     * language entries on later calls, so every other value keeps what it had at the first call
     * for as long as the class is loaded.
     */
    private static JSONObject sClientContext = null;

    /**
     * h5按钮点击事件回调
     */
    @SuppressWarnings("all")
    public final static String JS_H5_NEXT_BTN_PRESS = "javascript:if(window.next){next()}";

    /**
     * 页面刷新时回调
     */
    @SuppressWarnings("all")
    public final static String JS_H5_PAGE_REFRESH = "javascript:if(window.onRefresh){onRefresh()}";

    /*显示或隐藏Title*/
    public static final int COMMAND_SHOWORHIDE_ACTIONBAR = 603;
    /*设置状态栏*/
    public static final int COMMAND_SET_STATUSBAR_COLOR = 604;
    /*设置WebView Title*/
    public static final int COMMAND_EVENT_SET_CLIENT_ACTIONBAR = 605;
    /*页面结束结果*/
    public static final int COMMAND_EVENT_ONFINISH_RESULT = 606;
    /*dom 加载完成消息*/
    public static final int COMMAND_EVENT_ONDOMLOADFINISH_RESULT = 607;
    /*设置webView高度*/
    public static final int COMMAND_EVENT_SET_WEBVIEW_HEIGHT = 608;
    /*打开隐私url*/
    public static final int COMMAND_EVENT_OPEN_PRIVACY_PAGE = 609;

    /*页面解析完成事件*/
    @JSBridgeInterface
    public static void onDomLoadFinish(WebView webview, JSONObject json, JsCallback callback,
                                       Handler handler) {
        // Replies to the page first, then posts message 607 with no payload so the Handler's owner
        // learns the DOM is ready.
        JsCallback.invokeJsCallback(callback, true, null, null);
        Message message = handler.obtainMessage(COMMAND_EVENT_ONDOMLOADFINISH_RESULT);
        handler.sendMessage(message);
    }

    /**
     * Starts an activity described by the page's JSON (action, optional pkgName, optional extra
     * array) and tells the page whether the launch went through. A null json gets no callback at
     * all.
     */
    @JSBridgeInterface
    public static void startActivity(WebView webview, JSONObject json, JsCallback callback,
                                     Handler handler) {
        if (json != null) {
            ActivityGSON activityGson = ActivityGSON.fromJson(json);
            boolean started = activityGson.startActivity(webview.getContext());
            JsCallback.invokeJsCallback(callback, started, null, null);
        }
    }

    /**
     * 跳转外部浏览器，只打开h5网页，系统浏览器
     */
    @JSBridgeInterface
    public static void openBrowser(WebView webview, JSONObject json, JsCallback callback,
                                   Handler handler) {
        // A missing url becomes an empty string through optString. Any failure to parse it or to
        // start an ACTION_VIEW activity is logged and reported to the page as false rather than
        // thrown.
        if (json != null) {
            String url = json.optString("url");
            boolean opened = true;
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                webview.getContext().startActivity(intent);
            } catch (Exception e) {
                UCLogUtil.e(TAG, e);
                opened = false;
            }
            JsCallback.invokeJsCallback(callback, opened, null, null);
        }
    }

    /**
     * 设置webview的title参数
     */
    @JSBridgeInterface
    public static void setClientTitle(WebView webview, JSONObject json, JsCallback callback,
                                      Handler handler) {
        // Defaults are back icon shown, right icon hidden, and empty title and next text. The
        // event goes out as message 605 and no JsCallback is invoked.
        if (json != null) {
            String title = json.optString("title", "");
            boolean isNeedBackIcon = json.optBoolean("isNeedBackIcon", true);
            boolean isNeedRightIcon = json.optBoolean("isNeedRightIcon", false);
            String nextText = json.optString("nextText", "");
            JSClientTitleEvent attr = new JSClientTitleEvent(webview.hashCode(), title,
                    isNeedBackIcon, isNeedRightIcon, nextText);
            Message message = handler.obtainMessage(COMMAND_EVENT_SET_CLIENT_ACTIONBAR);
            message.obj = attr;
            handler.sendMessage(message);
        }
    }

    /**
     * 控制原生TitleBar
     */
    @JSBridgeInterface
    public static void controlNativeTitle(WebView webview, JSONObject json, JsCallback callback,
                                          Handler handler) {
        // Both values go into the message's Bundle, keyed by the command numbers as strings: "603"
        // holds isShow (false when absent) and "604" holds statusBarColor (empty when absent).
        // Both arrive under the single what code 603.
        if (json != null) {
            Message msg = Message.obtain();
            msg.what = COMMAND_SHOWORHIDE_ACTIONBAR;
            msg.getData().putBoolean(String.valueOf(COMMAND_SHOWORHIDE_ACTIONBAR),
                    json.optBoolean("isShow"));
            msg.getData().putString(String.valueOf(COMMAND_SET_STATUSBAR_COLOR),
                    json.optString("statusBarColor"));
            handler.sendMessage(msg);
        }
    }

    /**
     * Delegates entirely to CommonRegisterManager, which receives the same four arguments.
     */
    @JSBridgeInterface
    public static void getToken(WebView webview, JSONObject json, JsCallback callback,
                                Handler handler) {
        CommonRegisterManager.getInstance().getToken(webview, json, callback, handler);
    }

    /**
     * Launch request parsed from the page's JSON. fromJson fills it, and startActivity turns it
     * into an Intent.
     */
    private static class ActivityGSON {
        public String action;
        public String pkgName;
        public Map<String, String> extra;

        public static ActivityGSON fromJson(JSONObject json) {
            ActivityGSON gson = new ActivityGSON();
            gson.action = json.optString("action");
            gson.pkgName = json.optString("pkgName");
            JSONArray extraArray = json.optJSONArray("extra");
            // extra stays null when the array is absent or empty, which startActivity treats as no
            // extras. Items that are not objects are skipped. Example:
            // [{"a":"1"},{"b":"2","a":"3"}] yields a=3 and b=2, because later items overwrite
            // earlier keys in the HashMap.
            if (extraArray != null && extraArray.length() > 0) {
                gson.extra = new HashMap<>();
                // Each item of the array is an object of extra names and values.
                for (int i = 0; i < extraArray.length(); i++) {
                    JSONObject item = extraArray.optJSONObject(i);
                    if (item != null) {
                        for (Iterator<String> keys = item.keys(); keys.hasNext(); ) {
                            String key = keys.next();
                            // Every value is stored through optString, so numbers or booleans from
                            // the page reach the Intent as String extras.
                            gson.extra.put(key, item.optString(key));
                        }
                    }
                }
            }
            return gson;
        }

        public boolean startActivity(Context context) {
            // Without an action no Intent can be built, so this returns false before the context
            // is used.
            if (context == null || TextUtils.isEmpty(action)) {
                return false;
            }
            boolean startActivity;
            Intent intent = new Intent(action);
            // With no package the Intent stays implicit and the system resolves a matching
            // activity.
            if (!TextUtils.isEmpty(pkgName)) {
                intent.setPackage(pkgName);
            }
            if (extra != null && !extra.isEmpty()) {
                Set<String> keys = extra.keySet();
                for (String key : keys) {
                    intent.putExtra(key, extra.get(key));
                }
            }
            // Launch failures, such as no matching activity, are logged and turned into false for
            // the page.
            try {
                context.startActivity(intent);
                startActivity = true;
            } catch (Exception e) {
                UCLogUtil.e(TAG, e);
                startActivity = false;
            }
            return startActivity;
        }
    }

    /**
     * 显示Toast
     */
    @JSBridgeInterface
    public static void showToast(WebView webview, JSONObject json, JsCallback callback,
                                 Handler handler) {
        // Shows the message only when it is present and non-empty. Nothing is reported through the
        // callback, which lets onFinish reuse this method.
        if (json != null) {
            String toast = json.optString("message");
            if (!TextUtils.isEmpty(toast)) {
                Toast.makeText(webview.getContext(), toast, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * 返回客户端信息，并附带当前语言
     */
    @JSBridgeInterface
    public static String getClientContext(WebView webview, JSONObject json, JsCallback callback,
                                          Handler handler) {
        // The device part is built on the first call and reused afterwards. Only language and
        // languageTag are written on every call, so a locale change shows up here while the rest
        // keeps its first values. The same object is sent to the callback and returned as text.
        if (sClientContext == null) {
            sClientContext = formatClientContext(webview.getContext());
        }
        try {
            sClientContext.put("language", Locale.getDefault().getLanguage());
            sClientContext.put("languageTag", UCDeviceInfoUtil.getLanguageTag());
        } catch (JSONException e) {
            UCLogUtil.e(TAG, e);
        }
        JsCallback.invokeJsCallback(callback, true, sClientContext, null);
        return sClientContext.toString();
    }

    /**
     * Collects device identifiers, ROM data and app version into one object. Returns null when
     * context is null or when any put throws JSONException; in that case fields already added are
     * discarded.
     */
    private static JSONObject formatClientContext(Context context) {
        if (context == null) {
            return null;
        }
        JSONObject object;
        try {
            object = new JSONObject();
            object.put("imei", UCDeviceInfoUtil.getOSIMEI(context));
            object.put("model", UCDeviceInfoUtil.getModel());
            object.put("serial", UCDeviceInfoUtil.getSerialNumber());
            object.put("mac", UCDeviceInfoUtil.getMacAddress(context));
            // Two key names come from UCSystemInfoXorProvider, which decodes them at run time.
            // Their values are the ROM version property name and UCRuntimeEnvironment.sIsExp.
            object.put(
                    UCSystemInfoXorProvider.getPropertyKeyOsVersionXor8(),
                    UCSystemInfoXor8Provider.romVersionPropertySystemName());
            object.put("romBuildDisplay", UCDeviceInfoUtil.getRomBuildDisplay());
            object.put(UCSystemInfoXorProvider.getPropertyKeyExpXor8(), UCRuntimeEnvironment.sIsExp);
            object.put("packagename", context.getPackageName());
            object.put("appVersion", ApkInfoHelper.getVersionCode(context, context.getPackageName()));
        } catch (JSONException e) {
            object = null;
            UCLogUtil.e(TAG, e);
        }
        return object;
    }

    @JSBridgeInterface
    public static void showClientDialog(final WebView webview, final JSONObject json,
                                        final JsCallback callback, Handler handler) {
    }

    /**
     * 关闭页面，并通知结果
     */
    @JSBridgeInterface
    public static void onFinish(WebView webview, JSONObject json, JsCallback callback, Handler handler) {
        // Any "message" is shown as a toast first, through showToast. Message 606 is always sent,
        // even when json is null. operate is parsed only when needResult is true and "operate" is
        // non-empty, and stays null if parsing fails. Example:
        // {"needResult":true,"operate":{"operateSuccess":true}} works as well as the string form,
        // because optString on a nested object returns its JSON text.
        JSCommondMethod.showToast(webview, json, callback, handler);
        JSFinishEvent event = new JSFinishEvent(webview.hashCode());
        if (json != null) {
            boolean needResult = json.optBoolean("needResult");
            event.needResult = needResult;
            if (needResult) {
                String operateJson = json.optString("operate");
                if (!TextUtils.isEmpty(operateJson)) {
                    event.operate = JSFinishEvent.JSFinishOperate.fromGson(operateJson);
                }
            }
        }
        Message message = handler.obtainMessage(COMMAND_EVENT_ONFINISH_RESULT);
        message.obj = event;
        handler.sendMessage(message);
    }

    @JSBridgeInterface
    public static void setWebViewHeight(WebView webview, JSONObject json, JsCallback callback,
                                        Handler handler) {
        // The height travels in arg1 of message 608, and a missing or non-numeric webviewHeight
        // gives 0. The page is told success once the message is queued, before the Handler resizes
        // anything.
        if (json != null) {
            int height = json.optInt("webviewHeight");
            Message message = Message.obtain();
            message.what = COMMAND_EVENT_SET_WEBVIEW_HEIGHT;
            message.arg1 = height;
            handler.sendMessage(message);
            JsCallback.invokeJsCallback(callback, true, null, null);
        }
    }

    @JSBridgeInterface
    public static void statisticsDCS(WebView webview, JSONObject json, JsCallback callback,
                                     Handler handler) {
        // Passed unchanged to CommonRegisterManager.
        CommonRegisterManager.getInstance().statisticsDCS(webview, json, callback, handler);
    }

    @JSBridgeInterface
    public static void refresh(WebView webview, JSONObject json, JsCallback callback, Handler handler) {
        // Success is reported right after the reload is requested, not after the page finishes
        // loading.
        webview.reload();
        JsCallback.invokeJsCallback(callback, true, null, null);
    }


    /**
     * Unlike the other bridge methods, this one takes its argument as a raw String and only writes
     * it to the error log.
     */
    @JSBridgeInterface
    public static void printLog(WebView webview, String json, JsCallback callback, Handler handler) {
        UCLogUtil.e("js callback printLog = " + json);
    }

    @JSBridgeInterface
    public static String getHeaderJson(WebView webview, JSONObject json, JsCallback callback,
                                       Handler handler) {
        // Headers are built on the first call and then cached in sHeaderJson for all later calls
        // and all WebViews. The Ext-* entries come from UCHeaderHelper, and the versioned header
        // maps are copied in afterwards.
        if (sHeaderJson == null) {
            try {
                ACDefautBizHeader acDefautBizHeader = new ACDefautBizHeader();
                sHeaderJson = new JSONObject();
                sHeaderJson.put("Ext-System", UCHeaderHelper.createExtSystem(webview.getContext(),
                        false, acDefautBizHeader));
                sHeaderJson.put("Ext-App", UCHeaderHelper.createExtApp(webview.getContext()));
                sHeaderJson.put("Ext-USER", UCHeaderHelper.createExtUser(webview.getContext(), false,
                        acDefautBizHeader));
                sHeaderJson.put("Ext-Mobile", UCHeaderHelper.createExtMobile(webview.getContext(),
                        false, acDefautBizHeader));

                Map<String, String> maps = UCHeaderHelperV2.buildHeader(webview.getContext(), acDefautBizHeader);
                // putAll runs after the V2 map is built, so V1 values win on any shared key.
                maps.putAll(UCHeaderHelperV1.buildHeader(webview.getContext(), null));
                try {
                    Set<String> keys = maps.keySet();
                    // Keys are copied after the Ext-* entries, so a map key with the same name
                    // replaces that entry.
                    for (String key : keys) {
                        sHeaderJson.put(key, maps.get(key));
                    }
                } catch (Exception e) {
                    UCLogUtil.e(TAG, e);
                }
            } catch (JSONException e) {
                UCLogUtil.e(TAG, e);
            }
        }
        // For the page, success means the cached object exists. It may be only partly filled if a
        // JSONException stopped the build midway.
        JsCallback.invokeJsCallback(callback, sHeaderJson != null, sHeaderJson, null);
        return sHeaderJson.toString();
    }

    /**
     * Title settings sent with message 605. Being Parcelable, it can also be carried in a Bundle
     * or Intent.
     */
    public static class JSClientTitleEvent implements Parcelable {

        public int eventTag;
        public String title;
        public boolean isNeedBackIcon;
        public boolean isNeedRightIcon;
        public String nextText;

        public JSClientTitleEvent(int hashCode, String title, boolean isNeedBackIcon,
                                  boolean isNeedRightIcon, String nextText) {
            this.eventTag = hashCode;
            this.title = title;
            this.isNeedBackIcon = isNeedBackIcon;
            this.isNeedRightIcon = isNeedRightIcon;
            this.nextText = nextText;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the Parcel constructor exactly. Each boolean is written
            // as one byte: 1 for true and 0 for false.
            dest.writeInt(this.eventTag);
            dest.writeString(this.title);
            dest.writeByte(this.isNeedBackIcon ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isNeedRightIcon ? (byte) 1 : (byte) 0);
            dest.writeString(this.nextText);
        }

        protected JSClientTitleEvent(Parcel in) {
            this.eventTag = in.readInt();
            this.title = in.readString();
            this.isNeedBackIcon = in.readByte() != 0;
            this.isNeedRightIcon = in.readByte() != 0;
            this.nextText = in.readString();
        }

        public static final Creator<JSClientTitleEvent> CREATOR = new Creator<JSClientTitleEvent>() {
            @Override
            public JSClientTitleEvent createFromParcel(Parcel source) {
                return new JSClientTitleEvent(source);
            }

            @Override
            public JSClientTitleEvent[] newArray(int size) {
                return new JSClientTitleEvent[size];
            }
        };
    }

    /**
     * Close request sent with message 606. eventTag is the WebView's hashCode, and operate is set
     * only when a result is requested and parses.
     */
    public static class JSFinishEvent {

        public int eventTag;
        public boolean needResult = false;
        public JSFinishOperate operate;

        public JSFinishEvent(int hashCode) {
            this.eventTag = hashCode;
        }

        public JSFinishEvent(boolean needResult, JSFinishOperate operate, int hashCode) {
            this(hashCode);
            this.needResult = needResult;
            this.operate = operate;
        }

        /**
         * Outcome of an operation that the page reports when it closes. operateType takes one of
         * the type strings below.
         */
        public static class JSFinishOperate {

            /**
             * 操作结果的json 结构如下
             * <pre>
             * {
             *  "operateSuccess"：true,
             *  "operateType"："findPwd2Logout",
             *  "operateResult": "result"
             * }
             * </pre>
             */
            public static final String KEY_OPERATE_TYPE_FINDCODE2LOGOUT = "findPwd2Logout";

            // operate type: 认证
            public static final String KEY_OPERATE_TYPE_AUTHENTICATION = "authentication";
            // operate type: 加密备忘录
            public static final String KEY_OPERATE_TYPE_NOTE_ENCRYPT = "noteEncryption";
            // operate type: 解密备忘录
            public static final String KEY_OPERATE_TYPE_NOTE_DECRYPT = "noteDecryption";
            // operate type: 登录
            public static final String KEY_OPERATE_TYPE_LOGIN_VERIFY = "loginVerify";

            public boolean operateSuccess;
            public String operateType;
            public String operateResult;

            /**
             * Returns null for empty input or for text that is not a JSON object. Handling of
             * missing keys is left to JsonUtil.
             */
            public static JSFinishOperate fromGson(String jsonstr) {
                if (TextUtils.isEmpty(jsonstr)) {
                    return null;
                }
                JSONObject json;
                JSFinishOperate jsonGson;
                try {
                    json = new JSONObject(jsonstr);
                    jsonGson = new JSFinishOperate();
                    jsonGson.operateSuccess = JsonUtil.getjsonBoolean(json, "operateSuccess");
                    jsonGson.operateType = JsonUtil.getjsonString(json, "operateType");
                    jsonGson.operateResult = JsonUtil.getjsonString(json, "operateResult");
                } catch (JSONException e) {
                    jsonGson = null;
                    UCLogUtil.e(TAG, e);
                }
                return jsonGson;
            }

            @Override
            @NotNull
            public String toString() {
                // Lists all three fields for logging.
                return "JSFinishOperate{" +
                        "operateSuccess=" + operateSuccess +
                        ", operateType='" + operateType + '\'' +
                        ", operateResult='" + operateResult + '\'' +
                        '}';
            }
        }
    }

}
