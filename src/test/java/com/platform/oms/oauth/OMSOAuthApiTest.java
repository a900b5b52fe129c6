/*
 * Drives OMSOAuthApi the way a caller app would, with every request going over HTTP to one local
 * AuthorizationServer that TestSupport.server() starts on first use. Each test builds an
 * OMSOAuthRequest with TestSupport.request and passes a TestSupport.Replies as the reply target.
 * It then blocks until the main looper has delivered the first reply. For a display other than
 * "none", the SDK starts a service or a preload activity instead of answering at once. The tests
 * then act as the platform: they build that component from the recorded intent and wait for the
 * decision screen it starts.
 */
package com.platform.oms.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.platform.oms.bean.OMSAuthUrlRequest;
import com.platform.oms.bean.OMSOAuthRequest;
import com.platform.oms.bean.OMSOAuthResponse;
import com.platform.oms.bean.request.OMSUserAuthInfoRequest;
import com.platform.oms.bean.request.OMSUserAuthRequest;
import com.platform.oms.bean.response.OMSUserAuthInfoResponse;
import com.platform.oms.standin.AuthorizationServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.UUID;

/**
 * OMSOAuthApi as a caller app calls it, against the stand-in server over HTTP.
 */
@RunWith(RobolectricTestRunner.class)
public class OMSOAuthApiTest {
    /**
     * The application's shadow records each service and activity the SDK starts; the helpers below
     * pop those records one at a time, oldest first.
     */
    private Application mApp;
    /**
     * Default reply target, new for each test; tests that must count replies for a second request
     * give it a Replies of its own.
     */
    private TestSupport.Replies mReplies;
    /** A user of its own for each test, so grants don't leak between tests. */
    private String mToken;

    /**
     * server() starts the server only on its first call in the JVM, so every later test shares it
     * and its stored grants; the random token set here keeps those grants apart per test.
     */
    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        mApp = RuntimeEnvironment.getApplication();
        mReplies = new TestSupport.Replies();
        mToken = UUID.randomUUID().toString();
    }

    /**
     * Uses a private Replies so the silent reply never adds to mReplies, then blocks until a reply
     * arrives or the 10 s limit in TestSupport.await throws.
     */
    private OMSOAuthResponse sendNone(String scope, String responseType) {
        TestSupport.Replies replies = new TestSupport.Replies();
        OMSOAuthApi.sendAuthRequest(mApp, TestSupport.request(mToken, scope, responseType, "none"), replies);
        return replies.response();
    }

    /** A session opened through the silent flow, its id handed out under customizeauthurl. */
    private String openSession(String scope, String responseType) {
        // In the first test, a silent request without customizeauthurl gets a null
        // processSessionId, so the suffix is what yields a usable id here; the cast throws
        // ClassCastException if the scope was already granted and a code or token comes back
        // instead.
        OMSOAuthResponse response = sendNone(scope + " customizeauthurl", responseType);
        return ((OMSAuthUrlRequest.PreLoadUrlResponse) response.authResult).processSessionId;
    }

    private void grant(String scope, String responseType) {
        // The auth call below repeats the full scope string, suffix included, that the session was
        // opened with.
        String sessionId = openSession(scope, responseType);
        TestSupport.Replies replies = new TestSupport.Replies();
        OMSOAuthApi.auth(new OMSUserAuthRequest(sessionId, scope + " customizeauthurl", responseType), replies);
        // Asserting here stops the test at the failed grant itself, rather than later at a missing
        // code or token.
        assertTrue(replies.response().success);
    }

    /** What the platform does with the service the SDK started. */
    private void runStartedService() {
        // Pops the oldest recorded service start, so each call consumes one start; if the SDK
        // started none, the intent is null and getComponent throws.
        Intent service = shadowOf(mApp).getNextStartedService();
        assertEquals(OMSOAuthPreLoadService.class.getName(), service.getComponent().getClassName());
        // Runs onCreate and then onStartCommand as the system would, with flags 0 and start id 1.
        Robolectric.buildService(OMSOAuthPreLoadService.class, service).create().startCommand(0, 1);
    }

    /** What the platform does with the preload activity the SDK started. */
    private ActivityController<OMSOAuthPreLoadActivity> runStartedPreLoadActivity() {
        Intent activity = shadowOf(mApp).getNextStartedActivity();
        assertEquals(OMSOAuthPreLoadActivity.class.getName(), activity.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so whatever it does on
        // creation has already happened when the caller checks replies or started activities.
        return Robolectric.buildActivity(OMSOAuthPreLoadActivity.class, activity).setup();
    }

    private Intent awaitStartedActivity() {
        // A lambda cannot assign a local variable, so a one-element array holds the popped intent;
        // the condition both polls and keeps it, so the start isn't lost.
        Intent[] started = new Intent[1];
        TestSupport.await(() -> (started[0] = shadowOf(mApp).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Gives a late reply or screen the time to come, then checks that none came. */
    private void assertNothingMoreAfter(int replies) {
        // Waits 1500 ms of wall-clock time while await keeps idling the main looper, so any reply
        // or activity start posted late is delivered before the checks below.
        long end = System.currentTimeMillis() + 1500;
        TestSupport.await(() -> System.currentTimeMillis() > end);
        // The argument is the number of replies expected so far; one more means a second reply
        // came after the first.
        assertEquals(replies, mReplies.messages.size());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void silentRequestRepliesASessionUrlUntilGrantedThenTheCodeOrToken() {
        // For a scope not yet granted, the silent flow answers with a decision URL whose display
        // is "none", and with no session id because the scope lacks customizeauthurl.
        OMSAuthUrlRequest.PreLoadUrlResponse session =
                (OMSAuthUrlRequest.PreLoadUrlResponse) sendNone("profile", "code").authResult;
        assertNull(session.processSessionId);
        assertEquals("none", Uri.parse(session.decisionUri).getQueryParameter("display"));

        // After the grant, the same silent request gets a code; the reply has success true and
        // still carries errorCode "80085", and reuquestTag echoes the request's "tag-1".
        grant("profile", "code");
        OMSOAuthResponse code = sendNone("profile", "code");
        assertTrue(code.success);
        assertEquals("80085", code.errorCode);
        assertEquals("tag-1", code.reuquestTag);
        assertNotNull(((OMSOAuthResponse.OMSAuthCodeResult) code.authResult).code);

        // The grant was made with response type code, yet the token request for the same scope is
        // answered with a token, so the grant applies to both response types here.
        OMSOAuthResponse.OMSAuthTokenResult token =
                (OMSOAuthResponse.OMSAuthTokenResult) sendNone("profile", "token").authResult;
        assertNotNull(token.access_token);
        assertEquals("Bearer", token.token_type);
        // Token lifetime in seconds, as the server issues it.
        assertEquals(3600, token.expires_in);
    }

    @Test
    public void silentRequestRepliesTheServersErrorCodeAndMessage() {
        OMSOAuthRequest request = TestSupport.request(mToken, "profile", "code", "none");
        // Without appId the server rejects the request; the reply carries its error constant as a
        // decimal string and its message, and still echoes the request tag.
        request.appId = null;
        OMSOAuthApi.sendAuthRequest(mApp, request, mReplies);

        OMSOAuthResponse response = mReplies.response();
        assertEquals(false, response.success);
        assertEquals(String.valueOf(AuthorizationServer.ERROR_MISSING_APP_ID), response.errorCode);
        assertEquals("appId missing", response.errorMsg);
        assertEquals("tag-1", response.reuquestTag);
    }

    @Test
    public void tokenFlowServiceOpensTheDecisionScreenForEachDisplay() {
        // Each row gives a display value and the activity class expected for it in the token flow:
        // popup, touch and wap share the dialog activity, while page and mobile share the page
        // activity.
        String[][] screens = {{"page", OAuthPageActivity.class.getName()},
                {"popup", AuthCenterDialogActivity.class.getName()},
                {"touch", AuthCenterDialogActivity.class.getName()},
                {"wap", AuthCenterDialogActivity.class.getName()},
                {"bottom", AuthBottomWebDialogActivity.class.getName()},
                {"mobile", OAuthPageActivity.class.getName()}};
        // All rows use the same user and never grant openid, so every request goes on to a
        // decision screen instead of a direct reply.
        for (String[] screen : screens) {
            OMSOAuthApi.sendAuthRequest(mApp, TestSupport.request(mToken, "openid", "code", screen[0]), mReplies);
            runStartedService();

            Intent decision = awaitStartedActivity();
            // The display value is the assertion message, so a failure names the row that broke.
            assertEquals(screen[0], screen[1], decision.getComponent().getClassName());
            Uri url = Uri.parse(decision.getStringExtra("extra_url"));
            assertNotNull(url.getQueryParameter("processSessionId"));
            assertEquals(screen[0], url.getQueryParameter("display"));
            // The Messenger under "EXYRA_THIRDPART_HANDLER" is how the decision screen can reply
            // to the caller later; the check after the loop shows no reply is sent before a
            // decision is made.
            assertNotNull(decision.getParcelableExtra("EXYRA_THIRDPART_HANDLER"));
        }
        assertTrue(mReplies.messages.isEmpty());
    }

    @Test
    public void tokenFlowServiceRepliesTheTokenOnceTheScopeWasGranted() {
        // Once openid is granted for token, the service replies directly and starts no decision
        // screen, which the last assertion confirms.
        grant("openid", "token");
        OMSOAuthApi.sendAuthRequest(mApp, TestSupport.request(mToken, "openid", "token", "page"), mReplies);
        runStartedService();

        OMSOAuthResponse.OMSAuthTokenResult token = (OMSOAuthResponse.OMSAuthTokenResult) mReplies.response().authResult;
        assertNotNull(token.access_token);
        assertNotNull(token.id_token);
        assertEquals("openid", token.scope);
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void tokenFlowServiceRepliesOverlappingStartsEachToItsOwnCaller() {
        grant("openid", "token");
        TestSupport.Replies second = new TestSupport.Replies();
        OMSOAuthRequest secondRequest = TestSupport.request(mToken, "openid", "token", "page");
        secondRequest.requestTag = "tag-2";
        OMSOAuthApi.sendAuthRequest(mApp, TestSupport.request(mToken, "openid", "token", "page"), mReplies);
        OMSOAuthApi.sendAuthRequest(mApp, secondRequest, second);
        // Both intents go to one service instance with start ids 1 and 2, as happens when a second
        // start arrives while the service is running; the arguments are evaluated left to right,
        // so id 1 carries the tag-1 request sent first.
        Robolectric.buildService(OMSOAuthPreLoadService.class, shadowOf(mApp).getNextStartedService())
                .create().startCommand(0, 1).withIntent(shadowOf(mApp).getNextStartedService()).startCommand(0, 2);

        // Each Replies must hold exactly one message with its own tag; a reply sent to the wrong
        // Messenger would show up as swapped tags or as counts of 2 and 0.
        assertEquals("tag-1", mReplies.response().reuquestTag);
        assertEquals("tag-2", second.response().reuquestTag);
        assertEquals(1, mReplies.messages.size());
        assertEquals(1, second.messages.size());
    }

    @Test
    public void tokenFlowServiceFailsAnUnavailableRequestOnceAndAsksNothingMore() {
        OMSOAuthRequest request = TestSupport.request(mToken, "openid", "token", "page");
        // A null prompt makes the service reply with "80090"; assertNothingMoreAfter(1) then
        // checks that no second reply and no decision screen follow.
        request.prompt = null;
        OMSOAuthApi.sendAuthRequest(mApp, request, mReplies);
        runStartedService();

        assertEquals("80090", mReplies.response().errorCode);
        assertNothingMoreAfter(1);
    }

    @Test
    public void codeFlowPreLoadActivityOpensTheDecisionScreenForEachDisplay() {
        // The code flow maps displays differently from the token flow: here mobile opens the
        // dialog activity, not the page activity.
        String[][] screens = {{"page", OAuthPageActivity.class.getName()},
                {"popup", AuthCenterDialogActivity.class.getName()},
                {"bottom", AuthBottomWebDialogActivity.class.getName()},
                {"mobile", AuthCenterDialogActivity.class.getName()}};
        for (String[] screen : screens) {
            OMSOAuthApi.sendAuthRequest(mApp, TestSupport.request(mToken, "profile", "code", screen[0]), mReplies);
            ActivityController<OMSOAuthPreLoadActivity> preLoad = runStartedPreLoadActivity();

            Intent decision = awaitStartedActivity();
            assertEquals(screen[0], screen[1], decision.getComponent().getClassName());
            assertNotNull(Uri.parse(decision.getStringExtra("extra_url")).getQueryParameter("processSessionId"));
            // The preload activity finishes itself once it has started the decision screen.
            assertTrue(preLoad.get().isFinishing());
        }
        assertTrue(mReplies.messages.isEmpty());
    }

    @Test
    public void codeFlowPreLoadActivityRepliesTheCodeOnceGrantedAndFailsOtherwise() {
        // Three cases run in turn, each with its own Replies: a granted scope gets a code, a null
        // display gets "80081", and a back press before any decision gets "80083".
        grant("profile", "code");
        OMSOAuthApi.sendAuthRequest(mApp, TestSupport.request(mToken, "profile", "code", "page"), mReplies);
        runStartedPreLoadActivity();
        assertNotNull(((OMSOAuthResponse.OMSAuthCodeResult) mReplies.response().authResult).code);

        TestSupport.Replies unavailable = new TestSupport.Replies();
        OMSOAuthRequest request = TestSupport.request(mToken, "profile", "code", null);
        OMSOAuthApi.sendAuthRequest(mApp, request, unavailable);
        ActivityController<OMSOAuthPreLoadActivity> preLoad = runStartedPreLoadActivity();
        assertEquals("80081", unavailable.response().errorCode);
        // The preload activity finishes after the "80081" failure as well, not only after starting
        // a decision screen.
        assertTrue(preLoad.get().isFinishing());

        TestSupport.Replies back = new TestSupport.Replies();
        OMSOAuthApi.sendAuthRequest(mApp, TestSupport.request(mToken, "phone", "code", "page"), back);
        // Phone was never granted for this user, so no code reply comes; the back press is what
        // yields the "80083" reply.
        runStartedPreLoadActivity().get().onBackPressed();
        assertEquals("80083", back.response().errorCode);
    }

    @Test
    public void requestWithoutTokenOpensThePageOnTheDecisionUrlAndItsDecisionGivesTheCode() throws Exception {
        // Asked without a token, the SDK drops the requested popup display. It opens the page
        // activity, and the URL and the request passed in EXTRA_AUTH_REQUET_ENTITY both say
        // display "page".
        OMSOAuthApi.sendAuthRequest(mApp, TestSupport.request(null, "profile", "code", "popup"), mReplies);
        runStartedPreLoadActivity();

        Intent decision = awaitStartedActivity();
        assertEquals(OAuthPageActivity.class.getName(), decision.getComponent().getClassName());
        Uri decisionUrl = Uri.parse(decision.getStringExtra("extra_url"));
        assertEquals("page", decisionUrl.getQueryParameter("display"));
        OMSOAuthRequest sent = decision.getParcelableExtra("EXTRA_AUTH_REQUET_ENTITY");
        assertEquals("page", sent.display);

        // the page names its session in the v1.4 decision (authFromH5)
        String session = decisionUrl.getQueryParameter("processToken");
        assertNotNull(session);
        // The page is built from the same decision intent, so it holds the caller's Messenger. The
        // OAuthPageActivityTest helpers fire the bridge's onFinish with a successful
        // authentication decision that names the processToken session, and the code reaches
        // mReplies.
        OAuthPageActivity page = Robolectric.buildActivity(OAuthPageActivity.class, decision).setup().get();
        OAuthPageActivityTest.callBridge(OAuthPageActivityTest.webView(page), "onFinish", OAuthPageActivityTest
                .finish("authentication", true, OAuthPageActivityTest.authDecision(session)));
        OMSOAuthResponse response = mReplies.response();
        assertTrue(response.success);
        assertNotNull(((OMSOAuthResponse.OMSAuthCodeResult) response.authResult).code);
    }

    @Test
    public void requestWithoutTokenRepliesTheServersError() {
        // A scope of one space passes the SDK's own check, unlike the empty scope in the next
        // test, and the server rejects it with ERROR_MISSING_SCOPE and "scope missing".
        OMSOAuthApi.sendAuthRequest(mApp, TestSupport.request(null, " ", "code", "page"), mReplies);
        runStartedPreLoadActivity();

        OMSOAuthResponse response = mReplies.response();
        assertEquals(String.valueOf(AuthorizationServer.ERROR_MISSING_SCOPE), response.errorCode);
        assertEquals("scope missing", response.errorMsg);
    }

    @Test
    public void sendAuthRequestRejectsANullRequestAndAnEmptyScope() {
        // Both checks fail inside sendAuthRequest itself and throw to the caller, instead of
        // sending any reply to mReplies.
        assertThrows(IllegalArgumentException.class, () -> OMSOAuthApi.sendAuthRequest(mApp, null, mReplies));
        assertThrows(IllegalArgumentException.class,
                () -> OMSOAuthApi.sendAuthRequest(mApp, TestSupport.request(mToken, "", "code", "none"), mReplies));
    }

    @Test
    public void authRepliesTheCodeOrTokenForTheDecisionAndRefusesAnUnknownSession() {
        // This session is used twice: the first auth gets a code, and the second auth for it, at
        // the end of the test, gets "80082".
        String codeSession = openSession("profile", "code");
        OMSOAuthApi.auth(new OMSUserAuthRequest(codeSession, "profile", "code"), mReplies);
        assertNotNull(((OMSOAuthResponse.OMSAuthCodeResult) mReplies.response().authResult).code);

        TestSupport.Replies token = new TestSupport.Replies();
        OMSOAuthApi.auth(new OMSUserAuthRequest(openSession("phone", "token"), "phone", "token"), token);
        assertNotNull(((OMSOAuthResponse.OMSAuthTokenResult) token.response().authResult).access_token);

        TestSupport.Replies unknown = new TestSupport.Replies();
        OMSOAuthApi.auth(new OMSUserAuthRequest(codeSession, "profile", "code"), unknown);
        assertEquals("80082", unknown.response().errorCode);
    }

    @Test
    public void getUserAuthInfoDescribesTheSessionOrFails() {
        // The scope string sent has three words once customizeauthurl is appended, and the session
        // info lists three requested scopes, starting with profile.
        String sessionId = openSession("profile phone", "code");
        OMSOAuthApi.getUserAuthInfo(new OMSUserAuthInfoRequest(sessionId), mReplies);

        OMSUserAuthInfoResponse info = mReplies.userAuthInfo();
        assertEquals(sessionId, info.processSessionId);
        // "app-1" is the appId that TestSupport.request sets on every request.
        assertEquals("app-1", info.clientName);
        assertEquals("profile", info.requestedScopes.get(0).scope);
        assertEquals(3, info.requestedScopes.size());

        TestSupport.Replies unknown = new TestSupport.Replies();
        OMSOAuthApi.getUserAuthInfo(new OMSUserAuthInfoRequest("no-such-session"), unknown);
        // For an unknown session the reply is a plain OMSOAuthResponse, whose message type
        // response() checks, rather than user-auth info; its reuquestTag is "" because this
        // request carries no tag.
        OMSOAuthResponse failure = unknown.response();
        assertEquals("80092", failure.errorCode);
        assertEquals("", failure.reuquestTag);
    }

    @Test
    public void initThemeLogs() {
        OMSOAuthApi.initTheme(mApp);
        // initTheme writes "initTheme" as the first log entry under the tag OMSOAuthApi.
        assertEquals("initTheme", ShadowLog.getLogsForTag("OMSOAuthApi").get(0).msg);
    }
}
