/*
 * Shows a web page in an activity whose behaviour is set by query parameters of its start URL, and
 * keeps every live instance on a shared static stack so a page can close back to an earlier page
 * whose URL contains a keyword. onCreate reads the URL, back keyword and extra bridge class names
 * from the intent, then pushes the instance onto the stack. The nested fragment turns off WebView
 * file and content access, registers JS bridge classes, routes prompt messages to the bridge, and
 * opens links that leave the current page through a delayed task. That task starts a new instance
 * of this activity for http and https links, for a result when the opener asked to refresh on
 * return, and otherwise hands the link to a system app. finish either closes normally or, when a
 * back keyword is set, unwinds the stack instead.
 */
package com.platform.oms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;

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

public class LoadingWebActivity extends WebviewLoadingActivity {
    private static final String TAG = "LoadingWebActivity";
    private static final String KEY_IS_TRANSLUCENTBAR = "isTranslucentBar";
    private static final String KEY_ON_BACK_REFRESH = "onBackRefresh";
    private static final String KEY_INTERCEPT_BACK = "intercept_back";
    protected String mUrl;

    /**
     * Holds each instance created here, newest on top; pushed in onCreate, removed in finish and
     * onDestroy, and popped while unwinding in matchUrlKeyword.
     */
    private static final Stack<LoadingWebActivity> mActivityStacks = new Stack<>();

    protected PageWebFragment mPageWebFragment;
    // 返回时是否需要刷新页面
    private boolean mNeedBackRefresh;
    /**
     * When true and the WebView has history, the back key steps back in history instead of closing
     * the page.
     */
    private boolean mIntercept;
    /**
     * When non-empty, finish unwinds to the nearest stacked page whose URL contains this text
     * instead of closing only this page.
     */
    private String mBackKeyWord;
    // 扩展参数，表示给网页提供其他jsb能力的类名列表
    private String mMethodClassNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A recreated instance finishes at once, but the rest of onCreate still runs and pushes it
        // onto the stack; onDestroy later takes it off again.
        if (savedInstanceState != null) {
            finish();
        }
        // The extras are read before super.onCreate, so mUrl is already set whenever the base
        // class asks getFragment for the page.
        mUrl = getIntent().getStringExtra(EXTRA_URL);
        mBackKeyWord=getIntent().getStringExtra(EXTRA_BACK_TO_KEYWORD);
        initUrlParam();
        mMethodClassNames = getIntent().getStringExtra(EXTRA_METHOD_CLASS_NAMES);
        super.onCreate(savedInstanceState);
        // 把本Activity添加到任务栈
        mActivityStacks.add(this);
    }

    protected void initUrlParam() {
        // With an empty URL the three flags are left as they were.
        if (!TextUtils.isEmpty(mUrl)) {
            mIsNeedRedrawTranslucentBar = initStatusbar(mUrl);
            // 是否需要返回是刷新
            mNeedBackRefresh = isNeedBackRefresh(mUrl);
            mIntercept = isInterceptBack(mUrl);
        }
    }

    /**
     * 判断当前网页是否需要重绘状态栏颜色
     *
     * @param url webPage url
     * @return true: redraw statusbar
     */
    private boolean initStatusbar(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                // Only an explicit "false" in any case turns redrawing off; a missing parameter
                // gives null, so the result is true. Example: ?isTranslucentBar=FALSE gives false,
                // no parameter gives true.
                return !"false".equalsIgnoreCase(Uri.parse(url).getQueryParameter(KEY_IS_TRANSLUCENTBAR));
            } catch (Exception e) {
                UCLogUtil.e(TAG, e);
            }
        }
        return false;
    }

    /**
     * url中参数onBackRefresh为true时，返回后在onActivityResult()中执行刷新
     */
    private boolean isNeedBackRefresh(String url) {
        try {
            // Only "true" in any case enables refresh-on-return; missing or any other value gives
            // false.
            return "true".equalsIgnoreCase(Uri.parse(url).getQueryParameter(KEY_ON_BACK_REFRESH));
        } catch (Exception e) {
            UCLogUtil.e(TAG, e);
        }
        return false;
    }

    private boolean isInterceptBack(String url) {
        boolean ret = false;
        try {
            // Unlike onBackRefresh this match is case-sensitive, so intercept_back=True yields
            // false.
            ret = "true".equals(Uri.parse(url).getQueryParameter(KEY_INTERCEPT_BACK));
        } catch (Exception e) {
            UCLogUtil.e(TAG, e);
        }
        return ret;
    }


    /**
     * A non-empty URL opens a new page that carries the keyword; an empty one unwinds the stack.
     * finish passes an empty URL, so from there it always unwinds.
     */
    private void returnToSpecificPage(String url,String keyWord){
        if (TextUtils.isEmpty(keyWord)){
            return;
        }
        List<LoadingWebActivity> loadingWebActivities =new ArrayList<>();
        if (!TextUtils.isEmpty(url)){
            if( mPageWebFragment instanceof CommonWebFragment){
                ((CommonWebFragment) mPageWebFragment).openNewPage(this,url,keyWord);
            }
        }else{
            matchUrlKeyword(loadingWebActivities,keyWord);
        }
    }

    /**
     * Pops from the top until the top page's URL contains the keyword or the stack is empty; the
     * matching page stays. Example: stack [A "…/home", B, C, D] with keyword "home": D is popped
     * first and kept apart, C and B go to the list, A matches, so C and B get finishNoAnim and D
     * gets finish. If the top page already matches, nothing is popped or finished.
     */
    private void matchUrlKeyword(List<LoadingWebActivity> loadingWebActivities ,String keyWord){
        LoadingWebActivity  loadingWebActivity=null;
        while (true){
          // With no page of that keyword left, every popped page is finished.
          LoadingWebActivity activity = mActivityStacks.isEmpty() ? null : mActivityStacks.peek();
           // String.valueOf turns a null URL into "null", so the check never throws on a page
           // without a URL.
           if (activity == null || String.valueOf(activity.getLoadUrl()).contains(keyWord)){
               for (LoadingWebActivity ac: loadingWebActivities){
                   ac.finishNoAnim();
               }
               if (null!=loadingWebActivity){
                   loadingWebActivity.finish();
               }
               return;
           }else{
               if (null==loadingWebActivity){
                   loadingWebActivity =mActivityStacks.pop();
               }else{
                  loadingWebActivities.add(mActivityStacks.pop());
               }
           }
        }
    }

    @Override
    protected PageWebFragment getFragment() {
        // The created fragment is kept in mPageWebFragment, which back handling, menu clicks and
        // refresh use later.
        return mPageWebFragment = CommonWebFragment.newInstance(mUrl);
    }

    public static class CommonWebFragment extends PageWebFragment {
        private WebSettings mWebSettings;
        private NewPageTask mNewPageTask;

        public static CommonWebFragment newInstance(String url) {
            Bundle args = new Bundle();
            args.putString(WEB_VIEW_INIT_URL, url);
            CommonWebFragment fragment = new CommonWebFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onAttach(@NonNull Context context) {
            super.onAttach(context);
        }

        @Override
        protected void initView(View view) {
            super.initView(view);
            mWebSettings = mWebView.getSettings();
            mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebSettings.setAllowFileAccess(false);
            mWebSettings.setAllowContentAccess(false);
            mWebSettings.setAllowFileAccessFromFileURLs(false);
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);
            initJsInterface();
         }

        private void initJsInterface() {
            LoadingWebActivity loadingWebActivity = (LoadingWebActivity) requireActivity();
            // Bridge classes are registered only when the shared stack holds exactly one page;
            // pages opened on top of it skip this step.
            if (loadingWebActivity.mActivityStacks.size()==1){
                // 初始化需要注入的jsbridge方法集
                if (TextUtils.isEmpty(loadingWebActivity.mMethodClassNames)) {
                    RainbowBridge.getInstance().clazz(JSCommondMethod.class).inject();
                } else {
                    // 若存在扩展参数，则需要执行获取对应的类执行注册
                    List<String> classList = new ArrayList<>(Arrays.asList(loadingWebActivity.mMethodClassNames.split("&")));
                    if (!classList.contains(JSCommondMethod.class.getName())) {
                        classList.add(JSCommondMethod.class.getName());
                    }
                    for (String className : classList) {
                        try {
                            Class clz = Class.forName(className);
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
            setKeyInteruptBackKey(false);

        }


        @Override
        protected WebChromeClient getWebChromeClient() {
            return new JsBridgeWebChromeClient() {
                @Override
                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                     // The prompt is confirmed at once with no value, and returning true tells the
                     // WebView the prompt is handled so no dialog appears; the message itself is
                     // dispatched through JsCallJava on the activity handler.
                     result.confirm();
                     UCLogUtil.e(message);
                    LoadingWebActivity loadingWebActivity = (LoadingWebActivity) requireActivity();
                    JsCallJava.newInstance().call(view,loadingWebActivity.mActivityHandler,message);
                     return true;
                }
            };
        }

        @Override
        protected void customShouldOverrideUrlLoading(WebView view, String url) {
            // 当前页内加载时更新返回拦截状态
            if (isLoadInCurPage(url)) {
                LoadingWebActivity loadingWebActivity = (LoadingWebActivity) requireActivity();
                loadingWebActivity.mIntercept = loadingWebActivity.isInterceptBack(url);
                super.customShouldOverrideUrlLoading(view, url);
            } else {
                openNewPage(view.getContext(), url);
            }
        }


        public void openNewPage(Context context, String url) {
            // A pending task is cancelled first, so several links within the 200 ms delay open
            // only the last one.
            if (mNewPageTask != null) {
                mFragmentHandler.removeCallbacks(mNewPageTask);
            }
            LoadingWebActivity loadingWebActivity = (LoadingWebActivity) requireActivity();
            // This page's own onBackRefresh flag picks the request code; with it the new page is
            // started for a result and onActivityResult reruns the page's refresh JS method.
            if (loadingWebActivity.mNeedBackRefresh) {
                mNewPageTask = new NewPageTask(context, url, REQUEST_CODE_START_ACTIVITY_BACK_REFRESH);
            } else {
                mNewPageTask = new NewPageTask(context, url, REQUEST_CODE_START_ACTIVITY_DEFAULT);
            }
            mFragmentHandler.postDelayed(mNewPageTask, 200);
        }

        /**
         * Same as the two-argument form, but the new page gets the keyword and unwinds back to it
         * when it finishes.
         */
        public void openNewPage(Context context, String url,String keyword) {
            if (mNewPageTask != null) {
                mFragmentHandler.removeCallbacks(mNewPageTask);
            }
            LoadingWebActivity loadingWebActivity = (LoadingWebActivity) requireActivity();

            if (loadingWebActivity.mNeedBackRefresh) {
                mNewPageTask = new NewPageTask(context, url, REQUEST_CODE_START_ACTIVITY_BACK_REFRESH,keyword);
            } else {
                mNewPageTask = new NewPageTask(context, url, REQUEST_CODE_START_ACTIVITY_DEFAULT,keyword);
            }
            mFragmentHandler.postDelayed(mNewPageTask, 200);
        }

    }


    public void runJsMethodOnRefresh() {
        if (null != mPageWebFragment) {
            mPageWebFragment.runJsMethod(JSCommondMethod.JS_H5_PAGE_REFRESH);
        }
    }

    @Override
    public void onBackPressed() {
        if (mPageWebFragment != null ) {
            // History is used only when interception is on; otherwise the fragment may consume the
            // key, and if it does not, onBackKeyPress closes the page, which can unwind the stack.
            if (mIntercept && mPageWebFragment.getWebView().canGoBack()) {
                mPageWebFragment.getWebView().goBack();
            } else if (!mPageWebFragment.onBackPressed()) {
                onBackKeyPress();
            }
        } else {
            onBackKeyPress();
        }
    }

    protected void onBackKeyPress() {
        finish();
    }

    @Override
    protected String getLoadUrl() {
        return mUrl;
    }


    @Override
    public void finish() {
        if (!TextUtils.isEmpty(mBackKeyWord)){
            // The keyword is cleared before unwinding, so when matchUrlKeyword calls finish on
            // this same activity again it takes the normal branch and really closes.
            String keyword=mBackKeyWord;
            mBackKeyWord="";
            returnToSpecificPage("",keyword);
        }else{
            super.finish();
            mActivityStacks.remove(this);
        }
    }

    /**
     * Same as finish, used for the pages between the first one popped and the matching page.
     */
    private void finishNoAnim(){
        finish();
    }
    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        if (mPageWebFragment != null) {
            mPageWebFragment.runJsMethod(JSCommondMethod.JS_H5_NEXT_BTN_PRESS);
        }
    }

    @Override
    public void onDestroy() {
        if (mActivityHandler != null) {
            // Drops queued messages, such as bridge calls posted to this handler, so none run
            // after the activity is gone.
            mActivityHandler.removeCallbacksAndMessages(null);
        }
        // Also removed here for instances destroyed without passing through the normal branch of
        // finish.
        mActivityStacks.remove(this);
        super.onDestroy();
    }


    /**
     * 使用异步任务打开外部新页面
     */
    private static class NewPageTask implements Runnable {
        private final String mUrl;
        private final Context mContext;
        private final int mRequestCode;
        /**
         * Stays null when built with the three-argument constructor, so no keyword is passed on.
         */
        private String mBackKeyword;

        public NewPageTask(Context context, String link, int requestCode) {
            this.mUrl = link;
            this.mContext = context;
            this.mRequestCode = requestCode;
        }
        public NewPageTask(Context context, String link, int requestCode,String backkeyword) {
            this.mUrl = link;
            this.mContext = context;
            this.mRequestCode = requestCode;
            this.mBackKeyword=backkeyword;
        }
        @Override
        public void run() {
            // An empty URL opens nothing.
            if (!TextUtils.isEmpty(mUrl)) {
                Uri uri = Uri.parse(mUrl);
                String scheme = uri.getScheme();
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    openUrlByWebViewActivity();
                } else {
                    //允许通过外部浏览器打开的其他中转页
                    openUrlByBrowser(uri);
                }
            }
        }

        private void openUrlByWebViewActivity() {
            Intent intent = new Intent(mContext, LoadingWebActivity.class);
            intent.putExtra(EXTRA_URL, mUrl);
            if(!TextUtils.isEmpty(mBackKeyword)){
                intent.putExtra(EXTRA_BACK_TO_KEYWORD, mBackKeyword);
            }
            // The result is requested only for the back-refresh code and an Activity context;
            // otherwise a plain start is used and no refresh follows on return.
            if (REQUEST_CODE_START_ACTIVITY_BACK_REFRESH == mRequestCode && mContext instanceof Activity) {
                ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_START_ACTIVITY_BACK_REFRESH);
            } else {
                mContext.startActivity(intent);
            }
        }

        /**
         * 通过外部浏览器打开不属于http或https协议的url
         *
         * @param uri 需要打开的uri
         */
        private void openUrlByBrowser(Uri uri) {
            try {
                // The URL is parsed as an intent: URI; component and selector are cleared and
                // BROWSABLE added, so the target is resolved by intent filters, and it starts only
                // when the resolved activity belongs to a system app. Otherwise nothing opens.
                Intent intent = Intent.parseUri(mUrl, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                ActivityInfo activityInfo = intent.resolveActivityInfo(mContext.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);
                if (null != activityInfo) {
                    if ((activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                        mContext.startActivity(intent);
                    }
                }
            } catch (Exception e) {
                UCLogUtil.e(TAG, e);
                // When parsing fails, a plain VIEW intent for the URI is tried with the same
                // system-app check.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                ActivityInfo activityInfo = intent.resolveActivityInfo(mContext.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);
                if (null != activityInfo) {
                    if ((activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                        mContext.startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The refresh runs for this request code whatever the result code is.
        if (requestCode == REQUEST_CODE_START_ACTIVITY_BACK_REFRESH) {
            runJsMethodOnRefresh();
        }
    }
}
