/*
 * Runs one OAuth request for a third-party caller in a full-page web activity built on
 * LoadingWebActivity, and answers through the Messenger from the intent. A JS finish event from
 * this page's own web view that carries an authentication result ends the flow. Finish events
 * without one are ignored and the page stays open. A successful result may itself be a user-auth
 * request, which is sent to the server through AuthViewModel before the caller is answered. Each
 * success and failure reply is followed by finish.
 */
package com.platform.oms.oauth;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.platform.oms.bean.OMSOAuthRequest;
import com.platform.oms.bean.OMSOAuthResponse;
import com.platform.oms.bean.request.OMSUserAuthRequest;
import com.platform.oms.mvvm.viewmodel.AuthViewModel;
import com.platform.oms.oauth.tool.AuthCheck;
import com.platform.oms.oauth.tool.AuthError;
import com.platform.oms.oauth.tool.OMSOAuthConstant;
import com.platform.oms.ui.LoadingWebActivity;
import com.platform.oms.ui.js.JSCommondMethod;
import com.platform.usercenter.basic.core.mvvm.Resource;
import com.platform.usercenter.tools.log.UCLogUtil;

public class OAuthPageActivity extends LoadingWebActivity {

    private static final String TAG = "OMSOAuthActivity";

    private OMSOAuthRequest mAuthRequest;

    private Messenger mRemoteReqMessenger;

    @Override
    protected void handlerServerMessage(Message msg) {
        switch (msg.what) {
            // JS finish-result event
            case JSCommondMethod.COMMAND_EVENT_ONFINISH_RESULT: {
                UCLogUtil.d(TAG, "OMSOAuthActivity JSCommondMethod.COMMAND_EVENT_ONFINISH_RESULT");
                JSCommondMethod.JSFinishEvent finishEvent = (JSCommondMethod.JSFinishEvent) msg.obj;
                View webview = mPageWebFragment.getWebView();
                // Unlike the dialog variant, there is no cancel fallback here: a mismatched tag or
                // a missing or non-authentication operate leaves the page open.
                if (finishEvent != null && webview != null && finishEvent.eventTag == webview.hashCode()) {
                    JSCommondMethod.JSFinishEvent.JSFinishOperate operate = finishEvent.operate;
                    if (operate != null) {
                        if (JSCommondMethod.JSFinishEvent.JSFinishOperate.KEY_OPERATE_TYPE_AUTHENTICATION.equals(operate.operateType)) {
                            if (operate.operateSuccess) {
                                onAuthSuccess(operate.operateResult);
                            } else {
                                // Authentication that the page reports as failed is answered with
                                // GETTOKEN_FAIL.
                                sendFailMsg(AuthError.ERROR_AUTH_GETTOKEN_FAIL);
                            }
                        }
                    }
                }
                break;
            }

            default:
                super.handlerServerMessage(msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // finish only marks a restored instance to close; the rest of onCreate still runs.
            finish();
        }
        // Runs before super.onCreate, so the request and messenger are read first.
        initData();
        UCLogUtil.d(TAG, "OMSOAuthActivity onCreate");
        super.onCreate(savedInstanceState);
    }

    private void initData() {
        mAuthRequest = getIntent().getParcelableExtra(OMSOAuthConstant.KEY_EXTRA_AUTH_REQUET_ENTITY);
        mRemoteReqMessenger = getIntent().getParcelableExtra(OMSOAuthConstant.KEY_EXYRA_THIRDPART_MESSENGER);

        if (AuthCheck.isUnavailable(mAuthRequest)) {
            UCLogUtil.d(TAG, "OMSOAuthActivity AuthRequest isUnavailable");
            // An unavailable request is answered with GETTOKEN_FAIL, and the activity finishes.
            sendFailMsg(AuthError.ERROR_AUTH_GETTOKEN_FAIL);
        }
    }

    @Override
    public void onBackPressed() {
        UCLogUtil.d(TAG, "OMSOAuthActivity onBackPressed");
        // Back is answered as a cancel and closes the page; super is not called.
        sendFailMsg(AuthError.ERROR_AUTH_CANCEL);
    }

    private void onAuthSuccess(String operateResult) {
        if (TextUtils.isEmpty(operateResult)) {
            sendFailMsg(AuthError.ERROR_AUTH_EMPTY_OPERATERESULT);
        } else {
            // Captured here so the asynchronous observer in authFromH5 branches on the original
            // request's type.
            String requestType = mAuthRequest.responseType;
            // The result is tried first as a user-auth request. If parsing gives null or its
            // responseType is not the auth constant, the text is treated as a final code or token
            // result.
            OMSUserAuthRequest userAuthRequest = OMSUserAuthRequest.fromJson(operateResult);
            // For example, a result whose responseType equals the auth constant goes to the
            // server; one carrying a code goes straight to the caller.
            if (userAuthRequest != null && TextUtils.equals(userAuthRequest.responseType, OMSOAuthConstant.OAUTH_RESPONSE_TYPE_AUTH)) {
                authFromH5(userAuthRequest, requestType);
            } else if (TextUtils.equals(OMSOAuthConstant.OAUTH_RESPONSE_TYPE_CODE, mAuthRequest.responseType)) {
                UCLogUtil.d(TAG, "OMSOAuthActivity OMSAuthCodeResult");
                OMSOAuthResponse.sendAuthSuccessCallback(OMSOAuthResponse.OMSAuthCodeResult.fromJson(operateResult),
                        OMSOAuthRequest.getRequestTag(mAuthRequest), mRemoteReqMessenger);
                finish();
            } else {
                UCLogUtil.d(TAG, "OMSOAuthActivity OMSAuthTokenResult");
                OMSOAuthResponse.sendAuthSuccessCallback(OMSOAuthResponse.OMSAuthTokenResult.fromJson(operateResult),
                        OMSOAuthRequest.getRequestTag(mAuthRequest), mRemoteReqMessenger);
                finish();
            }
        }
    }

    private void authFromH5(OMSUserAuthRequest userAuthRequest, String requestType) {
        // A fresh view model is observed with observeForever, so no lifecycle owner is involved.
        // Only success and error statuses reply and finish; any other status changes nothing.
        new AuthViewModel().authFromH5(userAuthRequest).observeForever(resource -> {
            if (Resource.isSuccessed(resource.status)) {
                if (resource.data != null) {
                    UCLogUtil.d(TAG, "resource.data :" + resource.data);
                    if (OMSOAuthConstant.OAUTH_RESPONSE_TYPE_CODE.equals(requestType)) {
                        // The response data is serialized back to JSON with Gson, then parsed into
                        // the result type the original request asked for.
                        OMSOAuthResponse.sendAuthSuccessCallback(OMSOAuthResponse.OMSAuthCodeResult.fromJson(new Gson().toJson(resource.data)),
                                OMSOAuthRequest.getRequestTag(mAuthRequest), mRemoteReqMessenger);
                    }
                    else {
                        OMSOAuthResponse.sendAuthSuccessCallback(OMSOAuthResponse.OMSAuthTokenResult.fromJson(new Gson().toJson(resource.data)),
                                OMSOAuthRequest.getRequestTag(mAuthRequest), mRemoteReqMessenger);
                    }
                    UCLogUtil.d(TAG, "OMSOAuthConstant.OAUTH_RESPONSE_TYPE_TOKEN");
                }
                else {
                    // A success with null data is still answered as a refusal.
                    OMSOAuthResponse.sendAuthFailCallback(AuthError.ERROR_AUTH_REFUSEE.getErrorCode(),
                            AuthError.ERROR_AUTH_REFUSEE.getErrorMessage(), OMSOAuthRequest.getRequestTag(mAuthRequest), mRemoteReqMessenger);
                    UCLogUtil.d(TAG, "auth data is null");
                }
                finish();
            } else if (Resource.isError(resource.status)) {
                // A server error is answered with the same refusal code as null data.
                OMSOAuthResponse.sendAuthFailCallback(AuthError.ERROR_AUTH_REFUSEE.getErrorCode(),
                        AuthError.ERROR_AUTH_REFUSEE.getErrorMessage(), OMSOAuthRequest.getRequestTag(mAuthRequest), mRemoteReqMessenger);
                UCLogUtil.d(TAG, "auth error");
                finish();
            }
        });
    }

    private void sendFailMsg(AuthError apiError) {
        // Every direct failure takes this path, so the caller is answered before the page closes.
        OMSOAuthResponse.sendAuthFailCallback(apiError.getErrorCode(), apiError.getErrorMessage(),
                OMSOAuthRequest.getRequestTag(mAuthRequest), mRemoteReqMessenger);
        finish();
        UCLogUtil.d(TAG, "OMSOAuthActivity sendFailMsg");
    }

}
