package com.platform.oms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.platform.oms.oauth.OAuthPageActivity;
import com.platform.oms.oauth.R;
import com.platform.oms.oauth.TestSupport;
import com.platform.oms.ui.js.CommonRegisterManager;
import com.platform.oms.ui.js.JSMethodInterface;
import com.platform.oms.ui.widget.ErrView;
import com.platform.usercenter.jsbridge.JSBridgeInterface;
import com.platform.usercenter.jsbridge.JsCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

@RunWith(RobolectricTestRunner.class)
public class WebPagesAndBridgeTest {
    /**
     * Tests add their own query parameters with "&" after display=page.
     */
    private static final String URL = "https://h5.example/oauth/decision?display=page";

    private final Context mApp = RuntimeEnvironment.getApplication();
    private OAuthPageActivity mActivity;
    private WebView mWebView;

    /** A bridge class given through method_class_names. */
    public static class PageBridge {
        @JSBridgeInterface
        public static void echo(WebView webView, JSONObject json, JsCallback callback, Handler handler) {
            // Answers success with the JSON it received as its data.
            JsCallback.invokeJsCallback(callback, true, json, null);
        }

        public static void notExported(WebView webView, JSONObject json, JsCallback callback, Handler handler) {
            JsCallback.invokeJsCallback(callback, true, null, null);
        }
    }

    @After
    public void unregister() {
        // CommonRegisterManager is a singleton, so without this a registerJS call in one test
        // would still answer the next.
        CommonRegisterManager.getInstance().registerJS(null);
    }

    private void open(String url, String methodClassNames) {
        Intent intent = new Intent(mApp, OAuthPageActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("EXTRA_AUTH_REQUET_ENTITY", TestSupport.request("token-1", "openid", "code", "page"));
        intent.putExtra("EXYRA_THIRDPART_HANDLER", new TestSupport.Replies().messenger());
        // methodClassNames may be null; the last test passes several names joined by "&".
        intent.putExtra("method_class_names", methodClassNames);
        mActivity = Robolectric.buildActivity(OAuthPageActivity.class, intent).setup().get();
        // mPageWebFragment is reachable because this test shares its package with the activity.
        mWebView = mActivity.mPageWebFragment.getWebView();
    }

    private void click(String link) {
        // True means the container took the link itself instead of letting the WebView load it.
        assertTrue(client().shouldOverrideUrlLoading(mWebView, link));
    }

    private WebViewClient client() {
        return shadowOf(mWebView).getWebViewClient();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock and runs the delayed tasks that come due, which lets
        // tests step to either side of the 200 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String lastUrl() {
        return shadowOf(mWebView).getLastLoadedUrl();
    }

    /** Sends prompt(message) from the page and returns the answer for port 7, or null if none came. */
    private JSONObject call(String message) throws Exception {
        shadowOf(mWebView).getWebChromeClient().onJsPrompt(mWebView, URL, "rainbow://" + message, "",
                new JsPromptResult(result -> { }));
        String head = "RainbowBridge.onComplete(7,";
        // The last loaded URL keeps any earlier answer, so a call that gets no answer returns the
        // one before it; the getToken test reloads URL first for that reason.
        String url = lastUrl();
        if (url == null || !url.contains(head)) {
            return null;
        }
        // Takes the text from just after "onComplete(7," up to the last two characters of the URL,
        // and parses it as the answer object.
        return new JSONObject(url.substring(url.indexOf(head) + head.length(), url.length() - 2));
    }

    private Intent nextStarted() {
        return shadowOf(mActivity).getNextStartedActivity();
    }

    /**
     * Installs a package with one activity that has a VIEW filter (DEFAULT and BROWSABLE
     * categories) for the scheme; flags decide whether the package counts as a system app.
     */
    private void installHandler(String pkg, int flags, String scheme) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Open";
        activity.applicationInfo = info.applicationInfo;
        shadowOf(mApp.getPackageManager()).installPackage(info);
        shadowOf(mApp.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme(scheme);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, activity.name), filter);
    }

    // A link loads in place or, after 200 ms, in a new LoadingWebActivity.
    @Test
    public void linkLoadsInPlaceOrOpensANewPage() {
        open(URL, null);
        String inPlace = "https://h5.example/step2?LoadInCurrentPage=true";
        // A link with LoadInCurrentPage=true loads in the current WebView at once, and
        // shouldOverrideUrlLoading still returns true.
        click(inPlace);
        assertEquals(inPlace, lastUrl());

        String other = "https://h5.example/terms?LoadInCurrentPage=false";
        click(other);
        // The new page is not started at 199 ms but is at 200 ms, and the current page keeps the
        // in-place URL.
        idle(199);
        assertNull(nextStarted());
        idle(1);
        Intent started = nextStarted();
        assertEquals(LoadingWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(other, started.getStringExtra("extra_url"));
        assertEquals(inPlace, lastUrl());
    }

    @Test
    public void onBackRefreshStartsForResultAndRefreshesOnReturn() {
        // With onBackRefresh=true on the page URL, a new page is started for a result. Any result,
        // even RESULT_CANCELED, then makes the page run the onRefresh script.
        open(URL + "&onBackRefresh=true", null);
        click("https://h5.example/terms");
        idle(200);
        ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(WebviewLoadingActivity.REQUEST_CODE_START_ACTIVITY_BACK_REFRESH, started.requestCode);

        shadowOf(mActivity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:if(window.onRefresh){onRefresh()}", lastUrl());
    }

    @Test
    public void aSecondLinkWithinTheDelayReplacesTheFirst() {
        open(URL, null);
        click("https://h5.example/first");
        // The second click comes 100 ms into the first delay; after another 200 ms only one page
        // has started, with the second URL, so the first start was dropped.
        idle(100);
        click("https://h5.example/second");
        idle(200);
        assertEquals("https://h5.example/second", nextStarted().getStringExtra("extra_url"));
        assertNull(nextStarted());
    }

    @Test
    public void otherSchemesOpenOnlyASystemApp() {
        // The market handler is an ordinary app and the tel handler is a system app; only the tel
        // link leads to a start.
        installHandler("com.example.store", 0, "market");
        installHandler("com.android.phone", ApplicationInfo.FLAG_SYSTEM, "tel");
        open(URL, null);

        click("market://details?id=com.example");
        idle(200);
        assertNull(nextStarted());

        click("tel:10086");
        idle(200);
        Intent started = nextStarted();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("tel:10086", started.getDataString());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    // Offline: the error view shows; a tap retries once back online.
    @Test
    public void offlineShowsTheErrorViewAndATapRetries() {
        // Going offline before the page opens makes the error view show in place of the WebView
        // container, and nothing is loaded.
        TestSupport.setOnline(false);
        open(URL, null);
        View errView = mActivity.findViewById(R.id.web_error_view);
        assertEquals(View.VISIBLE, errView.getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.wv_container).getVisibility());
        assertNull(lastUrl());

        TestSupport.setOnline(true);
        // Back online, a tap reloads URL; the error view and the container only swap back once
        // onPageFinished runs.
        errView.performClick();
        assertEquals(URL, lastUrl());
        client().onPageStarted(mWebView, URL, null);
        client().onPageFinished(mWebView, URL);
        assertEquals(View.GONE, errView.getVisibility());
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.wv_container).getVisibility());
    }

    @Test
    public void anErrorViewBuiltInCodeShowsOneImageAndFollowsTheLifecycle() {
        open(URL, null);
        // An ErrView built in code shows the animated image and hides the static one; the
        // lifecycle and visibility calls that follow are only expected not to throw.
        ErrView view = new ErrView(mActivity);
        assertEquals(View.VISIBLE, view.findViewById(R.id.error_img_anim).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.error_img).getVisibility());
        view.onPause();
        view.onResume();
        view.setVisibility(View.GONE);
    }

    // A page opened with back_to_keyword closes, on back, the pages above the page of
    // that keyword; with no such page it still closes.
    @Test
    public void backToKeywordReturnsToThePageOfThatKeyword() {
        open(URL, null);
        // The open OAuthPageActivity's URL contains "decision"; back on terms finishes terms alone
        // and leaves that page open.
        LoadingWebActivity terms = page("https://h5.example/terms", "decision");
        terms.onBackPressed();
        assertTrue(terms.isFinishing());
        assertFalse(mActivity.isFinishing());

        // No open page matches "nowhere", yet back still finishes the page.
        LoadingWebActivity help = page("https://h5.example/help", "nowhere");
        help.onBackPressed();
        assertTrue(help.isFinishing());
    }

    private LoadingWebActivity page(String url, String backToKeyword) {
        Intent intent = new Intent(mApp, LoadingWebActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("back_to_keyword", backToKeyword);
        return Robolectric.buildActivity(LoadingWebActivity.class, intent).setup().get();
    }

    @Test
    public void aFailedLoadShowsTheServerErrorAndTapsWaitForTheLoadToEnd() {
        TestSupport.setOnline(false);
        open(URL, null);
        TestSupport.setOnline(true);
        View errView = mActivity.findViewById(R.id.web_error_view);
        // With a load started, a tap on the error view does not reload: lastUrl stays null until
        // the load ends.
        client().onPageStarted(mWebView, URL, null);
        errView.performClick();
        assertNull(lastUrl());

        boolean[] cancelled = {false};
        // An SSL error gets cancel() called on its handler. The page then shows the error view
        // with auth_server_error_tips, and a tap after onPageFinished reloads URL.
        client().onReceivedSslError(mWebView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        client().onPageFinished(mWebView, URL);
        assertTrue(cancelled[0]);
        assertEquals(View.VISIBLE, errView.getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.wv_container).getVisibility());
        assertEquals(mApp.getString(R.string.auth_server_error_tips),
                ((TextView) mActivity.findViewById(R.id.err_text)).getText().toString());
        errView.performClick();
        assertEquals(URL, lastUrl());
    }

    // The page asks for the client context and headers and gets them as JSON.
    @Test
    public void clientContextAndHeadersAnswerThePage() throws Exception {
        open(URL, null);
        // getClientContext answers with the package name and a language; getHeaderJson's Ext-App
        // value begins with the package name and "/".
        JSONObject context = call("JSCommondMethod:7/getClientContext");
        assertTrue(context.getBoolean("success"));
        assertEquals(mApp.getPackageName(), context.getJSONObject("data").getString("packagename"));
        assertTrue(context.getJSONObject("data").has("language"));

        JSONObject headers = call("JSCommondMethod:7/getHeaderJson");
        assertTrue(headers.getBoolean("success"));
        assertTrue(headers.getJSONObject("data").getString("Ext-App").startsWith(mApp.getPackageName() + "/"));
    }

    @Test
    public void openBrowserAndStartActivityStartIntentsAndRefreshReloads() throws Exception {
        open(URL, null);
        // openBrowser starts a VIEW intent for the URL it is given.
        call("JSCommondMethod:7/openBrowser?{\"url\":\"https://example.com/help\"}");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/help", browser.getDataString());

        // startActivity builds an intent with the given action and package, and it turns each
        // object in the extra array into string extras.
        call("JSCommondMethod:7/startActivity?{\"action\":\"com.example.OPEN\",\"pkgName\":\"com.example.app\","
                + "\"extra\":[{\"from\":\"page\"}]}");
        Intent activity = nextStarted();
        assertEquals("com.example.OPEN", activity.getAction());
        assertEquals("com.example.app", activity.getPackage());
        assertEquals("page", activity.getStringExtra("from"));

        assertTrue(call("JSCommondMethod:7/refresh").getBoolean("success"));
        assertEquals(1, shadowOf(mWebView).getReloadInvocations());
    }

    @Test
    public void getTokenAndStatisticsReachTheRegisteredInterfaceOnly() throws Exception {
        // Only the registered JSMethodInterface receives getToken and statisticsDCS, with the JSON
        // as sent; statisticsDCS never invokes its callback, so its call() result is ignored.
        List<String> calls = new ArrayList<>();
        CommonRegisterManager.getInstance().registerJS(new JSMethodInterface() {
            @Override
            public void getToken(WebView webview, JSONObject json, JsCallback callback, Handler handler) {
                calls.add("getToken " + json);
                JsCallback.invokeJsCallback(callback, true, null, null);
            }

            @Override
            public void statisticsDCS(WebView webview, JSONObject json, JsCallback callback, Handler handler) {
                calls.add("statisticsDCS " + json);
            }
        });
        open(URL, null);
        assertTrue(call("JSCommondMethod:7/getToken?{\"scope\":\"openid\"}").getBoolean("success"));
        call("JSCommondMethod:8/statisticsDCS?{\"event\":\"show\"}");
        assertEquals(List.of("getToken {\"scope\":\"openid\"}", "statisticsDCS {\"event\":\"show\"}"), calls);

        // Reloading URL drops the earlier answer from lastUrl, so the null below means getToken
        // got no answer once unregistered, and the interface was not called again.
        CommonRegisterManager.getInstance().registerJS(null);
        mWebView.loadUrl(URL);
        assertNull(call("JSCommondMethod:7/getToken"));
        assertEquals(2, calls.size());
    }

    @Test
    public void methodClassNamesAddAnnotatedMethodsBesideJSCommondMethod() throws Exception {
        // Only the first page registers them: the pages that earlier tests left open are dropped.
        Field pages = LoadingWebActivity.class.getDeclaredField("mActivityStacks");
        pages.setAccessible(true);
        ((Stack<?>) pages.get(null)).clear();
        // Names are separated by "&"; the unknown first class does not keep PageBridge from being
        // added, and JSCommondMethod still answers beside it.
        open(URL, "no.such.Bridge&" + PageBridge.class.getName());
        JSONObject echo = call("PageBridge:7/echo?{\"v\":1}");
        assertTrue(echo.getBoolean("success"));
        assertEquals(1, echo.getJSONObject("data").getInt("v"));
        assertTrue(call("JSCommondMethod:7/refresh").getBoolean("success"));

        // The page gets an answer with success false for the method that lacks @JSBridgeInterface.
        assertFalse(call("PageBridge:7/notExported").getBoolean("success"));
    }
}
