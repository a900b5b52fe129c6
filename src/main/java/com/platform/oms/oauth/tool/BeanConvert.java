/*
 * Turns the internal OMSOAuthResult into the outward result type the third party receives, chosen
 * by which fields the result and request carry. A processSessionId takes precedence over
 * everything else. Otherwise a code result needs responseType code and a non-empty code, and a
 * token result needs responseType token plus an access token and token type. Anything else yields
 * null.
 */
package com.platform.oms.oauth.tool;

import android.net.Uri;
import android.text.TextUtils;

import com.platform.oms.bean.OMSAuthUrlRequest;
import com.platform.oms.bean.OMSOAuthRequest;
import com.platform.oms.bean.OMSOAuthResponse;
import com.platform.oms.bean.OMSOAuthResult;

public class BeanConvert {
    /**
     * 内部实体转换为外部实体类
     *
     * @param result 内部实体
     * @return 外部实体
     */
    public static OMSAuthUrlRequest.BaseAuthResult innerToOuter(OMSOAuthRequest request, OMSOAuthResult result) {
        if (!TextUtils.isEmpty(result.processSessionId)) {
            //存在values_authurl 类型
            OMSAuthUrlRequest.PreLoadUrlResponse urlResponse = new OMSAuthUrlRequest.PreLoadUrlResponse(result.decisionUri, result.processSessionId, result.protocolUri);
            // contains is a substring test, and the trailing space in the constant is trimmed off,
            // so any scope containing customizeauthurl keeps the session id.
            if (!request.scope.contains(OMSOAuthConstant.AUTH_CUSTOMIZEAUTHURL.trim())) {
                urlResponse.processSessionId = null;
            } else {
                // With customizeauthurl in scope, only display none keeps decisionUri. For other
                // displays the caller gets the session id and protocol URI without it.
                if (!TextUtils.equals(request.display, OMSOAuthConstant.DISPLAY_TYPE_NONE)) {
                    urlResponse.decisionUri = null;
                }
            }
            if (!TextUtils.isEmpty(urlResponse.decisionUri)) {
                Uri tempUri = Uri.parse(urlResponse.decisionUri);
                // For example, decisionUri D with customizeauthurl in scope, display none and
                // session id S becomes D with processSessionId=S and display=none appended as
                // query parameters.
                tempUri = tempUri.buildUpon().appendQueryParameter("processSessionId", urlResponse.processSessionId)
                        .appendQueryParameter("display", request.display)
                        .build();
                urlResponse.decisionUri = tempUri.toString();
            }
            return urlResponse;
        } else if(OMSOAuthConstant.OAUTH_RESPONSE_TYPE_CODE.equals(request.responseType) && !TextUtils.isEmpty(result.code)){
            //code类型
            OMSOAuthResponse.OMSAuthCodeResult outerResult = new OMSOAuthResponse.OMSAuthCodeResult();
            outerResult.code = result.code;
            outerResult.redirect_uri = result.redirect_uri;
            return outerResult;
        }else if (OMSOAuthConstant.OAUTH_RESPONSE_TYPE_TOKEN.equals(request.responseType) && !TextUtils.isEmpty(result.access_token) && !TextUtils.isEmpty(result.token_type)){
            //token类型
            OMSOAuthResponse.OMSAuthTokenResult outerResult = new OMSOAuthResponse.OMSAuthTokenResult();
            outerResult.access_token = result.access_token;
            outerResult.token_type = result.token_type;
            outerResult.expires_in = result.expires_in;
            outerResult.scope = result.scope;
            outerResult.redirect_uri = result.redirect_uri;
            outerResult.id_token = result.id_token;
            return outerResult;
        }else{
            return null;
        }
    }
}
