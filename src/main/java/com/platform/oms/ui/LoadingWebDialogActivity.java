/*
 * Runs web pages inside a dialog-style activity and keeps every live instance on a shared static
 * stack, so pages can open further pages and later unwind back to an earlier one. onCreate reads
 * the URL, a back-to keyword and bridge class names from the intent, parses query flags from the
 * URL, and then registers the instance. getFragment builds the CommonWebFragment that hosts the
 * WebView. A link click goes from the fragment's customShouldOverrideUrlLoading to openNewPage,
 * which posts a NewPageTask; the task starts a new LoadingWebActivity for http(s) and a system app
 * for other schemes. finish either unwinds the stack to the page whose URL holds the keyword or
 * finishes normally, and onActivityResult runs the page refresh script.
 */
package com.platform.oms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.platform.oms.ui.js.JSCommondMethod;
import com.platform.usercenter.jsbridge.JsBridgeWebChromeClient;
import com.platform.usercenter.jsbridge.JsCallJava;
import com.platform.usercenter.jsbridge.NativeMethodInjectHelper;
import com.platform.usercenter.jsbridge.RainbowBridge;
import com.platform.usercenter.tools.log.UCLogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import org.jetbrains.annotations.NotNull;

public abstract class LoadingWebDialogActivity extends WebviewLoadingDialogActivity {
    private static final String TAG = "LoadingWebDialogActivity";

    private static final String KEY_ON_BACK_REFRESH = "onBackRefresh";

    private static final String KEY_INTERCEPT_BACK = "intercept_back";

    /**
     * Shared by all instances: each is pushed in onCreate after super.onCreate and removed in
     * finish, onDestroy or by a pop, so the top is normally the newest page; matchUrlKeyword pops
     * from it and initJsInterface checks its size.
     */
    private static final Stack<LoadingWebDialogActivity> mActivityStacks = new Stack<>();

    protected String mUrl;
    // Back to the url of the specified keyword from the webview page.
    private String mBackKeyWord;
    /**
     * Set from the intercept_back query flag, first from the start URL and then again for each URL
     * loaded in the current page; when true, back steps through WebView history before leaving the
     * page.
     */
    private boolean mIntercept;
    protected CenterDialogWebFragment mCenterDialogWebFragment;

    /**
     * Set from the onBackRefresh query flag; it makes openNewPage use the back-refresh request
     * code, so returning from the child page runs the refresh script.
     */
    private boolean mNeedBackRefresh;
    // js bridge extension classnames.
    private String mMethodClassNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras and URL flags are read before super.onCreate, so they are already set if the base
        // class builds the fragment through getFragment there.
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        mBackKeyWord = getIntent().getStringExtra(EXTRA_BACK_TO_KEYWORD);
        initUrlParam();
        mMethodClassNames = getIntent().getStringExtra(EXTRA_METHOD_CLASS_NAMES);

        super.onCreate(savedInstanceState);

        mActivityStacks.add(this);
    }

    protected void initUrlParam() {
        // With a null or empty URL, both flags keep their false default.
        if (!TextUtils.isEmpty(mUrl)) {
            //Defines the value of the key in the url onBackRefresh,
            // and determines whether the current page needs to pass the parameters when it jumps back
            mNeedBackRefresh = isNeedBackRefresh(mUrl);
            //Defines the value of the key in the url intercept_back,
            // and determines whether the return operation of the webview is intercepted
            mIntercept = isInterceptBack(mUrl);
        }
    }

    /**
     * Matches the value case-insensitively, so onBackRefresh=TRUE counts; a missing parameter or a
     * parse failure gives false.
     */
    private boolean isNeedBackRefresh(String url) {
        try {
            return "true".equalsIgnoreCase(Uri.parse(url).getQueryParameter(KEY_ON_BACK_REFRESH));
        } catch (Exception e) {
            UCLogUtil.e(TAG, e);
            return false;
        }
    }

    /**
     * Unlike isNeedBackRefresh this compares case-sensitively: intercept_back=true enables
     * interception but intercept_back=TRUE does not. Parse failures are logged and give false.
     */
    private boolean isInterceptBack(String url) {
        boolean intercept = false;
        try {
            intercept = "true".equals(Uri.parse(url).getQueryParameter(KEY_INTERCEPT_BACK));
        } catch (Exception e) {
            UCLogUtil.e(TAG, e);
        }
        return intercept;
    }

    /**
     * With a URL, the target opens as a new page that carries the keyword so it can unwind later;
     * with an empty URL, which is what finish passes, the stack is unwound in place. An empty
     * keyword does nothing.
     */
    private void returnToSpecificPage(String keyWord, String url) {
        if (TextUtils.isEmpty(keyWord)) {
            return;
        }
        List<LoadingWebDialogActivity> list = new ArrayList<>();
        if (!TextUtils.isEmpty(url)) {
            if (mCenterDialogWebFragment instanceof CommonWebFragment) {
                ((CommonWebFragment) mCenterDialogWebFragment).openNewPage(this, url, keyWord);
            }
        } else {
            matchUrlKeyword(list, keyWord);
        }
    }

    /**
     * Pops pages until the top one's URL contains the keyword or the stack is empty. The first
     * popped page is held apart and finished last, after the others. Example: stack [A(.../home),
     * B, C] with keyword home pops C as first and B into the list, stops at A, then finishes B and
     * then C. If the top already matches, nothing is popped or finished.
     */
    private void matchUrlKeyword(List<LoadingWebDialogActivity> list, String keyWord) {
        LoadingWebDialogActivity first = null;
        while (true) {
            // With no page of that keyword left, every popped page is finished.
            LoadingWebDialogActivity activity = mActivityStacks.isEmpty() ? null : mActivityStacks.peek();
            // String.valueOf turns a null URL into the text null, so contains is never called on
            // null.
            if (activity == null || String.valueOf(activity.getLoadUrl()).contains(keyWord)) {
                for (LoadingWebDialogActivity stacked : list) {
                    stacked.finishNoAnim();
                }
                if (null != first) {
                    first.finish();
                }
                break;
            } else {
                if (null == first) {
                    first = mActivityStacks.pop();
                } else {
                    list.add(mActivityStacks.pop());
                }
            }
        }
    }

    @Override
    protected CenterDialogWebFragment getFragment() {
        // Stores the new fragment as well as returning it; the other methods reach the WebView
        // only through this field.
        return mCenterDialogWebFragment = CommonWebFragment.newInstance(mUrl);
    }

    @Override
    public void onBackPressed() {
        // In intercept mode, WebView history is walked first; otherwise the fragment may consume
        // the key, and if it does not, the activity finishes through onBackKeyPress.
        if (mCenterDialogWebFragment != null) {
            if (mIntercept && mCenterDialogWebFragment.getWebView().canGoBack()) {
                mCenterDialogWebFragment.getWebView().goBack();
            } else {
                if (!mCenterDialogWebFragment.onBackPressed()) {
                    onBackKeyPress();
                }
            }
        } else {
            onBackKeyPress();
        }
    }

    /**
     * Subclasses can override this to change what happens when neither the WebView nor the
     * fragment handles back.
     */
    protected void onBackKeyPress() {
        finish();
    }

    protected abstract void onUserCancel();

    @Override
    protected String getLoadUrl() {
        return mUrl;
    }

    /**
     * Runs the page refresh script; the fragment's runJsMethod drops it if another script ran less
     * than 200 ms earlier.
     */
    public void runJsMethodOnRefresh() {
        if (null != mCenterDialogWebFragment) {
            mCenterDialogWebFragment.runJsMethod(JSCommondMethod.JS_H5_PAGE_REFRESH);
        }
    }

    @Override
    public void finish() {
        // The keyword is cleared before unwinding because matchUrlKeyword calls finish on the
        // popped pages, possibly this one; that second call then takes the plain branch instead of
        // unwinding again without end.
        if (!TextUtils.isEmpty(mBackKeyWord)) {
            String keyWord = mBackKeyWord;
            mBackKeyWord = "";
            returnToSpecificPage(keyWord, "");
        } else {
            super.finish();
            mActivityStacks.remove(this);
        }
    }

    /**
     * Delegates straight to finish, so a popped page that has its own back keyword still unwinds
     * from here.
     */
    private void finishNoAnim() {
        finish();
    }

    @Override
    protected void handlerServerMessage(Message msg) {
        // Only the DOM-load-finished message is acted on, by showing the WebView content; other
        // messages are ignored.
        if (msg.what == JSCommondMethod.COMMAND_EVENT_ONDOMLOADFINISH_RESULT) {
            if (mCenterDialogWebFragment != null) {
                mCenterDialogWebFragment.showWebViewContent();
            }
        }
    }

    /**
     * Hosts the WebView for this activity. It locks down file access, injects JavaScript bridge
     * classes for the first page, routes prompt() calls to the bridge, and turns links into new
     * pages unless they ask to load in place.
     */
    public static class CommonWebFragment extends CenterDialogWebFragment {
        private WebSettings mWebSettings;
        private NewPageTask mNewPageTask;

        public static CommonWebFragment newInstance(String url) {
            Bundle bundle = new Bundle();
            bundle.putString(WEB_VIEW_INIT_URL, url);
            CommonWebFragment fragment = new CommonWebFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        @NotNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // Returning false leaves the key event unconsumed, even after the cancel callback and
            // finish have run.
            dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
                // Only ACTION_UP is handled, so one press calls onUserCancel once instead of on
                // both down and up.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) { // Back key counts as user cancel
                    LoadingWebDialogActivity activity = (LoadingWebDialogActivity) requireActivity();
                    activity.onUserCancel();
                    onFinish();
                }
                return false;
            });
            return dialog;
        }

        @Override
        protected void initView(View view) {
            super.initView(view);
            // These settings are applied after super.initView, so they take effect over the base
            // setup.
            mWebSettings = mWebView.getSettings();
            mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Disallow file and content access.
            mWebSettings.setAllowFileAccess(false);
            mWebSettings.setAllowContentAccess(false);
            mWebSettings.setAllowFileAccessFromFileURLs(false);
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);
            initJsInterface();
        }

        /**
         * Injection runs only while the shared stack holds exactly one page. With no class names,
         * only JSCommondMethod is injected; otherwise JSCommondMethod is appended to the
         * &-separated names unless already present, each name is loaded, and then all registered
         * classes are injected at once. Example: a.B&c.D yields a.B, c.D and JSCommondMethod.
         */
        private void initJsInterface() {
            LoadingWebDialogActivity activity = (LoadingWebDialogActivity) requireActivity();
            if (activity.mActivityStacks.size() == 1) {
                if (TextUtils.isEmpty(activity.mMethodClassNames)) {
                    RainbowBridge.getInstance().clazz(JSCommondMethod.class).inject();
                } else {
                    List<String> methods = new ArrayList<>(Arrays.asList(activity.mMethodClassNames.split("&")));
                    String className = JSCommondMethod.class.getName();
                    if (!methods.contains(className)) {
                        methods.add(className);
                    }

                    for (String method : methods) {
                        // A name that fails to load is logged and skipped, so the remaining
                        // classes still register.
                        try {
                            Class<?> clz = Class.forName(method);
                            RainbowBridge.getInstance().clazz(clz);
                        } catch (Exception e) {
                            UCLogUtil.e(TAG,e);
                        }
                    }
                    NativeMethodInjectHelper.getInstance().inject();
                }
            }
        }

        @Override
        protected void initData() {
            super.initData();
            // Overrides the intercept flag that super.initData read from the URL, so the base
            // onBackPressed returns false and back handling stays with the activity.
            setKeyInteruptBackKey(false);
        }

        @Override
        protected WebChromeClient getWebChromeClient() {
            return new JsBridgeWebChromeClient() {

                @Override
                public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                    LoadingWebDialogActivity activity = (LoadingWebDialogActivity) requireActivity();
                    result.confirm();
                    UCLogUtil.e(TAG, message);
                    JsCallJava.newInstance().call(view, activity.mActivityHandler, message);
                    return true;
                }
            };
        }

            @Override
            protected void customShouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs containing LoadInCurrentPage=true stay in this WebView, and only they
                // refresh the activity's intercept flag; all others open a new page.
                if (isLoadInCurPage(url)) {
                    LoadingWebDialogActivity activity = (LoadingWebDialogActivity) requireActivity();
                    activity.mIntercept = activity.isInterceptBack(url);
                    super.customShouldOverrideUrlLoading(view, url);
                } else {
                    openNewPage(view.getContext(), url);
                }
            }

        /**
         * Any pending task is cancelled first, so of several calls within 200 ms only the last
         * opens a page. The request code follows the activity's back-refresh flag.
         */
        public void openNewPage(Context context, String url) {
            if (mNewPageTask != null) {
                mFragmentHandler.removeCallbacks(mNewPageTask);
            }
            LoadingWebDialogActivity activity = (LoadingWebDialogActivity) requireActivity();
            if (activity.mNeedBackRefresh) {
                mNewPageTask = new NewPageTask(context, url, REQUEST_CODE_START_ACTIVITY_BACK_REFRESH);
            } else {
                mNewPageTask = new NewPageTask(context, url, REQUEST_CODE_START_ACTIVITY_DEFAULT);
            }
            mFragmentHandler.postDelayed(mNewPageTask, 200);
        }

        /**
         * Same as the two-argument form, but the new page also gets a back-to keyword, which it
         * uses when it finishes.
         */
        public void openNewPage(Context context, String url,String backKeyword) {
            if (mNewPageTask != null) {
                mFragmentHandler.removeCallbacks(mNewPageTask);
            }
            LoadingWebDialogActivity activity = (LoadingWebDialogActivity) requireActivity();
            if (activity.mNeedBackRefresh) {
                mNewPageTask = new NewPageTask(context, url, REQUEST_CODE_START_ACTIVITY_BACK_REFRESH,backKeyword);
            } else {
                mNewPageTask = new NewPageTask(context, url, REQUEST_CODE_START_ACTIVITY_DEFAULT,backKeyword);
            }
            mFragmentHandler.postDelayed(mNewPageTask, 200);
        }
    }

    /**
     * Posted through the fragment handler; it picks by URL scheme between an in-app web page and
     * another app.
     */
    private static class NewPageTask implements Runnable {
        private final String mUrl;
        private final Context mContext;
        private final int mRequestCode;
        /**
         * Null when built with the three-argument constructor; in that case no keyword extra is
         * sent.
         */
        private String mBackKeyword ;

        /**
         * @param url         target url
         * @param requestCode request code; the back-refresh code refreshes the parent page on return
         */
        public NewPageTask(Context context, String url, int requestCode) {
            this.mUrl = url;
            this.mContext = context;
            this.mRequestCode = requestCode;
        }

        /**
         * @param url         目标url
         * @param requestCode 跳转的目标页面的统一跳转code
         * @param backKeyWord back to the url of the specified keyword
         */
        public NewPageTask(Context context, String url, int requestCode,String backKeyWord) {
            this.mUrl = url;
            this.mContext = context;
            this.mRequestCode = requestCode;
            this.mBackKeyword = backKeyWord;
        }

        @Override
        public void run() {
            // Empty URLs are ignored. The scheme check is case-sensitive, so only lower-case http
            // and https open in the app.
            if (!TextUtils.isEmpty(mUrl)) {
                Uri uri = Uri.parse(mUrl);
                String scheme = uri.getScheme();
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    openUrlByWebViewActivity();
                } else {
                    openUrlByBrowser(uri);
                }
            }
        }

        /**
         * Parses the URL as an intent URI, marks it browsable and clears component and selector,
         * so it resolves only by its action, data and categories. It starts only when the default
         * handler belongs to a system app; otherwise nothing happens. If parsing fails, a plain
         * ACTION_VIEW intent for the URI gets the same system-app check.
         */
        private void openUrlByBrowser(Uri uri) {
            try {
                Intent intent = Intent.parseUri(mUrl, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                ActivityInfo activityInfo = intent.resolveActivityInfo(mContext.getPackageManager(),
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (null != activityInfo && (activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) ==
                        ApplicationInfo.FLAG_SYSTEM) {
                    mContext.startActivity(intent);
                }
            } catch (Exception e) {
                UCLogUtil.e(TAG,e);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                ActivityInfo activityInfo = intent.resolveActivityInfo(mContext.getPackageManager(),
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (null != activityInfo && (activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) ==
                        ApplicationInfo.FLAG_SYSTEM) {
                    mContext.startActivity(intent);
                }
            }
        }

        /**
         * startActivityForResult needs an Activity context; with any other context, or with the
         * default code, the page opens through plain startActivity and no result comes back.
         */
        private void openUrlByWebViewActivity() {
            Intent intent = new Intent(mContext, LoadingWebActivity.class);
            intent.putExtra(EXTRA_URL, mUrl);
            if (!TextUtils.isEmpty(mBackKeyword)) {
                intent.putExtra(EXTRA_BACK_TO_KEYWORD,mBackKeyword);
            }
            if (REQUEST_CODE_START_ACTIVITY_BACK_REFRESH == mRequestCode && mContext instanceof
                    Activity) {
                ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_START_ACTIVITY_BACK_REFRESH);
            } else {
                mContext.startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code triggers the refresh, including a child page that was cancelled.
        if (requestCode == REQUEST_CODE_START_ACTIVITY_BACK_REFRESH) {
            runJsMethodOnRefresh();
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending messages and callbacks so that none reach the activity after it is
        // destroyed.
        if (null != mActivityHandler) {
            mActivityHandler.removeCallbacksAndMessages(null);
        }
        // Removes the entry also when the activity is destroyed without going through the plain
        // finish branch; removing an absent entry changes nothing.
        mActivityStacks.remove(this);
        super.onDestroy();
    }
}
