/*
 * Pairs each authorization outcome with a numeric string code and an English message, and callers
 * read both through the getters.
 */
package com.platform.oms.oauth.tool;

/**
 * 错误码枚举定义 ：错误码与msg 共同成对存在
 *
 */
public enum AuthError {
    /**
     * 获取token失败
     **/
    ERROR_AUTH_GETTOKEN_FAIL("80081", "auth getToken fail"),
    /**
     * 拒绝授权
     **/
    ERROR_AUTH_REFUSEE("80082", "auth refuse"),
    /**
     * 授权叉掉
     **/
    ERROR_AUTH_CANCEL("80083", "auth cancel"),
    /**
     * 账号未登录
     **/
    ERROR_AUTH_ACCOUNT_UNLOGIN("80084", "auth acccount unlogin"),
    /**
     * 授权成功
     **/
    ERROR_AUTH_SUCESS("80085", "auth sucess"),
    /**
     * Codes are not tied to the ordinal: they run from 80081 to 80092 with 80089 unused.
     */
    ERROR_AUTH_NETWORK("80086", "network error"),
    ERROR_AUTH_DATA_EXCEPTION("80087", "auth data parsing exception"),
    ERROR_AUTH_UNKNOWN_ERROR("80088", "unknown error"),
    ERROR_AUTH_UNAVAILABLE("80090", "request unavailable"),
    /**
     * 未返回结果码
     **/
    ERROR_AUTH_EMPTY_OPERATERESULT("80091", "empty operateResult"),
    ERROR_GET_USER_AUTH_INFO("80092", "get user auth info failure");

    /**
     * Codes are strings, so callers compare them as text.
     */
    private final String errorCode;
    private final String errorMessage;

    AuthError(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
