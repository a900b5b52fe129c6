/*
 * Holds the string constants shared by the OAuth classes: response types, display and login modes,
 * scope tokens, login-page open types and intent extra keys. The AUTH_ scope tokens end in a
 * space, so they concatenate into a space-separated scope and need trim before an exact
 * comparison. The shown code compares against these constants as exact strings, except AuthCheck,
 * which ignores case for response types.
 */
package com.platform.oms.oauth.tool;

public final class OMSOAuthConstant {

    /**
     * 表示响应类型为授权码
     */
    public static final String OAUTH_RESPONSE_TYPE_CODE = "code";

    /**
     * 表示响应类型为auth类型
     */
    public static final String OAUTH_RESPONSE_TYPE_AUTH = "auth";

    /**
     * 表示响应类型为隐式授权
     */
    public static final String OAUTH_RESPONSE_TYPE_TOKEN = "token";

    /**
     * 页面形式拉起 Activity
     */
    public static final String DISPLAY_TYPE_PAGE = "page";
    /**
     * 弹窗形式拉起 Activity
     */
    public static final String DISPLAY_TYPE_POPUP = "popup";

    /**
     * touch 形式拉起 Activity
     */
    public static final String DISPLAY_TYPE_TOUCH = "touch";

    /**
     * wap 形式拉起 Activity
     */
    public static final String DISPLAY_TYPE_WAP = "wap";

    /**
     * none 形式
     */
    public static final String DISPLAY_TYPE_NONE = "none";


    /**
     * bottom 形式拉起 Activity
     */
    public static final String DISPLAY_TYPE_BOTTOM = "bottom";
    /**
     * 页面形式登录
     */
    public static final String LOGIN_TYPE_PAGE = "page";
    /**
     * 弹窗形式登录
     */
    public static final String LOGIN_TYPE_PROMPT = "prompt";

    /**
     * 默认openid
     */
    public static final String VALUES_AUTH_SCOPE = "openid";

    /**
     * 授权openid
     */
    public static final String AUTH_OPENID = "openid ";
    /**
     * 授权个人信息
     */
    public static final String AUTH_PROFILE = "profile ";
    /**
     * 授权实名信息
     */
    public static final String AUTH_REALNAME = "realname ";
    /**
     * 授权手机号
     */
    public static final String AUTH_PHONE = "phone ";
    /**
     * 授权vip信息
     */
    public static final String AUTH_VIP = "vip ";
    /**
     * 授权分片opendecisonurl
     */
    public static final String AUTH_CUSTOMIZEAUTHURL = "customizeauthurl ";
    
    /**
     * 打开登录页的方式：native/h5/fast
     */
    public static final String OPEN_TYPE_APP = "APP";//原生登录页
    /**
     * The open-type values differ in case (APP, h5, FAST), so exact comparisons must use them as
     * written.
     */
    public static final String OPEN_TYPE_H5 = "h5";//h5登录页
    public static final String OPEN_TYPE_FAST = "FAST";//一键登录页

    /**
     * The process classes use both keys to put the request and the reply Messenger into intents,
     * and the receiving activity or service must read the same keys.
     */
    public static final String KEY_EXTRA_AUTH_REQUET_ENTITY = "EXTRA_AUTH_REQUET_ENTITY";
    public static final String KEY_EXYRA_THIRDPART_MESSENGER = "EXYRA_THIRDPART_HANDLER";
    public static final String EXTRA_URL = "extra_url";
}
