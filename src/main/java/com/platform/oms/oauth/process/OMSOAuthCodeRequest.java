/*
 * Starts OMSOAuthPreLoadActivity for any request. Unlike the no-token variant, it checks nothing,
 * leaves display as given and always returns true. The request and a Messenger wrapping the third
 * party's handler go in as intent extras.
 */
package com.platform.oms.oauth.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import com.platform.oms.bean.OMSOAuthRequest;
import com.platform.oms.oauth.OMSOAuthPreLoadActivity;
import com.platform.oms.oauth.tool.OMSOAuthConstant;
import com.platform.usercenter.tools.handler.WeakHandler;
import com.platform.usercenter.tools.log.UCLogUtil;

/**
 * 所有的 Activity.startActivity均放在 OMSOAuthPreLoadActivity中
 *
 */

public class OMSOAuthCodeRequest implements OMSOAuthRequestProcess {
    private static final String TAG = "OMSOAuthCodeRequest";

    @Override
    public <RESULT> boolean sendAuthRequest(Context context, OMSOAuthRequest request, WeakHandler<RESULT> thirdPartRespHandler) {
        UCLogUtil.d(TAG, "OMSOAuthCodeRequest.sendAuthRequest");
        Intent intent = new Intent(context, OMSOAuthPreLoadActivity.class);
        intent.putExtra(OMSOAuthConstant.KEY_EXTRA_AUTH_REQUET_ENTITY, request);
        // The Messenger lets the activity post results back to the handler passed in.
        intent.putExtra(OMSOAuthConstant.KEY_EXYRA_THIRDPART_MESSENGER, new Messenger(thirdPartRespHandler));
        // Without an Activity context, the new-task flag is needed for startActivity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
