/*
 * Tests OAuthPageActivity, the full-page decision screen. It is launched with the decision URL,
 * the request and a reply messenger, and the test then acts as the page through the bridge;
 * callBridge and finish are shared with the dialog-screen tests. A finish whose result already
 * holds a code is replied as it is. An authDecision result holding a session goes to the
 * authorization server that TestSupport.server() starts, and the code or token the server grants
 * is replied. The authorize helper queries that server directly, both to open a session and to
 * check afterwards that the grant was recorded. Finishes with a different operateType, or from a
 * WebView that is not the page's, are ignored.
 */
package com.platform.oms.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;


import com.coui.appcompat.toolbar.COUIToolbar;
import com.platform.oms.bean.OMSOAuthRequest;
import com.platform.oms.bean.OMSOAuthResponse;
import com.platform.oms.oauth.tool.OMSOAuthConstant;
import com.platform.oms.ui.PageWebFragment;
import com.platform.oms.utils.AuthNavigationUtils;
import com.platform.usercenter.tools.ui.BarUtils;

import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class OAuthPageActivityTest {
    /**
     * Also passed as the page URL in callBridge's onJsPrompt call.
     */
    private static final String DECISION_URL = "http://127.0.0.1:1/oauth/decision?display=page";

    /**
     * Receives the reply of the page that a test launches itself.
     */
    private final TestSupport.Replies mReplies = new TestSupport.Replies();

    /**
     * Default launch: a code request with display page, replying to mReplies.
     */
    private Intent launchIntent() {
        return launchIntent(TestSupport.request("token-1", "openid", "code", "page"), mReplies);
    }

    private static Intent launchIntent(OMSOAuthRequest request, TestSupport.Replies replies) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OAuthPageActivity.class);
        intent.putExtra(OMSOAuthConstant.EXTRA_URL, DECISION_URL);
        intent.putExtra(OMSOAuthConstant.KEY_EXTRA_AUTH_REQUET_ENTITY, request);
        intent.putExtra(OMSOAuthConstant.KEY_EXYRA_THIRDPART_MESSENGER, replies.messenger());
        return intent;
    }

    /**
     * Builds and sets up a page whose request has the given responseType and which replies to the
     * given Replies.
     */
    private static OAuthPageActivity launch(String responseType, TestSupport.Replies replies) {
        return Robolectric.buildActivity(OAuthPageActivity.class,
                launchIntent(TestSupport.request("token-1", "openid", responseType, "page"), replies)).setup().get();
    }

    /**
     * The page's WebView belongs to the PageWebFragment in activity_fragment_frame_layout.
     */
    static WebView webView(OAuthPageActivity activity) {
        return ((PageWebFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.activity_fragment_frame_layout)).getWebView();
    }

    /**
     * What the page does: prompt("rainbow://JSCommondMethod:1/method?{params}") through the WebView's
     * chrome client; then the main looper runs the messages the bridge posted.
     */
    static void callBridge(WebView webView, String method, JSONObject params) {
        String message = "rainbow://JSCommondMethod:1/" + method + (params == null ? "" : "?" + params);
        shadowOf(webView).getWebChromeClient()
                .onJsPrompt(webView, DECISION_URL, message, "", new JsPromptResult(result -> { }));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * onFinish's params: {"needResult":true,"operate":{operateSuccess, operateType, operateResult}}.
     */
    static JSONObject finish(String type, boolean success, String result) {
        try {
            // operateResult is put as a string that holds JSON, not as a nested object.
            return new JSONObject().put("needResult", true).put("operate", new JSONObject()
                    .put("operateType", type).put("operateSuccess", success).put("operateResult", result));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The stand-in server's v1.3 authorize answer for this user (a new session unless already granted).
     */
    private static JSONObject authorize(String user, String responseType) throws Exception {
        // The path is appended straight to baseUrl, so baseUrl is taken to end with a slash.
        String url = TestSupport.server().baseUrl() + "api/oauth2/mobile/app/v1.3/authorize?appId=app-1&scope=openid"
                + "&authenticationToken=" + user + "&responseType=" + responseType;
        // Returns the data object, which has processSessionId when a new session was opened.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return new JSONObject(response.body().string()).getJSONObject("data");
        }
    }

    /**
     * The page's decision result that goes through authFromH5.
     */
    static String authDecision(String session) throws JSONException {
        // responseType auth, the session id and the approved scope openid.
        return new JSONObject().put("responseType", "auth").put("process_session_id", session)
                .put("approved_scope", "openid").toString();
    }

    /**
     * Runs the action on a fresh page and returns the failure it replied; the page closes.
     */
    private static String failure(Consumer<OAuthPageActivity> action) {
        // A fresh Replies for each call, so each failure is read from its own page.
        TestSupport.Replies replies = new TestSupport.Replies();
        OAuthPageActivity activity = launch("code", replies);
        action.accept(activity);
        OMSOAuthResponse response = replies.response();
        assertFalse(response.success);
        assertTrue(activity.isFinishing());
        return response.errorCode;
    }

    @Test
    public void opensWithToolbarAndLoadsTheDecisionUrl() {
        OAuthPageActivity activity = Robolectric.buildActivity(OAuthPageActivity.class, launchIntent()).setup().get();

        assertNotNull(activity.findViewById(R.id.toolbar));
        // The toolbar must be exactly COUIToolbar, not a subclass.
        assertEquals(COUIToolbar.class, activity.findViewById(R.id.toolbar).getClass());
        assertEquals(DECISION_URL, shadowOf(webView(activity)).getLastLoadedUrl());
    }

    // The toolbar's status-bar padding in gesture navigation, with no views to free from the
    // system windows.
    @Test
    public void gestureNavigationPadsTheToolbarWithoutViewsToFree() {
        // Set before the call, because the padding depends on this setting.
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "navigation_mode", 2);
        View toolbar = new View(RuntimeEnvironment.getApplication());
        // The views array is null, so only the toolbar is padded, by the status bar height.
        AuthNavigationUtils.activityContainMultiFragmentPage(toolbar, (View[]) null);
        assertEquals(BarUtils.getStatusBarHeight(), toolbar.getPaddingTop());
    }

    @Test
    public void pageFinishWithACodeRepliesTheCode() {
        OAuthPageActivity activity = launch("code", mReplies);

        // The code and redirect_uri from the result are replied as they are, together with the
        // request's tag tag-1.
        callBridge(webView(activity), "onFinish",
                finish("authentication", true, "{\"code\":\"code-1\",\"redirect_uri\":\"app://back\"}"));

        OMSOAuthResponse response = mReplies.response();
        assertTrue(response.success);
        assertEquals("tag-1", response.reuquestTag);
        OMSOAuthResponse.OMSAuthCodeResult result = (OMSOAuthResponse.OMSAuthCodeResult) response.authResult;
        assertEquals("code-1", result.code);
        assertEquals("app://back", result.redirect_uri);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageAuthDecisionGoesToTheServerAndRepliesItsCode() throws Exception {
        // A user name used nowhere else, so the server has no earlier grant and opens a new
        // session.
        String session = authorize("user-page-code", "code").getString("processSessionId");
        OAuthPageActivity activity = launch("code", mReplies);

        callBridge(webView(activity), "onFinish", finish("authentication", true, authDecision(session)));

        OMSOAuthResponse response = mReplies.response();
        assertTrue(response.success);
        String code = ((OMSOAuthResponse.OMSAuthCodeResult) response.authResult).code;
        // The code must be a real value that differs from the session id, so the session was
        // exchanged and not echoed back.
        assertFalse(code == null || code.isEmpty() || code.equals(session));
        assertTrue(activity.isFinishing());
        // the decision was recorded: the same user is now granted without a new session
        assertFalse(authorize("user-page-code", "code").has("processSessionId"));
    }

    @Test
    public void pageAuthDecisionForATokenRequestRepliesTheServersToken() throws Exception {
        String session = authorize("user-page-token", "token").getString("processSessionId");
        OAuthPageActivity activity = launch("token", mReplies);

        callBridge(webView(activity), "onFinish", finish("authentication", true, authDecision(session)));

        OMSOAuthResponse response = mReplies.response();
        assertTrue(response.success);
        OMSOAuthResponse.OMSAuthTokenResult token = (OMSOAuthResponse.OMSAuthTokenResult) response.authResult;
        assertNotNull(token.access_token);
        assertNotNull(token.id_token);
        assertEquals("Bearer", token.token_type);
        // The server's grant must carry an access token and an id token, type Bearer, 3600 seconds
        // and scope openid.
        assertEquals(3600L, token.expires_in);
        assertEquals("openid", token.scope);
    }

    @Test
    public void pageAuthDecisionTheServerRejectsGives80082() throws Exception {
        // Started so that the decision reaches a running server, which knows no session called
        // no-such-session.
        TestSupport.server();
        OAuthPageActivity activity = launch("code", mReplies);

        callBridge(webView(activity), "onFinish", finish("authentication", true, authDecision("no-such-session")));

        assertEquals("80082", mReplies.response().errorCode);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageRefusalEmptyResultAndBackReplyTheirErrors() {
        // Here a refusal gives 80081, unlike the 80082 of the dialog screens. An empty result on
        // success gives 80091, and back gives 80083.
        assertEquals("80081", failure(activity -> callBridge(webView(activity), "onFinish",
                finish("authentication", false, "{\"code\":\"c\"}"))));
        assertEquals("80091", failure(activity -> callBridge(webView(activity), "onFinish",
                finish("authentication", true, ""))));
        assertEquals("80083", failure(OAuthPageActivity::onBackPressed));
    }

    @Test
    public void pageIgnoresFinishesNotMeantForIt() {
        OAuthPageActivity activity = launch("code", mReplies);
        WebView webView = webView(activity);

        // The operateType loginVerify is not this page's type, so the finish is ignored.
        callBridge(webView, "onFinish", finish("loginVerify", true, "{\"code\":\"c\"}"));
        WebView other = new WebView(activity);
        // The same chrome client is fitted to another WebView, so the call arrives but comes from
        // a WebView that is not the page's.
        other.setWebChromeClient(shadowOf(webView).getWebChromeClient());
        callBridge(other, "onFinish", finish("authentication", true, "{\"code\":\"c\"}"));

        // After both calls there is no reply and the page stays open.
        assertTrue(mReplies.messages.isEmpty());
        assertFalse(activity.isFinishing());
    }
}
