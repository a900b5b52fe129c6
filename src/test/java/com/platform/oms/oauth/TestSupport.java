/*
 * Shared caller-side helpers for the OAuth and UI tests. It keeps one AuthorizationServer per JVM
 * and publishes its base URL as a system property under RetrofitHelper.BASE_URL_SETTING. It also
 * offers a request builder with fixed defaults, a poll loop that idles the Robolectric main
 * looper, and a switch for the simulated network state. Its Replies handler records every message
 * it is sent, and tests read the first of them back once await sees it.
 */
package com.platform.oms.oauth;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.platform.oms.bean.OMSOAuthRequest;
import com.platform.oms.bean.OMSOAuthResponse;
import com.platform.oms.bean.response.OMSUserAuthInfoResponse;
import com.platform.oms.net.RetrofitHelper;
import com.platform.oms.standin.AuthorizationServer;
import com.platform.usercenter.tools.handler.WeakHandler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The caller's side of the tests: one stand-in server for the run, and a WeakHandler that keeps
 * every reply.
 */
public final class TestSupport {
    /**
     * Static, so a single server outlives each test and each test class in the JVM.
     */
    private static AuthorizationServer sServer;

    private TestSupport() {
    }

    /**
     * Synchronized so two callers cannot both see null and start two servers; the property is set
     * only when the server starts, so code that reads it must run after the first call.
     */
    public static synchronized AuthorizationServer server() throws IOException {
        if (sServer == null) {
            sServer = AuthorizationServer.start();
            System.setProperty(RetrofitHelper.BASE_URL_SETTING, sServer.baseUrl());
        }
        return sServer;
    }

    /**
     * Defaults appId "app-1", prompt "login" and requestTag "tag-1", which tests assert on or
     * overwrite on the returned object.
     */
    public static OMSOAuthRequest request(String token, String scope, String responseType, String display) {
        OMSOAuthRequest request = new OMSOAuthRequest();
        request.authenticationToken = token;
        request.scope = scope;
        request.responseType = responseType;
        request.display = display;
        request.appId = "app-1";
        request.prompt = "login";
        request.requestTag = "tag-1";
        return request;
    }

    /**
     * Runs the main looper until the condition holds (replies come from OkHttp's threads).
     */
    public static void await(BooleanSupplier condition) {
        // Gives up after 10 s. Each pass runs the main-looper tasks that are already due, then
        // sleeps 10 ms so background threads can post more.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /**
     * Each message this handler receives is kept in arrival order, and response() and
     * userAuthInfo() read only the first.
     */
    public static class Replies extends WeakHandler<Object> {
        public final List<Message> messages = new ArrayList<>();

        public Replies() {
            super(new Object());
        }

        @Override
        protected void handleMessage(Message msg, Object referent) {
            // The Looper recycles a Message after dispatch, so a copy is stored instead of the
            // original.
            messages.add(Message.obtain(msg));
        }

        /**
         * A new Messenger over this handler, for intents that must carry a reply target.
         */
        public Messenger messenger() {
            return new Messenger(this);
        }

        /**
         * The first reply, once it came.
         */
        public OMSOAuthResponse response() {
            // Throws AssertionError naming the message type if the first reply is not an OAuth
            // result, for instance a user-auth-info reply.
            await(() -> !messages.isEmpty());
            Message message = messages.get(0);
            if (message.what != OMSOAuthResponse.OAUTH_RESULT_MSG_WHAT) {
                throw new AssertionError("what " + message.what);
            }
            return message.getData().getParcelable(OMSOAuthResponse.KEY_OAUTH_RESULT_DATA);
        }

        /**
         * Same as response(), but the first message must be a user-auth-info reply, read under its
         * own data key.
         */
        public OMSUserAuthInfoResponse userAuthInfo() {
            await(() -> !messages.isEmpty());
            Message message = messages.get(0);
            if (message.what != OMSOAuthResponse.OAUTH_RESULT_MSG_USER_AUTH_INFO_WAHT) {
                throw new AssertionError("what " + message.what);
            }
            return message.getData().getParcelable(OMSOAuthResponse.KEY_OAUTH_RESULT_USER_AUTH_INFO_DATA);
        }
    }
}
