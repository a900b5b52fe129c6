/*
 * Plain holder for the result of the user's authorise request: an authorization code, the redirect
 * URI, the token fields, the expiry and the scope, all kept as strings.
 */
package com.platform.oms.bean.response;

import org.jetbrains.annotations.NotNull;

/**
 * 用户点击授权的返回结果
 */

public class OMSUserAuthResponse {
    public String code;
    public String redirect_uri;
    public String access_token;
    public String token_type;
    /**
     * Kept as a string, so a caller must parse it before using it as a number.
     */
    public String expires_in;
    public String scope;
    public String id_token;


    @NotNull
    @Override
    public String toString() {
        return "OMSUserAuthResponse{" +
                "code='" + code + '\'' +
                ", redirect_uri='" + redirect_uri + '\'' +
                ", access_token='" + access_token + '\'' +
                ", token_type='" + token_type + '\'' +
                ", expires_in='" + expires_in + '\'' +
                ", scope='" + scope + '\'' +
                ", id_token='" + id_token + '\'' +
                '}';
    }
}
