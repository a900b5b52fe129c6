/*
 * Shows a web page inside a centered dialog fragment, reading the start URL, title and height from
 * its arguments and loading them into a WebView built in code. onCreateView runs initView, which
 * creates and configures the WebView and attaches mWebClient. It then runs initData, which either
 * shows the error view when offline or opens a rotating loading dialog and starts the load.
 * WebViewClient callbacks route into the overridable custom* methods, which switch between the
 * loading/error view and the WebView container. Back presses can be captured when the URL query
 * asks for it; they are then forwarded to page JavaScript or end the host activity. onDestroy
 * tears down the WebView, the loading dialog and the handler's pending callbacks, leaving mWebView
 * null.
 */
package com.platform.oms.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.UrlQuerySanitizer;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.coui.appcompat.dialog.COUIAlertDialogBuilder;
import com.oplus.anim.EffectiveAnimationView;
import com.platform.oms.oauth.R;
import com.platform.oms.ui.widget.WebErrView;
import com.platform.usercenter.tools.device.UCDeviceInfoUtil;
import com.platform.usercenter.tools.handler.WeakHandler;
import com.platform.usercenter.tools.log.UCLogUtil;
import com.platform.usercenter.tools.net.NetInfoHelper;
import com.platform.usercenter.tools.os.Version;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * 打开web页面
 **/
public class CenterDialogWebFragment extends DialogFragment implements IFragmentBackHandler {
    private static final String TAG = "FragmentWebLoadingDialogBase";
    /**
     * Argument keys read in initData; these fields are public and not final, so any code that
     * reassigns them changes which keys both the caller and this fragment use.
     */
    public static String WEB_VIEW_INIT_URL = "web_view_init_url";
    public static String WEB_VIEW_DEFAULT_TITLE = "web_view_default_title";
    public static String WEB_VIEW_DEFAULT_HEIGHT = "web_view_default_height";
    protected RelativeLayout mDialogLayout;
    protected WebView mWebView;
    private FrameLayout mContentView;
    protected WebErrView mWebErrView;
    protected String mCountry;
    protected String mLanguage;
    protected String mTitle;
    protected int mHeight;
    /**
     * 中间dialog Loading
     */
    private AlertDialog mRotatingAlertDialog;
    /**
     * 是否拦截 返回 键
     */
    private boolean mInterruptBackPress = false;
    /**
     * 是否拦截 返回 键的key
     */
    private static final String KEY_INTERUPT_BACK_KEY = "interruptbackkey";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before DialogFragment builds its dialog, for the no-title
        // style and theme to apply to that dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AuthCenterDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auth_center_dialog_webview_fragment, container, false);

        // =====沉浸屏设置=========================================================================================
        if (Version.hasL_MR1()) {
            // Relies on the dialog already existing, which DialogFragment creates before
            // onCreateView when the fragment is shown as a dialog.
            Window window = getDialog().getWindow();
            if (Version.hasM()) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Lets the content lay out beneath the status and navigation bars, whose colors
                // are made transparent on the next lines.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor(Color.TRANSPARENT);
            } else {
                //使用半透明状态栏
                window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        //================================================================================================
        initView(view);
        // Must follow initView, because initData uses mWebErrView, mContentView and mWebView,
        // which only initView assigns.
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebErrView != null) {
            mWebErrView.onResume();
        }
        if (mWebView != null) {
            mWebView.onResume();
            // Focus is requested again on every resume so key input reaches the page after the
            // fragment returns to the foreground.
            mWebView.requestFocus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebErrView != null) {
            mWebErrView.onPause();
        }
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, @NotNull MenuInflater inflater) {
        // The isAdded check guards requireActivity, which throws when the fragment is detached;
        // the title is applied only because initData enabled the options menu.
        if ((isAdded()) && (!TextUtils.isEmpty(mTitle))) {
            requireActivity().setTitle(mTitle);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * 初始化数据
     */
    protected void initData() {
        Bundle args = getArguments();
        // A missing URL becomes "", which skips the back-key query parsing; getArguments must be
        // non-null here.
        String url = args.getString(WEB_VIEW_INIT_URL, "");
        mTitle = args.getString(WEB_VIEW_DEFAULT_TITLE);
        // A missing height reads as 0, and customPageStart later applies that value as the error
        // view's height.
        mHeight = args.getInt(WEB_VIEW_DEFAULT_HEIGHT);
        setHasOptionsMenu(true);
        initInterruptBackPress(url);
        // Retry always reloads the initial URL, not whatever page the WebView last reached.
        mWebErrView.setOnClickListener(v -> mWebView.loadUrl(url));
        boolean hasNet = NetInfoHelper.isConnectNet(requireActivity().getApplicationContext());
        mCountry = Locale.getDefault().getCountry();
        mLanguage = Locale.getDefault().getLanguage() + "/" + UCDeviceInfoUtil.getLanguageTag();
        // Offline start: the error view shows its failed state and the container is removed from
        // layout; no loading dialog is opened, so mRotatingAlertDialog stays null.
        if (!hasNet) {
            mWebErrView.endLoading(false);
            mContentView.setVisibility(View.GONE);
        } else {
            showLoading();
            mWebView.loadUrl(url);
        }
    }

    /**
     * 初始化View
     *
     * @param view rootView
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initView(View view) {
        mDialogLayout = view.findViewById(R.id.dialog_layout);
        mContentView = view.findViewById(R.id.wv_container);
        mWebErrView = view.findViewById(R.id.web_error_view);
        mWebErrView.setBackgroundResource(R.drawable.auth_dialog_corner_bg_shape);
        // The WebView is created in code with the activity context and added to wv_container, so
        // onDestroy has to detach it from that parent itself.
        mWebView = new WebView(getActivity());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(layoutParams);
        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setWebViewClient(getWebViewClient());
        mWebView.setWebChromeClient(getWebChromeClient());
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        mWebView.setOnLongClickListener(v -> true);

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        mContentView.addView(mWebView);
        WebSettings webSettings = mWebView.getSettings();
        // Content-provider and file access, including from file URLs, are all turned off for pages
        // in this dialog.
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setSupportZoom(true);
        //UA
        webSettings.setUserAgentString(webSettings.getUserAgentString() + UserAgentString.getUserAgentString(requireActivity()));
        // With LOAD_NO_CACHE every load, including the retry, fetches from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Web database files go to the app-private "database" directory obtained through getDir.
        String dbPath = mWebView.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(dbPath);
        //固定文字缩放比例
        webSettings.setTextZoom(100);
    }

    /**
     * initView calls this once during onCreateView, so an override replaces the client before the
     * first load starts.
     */
    public WebViewClient getWebViewClient() {
        return mWebClient;
    }

    protected WebChromeClient getWebChromeClient() {
        // A new client is built on each call; onReceivedTitle only forwards to super, so page
        // titles never change mTitle or the activity title.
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

    /**
     * initInterruptBackPress overwrites this flag in onCreateView whenever the URL is non-empty,
     * so only calls made after that take effect for such URLs.
     */
    public void setKeyInteruptBackKey(boolean interuptBackKey) {
        mInterruptBackPress = interuptBackKey;
    }

    public void onFinish() {
        Activity attachedActivity = getActivity();
        if (attachedActivity != null) {
            // The transition must be set before finish so it applies to this exit.
            attachedActivity.overridePendingTransition(R.anim.auth_center_dialog_enter, R.anim.auth_center_dialog_exit);
            attachedActivity.finish();
        }
    }

    /**
     * 判断url是否要求在当前页面加载
     */
    protected boolean isLoadInCurPage(String url) {
        // A plain substring test anywhere in the URL: a query of "LoadInCurrentPage=true" and one
        // of "LoadInCurrentPage=trueX" both match, and matching is case-sensitive.
        return !TextUtils.isEmpty(url) && url.contains("LoadInCurrentPage=true");
    }

    /*
     * 判断传进来的是方法还是地址
     * @param method
     */
    protected boolean isJsMethod(String method) {
        // Case-sensitive prefix test; loading such a string with loadUrl runs the script in the
        // current page instead of navigating.
        return !TextUtils.isEmpty(method) && method.startsWith("javascript:");
    }

    /**
     * 返回键操作
     */
    private final static String KEY_JS_BACK_PRESS = "javascript:if(window.back){back()}";

    /**
     * 记录上一次运行js的时间戳
     */
    private long mCurTimestamp;

    /**
     * 运行js方法
     * 短时间内多次调用只执行第一次
     */
    public void runJsMethod(String jsMethod) {
        long tempTimestamp = System.currentTimeMillis();
        // The timestamp moves only when a call passes. Starting from 0, calls at 1000 and 1150 ms:
        // the second returns (150 < 200); a third call at 1250 ms runs, since 1250 - 1000 = 250.
        if (tempTimestamp - mCurTimestamp < 200L) {
            return;
        } else {
            mCurTimestamp = tempTimestamp;
        }
        // The timestamp is recorded even when these checks fail, so a rejected call still blocks
        // the next 200 ms.
        if (isJsMethod(jsMethod) && isAdded() && mWebView != null) {
            UCLogUtil.e(TAG, "run js method = " + jsMethod);
            mWebView.loadUrl(jsMethod);
        }
    }

    @Override
    public boolean onBackPressed() {
        // With interruption on, a visible error view always ends the activity; otherwise offline
        // switches to the error view and online asks the page to handle back through its
        // window.back function.
        if (mInterruptBackPress) {
            if (!NetInfoHelper.isConnectNet(requireActivity().getApplicationContext())) {
                //如果没网络
                if (mWebErrView.getVisibility() == View.VISIBLE) {
                    onFinish();
                } else {
                    mWebErrView.endLoading(false);
                    mContentView.setVisibility(View.GONE);
                }
            } else {
                if (mWebErrView.getVisibility() == View.VISIBLE) {
                    onFinish();
                } else {
                    runJsMethod(KEY_JS_BACK_PRESS);
                }
            }
            // Back is reported as handled whenever interruption is on, so the caller must not
            // perform its own back action.
            return true;
        }
        return false;
    }

    /**
     * 初始化拦截跳出页面监听
     *
     * @param url
     */
    private void initInterruptBackPress(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                // For a URL whose query holds interruptbackkey=TRUE, getValue yields "TRUE" and
                // the flag becomes true through equalsIgnoreCase.
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                // An absent key gives null, and "true".equalsIgnoreCase(null) is false, so the
                // flag is cleared.
                mInterruptBackPress = "true".equalsIgnoreCase(sanitizer.getValue(KEY_INTERUPT_BACK_KEY));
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
        if (mWebView != null) {
            // The WebView is detached from its container before being stopped and destroyed, and
            // the field is nulled so the null checks in runJsMethod, customPageFinished and
            // customReceivedError skip it afterwards.
            mWebView.removeAllViews();
            if (mWebView.getParent() != null) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.setTag(null);
            mWebView.clearHistory();
            mWebView.clearCache(true);
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        if (mDialogLayout != null) {
            mDialogLayout.clearAnimation();
        }
        if (mRotatingAlertDialog != null) {
            // The web dialog is gone by now, so its dim is left alone.
            mRotatingAlertDialog.setOnDismissListener(null);
            mRotatingAlertDialog.dismiss();
        }
        // Drops any pending mShowAuthPageRunnable, which would otherwise touch mDialogLayout and
        // requireActivity after destruction.
        mFragmentHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    protected void customShouldOverrideUrlLoading(WebView view, String url) {
        UCLogUtil.d(TAG, "customShouldOverrideUrlLoading");
        // The default keeps every navigation inside this WebView; subclasses can override it to
        // route URLs elsewhere.
        view.loadUrl(url);
    }

    /**
     * 显示webView 内容
     */
    protected void showWebViewContent() {
        //dialog 显示动画
        UCLogUtil.d(TAG, "showWebViewContent");
        if (isAdded()) {
            // The 150 ms delay runs on mFragmentHandler, whose callbacks onDestroy removes, so the
            // runnable does not run after destruction.
            mFragmentHandler.postDelayed(mShowAuthPageRunnable, 150);
        }
    }


    @SuppressLint("HandlerLeak")
    protected WeakHandler<CenterDialogWebFragment> mFragmentHandler = new WeakHandler<CenterDialogWebFragment>(this) {
        @Override
        protected void handleMessage(Message msg, CenterDialogWebFragment referent) {

        }
    };

    private final Runnable mShowAuthPageRunnable = new Runnable() {
        @Override
        public void run() {
            // Hides the loading dialog first, which through its dismiss listener dims behind the
            // web dialog, then animates the dialog layout in and makes it visible.
            endLoading();
            mDialogLayout.startAnimation(AnimationUtils.loadAnimation(requireActivity(), R.anim.auth_center_dialog_enter));
            mDialogLayout.setVisibility(View.VISIBLE);
        }
    };

    protected WebViewClient mWebClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            customShouldOverrideUrlLoading(view, url);
            // Returning true tells the WebView the app handled the navigation, so only
            // customShouldOverrideUrlLoading decides what loads.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            customReceivedError();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            UCLogUtil.d(TAG, "onReceivedSslError");
            customReceivedError();
            // Canceling the handler refuses the certificate, so the page never loads and the error
            // view stays up.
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

    /**
     * 页面开始加载时的处理
     */
    protected void customPageStart() {
        UCLogUtil.d(TAG, "customPageStart");
        ViewGroup.LayoutParams lp = mWebErrView.getLayoutParams();
        // Sizes the loading/error view to the height argument so it occupies the dialog's space
        // while the container is INVISIBLE, which unlike GONE still keeps its layout.
        lp.height = mHeight;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        mWebErrView.setLayoutParams(lp);
        mWebErrView.startLoading();
        mContentView.setVisibility(View.INVISIBLE);
    }

    /**
     * 页面加载完成时的处理
     *
     * @param view
     * @param url
     */
    protected void customPageFinished(WebView view, String url) {
        UCLogUtil.d(TAG, "customPageFinished");
        // onPageFinished also fires after a failed load, so isErr on the error view keeps content
        // hidden once customReceivedError has marked a failure.
        if (mWebView != null && !mWebErrView.isErr()) {
            mWebErrView.endLoading(true);
            mContentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 页面发生错误时的处理
     */
    protected void customReceivedError() {
        UCLogUtil.d(TAG, "customReceivedError");
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebErrView.endLoading(false);
        }
    }

    /**
     * 显示Loading页面
     */
    public void showLoading() {
        if (isAdded()) {
            // The builder is made non-cancelable, so back presses and outside taps cannot close
            // the loading dialog.
            COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(requireActivity(), com.support.appcompat.R.style.COUIAlertDialog_Rotating);
            builder.setCancelable(false);
            mRotatingAlertDialog = builder.setTitle(R.string.auth_dialog_loading_text)
                    .show();
            mRotatingAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // On dismissal the web dialog gets a 0.3 dim behind it; getDialog must still
                    // exist when this runs, which is why onDestroy clears the listener first.
                    Window window = getDialog().getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.dimAmount = 0.3f;
                    window.setAttributes(lp);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            });
            EffectiveAnimationView rotatingView = mRotatingAlertDialog.findViewById(com.support.appcompat.R.id.progress);
            // The spinner animation plays only while its view is attached to a window and pauses
            // when it is detached.
            rotatingView.getViewTreeObserver().addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
                @Override
                public void onWindowAttached() {
                    rotatingView.playAnimation();
                }

                @Override
                public void onWindowDetached() {
                    rotatingView.pauseAnimation();
                }
            });
        }
    }

    /**
     * 结束Loading页面
     */
    public void endLoading() {
        // showLoading never ran when the device was offline in initData; the page came by a retry.
        if (mRotatingAlertDialog != null) {
            // Dismissing fires the listener set in showLoading, which applies the dim to the web
            // dialog.
            mRotatingAlertDialog.dismiss();
        }
    }


}
