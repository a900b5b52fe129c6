/*
 * Handles requests whose display is none without showing any UI. It asks AuthViewModel for
 * authorization and reports the outcome to the third party through a Messenger around its handler.
 * Any other display value gets false at once. The result arrives asynchronously, so true means
 * only that the request was sent.
 */
package com.platform.oms.oauth.process;

import android.content.Context;
import android.os.Messenger;
import android.text.TextUtils;

import com.platform.oms.bean.OMSAuthUrlRequest;
import com.platform.oms.bean.OMSOAuthRequest;
import com.platform.oms.bean.OMSOAuthResponse;
import com.platform.oms.mvvm.viewmodel.AuthViewModel;
import com.platform.oms.oauth.tool.BeanConvert;
import com.platform.oms.oauth.tool.OMSOAuthConstant;
import com.platform.usercenter.basic.core.mvvm.Resource;
import com.platform.usercenter.tools.handler.WeakHandler;
import com.platform.usercenter.tools.log.UCLogUtil;

public class OMSOAuthNoneRequest implements OMSOAuthRequestProcess {
    private static final String TAG = "OMSOAuthNoneRequest";

    @Override
    public <RESULT> boolean sendAuthRequest(Context context, OMSOAuthRequest request, WeakHandler<RESULT> thirdPartRespHandler) {
        AuthViewModel model = new AuthViewModel();
        //回调给三方
        Messenger authReplyMessenger = new Messenger(thirdPartRespHandler);
        // This is an exact, case-sensitive match on none, and a null display does not match.
        if (TextUtils.equals(request.display, OMSOAuthConstant.DISPLAY_TYPE_NONE)) {
            UCLogUtil.d(TAG, "OMSOAuthNoneRequest.sendAuthRequest");
            // observeForever is not tied to a lifecycle, so the observer runs for every emitted
            // Resource. A status that is neither success nor error sends nothing.
            model.askAuth(request).observeForever(response -> {
                if (Resource.isSuccessed(response.status)) {
                    UCLogUtil.d(TAG, "sendAuthRequest.response.data:" + response.data);
                    // A success with null data fails, so the third party always hears back.
                    if (response.data != null) {
                        // innerToOuter picks a URL, code or token result from the request and
                        // response fields.
                        OMSAuthUrlRequest.BaseAuthResult outerResp = BeanConvert.innerToOuter(request, response.data);
                        OMSOAuthResponse.sendAuthSuccessCallback(outerResp, request.requestTag, authReplyMessenger);
                    } else {
                        OMSOAuthResponse.sendAuthFailCallback(String.valueOf(response.code),
                                response.message, request.requestTag, authReplyMessenger);
                    }
                } else if (Resource.isError(response.status)) {
                    // An error passes the response's numeric code as a string, together with its
                    // message.
                    OMSOAuthResponse.sendAuthFailCallback(String.valueOf(response.code),
                            response.message, request.requestTag, authReplyMessenger);
                    UCLogUtil.d(TAG, "sendAuthRequest.data error");
                }
            });
            // This returns before any response arrives.
            return true;
        } else {
            return false;
        }
    }
}
