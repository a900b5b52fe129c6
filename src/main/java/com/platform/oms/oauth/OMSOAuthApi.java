/*
 * Static entry point of the OAuth SDK. sendAuthRequest checks that the request is present and has
 * a scope, then offers it to four request processes in a fixed order. The first process that
 * returns true handles it, and the loop stops there. auth and getUserAuthInfo each delegate to a
 * new AuthLogic with the caller's handler.
 */
package com.platform.oms.oauth;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.platform.oms.bean.OMSOAuthRequest;
import com.platform.oms.bean.request.OMSUserAuthInfoRequest;
import com.platform.oms.bean.request.OMSUserAuthRequest;
import com.platform.oms.mvvm.logic.AuthLogic;
import com.platform.oms.oauth.process.OMSOAuthCodeNoTokenRequest;
import com.platform.oms.oauth.process.OMSOAuthCodeRequest;
import com.platform.oms.oauth.process.OMSOAuthNoneRequest;
import com.platform.oms.oauth.process.OMSOAuthRequestProcess;
import com.platform.oms.oauth.process.OMSOAuthTokenRequest;
import com.platform.usercenter.tools.handler.WeakHandler;
import com.platform.usercenter.tools.log.UCLogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK OpenID Auth Open Api
 */
public final class OMSOAuthApi {

    private static final String TAG = "OMSOAuthApi";

    /**
     * The order of adds sets the order of the handlers: code-without-token, none, token, and code.
     */
    private static final List<OMSOAuthRequestProcess> REQUEST_PROCESS = new ArrayList<>(3);

    static {
        REQUEST_PROCESS.add(new OMSOAuthCodeNoTokenRequest());
        REQUEST_PROCESS.add(new OMSOAuthNoneRequest());
        REQUEST_PROCESS.add(new OMSOAuthTokenRequest());
        REQUEST_PROCESS.add(new OMSOAuthCodeRequest());
    }

    private OMSOAuthApi() {
        // Throwing here also blocks creating an instance through reflection.
        throw new RuntimeException("forbid creating instance");
    }

    /**
     * Only logs the call; no theme is applied.
     */
    public static void initTheme(Application application) {
        UCLogUtil.d(TAG,"initTheme");
    }

    /**
     * Send an authorization request; the first process that accepts it handles it.
     *
     * @param context Context
     * @param request Request parameter
     * @param handler Results callback object
     */
    public static <RESULT> void sendAuthRequest(Context context, final OMSOAuthRequest request,
                                                WeakHandler<RESULT> handler) {
        UCLogUtil.d(TAG,"OMSOAuthApi.sendAuthRequest:" + BuildConfig.auth_version);
        if (request == null) {
            // These checks throw before any process sees the request.
            throw new IllegalArgumentException("request can not be null");
        }
        if (TextUtils.isEmpty(request.scope)) {
            throw new IllegalArgumentException("scope can not be empty");
        }
        // If no process returns true, the method returns without calling the handler.
        for (OMSOAuthRequestProcess process : REQUEST_PROCESS) {
            if (process.sendAuthRequest(context, request, handler)) {
                break;
            }
        }
    }

    /**
     * h5Auth
     *
     * @param request {@link OMSUserAuthRequest}
     */
    public static <RESULT> void auth(OMSUserAuthRequest request, WeakHandler<RESULT> handler) {
        // A new AuthLogic is created per call, so this class keeps no state between calls.
        AuthLogic authLogic = new AuthLogic();
        authLogic.auth(request, handler);
    }

    /**
     * get user auth userInfo info
     *
     * @param request {@link OMSUserAuthInfoRequest}
     */
    public static <RESULT> void getUserAuthInfo(OMSUserAuthInfoRequest request, WeakHandler<RESULT> handler) {
        AuthLogic authLogic = new AuthLogic();
        authLogic.getUserAuthInfo(request, handler);
    }

}
