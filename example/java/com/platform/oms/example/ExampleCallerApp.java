/*
 * Runs the SDK's three authorization calls against a locally started AuthorizationServer under
 * Robolectric: a silent code request, a lookup of the session's auth info, then the user's
 * decision. All three reply through the same WeakHandler. The handler copies the latest reply and
 * counts replies, and awaitReply polls that count while idling the main looper, so each step reads
 * the result of the step before it. The session id from the first reply feeds the next two calls.
 * The server's base URL is put under RetrofitHelper.BASE_URL_SETTING before any SDK call is made.
 */
package com.platform.oms.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;

import com.platform.oms.bean.OMSAuthUrlRequest;
import com.platform.oms.bean.OMSOAuthRequest;
import com.platform.oms.bean.OMSOAuthResponse;
import com.platform.oms.bean.request.OMSUserAuthInfoRequest;
import com.platform.oms.bean.request.OMSUserAuthRequest;
import com.platform.oms.net.RetrofitHelper;
import com.platform.oms.oauth.OMSOAuthApi;
import com.platform.oms.standin.AuthorizationServer;
import com.platform.usercenter.tools.handler.WeakHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An example caller app, with Robolectric as its Android host: it starts the stand-in
 * authorization server, points the SDK at it, then asks for authorization silently, describes the
 * session and sends the user's decision, printing each reply its WeakHandler gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleCallerApp {
    /**
     * A copy of the latest reply. Message.obtain(msg) is needed because the Looper recycles the
     * original message once handleMessage returns.
     */
    private Message mLastReply;
    /**
     * Counts the replies seen so far and is never reset, so awaitReply compares it with a running
     * total.
     */
    private int mReplies;

    private final WeakHandler<ExampleCallerApp> mHandler = new WeakHandler<ExampleCallerApp>(this) {
        @Override
        protected void handleMessage(Message msg, ExampleCallerApp app) {
            mLastReply = Message.obtain(msg);
            mReplies++;
            // A reply whose what equals OAUTH_RESULT_MSG_WHAT carries an OMSOAuthResponse; any
            // other what is read under the user-auth-info key. Only the printout depends on this
            // choice.
            String key = msg.what == OMSOAuthResponse.OAUTH_RESULT_MSG_WHAT
                    ? OMSOAuthResponse.KEY_OAUTH_RESULT_DATA : OMSOAuthResponse.KEY_OAUTH_RESULT_USER_AUTH_INFO_DATA;
            System.out.println("reply " + msg.what + ": " + msg.getData().getParcelable(key));
        }
    };

    /**
     * Waits up to ten seconds for the reply count to reach count. It idles the main looper so that
     * posted replies get dispatched, and sleeps 10 ms between polls. On timeout it returns
     * whatever reply came last, which is null if none came.
     */
    private Message awaitReply(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (mReplies < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return mLastReply;
    }

    @Test
    public void run() throws Exception {
        AuthorizationServer server = AuthorizationServer.start();
        // Set before the first SDK call; the value is the local server's base URL.
        System.setProperty(RetrofitHelper.BASE_URL_SETTING, server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();

        OMSOAuthRequest request = new OMSOAuthRequest();
        request.authenticationToken = "example-user-session";
        request.appId = "example-app";
        // Having customizeauthurl in the scope together with display none keeps processSessionId
        // in the silent result (see AuthRulesTest), and the next two calls need it.
        request.scope = "openid profile customizeauthurl";
        request.responseType = "code";
        request.prompt = "login";
        request.display = "none";
        request.requestTag = "example";
        System.out.println("sendAuthRequest, display none, server " + server.baseUrl());
        OMSOAuthApi.sendAuthRequest(app, request, mHandler);
        // The first reply is the silent result. Its authResult is cast to PreLoadUrlResponse, the
        // type that holds the session id.
        OMSOAuthResponse response = awaitReply(1).getData().getParcelable(OMSOAuthResponse.KEY_OAUTH_RESULT_DATA);
        String sessionId = ((OMSAuthUrlRequest.PreLoadUrlResponse) response.authResult).processSessionId;

        System.out.println("getUserAuthInfo " + sessionId);
        // awaitReply(2) and awaitReply(3) wait for running totals, because the reply count carries
        // over from step to step.
        OMSOAuthApi.getUserAuthInfo(new OMSUserAuthInfoRequest(sessionId), mHandler);
        awaitReply(2);

        System.out.println("auth " + sessionId);
        OMSOAuthApi.auth(new OMSUserAuthRequest(sessionId, "openid profile", "code"), mHandler);
        awaitReply(3);
        server.stop();
    }
}
