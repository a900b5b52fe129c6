/*
 * Runs one OAuth request for a third-party caller in a dialog-style web page built on
 * LoadingWebDialogActivity, and answers through the Messenger from the intent. initData reads the
 * request and messenger before the base onCreate runs, and fails at once if the request is
 * unavailable. A JS finish event from this page's own web view becomes a success or a refusal; any
 * other finish event counts as a cancel. Every failure goes through sendFailMsg, which answers the
 * caller and finishes the activity.
 */
package com.platform.oms.oauth;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.platform.oms.bean.OMSOAuthRequest;
import com.platform.oms.bean.OMSOAuthResponse;
import com.platform.oms.oauth.tool.AuthCheck;
import com.platform.oms.oauth.tool.AuthError;
import com.platform.oms.oauth.tool.OMSOAuthConstant;
import com.platform.oms.ui.LoadingWebDialogActivity;
import com.platform.oms.ui.js.JSCommondMethod;
import com.platform.usercenter.tools.log.UCLogUtil;
import com.platform.usercenter.tools.os.Version;

public class AuthCenterDialogActivity extends LoadingWebDialogActivity {

    private static final String TAG = "OMSOAuthDialogActivity";

    /**
     * Set in initData and read by every reply path, since its request tag routes the answer back
     * to the caller.
     */
    private OMSOAuthRequest mAuthRequest;

    private Messenger mRemoteReqMessenger;

    @Override
    protected void handlerServerMessage(Message msg) {
        switch (msg.what) {
            // JS finish-result event
            case JSCommondMethod.COMMAND_EVENT_ONFINISH_RESULT: {
                UCLogUtil.d(TAG,"OMSOAuthDialogActivity JSCommondMethod.COMMAND_EVENT_ONFINISH_RESULT");
                JSCommondMethod.JSFinishEvent finishEvent = (JSCommondMethod.JSFinishEvent)msg.obj;
                View webview = mCenterDialogWebFragment.getWebView();
                boolean replied = false;
                // The event tag must equal this web view's hashCode. An event tagged for another
                // web view falls through to the cancel below.
                if (finishEvent != null && webview != null && finishEvent.eventTag == webview.hashCode()) {
                    JSCommondMethod.JSFinishEvent.JSFinishOperate operate = finishEvent.operate;
                    if (operate != null) {
                        if (JSCommondMethod.JSFinishEvent.JSFinishOperate.KEY_OPERATE_TYPE_AUTHENTICATION.equals(operate.operateType)) {
                            replied = true;
                            if (operate.operateSuccess) {
                                onAuthSuccess(operate.operateResult);
                            } else {
                                // The page reported authentication as failed, so the caller is
                                // told it was refused.
                                sendFailMsg(AuthError.ERROR_AUTH_REFUSEE);
                            }
                        }
                    }
                }
                // The dialog closes on every finish; one without an authentication result cancels.
                if (!replied) {
                    // Reached when the event is null, belongs to another web view, or has no
                    // authentication operate.
                    sendFailMsg(AuthError.ERROR_AUTH_CANCEL);
                }
                // The transition is set before finish; sendFailMsg may already have called finish,
                // and the repeated call is harmless.
                overridePendingTransition(R.anim.auth_center_dialog_enter, R.anim.auth_center_dialog_exit);
                finish();
                break;
            }

            default:
                super.handlerServerMessage(msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // finish only marks a restored instance to close; the rest of onCreate still runs.
        if (savedInstanceState != null) {
            finish();
        }
        generateTranslucentBar(AuthCenterDialogActivity.this);
        // Runs before super.onCreate, so both fields are set before the base class's onCreate
        // runs.
        initData();
        UCLogUtil.d(TAG,"OMSOAuthDialogActivity onCreate");
        super.onCreate(savedInstanceState);
    }

    public static void generateTranslucentBar(Activity context) {
        if (Version.hasL_MR1()) {
            if (Version.hasM()) {
                context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                context.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                context.getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                context.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    private void initData() {
        mAuthRequest = getIntent().getParcelableExtra(OMSOAuthConstant.KEY_EXTRA_AUTH_REQUET_ENTITY);
        mRemoteReqMessenger = getIntent().getParcelableExtra(OMSOAuthConstant.KEY_EXYRA_THIRDPART_MESSENGER);

        if (AuthCheck.isUnavailable(mAuthRequest)) {
            UCLogUtil.d(TAG,"OMSOAuthDialogActivity AuthRequest isUnavailable");
            // sendFailMsg also calls finish, but onCreate continues afterwards.
            sendFailMsg(AuthError.ERROR_AUTH_UNAVAILABLE);
        }
    }

    @Override
    public void onBackPressed() {
        UCLogUtil.d(TAG,"OMSOAuthDialogActivity onBackPressed");
        // Back is answered as a cancel and closes the dialog; super is not called.
        sendFailMsg(AuthError.ERROR_AUTH_CANCEL);
    }

    @Override
    protected void onUserCancel() {
        UCLogUtil.d(TAG,"OMSOAuthDialogActivity onUserCancel");
        sendFailMsg(AuthError.ERROR_AUTH_CANCEL);
    }

    private void onAuthSuccess(String operateResult) {
        if (TextUtils.isEmpty(operateResult)) {
            // Both null and "" count as empty.
            sendFailMsg(AuthError.ERROR_AUTH_EMPTY_OPERATERESULT);
        } else {
            // TextUtils.equals accepts null, so any responseType other than the code constant,
            // null included, is parsed and sent as a token result.
            if (TextUtils.equals(OMSOAuthConstant.OAUTH_RESPONSE_TYPE_CODE, mAuthRequest.responseType)) {
                OMSOAuthResponse.sendAuthSuccessCallback(OMSOAuthResponse.OMSAuthCodeResult.fromJson(operateResult),
                    OMSOAuthRequest.getRequestTag(mAuthRequest), mRemoteReqMessenger);
                UCLogUtil.d(TAG,"OMSOAuthDialogActivity onAuthSuccess OMSAuthCodeResult");
            } else {
                OMSOAuthResponse.sendAuthSuccessCallback(OMSOAuthResponse.OMSAuthTokenResult.fromJson(operateResult),
                    OMSOAuthRequest.getRequestTag(mAuthRequest), mRemoteReqMessenger);
                UCLogUtil.d(TAG,"OMSOAuthDialogActivity onAuthSuccess OMSAuthTokenResult");
            }
        }
    }

    private void sendFailMsg(AuthError apiError) {
        // The error code and message both come from the AuthError constant, and the request tag is
        // taken from mAuthRequest.
        OMSOAuthResponse.sendAuthFailCallback(apiError.getErrorCode(), apiError.getErrorMessage(),
            OMSOAuthRequest.getRequestTag(mAuthRequest), mRemoteReqMessenger);
        finish();
        UCLogUtil.d(TAG,"OMSOAuthDialogActivity sendFailMsg");
    }

}
