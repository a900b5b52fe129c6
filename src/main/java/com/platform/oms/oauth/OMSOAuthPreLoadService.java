/*
 * Runs the token request for an OAuth call started as a service, then either opens an
 * authorization screen in a new task or replies to the caller. onStartCommand calls initData,
 * which reads the request and Messenger from the intent and, for an unavailable request, replies
 * with a failure and clears the request, then checkPreLoad, which asks only when a request
 * remains. The observer in preLoadUrl ends in launchAuthActivity, sendSuccessMsg or sendFailMsg,
 * each of which calls stopSelf.
 */
package com.platform.oms.oauth;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Messenger;
import android.text.TextUtils;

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

/**
 * Service form of the same step for callers that do not host an activity. Each start stores its
 * request and Messenger; each reply puts back those of the start it answers.
 */
public class OMSOAuthPreLoadService extends Service {
    private static final String TAG = "OMSOAuthPreLoadService";
    /**
     * Replaced on each start and cleared after a rejection; launchAuthActivity and the reply
     * methods read it rather than taking it as an argument.
     */
    private OMSOAuthRequest mAuthRequest;
    private Messenger mRemoteReqMessenger;
    private AuthViewModel mAuthViewModel;

    @Override
    public void onCreate() {
        super.onCreate();
        UCLogUtil.d(TAG, "OMSOAuthPreLoadService onCreate");
        // Built with a plain constructor, since a Service is not a ViewModelStoreOwner; this one
        // instance serves every start.
        mAuthViewModel = new AuthViewModel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // initData must come first, since checkPreLoad decides on the request it stores.
        initData(intent);
        checkPreLoad();
        // The restart mode is the one the base Service returns.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; replies go only through the Messenger passed in the start
        // intent.
        return null;
    }

    /**
     * 初始化数据
     */
    private void initData(Intent intent) {
        // Any exception while reading extras or sending the rejection is only logged, and
        // onStartCommand still goes on to checkPreLoad.
        try {
            if (intent != null) {
                this.mAuthRequest = intent.getParcelableExtra(OMSOAuthConstant.KEY_EXTRA_AUTH_REQUET_ENTITY);
                this.mRemoteReqMessenger = intent.getParcelableExtra(OMSOAuthConstant.KEY_EXYRA_THIRDPART_MESSENGER);
                // The request is dropped after this failure reply, so checkPreLoad asks nothing.
                if (AuthCheck.isUnavailable(mAuthRequest)) {
                    UCLogUtil.d(TAG,"OMSOAuthPreLoadService AuthRequest isUnavailable");
                    // Uses ERROR_AUTH_UNAVAILABLE, while the activity answers the same check with
                    // ERROR_AUTH_GETTOKEN_FAIL; this call also stops the service.
                    sendFailMsg(AuthError.ERROR_AUTH_UNAVAILABLE);
                    mAuthRequest = null;
                }
            }
        } catch (Exception e) {
            UCLogUtil.e(e.getMessage());
        }
    }

    /**
     * 检测是否预登录
     */
    private void checkPreLoad() {
        if (mAuthRequest != null) {
            preLoadUrl();
        }
    }

    private void preLoadUrl() {
        // Only the token flow is handled here, whatever authenticationToken holds. The observer
        // outlives stopSelf.
        final OMSOAuthRequest authRequest = mAuthRequest;
        final Messenger remoteReqMessenger = mRemoteReqMessenger;
        mAuthViewModel.askAuth(authRequest).observeForever(resource -> {
            // A later start may have replaced the fields; this reply belongs to this start.
            mAuthRequest = authRequest;
            mRemoteReqMessenger = remoteReqMessenger;
            if (Resource.isSuccessed(resource.status)) {
                UCLogUtil.d(TAG, "OMSOAuthPreLoadService authResult.data:" + resource.data);
                if (resource.data != null) {
                    if (!TextUtils.isEmpty(resource.data.decisionUri) && !TextUtils.isEmpty(resource.data.processSessionId)) {
                        String decisionUri = Uri.parse(resource.data.decisionUri).buildUpon()
                                .appendQueryParameter("processSessionId", resource.data.processSessionId)
                                .appendQueryParameter("display", mAuthRequest.display).build().toString();
                        launchAuthActivity(decisionUri);
                        UCLogUtil.d(TAG,"OMSOAuthPreLoadService launchAuthActivity");
                    } else {
                        // Without both values no screen is opened and the converted data goes
                        // straight back to the caller.
                        sendSuccessMsg(BeanConvert.innerToOuter(mAuthRequest, resource.data));
                        UCLogUtil.d(TAG,"OMSOAuthPreLoadService decisionUri&processSessionId is null");
                    }
                } else {
                    sendFailMsg(resource.code + "", resource.message);
                }
            } else if (Resource.isError(resource.status)) {
                sendFailMsg(resource.code + "", resource.message);
                UCLogUtil.d(TAG,"OMSOAuthPreLoadService authResult.data error");
            }
        });
    }

    /**
     * 进行下一步（登录授权系统界面的跳转）
     */
    protected void launchAuthActivity(String decisionUri) {
        String type = mAuthRequest.display;
        // A display value matching no case opens OAuthPageActivity here, where the activity
        // version falls back to AuthCenterDialogActivity.
        Intent intent = new Intent(this, OAuthPageActivity.class);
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
        intent.putExtra(OMSOAuthConstant.KEY_EXTRA_AUTH_REQUET_ENTITY, mAuthRequest);
        intent.putExtra(OMSOAuthConstant.KEY_EXYRA_THIRDPART_MESSENGER, mRemoteReqMessenger);
        // Starting an activity from a Service context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // The started screen now holds the request and Messenger, so the service can stop.
        stopSelf();
    }

    /**
     * 返回失败信息给第三方
     */
    private void sendFailMsg(AuthError apiError) {
        sendFailMsg(apiError.getErrorCode(), apiError.getErrorMessage());
    }

    /**
     * 返回失败信息给第三方
     */
    private void sendFailMsg(String errorCode, String errorMsg) {
        // Reads the current fields, which the observer has just set back to those of the start
        // being answered.
        OMSOAuthResponse.sendAuthFailCallback(errorCode, errorMsg,
                OMSOAuthRequest.getRequestTag(mAuthRequest), mRemoteReqMessenger);
        stopSelf();
    }

    /**
     * 返回成功信息给第三方
     */
    protected void sendSuccessMsg(OMSAuthUrlRequest.BaseAuthResult baseAuthResult) {
        OMSOAuthResponse.sendAuthSuccessCallback(baseAuthResult,
                OMSOAuthRequest.getRequestTag(mAuthRequest), mRemoteReqMessenger);
        stopSelf();
    }

}
