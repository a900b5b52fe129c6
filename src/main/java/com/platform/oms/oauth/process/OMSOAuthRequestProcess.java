package com.platform.oms.oauth.process;

import android.content.Context;

import com.platform.oms.bean.OMSOAuthRequest;
import com.platform.usercenter.tools.handler.WeakHandler;

/**
 * Each handler returns true if it took the request and false if the caller should try another.
 */
public interface OMSOAuthRequestProcess {
    /**
     * 发送oms授权请求
     *
     * @param context                     context
     * @param request                     request
     * @param thirdPartRespHandler 三方接收回调处理
     */
    <RESULT> boolean sendAuthRequest(Context context, OMSOAuthRequest request, WeakHandler<RESULT> thirdPartRespHandler);
}
