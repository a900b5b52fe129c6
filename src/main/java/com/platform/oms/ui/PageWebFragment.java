/*
 * Builds a WebView in code, shows it inside a container, and uses an error/loading view while
 * pages load or fail. onCreateView calls initView to create and configure the WebView, then
 * initData to read the start URL and title from the arguments and either load the page or show the
 * error view when offline. One shared WebViewClient forwards navigation, page start, page finish
 * and error events to protected custom* hooks that subclasses override. onBackPressed reports
 * whether the fragment consumed back, driven by an interruptbackkey flag from the URL.
 */
package com.platform.oms.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.UrlQuerySanitizer;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.platform.oms.oauth.R;
import com.platform.oms.ui.widget.WebErrView;
import com.platform.usercenter.tools.device.UCDeviceInfoUtil;
import com.platform.usercenter.tools.handler.WeakHandler;
import com.platform.usercenter.tools.log.UCLogUtil;
import com.platform.usercenter.tools.net.NetInfoHelper;
import com.platform.usercenter.tools.os.Version;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class PageWebFragment extends Fragment implements IFragmentBackHandler {
    private static final String TAG = "FragmentWebLoadingBase";

    /**
     * Argument keys read in initData; the start URL must be stored under WEB_VIEW_INIT_URL.
     */
    public static String WEB_VIEW_INIT_URL = "web_view_init_url";
    public static String WEB_VIEW_DEFAULT_TITLE = "web_view_default_title";

    protected String mTitle;
    protected String mCountry;
    protected String mLanguage;

    protected WebView mWebView;
    private LinearLayout mContentView;
    protected WebErrView mWebErrView;

    /**
     * When true, onBackPressed consumes back; it is set from the interruptbackkey URL flag or
     * through setKeyInteruptBackKey.
     */
    private boolean mInterruptBackPress = false;

    @SuppressLint("HandlerLeak")
    protected WeakHandler<PageWebFragment> mFragmentHandler = new WeakHandler<PageWebFragment>(this) {
        @Override
        protected void handleMessage(Message msg, PageWebFragment activity) {

        }
    };
    private static final String KEY_INTERUPT_BACK_KEY = "interruptbackkey";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auth_page_webview_fragment, container, false);
        // initView must run first, because initData uses the views and the WebView it creates.
        initView(view);
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
            //获取焦点，否则键盘出不来
            mWebView.requestFocus();
        }
        if (mWebErrView != null) {
            mWebErrView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
        if (mWebErrView != null) {
            mWebErrView.onPause();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, @NotNull MenuInflater inflater) {
        // The default title is applied only while the fragment is attached and the title is
        // non-empty.
        if (isAdded() && !TextUtils.isEmpty(mTitle)) {
            requireActivity().setTitle(mTitle);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    protected void initData() {
        Bundle args = getArguments();
        // getArguments must be non-null; a missing URL becomes the empty string.
        String url = args.getString(WEB_VIEW_INIT_URL, "");
        mTitle = args.getString(WEB_VIEW_DEFAULT_TITLE);
        setHasOptionsMenu(true);
        initInterruptBackPress(url);

        // Tapping the error view reloads the start URL, not the last page shown.
        mWebErrView.setOnClickListener((view) -> mWebView.loadUrl(url));
        boolean connect = NetInfoHelper.isConnectNet(requireActivity().getApplicationContext());
        mCountry = Locale.getDefault().getCountry();
        // Example: an English locale gives en/ followed by the device language tag.
        mLanguage = Locale.getDefault().getLanguage() + "/" + UCDeviceInfoUtil.getLanguageTag();
        // Offline, the page is not loaded: the error view shows and the content is hidden.
        if (!connect) {
            mWebErrView.endLoading(false);
            mContentView.setVisibility(View.GONE);
        } else {
            mWebView.loadUrl(url);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void initView(View view) {
        mContentView = view.findViewById(R.id.wv_container);
        mWebErrView = view.findViewById(R.id.web_error_view);

        // Created in code and added to the container, so onDestroy can detach and destroy it.
        mWebView = new WebView(getActivity());
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mContentView.addView(mWebView);

        mWebView.setBackgroundColor(Color.TRANSPARENT);

        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.setFadingEdgeLength(0);
        // Consuming long clicks blocks the WebView's long-press menu and text selection.
        mWebView.setOnLongClickListener(view1 -> true);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(false);

        // The clients come from overridable getters, so subclasses can change behavior without
        // touching this setup.
        mWebView.setWebViewClient(getWebViewClient());
        mWebView.setWebChromeClient(getWebChromeClient());

        mWebView.setOnLongClickListener(v -> true);
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webSettings = mWebView.getSettings();

        webSettings.setAllowContentAccess(false);
        // Disallow file access.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setSupportZoom(false);
        // The app's own string is appended to the default user agent.
        webSettings.setUserAgentString(webSettings.getUserAgentString()
                + UserAgentString.getUserAgentString(requireActivity()));
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Web database files go to an app-private directory named database.
        String os = mWebView.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(os);

        // Fixed at 100 percent so page text ignores the system font scale.
        webSettings.setTextZoom(100);
        // Passing false keeps forced dark rendering off.
        setForkDark(false, webSettings);
    }


    /**
     * On Android Q and later, gives the WebView a transparent background and sets forced dark to
     * auto when systemFit is true and to off otherwise.
     */
    private void setForkDark(boolean systemFit, WebSettings webSettings) {
        if (Version.hasQ() && mWebView != null) {
            //白底透明解决深色模式下的背景问题
            mWebView.setBackgroundColor(ContextCompat.getColor(requireActivity(), android.R.color.transparent));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && webSettings != null) {
                mWebView.setForceDarkAllowed(systemFit);
                webSettings.setForceDark(systemFit ? WebSettings.FORCE_DARK_AUTO : WebSettings.FORCE_DARK_OFF);
            }
        }
    }


    public WebViewClient getWebViewClient() {
        // Returns the single client that serves the fragment for its whole lifetime.
        return mWebClient;
    }

    protected WebChromeClient getWebChromeClient() {
        return new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        };
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void setKeyInteruptBackKey(boolean interuptBackKey) {
        this.mInterruptBackPress = interuptBackKey;
    }

    public void onFinish() {
        Activity attachedActivity = getActivity();
        if (attachedActivity != null) {
            attachedActivity.finish();
        }
    }

    protected boolean isLoadInCurPage(String url) {
        // A plain substring test, so the flag counts anywhere in the URL.
        return !TextUtils.isEmpty(url) && url.contains("LoadInCurrentPage=true");
    }

    protected boolean isJsMethod(String jsMethod) {
        // Only strings beginning with javascript: are run.
        return !TextUtils.isEmpty(jsMethod) && jsMethod.startsWith("javascript:");
    }

    private long mCurTimestamp;

    /**
     * Throttles scripts: a call within 200 ms of the last accepted one is dropped, whatever its
     * script. The timestamp updates before the script is checked, so an invalid string also starts
     * a new window. Example: calls at 1000, 1150 and 1250 ms run the first and the third.
     */
    public void runJsMethod(String jsMethod) {
        long tempTimestamp = System.currentTimeMillis();
        if (tempTimestamp - mCurTimestamp < 200) {
            return;
        }
        mCurTimestamp = tempTimestamp;
        if (isJsMethod(jsMethod) && isAdded() && mWebView != null) {
            UCLogUtil.e(TAG, "run js method = " + jsMethod);
            mWebView.loadUrl(jsMethod);
        }
    }

    private static final String KEY_JS_BACK_PRESS = "javascript:if(window.back){back()}";

    /**
     * When interrupting, back is always consumed. Offline, the first press shows the error view
     * and a later press while it is visible finishes; online, a visible error view finishes at
     * once, and otherwise the page's back() runs if it is defined. Returning false lets the host
     * handle back.
     */
    @Override
    public boolean onBackPressed() {
        if (mInterruptBackPress) {
            if (!NetInfoHelper.isConnectNet(requireActivity().getApplicationContext())) {
                if (mWebErrView.getVisibility() == View.VISIBLE) {
                    onFinish();
                } else {
                    mWebErrView.endLoading(false);
                    mContentView.setVisibility(View.GONE);
                }
            } else if (mWebErrView.getVisibility() == View.VISIBLE) {
                onFinish();
            } else {
                //当对应的页面定义了back方法，可以定义对应的back逻辑处理警示界面的切换
                runJsMethod(KEY_JS_BACK_PRESS);
            }
            return true;
        }
        return false;
    }

    /**
     * Case-insensitive, so interruptbackkey=TRUE also enables interception; a missing key sets the
     * flag false, and a parse failure keeps its current value.
     */
    private void initInterruptBackPress(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                UrlQuerySanitizer urlquery = new UrlQuerySanitizer(url);
                String value = urlquery.getValue(KEY_INTERUPT_BACK_KEY);
                mInterruptBackPress = "true".equalsIgnoreCase(value);
            } catch (Exception e) {
                UCLogUtil.e(TAG, e);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mWebErrView != null) {
            mWebErrView.onDestroy();
        }
        // Detaches the WebView from its parent and stops it before destroy, then nulls it so later
        // hooks return early.
        if (null != mWebView) {
            mWebView.removeAllViews();
            if (mWebView.getParent() != null) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.setTag(null);
            mWebView.clearHistory();
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        mFragmentHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected void customShouldOverrideUrlLoading(WebView view, String url) {
        // By default every overridden URL loads in the same WebView.
        view.loadUrl(url);
    }

    protected void customPageStart() {
        // Show the loading view and hide the content until the page finishes.
        mWebErrView.startLoading();
        mContentView.setVisibility(View.GONE);
    }

    /**
     * After an error, the content stays hidden and the error view remains shown.
     */
    protected void customPageFinished(WebView view, String url) {
        if (null == mWebView) {
            return;
        }
        if (!mWebErrView.isErr()) {
            mWebErrView.endLoading(true);
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The content hidden at page start stays hidden; the load stops and the error view shows.
     */
    protected void customReceivedError() {
        if (null == mWebView) {
            return;
        }
        mWebView.stopLoading();
        mWebErrView.endLoading(false);
    }

    protected WebViewClient mWebClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            customShouldOverrideUrlLoading(view, url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            customReceivedError();
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
            // Certificate errors are never accepted.
            customReceivedError();
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            customPageStart();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            customPageFinished(view, url);
        }
    };

}
