/*
 * Checks that an OMSOAuthRequest carries its basic fields before it is processed; true means the
 * request is unusable.
 */
package com.platform.oms.oauth.tool;

import android.text.TextUtils;

import com.platform.oms.bean.OMSOAuthRequest;

public final class AuthCheck {

    /**
     * The private constructor throws, so even reflection cannot create an instance.
     */
    private AuthCheck() {
        throw new RuntimeException("not allow to instance");
    }

    /**
     * 判断请求数据OMSAuthRequestEntity 是否基本字段合适
     *
     * @param authRequest 请求
     * @return true 不合适 false 合适
     */
    public static boolean isUnavailable(OMSOAuthRequest authRequest) {
        if (authRequest == null) {
            return true;
        } else {
            // An empty responseType throws instead of returning true.
            if (TextUtils.isEmpty(authRequest.responseType)) {
                throw new IllegalArgumentException("responseType can't be null");
            }
            // Accepts code or token in any case, so CODE passes here even though BeanConvert and
            // OMSOAuthTokenRequest compare case-sensitively. After that, any empty appId, scope,
            // prompt or display makes the request unavailable.
            if (OMSOAuthConstant.OAUTH_RESPONSE_TYPE_CODE.equalsIgnoreCase(authRequest.responseType) || OMSOAuthConstant.OAUTH_RESPONSE_TYPE_TOKEN.equalsIgnoreCase(authRequest.responseType)) {
                return TextUtils.isEmpty(authRequest.responseType)
                        || TextUtils.isEmpty(authRequest.appId)
                        || TextUtils.isEmpty(authRequest.scope)
                        || TextUtils.isEmpty(authRequest.prompt)
                        || TextUtils.isEmpty(authRequest.display);
            }
            // Any other type, such as auth, throws.
            throw new IllegalArgumentException("responseType only set value as OMSOAuthRequest.OAUTH_TYPY_IMPLICIT and OMSOAuthRequest.OAUTH_TYPY_AUTHORIZATION_CODE");
        }
    }
}
