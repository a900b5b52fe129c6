/*
 * Hands an authorization request with no authenticationToken to OMSOAuthPreLoadActivity and forces
 * page display. When a token is present it returns false and starts nothing. The request and a
 * Messenger around the caller's handler travel to the activity as intent extras.
 */
package com.platform.oms.oauth.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import com.platform.oms.bean.OMSOAuthRequest;
import com.platform.oms.oauth.OMSOAuthPreLoadActivity;
import com.platform.oms.oauth.tool.OMSOAuthConstant;
import com.platform.usercenter.tools.handler.WeakHandler;
import com.platform.usercenter.tools.log.UCLogUtil;

/**
 * 当请求不带 authenticationToken 时，以页面形式拉起 OMSOAuthPreLoadActivity
 */

public class OMSOAuthCodeNoTokenRequest implements OMSOAuthRequestProcess {
    private static final String TAG = "OMSOAuthCodeNoTokenRequest";

    @Override
    public <RESULT> boolean sendAuthRequest(Context context, OMSOAuthRequest request, WeakHandler<RESULT> thirdPartRespHandler) {
        UCLogUtil.i(TAG, "OMSOAuthCodeNoTokenRequest.sendAuthRequest");
        // A non-empty token declines the request, and nothing is started.
        if(!TextUtils.isEmpty(request.authenticationToken)){
            return false;
        }
        // Overwrites display on the caller's own request object before it is packed into the
        // intent.
        request.display = OMSOAuthConstant.DISPLAY_TYPE_PAGE;
        Intent intent = new Intent(context, OMSOAuthPreLoadActivity.class);
        intent.putExtra(OMSOAuthConstant.KEY_EXTRA_AUTH_REQUET_ENTITY, request);
        intent.putExtra(OMSOAuthConstant.KEY_EXYRA_THIRDPART_MESSENGER, new Messenger(thirdPartRespHandler));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
