/*
 * Bridges authorization requests to replies sent through a Messenger. Each public method wraps the
 * caller's WeakHandler in a Messenger, starts a call through AuthViewModel, and observes the
 * returned LiveData. A success that carries data becomes a success message. A success with null
 * data, or an error status, becomes a failure message with a fixed AuthError code. A status that
 * is neither success nor error sends nothing.
 */
package com.platform.oms.mvvm.logic;

import android.os.Messenger;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.platform.oms.bean.OMSOAuthResponse;
import com.platform.oms.bean.request.OMSUserAuthInfoRequest;
import com.platform.oms.bean.request.OMSUserAuthRequest;
import com.platform.oms.bean.response.OMSUserAuthInfoResponse;
import com.platform.oms.mvvm.viewmodel.AuthViewModel;
import com.platform.oms.oauth.tool.AuthError;
import com.platform.oms.oauth.tool.OMSOAuthConstant;
import com.platform.usercenter.basic.core.mvvm.Resource;
import com.platform.usercenter.tools.handler.WeakHandler;
import com.platform.usercenter.tools.log.UCLogUtil;

public class AuthLogic {

    private static final String TAG = "AuthLogic";
    /**
     * Serializes response data back to JSON so that the result classes can parse it with their own
     * fromJson.
     */
    private final Gson mGson;
    private final AuthViewModel mAuthViewModel;

    public AuthLogic() {
        mGson = new Gson();
        // Each AuthLogic builds its own view model directly, so the view model is not tied to any
        // lifecycle owner.
        mAuthViewModel = new AuthViewModel();
    }

    /**
     * Sends the user's decision and replies on the handler. If the request's response type equals
     * the code constant, the data is reshaped into an auth-code result; otherwise it becomes a
     * token result. Both replies carry the request tag so the receiver can match them.
     */
    public <RESULT> void auth(final OMSUserAuthRequest request, WeakHandler<RESULT> weakHandler) {
        UCLogUtil.d(TAG, "AuthLogic.auth");
        // Messages sent through this Messenger are delivered to weakHandler, and every reply path
        // below uses it.
        final Messenger remoteReqMessenger = new Messenger(weakHandler);
        // observeForever needs no lifecycle owner, and this method never removes the observer.
        mAuthViewModel.auth(request).observeForever(response -> {
            if (Resource.isSuccessed(response.status)) {
                if (response.data != null) {
                    UCLogUtil.d(TAG, "resource.data :" + response.data);
                    if (TextUtils.equals(OMSOAuthConstant.OAUTH_RESPONSE_TYPE_CODE, request.responseType)) {
                        // Round-trips the data through JSON so that fields of the response map by
                        // name onto OMSAuthCodeResult.
                        final OMSOAuthResponse.OMSAuthCodeResult result = OMSOAuthResponse.OMSAuthCodeResult.fromJson(mGson.toJson(response.data));
                        OMSOAuthResponse.sendAuthSuccessCallback(result, OMSUserAuthRequest.getRequestTag(request), remoteReqMessenger);
                        UCLogUtil.d(TAG, "OMSOAuthConstant.OAUTH_RESPONSE_TYPE_CODE");
                    } else {
                        // token
                        final OMSOAuthResponse.OMSAuthTokenResult result = OMSOAuthResponse.OMSAuthTokenResult.fromJson(mGson.toJson(response.data));
                        OMSOAuthResponse.sendAuthSuccessCallback(result, OMSUserAuthRequest.getRequestTag(request), remoteReqMessenger);
                        UCLogUtil.d(TAG, "OMSOAuthConstant.OAUTH_RESPONSE_TYPE_TOKEN");
                    }
                } else {
                    // A success with no body is reported with the same refusal code as a failed
                    // call.
                    OMSOAuthResponse.sendAuthFailCallback(AuthError.ERROR_AUTH_REFUSEE.getErrorCode(), AuthError.ERROR_AUTH_REFUSEE.getErrorMessage(), OMSUserAuthRequest.getRequestTag(request), remoteReqMessenger);
                    UCLogUtil.d(TAG, "auth data is null");
                }
            } else if (Resource.isError(response.status)) {
                OMSOAuthResponse.sendAuthFailCallback(AuthError.ERROR_AUTH_REFUSEE.getErrorCode(), AuthError.ERROR_AUTH_REFUSEE.getErrorMessage(), OMSUserAuthRequest.getRequestTag(request), remoteReqMessenger);
                UCLogUtil.d(TAG, "auth error");
            }
        });
    }

    /**
     * Unlike auth, this forwards the response object unchanged on success, and both failure paths
     * pass an empty string as the tag.
     */
    public <RESULT> void getUserAuthInfo(final OMSUserAuthInfoRequest request, WeakHandler<RESULT> weakHandler) {
        UCLogUtil.d(TAG, "AuthLogic.getUserAuthInfo");
        final Messenger remoteReqMessenger = new Messenger(weakHandler);
        mAuthViewModel.getUserAuthInfo(request).observeForever(response -> {
            if (Resource.isSuccessed(response.status)) {
                if (response.data != null) {
                    UCLogUtil.d(TAG, "getUserAuthInfo.resource.data :" + response.data);
                    OMSOAuthResponse.sendUserAuthInfo(response.data, remoteReqMessenger);
                } else {
                    OMSOAuthResponse.sendAuthFailCallback(AuthError.ERROR_GET_USER_AUTH_INFO.getErrorCode(), AuthError.ERROR_GET_USER_AUTH_INFO.getErrorMessage(), "", remoteReqMessenger);
                }
            } else if (Resource.isError(response.status)) {
                UCLogUtil.d(TAG, "getUserAuthInfo.error");
                OMSOAuthResponse.sendAuthFailCallback(AuthError.ERROR_GET_USER_AUTH_INFO.getErrorCode(), AuthError.ERROR_GET_USER_AUTH_INFO.getErrorMessage(), "", remoteReqMessenger);
            }
        });
    }
}
