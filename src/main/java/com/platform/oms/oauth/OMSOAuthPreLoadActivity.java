/*
 * Takes an OAuth request and the caller's Messenger from the launching intent, asks AuthViewModel
 * for a decision URI, and then either opens an authorization screen or answers the caller
 * directly. onCreate runs initData, which rejects an unavailable request with a failure reply, and
 * then preLoadUrl, which picks askAuth when the request carries an authentication token and
 * askAuthNoToken otherwise. Each observer ends in launchAuthActivity, which forwards the request
 * and Messenger to the chosen screen, or in a success or failure reply through the Messenger; all
 * of these finish the activity.
 */
package com.platform.oms.oauth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.coui.appcompat.theme.COUIThemeOverlay;
import com.platform.oms.bean.OMSAuthUrlRequest;
import com.platform.oms.bean.OMSOAuthRequest;
import com.platform.oms.bean.OMSOAuthResponse;
import com.platform.oms.mvvm.viewmodel.AuthViewModel;
import com.platform.oms.oauth.tool.AuthCheck;
import com.platform.oms.oauth.tool.AuthError;
import com.platform.oms.oauth.tool.BeanConvert;
import com.platform.oms.oauth.tool.OMSOAuthConstant;
import com.platform.usercenter.basic.core.mvvm.Resource;
import com.platform.usercenter.tools.log.UCLogUtil;

public class OMSOAuthPreLoadActivity extends AppCompatActivity {

    private static final String TAG = "OMSOAuthPreLoadActivity";

    /**
     * Null when the intent carries no such extra; both preLoadUrl paths and every reply read it,
     * for the token, the display type and the request tag.
     */
    private OMSOAuthRequest mAuthRequest;
    /**
     * Reply channel of the caller; it is only handed on, either to the next screen or to the
     * response helpers, and is null if the extra is absent.
     */
    private Messenger mRemoteReqMessenger;
    private AuthViewModel mAuthViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        COUIThemeOverlay.getInstance().applyThemeOverlays(this);
        mAuthViewModel = new ViewModelProvider(this).get(AuthViewModel.class);
        // initData must run first: preLoadUrl reads mAuthRequest and relies on the finish done by
        // a rejection in initData.
        initData();
        preLoadUrl();
        UCLogUtil.d(TAG,"OMSOAuthPreLoadActivity onCreate");
    }

    private void initData() {
        mAuthRequest = getIntent().getParcelableExtra(OMSOAuthConstant.KEY_EXTRA_AUTH_REQUET_ENTITY);
        mRemoteReqMessenger = getIntent().getParcelableExtra(OMSOAuthConstant.KEY_EXYRA_THIRDPART_MESSENGER);
        // A rejection replies and finishes but leaves mAuthRequest set, so preLoadUrl's
        // isFinishing check is what keeps the request from being sent.
        if (AuthCheck.isUnavailable(mAuthRequest)) {
            sendFailMsg(AuthError.ERROR_AUTH_GETTOKEN_FAIL);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; the activity is closed by the finish inside sendFailMsg, after the
        // caller has been told of the cancel.
        sendFailMsg(AuthError.ERROR_AUTH_CANCEL);
    }

    private void preLoadUrl() {
        // The request was rejected in initData; nothing to load
        if (mAuthRequest == null || isFinishing()) {
            return;
        }
        // A non-empty authenticationToken selects the token flow; null or empty selects the
        // no-token flow.
        if (!TextUtils.isEmpty(mAuthRequest.authenticationToken)) {
            askAuth();
        } else {
            askAuthNoToken();
        }
    }

    private void askAuthNoToken() {
        // The observer is tied to this activity's lifecycle, so it is removed when the activity is
        // destroyed. A loading status matches neither branch and is ignored.
        mAuthViewModel.askAuthNoToken(mAuthRequest).observe(this, resource -> {
            if (Resource.isSuccessed(resource.status)) {
                UCLogUtil.i(TAG,"askAuthNoToken success");
                if (resource.data != null && !TextUtils.isEmpty(resource.data.decisionUri)) {
                    UCLogUtil.i(TAG,"launchAuthActivity");
                    String decisionUri = Uri.parse(resource.data.decisionUri).buildUpon()
                            .appendQueryParameter("display", mAuthRequest.display).build().toString();
                    launchAuthActivity(decisionUri);
                } else {
                    UCLogUtil.i(TAG,"askAuthNoToken no data");
                    sendFailMsg(resource.code+"", resource.message);
                }
            } else if (Resource.isError(resource.status)) {
                UCLogUtil.i(TAG,"askAuthNoToken error");
                sendFailMsg(resource.code+"", resource.message);
            }
        });
    }

    private void askAuth() {
        // Success with a null body fails as in askAuthNoToken, so the caller always hears back.
        mAuthViewModel.askAuth(mAuthRequest).observe(this, resource -> {
            if (Resource.isSuccessed(resource.status)) {
                UCLogUtil.d(TAG, "responseResource.data:" + resource.data);
                if (resource.data != null) {
                    // Both the decision URI and the session id are needed to continue in a screen;
                    // if either is empty the response is taken as the final result.
                    if (!TextUtils.isEmpty(resource.data.decisionUri) && !TextUtils.isEmpty(resource.data.processSessionId)) {
                        String decisionUri = Uri.parse(resource.data.decisionUri).buildUpon()
                                .appendQueryParameter("processSessionId", resource.data.processSessionId)
                                .appendQueryParameter("display", mAuthRequest.display).build().toString();
                        launchAuthActivity(decisionUri);
                        UCLogUtil.d(TAG, "launchAuthActivity");
                    } else {
                        sendSuccessMsg(BeanConvert.innerToOuter(mAuthRequest, resource.data));
                        UCLogUtil.d(TAG, "response.data.decisionUri & response.data.processSessionId is null");
                    }
                } else {
                    sendFailMsg(resource.code + "", resource.message);
                }
            } else if (Resource.isError(resource.status)) {
                sendFailMsg(resource.code + "", resource.message);
                UCLogUtil.d(TAG, "authResult.data error");
            }
        });
    }

    protected void launchAuthActivity(String decisionUri) {
        // display chooses the screen; a value matching no case keeps AuthCenterDialogActivity from
        // the initial intent.
        String type = mAuthRequest.display;
        Intent intent = new Intent(this, AuthCenterDialogActivity.class);
        switch (type) {
            case OMSOAuthConstant.DISPLAY_TYPE_POPUP:
            case OMSOAuthConstant.DISPLAY_TYPE_TOUCH:
            case OMSOAuthConstant.DISPLAY_TYPE_WAP:
                intent = new Intent(this, AuthCenterDialogActivity.class);
                break;
            case OMSOAuthConstant.DISPLAY_TYPE_BOTTOM:
                intent = new Intent(this, AuthBottomWebDialogActivity.class);
                break;
            case OMSOAuthConstant.DISPLAY_TYPE_PAGE:
                intent = new Intent(this, OAuthPageActivity.class);
                break;
            default:
                break;
        }
        intent.putExtra(OMSOAuthConstant.EXTRA_URL, decisionUri);
        // The next screen gets the same request and Messenger, so it can send the final reply to
        // this caller.
        intent.putExtra(OMSOAuthConstant.KEY_EXTRA_AUTH_REQUET_ENTITY, mAuthRequest);
        intent.putExtra(OMSOAuthConstant.KEY_EXYRA_THIRDPART_MESSENGER, mRemoteReqMessenger);
        startActivity(intent);
        finish();
    }

    private void sendFailMsg(AuthError apiError) {
        sendFailMsg(apiError.getErrorCode(), apiError.getErrorMessage());
    }

    protected void sendFailMsg(String code, String msg) {
        // The reply carries the tag taken from mAuthRequest along with the code and message.
        OMSOAuthResponse.sendAuthFailCallback(code, msg,
                OMSOAuthRequest.getRequestTag(mAuthRequest), mRemoteReqMessenger);
        finish();
        UCLogUtil.d(TAG,"OMSOAuthPreLoadActivity sendFailMsg");
    }

    protected void sendSuccessMsg(OMSAuthUrlRequest.BaseAuthResult baseAuthResult) {
        OMSOAuthResponse.sendAuthSuccessCallback(baseAuthResult,
                OMSOAuthRequest.getRequestTag(mAuthRequest), mRemoteReqMessenger);
        finish();
        UCLogUtil.d(TAG,"OMSOAuthPreLoadActivity sendSuccessMsg");
    }
}
