/*
 * Routes requests that are openid-only or of token type to OMSOAuthPreLoadService rather than to
 * an activity. It passes the request and a reply Messenger as intent extras. Any other request
 * gets false.
 */
package com.platform.oms.oauth.process;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

import com.platform.oms.bean.OMSOAuthRequest;
import com.platform.oms.oauth.OMSOAuthPreLoadService;
import com.platform.oms.oauth.tool.OMSOAuthConstant;
import com.platform.usercenter.tools.handler.WeakHandler;
import com.platform.usercenter.tools.log.UCLogUtil;

/**
 * 当 scope 为 openid 或 响应类型为 token 时，所有的授权均放在同一个service中
 */

public class OMSOAuthTokenRequest implements OMSOAuthRequestProcess {
    private static final String TAG = "OMSOAuthTokenRequest";

    @Override
    public <RESULT> boolean sendAuthRequest(Context context, OMSOAuthRequest request, WeakHandler<RESULT> thirdPartRespHandler) {
        // scope must be non-null because it is trimmed. Only a scope of exactly openid after
        // trimming matches: ' openid ' does, but 'openid profile' does not, and it then needs
        // responseType exactly token.
        if (OMSOAuthConstant.VALUES_AUTH_SCOPE.equals(request.scope.trim()) || OMSOAuthConstant.OAUTH_RESPONSE_TYPE_TOKEN.equals(request.responseType)) {
            UCLogUtil.d(TAG, "OMSOAuthTokenRequest.sendAuthRequest");
            Intent intent = new Intent(context, OMSOAuthPreLoadService.class);
            intent.putExtra(OMSOAuthConstant.KEY_EXTRA_AUTH_REQUET_ENTITY, request);
            intent.putExtra(OMSOAuthConstant.KEY_EXYRA_THIRDPART_MESSENGER, new Messenger(thirdPartRespHandler));
            // A service start needs no new-task flag, so any Context works here.
            context.startService(intent);
            return true;
        } else {
            return false;
        }
    }
}
