/*
 * Shows an authorization web page inside a bottom sheet dialog and sends the page's result back to
 * the requester. onCreate reads the URL, back keyword, auth request and reply Messenger from the
 * arguments, then builds the dialog and WebView, and loads the page once behind a spinner. The
 * page talks back through JS prompts handed to JsCallJava along with mFragmentHandler, whose
 * messages set the WebView height (which first shows the dialog), hide the spinner, or send the
 * auth result over the Messenger and close the dialog. Links are loaded in place, opened in
 * LoadingWebActivity or opened by a system app, 200 ms after the click. Dismissing the dialog
 * reports a cancel unless a result was already sent, then backs out of the activity.
 */
package com.platform.oms.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.coui.appcompat.dialog.COUIAlertDialogBuilder;
import com.coui.appcompat.panel.COUIBottomSheetDialog;
import com.oplus.anim.EffectiveAnimationView;
import com.platform.oms.bean.OMSOAuthRequest;
import com.platform.oms.bean.OMSOAuthResponse;
import com.platform.oms.oauth.AuthBottomWebDialogActivity;
import com.platform.oms.oauth.R;
import com.platform.oms.oauth.tool.AuthError;
import com.platform.oms.oauth.tool.OMSOAuthConstant;
import com.platform.oms.ui.js.JSCommondMethod;
import com.platform.oms.ui.widget.WebErrView;
import com.platform.usercenter.jsbridge.JsBridgeWebChromeClient;
import com.platform.usercenter.jsbridge.JsCallJava;
import com.platform.usercenter.tools.device.UCDeviceTypeFactory;
import com.platform.usercenter.tools.handler.WeakHandler;
import com.platform.usercenter.tools.log.UCLogUtil;
import com.platform.usercenter.tools.ui.DisplayUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * JavaScript is switched on in initView because the page's bridge runs over JS prompt calls.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BottomDialogWebFragment extends Fragment {
    public static final String TAG = "BottomWebFragment";

    private static final int REQUEST_CODE_START_ACTIVITY_DEFAULT = 1101;
    /**
     * Works out to 1103, against 1101 for the default. onActivityResult reloads the page only for
     * 1103, so the code picked when a new page opens decides whether coming back refreshes this
     * page.
     */
    private static final int REQUEST_CODE_START_ACTIVITY_BACK_REFRESH = REQUEST_CODE_START_ACTIVITY_DEFAULT + 2;

    /* 分享或者授权 回退（返回）页面是否需要刷新，默认不刷新 */
    private static final String KEY_ON_BACK_REFRESH = "onBackRefresh";

    private WebView mWebView;
    /**
     * Page URL from the arguments. If it is empty, initData reports a failure and finishes. It is
     * also reloaded by the error view's retry tap and reused by returnToSpecificPage.
     */
    private String mUrl;
    /**
     * Consumed once: finish clears it before passing the old value to returnToSpecificPage, so a
     * second finish call finishes the activity directly.
     */
    private String mBackKeyWord;
    private WebErrView mWebErrView;
    private COUIBottomSheetDialog mBottomSheetDialog;
    /**
     * True only when the URL's onBackRefresh query parameter is "true", in any letter case. It
     * selects the request code used by both openNewPage overloads.
     */
    private boolean mNeedBackRefresh;
    /**
     * Starts true so that a dismiss with no result from the page reports ERROR_AUTH_CANCEL. The
     * authentication finish event clears it before closing the dialog, so that path sends only its
     * own result.
     */
    private boolean mIsCancelOp = true;
    /**
     * Pending delayed navigation. Each openNewPage removes it from the handler before posting a
     * new one, so when links are clicked within 200 ms of each other only the last one opens.
     */
    private NewPageTask mNewPageTask;
    /* 授权请求信息*/
    private OMSOAuthRequest mAuthRequest;
    // remote req messenger
    private Messenger mRemoteReqMessenger;
    /**
     * Spinner dialog created by showLoading and dismissed by endLoading and by dismissDialog.
     */
    private AlertDialog mRotatingAlertDialog;

    /**
     * Stores everything in the arguments Bundle so the values survive fragment recreation;
     * initData reads them back in onCreate. The Messenger is where success and failure callbacks
     * are delivered.
     */
    public static BottomDialogWebFragment getInstance(String url, String keyword,OMSOAuthRequest authRequest, Messenger handler) {
        BottomDialogWebFragment bottomSheetFragment = new BottomDialogWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString(AuthBottomWebDialogActivity.EXTRA_URL, url);
        bundle.putString(AuthBottomWebDialogActivity.EXTRA_BACK_TO_KEYWORD, keyword);
        bundle.putParcelable(OMSOAuthConstant.KEY_EXTRA_AUTH_REQUET_ENTITY, authRequest);
        bundle.putParcelable(OMSOAuthConstant.KEY_EXYRA_THIRDPART_MESSENGER, handler);
        bottomSheetFragment.setArguments(bundle);
        return bottomSheetFragment;
    }

    /**
     * 处理H5通过JS桥发来的事件[授权结果、显示内容、设置高度]
     */
    @SuppressLint("HandlerLeak")
    private final WeakHandler<BottomDialogWebFragment> mFragmentHandler
            = new WeakHandler<BottomDialogWebFragment>(this) {
        @Override
        protected void handleMessage(Message msg, BottomDialogWebFragment referent) {
            // referent is the fragment held by the weak handler; null means it is gone, so the
            // message is dropped.
            UCLogUtil.d(TAG, "handleMessage");
            if (referent == null) {
                return;
            }
            if (msg.what == JSCommondMethod.COMMAND_EVENT_ONFINISH_RESULT) {
                UCLogUtil.d(TAG, "JsCommandMethod.COMMAND_EVENT_ON_FINISH_RESULT");
                JSCommondMethod.JSFinishEvent finishEvent = (JSCommondMethod.JSFinishEvent) msg.obj;
                // The event's tag must equal this WebView's hashCode, so finish events raised for
                // any other WebView are ignored.
                if (finishEvent == null || mWebView == null || finishEvent.eventTag != mWebView.hashCode()) {
                    return;
                }
                JSCommondMethod.JSFinishEvent.JSFinishOperate operate = finishEvent.operate;
                if (operate == null) {
                    return;
                }
                // Only authentication-type finish operations are acted on; any other type is
                // dropped and the dialog stays open.
                if (JSCommondMethod.JSFinishEvent.JSFinishOperate.KEY_OPERATE_TYPE_AUTHENTICATION.equals(operate.operateType)) {
                    // Cleared before cancel() so that the dismiss listener does not also send
                    // ERROR_AUTH_CANCEL after the real result.
                    mIsCancelOp = false;
                    if (operate.operateSuccess) {
                        // 返回授权信息
                        onAuthSuccess(operate.operateResult);
                    } else {
                        sendFailMsg(AuthError.ERROR_AUTH_REFUSEE);
                    }
                    // Cancelling fires the dismiss listener set in onCreate, which backs out of
                    // the activity.
                    mBottomSheetDialog.cancel();
                }

            } else if (msg.what == JSCommondMethod.COMMAND_EVENT_ONDOMLOADFINISH_RESULT) {
                // The page reports that its DOM has loaded; this only hides the spinner.
                showWebViewContent();
            } else if (msg.what == JSCommondMethod.COMMAND_EVENT_SET_WEBVIEW_HEIGHT) {
                UCLogUtil.d(TAG, "webViewHeight:" + msg.arg1);
                // arg1 carries the page height in dp; setWebViewHeight converts it to pixels.
                setWebViewHeight(msg.arg1);
            }
        }
    };
    /**
     * 判读授权结果类型,返回对应的参数结构
     */
    private void onAuthSuccess(String operateResult) {
        // An empty result from a successful operation is still reported as a failure,
        // ERROR_AUTH_EMPTY_OPERATERESULT.
        if (TextUtils.isEmpty(operateResult)) {
            sendFailMsg(AuthError.ERROR_AUTH_EMPTY_OPERATERESULT);
        } else {
            // 根据responseTyep为code,返回授权码
            if (TextUtils.equals(OMSOAuthConstant.OAUTH_RESPONSE_TYPE_CODE, mAuthRequest.responseType)) { // code
                // A request whose response type is code gets the JSON parsed as an auth-code
                // result. The request tag lets the receiver match the reply to its request.
                OMSOAuthResponse.sendAuthSuccessCallback(
                        OMSOAuthResponse.OMSAuthCodeResult.fromJson(operateResult),
                        OMSOAuthRequest.getRequestTag(mAuthRequest),
                        mRemoteReqMessenger);

                UCLogUtil.d(TAG, "onAuthSuccess OMSAuthCodeResult");
            } else { // token
                // Any response type other than code lands here and is parsed as a token result.
                OMSOAuthResponse.sendAuthSuccessCallback(
                        OMSOAuthResponse.OMSAuthTokenResult.fromJson(operateResult),
                        OMSOAuthRequest.getRequestTag(mAuthRequest),
                        mRemoteReqMessenger);
                UCLogUtil.d(TAG, "onAuthSuccess OMSAuthTokenResult");
            }
        }
    }
    /**
     * Without an auth request there is no tag to reply with, so nothing is sent and only the log
     * line runs.
     */
    private void sendFailMsg(AuthError authError) {
        if (mAuthRequest != null) {
            OMSOAuthResponse.sendAuthFailCallback(authError.getErrorCode(),
                    authError.getErrorMessage(),
                    OMSOAuthRequest.getRequestTag(mAuthRequest),
                    mRemoteReqMessenger);
        }
        UCLogUtil.d(TAG,"sendFailMsg");
    }

    /**
     * Only the spinner is hidden here; the WebView itself is made visible by setWebViewHeight.
     */
    private void showWebViewContent() {
        endLoading();
        UCLogUtil.d(TAG,"showWebViewContent");
    }

    /**
     * webView初始化完成后,显示dialog,高度未知时使用默认高度433dp
     */
    private void showDialogLayout() {
        UCLogUtil.d(TAG,"showDialogLayout");
        // requireContext throws once the fragment is detached, so an unattached fragment returns
        // early.
        if (!isAdded()) {
            return;
        }
        // A height of 0 means the page never reported one, for example when loadError runs first,
        // so 433 dp is used instead.
        if (mHeight == 0) {
            UCLogUtil.d(TAG,"mHeight == 0");
            ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
            layoutParams.height = DisplayUtil.dp2px(requireContext(), 433);
        }
        // The dialog is shown only once; later height updates resize the WebView while the dialog
        // is already showing.
        if (mBottomSheetDialog != null && !mBottomSheetDialog.isShowing()) {
            UCLogUtil.d(TAG,"showDialogLayout show");
            // Hides the drag handle to match the dragging that onCreate disables.
            mBottomSheetDialog.hideDragView();
            mBottomSheetDialog.show();
            mBottomSheetDialog.getDragableLinearLayout().setBackgroundResource(R.color.auth_color_F5F5F5);
        }
    }

    /**
     * 获取H5界面的高度，设置到WebView上
     */
    private int mHeight;
    /**
     * Stores the height in dp and sets the WebView to its pixel value. On a TV the dialog width
     * becomes 40% of the display width; for example, a 1920 px wide display gives (int)(1920 *
     * 0.4) = 768 px. The error view is then swapped for the WebView before the dialog is shown.
     */
    private void setWebViewHeight(int height) {
        mHeight = height;
        ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
        layoutParams.height = DisplayUtil.dp2px(requireContext(), mHeight);
        if(UCDeviceTypeFactory.isTv(requireContext())){
            mBottomSheetDialog.setWidth(
                    (int) (requireActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.4)
            );
        }
        mWebErrView.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        mWebErrView.endLoading(true);
        showDialogLayout();
    }
    /**
     * The layout is not returned as the fragment's own view; it is inflated into the bottom sheet
     * dialog, which the fragment builds and owns.
     */
    @SuppressLint("ResourceType")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UCLogUtil.d(TAG,"onCreate");
        // TV devices get the dark dialog style; all other devices get the default extended style.
        if(UCDeviceTypeFactory.isTv(requireContext())){
            mBottomSheetDialog = new COUIBottomSheetDialog(
                    requireActivity(),
                    R.style.DarkBottomSheetDialog);
        }else{
            mBottomSheetDialog = new COUIBottomSheetDialog(
                    requireActivity(),
                    R.style.ExtendDefaultBottomSheetDialog);
        }

        // Taps outside are ignored and dragging is off, but the back key still cancels, so the
        // dialog closes only on back or from code.
        mBottomSheetDialog.setCanceledOnTouchOutside(false);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getBehavior().setDraggable(false);
        // When the fragment is no longer added, such as during teardown, the listener does
        // nothing: no cancel is reported and back is not pressed.
        mBottomSheetDialog.setOnDismissListener(dialog -> {
            UCLogUtil.d(TAG,"onDismiss isAdded:" + isAdded());
            if (!isAdded()) {
                // Fragment已移除时不处理
                return;
            }
            // Reported only when no authentication result has been sent by the page.
            if (mIsCancelOp) {
                sendFailMsg(AuthError.ERROR_AUTH_CANCEL);
            }
            // dialog关闭，回退Activity
            requireActivity().onBackPressed();
        });
        // Inflated with no parent because setContentView attaches it to the dialog.
        @SuppressLint("InflateParams")
        View customView = getLayoutInflater().inflate(R.layout.auth_bottom_dialog_webview_fragment, null);
        mBottomSheetDialog.setContentView(customView);
        if(UCDeviceTypeFactory.isTv(requireContext())){
            // On TV the dark colour is applied to the content view's grandparent inside the
            // dialog. The instanceof check is there because getParent returns a ViewParent, not a
            // View.
            Object parentView = customView.getParent().getParent();
            if (parentView instanceof View) {
                ((View) parentView).setBackground(
                        new ColorDrawable(Color.parseColor(getString(R.color.auth_color_404040))));
            }
        }


        // step1 初始化参数
        initData();
        // step2 初始化控件
        initView(customView);
        // only need loadUrl once
        if (savedInstanceState != null) {
            // After recreation, initData and initView have still rebuilt the fields and views, but
            // no spinner is shown and the URL is not loaded again.
            return;
        }
        // 显示加载中提示
        showLoading();
        // step3 开始加载H5
        mWebView.loadUrl(mUrl);
    }

    private void initView(@NonNull View customView) {
        mWebView = customView.findViewById(R.id.webview);
        mWebErrView = customView.findViewById(R.id.webview_status);
        // Tapping the error view retries the same URL.
        mWebErrView.setOnClickListener(v -> mWebView.loadUrl(mUrl));

        mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.setVerticalScrollBarEnabled(false);
        // mWebClient handles link clicks and load errors; the chrome client routes JS prompts to
        // the bridge.
        mWebView.setWebViewClient(mWebClient);
        mWebView.setWebChromeClient(getWebChromeClient());

        mWebView.setBackgroundColor(Color.TRANSPARENT);// 透明色
        // The transparent background lets the dialog's own background show through the page.
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setNeedInitialFocus(false);
        // Content and file access, including from file URLs, is turned off, so the page cannot
        // read local files or content URIs.
        webSettings.setAllowContentAccess(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        // Keeps the default user agent and appends the app's own suffix to it.
        webSettings.setUserAgentString(
                webSettings.getUserAgentString() + UserAgentString.getUserAgentString(requireActivity()));

        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // H5本地存储开启
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setTextZoom(100);// 系统字体切换影响弹窗大小
    }


    private void initData() {
        UCLogUtil.d(TAG,"initData");
        // With no arguments every field stays null, and onCreate goes on to load a null URL.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mAuthRequest = bundle.getParcelable(OMSOAuthConstant.KEY_EXTRA_AUTH_REQUET_ENTITY);
            mRemoteReqMessenger = bundle.getParcelable(OMSOAuthConstant.KEY_EXYRA_THIRDPART_MESSENGER);
            mBackKeyWord = bundle.getString(AuthBottomWebDialogActivity.EXTRA_BACK_TO_KEYWORD);
            // A missing URL defaults to "", which the empty check below treats the same as an
            // empty one.
            mUrl = bundle.getString(AuthBottomWebDialogActivity.EXTRA_URL, "");
            // Url为空，直接finish
            if (TextUtils.isEmpty(mUrl)) {
                UCLogUtil.e(TAG,"url is null");
                // Reports ERROR_AUTH_NETWORK to the requester before leaving.
                sendFailMsg(AuthError.ERROR_AUTH_NETWORK);
                finish();
                return;
            }
            // 判断是否需要回退刷新
            mNeedBackRefresh = isNeedBackRefresh();
        }
    }



    /***
     * 获取链接中的参数，判断是否需要回退刷新
     *
     * @return true:回退需要刷新 false：回退不需要刷新
     */
    private boolean isNeedBackRefresh() {
        // For example, "...?onBackRefresh=TRUE" gives true, and a missing parameter gives null and
        // so false. Any parse exception is logged and also gives false.
        boolean isNeedRefresh = false;
        try {
            String refreshValue = Uri.parse(mUrl).getQueryParameter(KEY_ON_BACK_REFRESH);
            isNeedRefresh = "true".equalsIgnoreCase(refreshValue);
        } catch (Exception e) {
            UCLogUtil.e(TAG,e);
        }
        return isNeedRefresh;
    }

    /**
     * 定位H5到哪个页面
     *
     * @param url 要显示的链接
     * @return true表示当前页面打开&false表示切换到新页面打开
     */
    protected boolean isLoadInCurPage(String url) {
        return !TextUtils.isEmpty(url) && url.contains("LoadInCurrentPage=true");
    }

    private WebChromeClient getWebChromeClient() {
        // 远程调用
        return new JsBridgeWebChromeClient() {
            @Override
            public final boolean onJsPrompt(WebView view,
                                            String url,
                                            String message,
                                            String defaultValue,
                                            JsPromptResult result) {
                UCLogUtil.e(TAG,"onJsPrompt");
                // Confirming at once lets the page's prompt() call return without showing a
                // dialog. Returning true tells the WebView the prompt was handled here. JsCallJava
                // receives the prompt text together with mFragmentHandler.
                result.confirm();
                // 调用java代码逻辑
                JsCallJava.newInstance().call(view, mFragmentHandler, message);
                return true;
            }
        };
    }

    private void finish() {
        // 先回退到指点的页面
        if (!TextUtils.isEmpty(mBackKeyWord)) {
            // The keyword is cleared before use so a repeat call cannot rerun the back navigation.
            String preKeyWord = mBackKeyWord;
            mBackKeyWord = "";
            returnToSpecificPage(preKeyWord);
        } else {
            // With no keyword, the whole host activity is closed.
            requireActivity().finish();
        }
    }


    /**
     * 回退到某个页面
     *
     * @param keyWord 关键字，回退路由包含该关键字，回退停止
     */
    private void returnToSpecificPage(String keyWord) {
        // If mUrl is set, a new page is opened for it, carrying the keyword. Otherwise the shared
        // activity stack is popped until the top activity's URL contains the keyword. For example,
        // with [A (has keyword), B, C] from bottom to top, C is popped into cacheKeyWordActivity
        // and B into the list; both are finished and A stays. A null URL extra becomes "null"
        // through String.valueOf, and an empty stack ends the loop.
        if (TextUtils.isEmpty(keyWord)) {
            return;
        }
        List<AuthBottomWebDialogActivity> tempStackList = new ArrayList<>();
        // 打开了临时H5，不再新栈寻找路由
        if (!TextUtils.isEmpty(mUrl)) {
            openNewPage(requireContext(), mUrl, keyWord);
        } else {
            AuthBottomWebDialogActivity cacheKeyWordActivity = null;
            Stack<AuthBottomWebDialogActivity> stack = AuthBottomWebDialogActivity.mActivityStacks;
            while (!stack.isEmpty() && !String.valueOf(stack.peek().getIntent()
                    .getStringExtra(AuthBottomWebDialogActivity.EXTRA_URL)).contains(keyWord)) {
                // 非关键字路由URL，入栈临时列表
                if (null == cacheKeyWordActivity) {
                    cacheKeyWordActivity = stack.pop();
                } else {
                    tempStackList.add(stack.pop());
                }
            }

            // 销毁临时的界面
            for (AuthBottomWebDialogActivity activity : tempStackList) {
                activity.finish();
            }

            // 关键字路由URL销毁
            if (null != cacheKeyWordActivity) {
                cacheKeyWordActivity.finish();
            }
        }
    }

    /**
     * Removes any pending task, chooses request code 1103 or 1101 from mNeedBackRefresh, and posts
     * the new task to run after 200 ms.
     */
    private void openNewPage(Context pContext, String aUrl) {
        if (mNewPageTask != null) {
            mFragmentHandler.removeCallbacks(mNewPageTask);
        }
        // 页面返回刷新标识
        if (mNeedBackRefresh) {
            mNewPageTask = new NewPageTask(pContext, aUrl, REQUEST_CODE_START_ACTIVITY_BACK_REFRESH);
        } else {
            mNewPageTask = new NewPageTask(pContext, aUrl, REQUEST_CODE_START_ACTIVITY_DEFAULT);
        }
        mFragmentHandler.postDelayed(mNewPageTask, 200);
    }

    /**
     * Same as the two-argument overload, except that the task also carries the back keyword to the
     * new page.
     */
    private void openNewPage(Context pContext, String aUrl, String backKeyWord) {
        if (mNewPageTask != null) {
            mFragmentHandler.removeCallbacks(mNewPageTask);
        }
        // 页面返回刷新标识
        if (mNeedBackRefresh) {
            mNewPageTask = new NewPageTask(pContext, aUrl, REQUEST_CODE_START_ACTIVITY_BACK_REFRESH, backKeyWord);
        } else {
            mNewPageTask = new NewPageTask(pContext, aUrl, REQUEST_CODE_START_ACTIVITY_DEFAULT, backKeyWord);
        }
        mFragmentHandler.postDelayed(mNewPageTask, 200);
    }

    private final WebViewClient mWebClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            UCLogUtil.d(TAG,"shouldOverrideUrlLoading");
            // Returning true below stops the WebView's own navigation. Marked URLs load in this
            // WebView; every other URL goes through a delayed NewPageTask.
            if (isLoadInCurPage(url)) {
                view.loadUrl(url);
            } else {
                // 使用Handler
                openNewPage(view.getContext(), url);
            }
            return true;
        }

        // 证书校验失败时取消加载
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            UCLogUtil.d(TAG,"onReceivedSslError");
            // The load is cancelled after switching to the error view, so a page with a
            // certificate error is never shown.
            loadError();
            handler.cancel();
        }

        // Hides the spinner and shows the dialog, at 433 dp if no height was reported. It then
        // stops the load, hides the WebView and puts the error view in its failed state, where a
        // tap retries.
        private void loadError() {
            if (mWebView != null) {
                endLoading();
                showDialogLayout();
                mWebView.stopLoading();
                mWebView.setVisibility(View.GONE);
                mWebErrView.endLoading(false);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            UCLogUtil.d(TAG,"onReceivedError");
            loadError();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            UCLogUtil.d(TAG,"onPageStarted");
            // Every page start puts the error view back into its loading state.
            mWebErrView.startLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            UCLogUtil.d(TAG,"onPageFinished");
        }

    };

    /**
     * Static, holding the Context weakly, so a posted task does not keep the Context alive; run
     * returns early if the Context was collected.
     */
    private static class NewPageTask implements Runnable {
        private final String mUrl;
        private final WeakReference<Context> mContextRef;
        private final int mRequestCode;
        private final String mBackKeyword;

        public NewPageTask(Context pContext, String pUrl, int requestCode) {
            this(pContext, pUrl, requestCode, null);
        }

        public NewPageTask(Context pContext, String pUrl, int requestCode, String backKeyWord) {
            mUrl = pUrl;
            mContextRef = new WeakReference<>(pContext);
            mRequestCode = requestCode;
            mBackKeyword = backKeyWord;
        }

        @Override
        public void run() {
            Context context = mContextRef.get();
            if (context == null) {
                return;
            }
            if (!TextUtils.isEmpty(mUrl)) {
                Uri uri = Uri.parse(mUrl);
                String httpScheme = "http";
                String httpsScheme = "https";
                String scheme = uri.getScheme();
                // Only exact http and https schemes open in LoadingWebActivity; every other
                // scheme, including intent links, goes through openUrlByBrowser.
                if (httpScheme.equals(scheme) || httpsScheme.equals(scheme)) {
                    openUrlByWebViewActivity(context);
                } else {
                    openUrlByBrowser(uri, context);
                }
            }
        }

        private void openUrlByBrowser(Uri uri, Context context) {
            try {
                // 方法一 解析intent链接打开
                final Intent intent = Intent.parseUri(mUrl, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                // 清除selector
                intent.setSelector(null);
                ActivityInfo activityInfo = intent.resolveActivityInfo(context.getPackageManager(),
                        PackageManager.MATCH_DEFAULT_ONLY);
                // 只打开系统应用
                if (null != activityInfo) {
                    int trusted = ApplicationInfo.FLAG_SYSTEM;
                    // The target is started only if the resolved app has FLAG_SYSTEM; otherwise
                    // nothing opens and no error is shown.
                    if ((activityInfo.applicationInfo.flags & trusted) == trusted) {
                        context.startActivity(intent);
                    }
                }
            } catch (Exception e) {
                // Reached when parsing or starting fails; it retries as a plain ACTION_VIEW of the
                // same URI under the same system-app check.
                UCLogUtil.e(TAG,e);
                // 方法二 用ACTION_VIEW打开
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                ActivityInfo activityInfo = intent.resolveActivityInfo(context.getPackageManager(),
                        PackageManager.MATCH_DEFAULT_ONLY);
                if (null != activityInfo) {
                    int trusted = ApplicationInfo.FLAG_SYSTEM;
                    if ((activityInfo.applicationInfo.flags & trusted) == trusted) {
                        context.startActivity(intent);
                    }
                }
            }
        }

        private void openUrlByWebViewActivity(Context context) {
            Intent intent = new Intent(context, LoadingWebActivity.class);
            intent.putExtra(AuthBottomWebDialogActivity.EXTRA_URL, mUrl);
            if (!TextUtils.isEmpty(mBackKeyword)) {
                intent.putExtra(AuthBottomWebDialogActivity.EXTRA_BACK_TO_KEYWORD, mBackKeyword);
            }
            // Only an Activity context can start for a result. Any other context, or the default
            // code, starts the page without expecting a result.
            if (REQUEST_CODE_START_ACTIVITY_BACK_REFRESH == mRequestCode && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, REQUEST_CODE_START_ACTIVITY_BACK_REFRESH);
            } else {
                context.startActivity(intent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code triggers the refresh, which is done by loading the JS_H5_PAGE_REFRESH
        // script into the current page.
        if (requestCode == REQUEST_CODE_START_ACTIVITY_BACK_REFRESH && mWebView != null) {
            mWebView.loadUrl(JSCommondMethod.JS_H5_PAGE_REFRESH);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebErrView != null) {
            // Forwards resume to the error view and WebView so each restarts the work it paused in
            // onPause.
            mWebErrView.onResume();
        }
        UCLogUtil.d(TAG,"onResume");
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebErrView != null) {
            mWebErrView.onPause();
        }
        UCLogUtil.d(TAG,"onPause");
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        UCLogUtil.d(TAG,"onDestroy");
        if (mWebErrView != null) {
            mWebErrView.onDestroy();
        }
        // Drops pending NewPageTasks and bridge messages so none of them runs against the
        // destroyed WebView.
        mFragmentHandler.removeCallbacksAndMessages(null);
        if (mWebView != null) {
            mWebView.removeAllViews();
            // The WebView is detached from its parent before it is cleared and destroyed.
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
        // Nulling the dialog afterwards stops later code from showing or resizing a dismissed
        // dialog.
        dismissDialog();
        super.onDestroy();
    }

    private void dismissDialog() {
        if (mRotatingAlertDialog != null) {
            mRotatingAlertDialog.dismiss();
        }
        if (mBottomSheetDialog != null) {
            UCLogUtil.d(TAG,"dismissDialog mBottomSheetDialog");
            mBottomSheetDialog.dismiss();
            mBottomSheetDialog = null;
        }
    }

    public void showLoading() {
        // Shown only while the fragment is added. The spinner cannot be cancelled by the user and
        // is closed by endLoading or dismissDialog.
        if (isAdded()) {
            COUIAlertDialogBuilder builder = new COUIAlertDialogBuilder(requireActivity(),
                    com.support.appcompat.R.style.COUIAlertDialog_Rotating);
            builder.setCancelable(false);
            mRotatingAlertDialog = builder.setTitle(R.string.auth_dialog_loading_text).show();
            final EffectiveAnimationView rotatingView = mRotatingAlertDialog
                    .findViewById(com.support.appcompat.R.id.progress);
            // The animation plays only while the spinner view is attached to a window and pauses
            // once it is detached.
            rotatingView.getViewTreeObserver().addOnWindowAttachListener(
                    new ViewTreeObserver.OnWindowAttachListener() {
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

    public void endLoading() {
        // Called when the page reports its DOM has loaded and from loadError; it expects
        // showLoading to have created the dialog.
        mRotatingAlertDialog.dismiss();
    }
}
