/*
 * Carries the string parameters of one authorization request across process boundaries as a
 * Parcelable. The three scheme fields start from constant defaults, and every other field stays
 * null until the caller sets it. writeToParcel and the Parcel constructor share one fixed order of
 * fifteen strings. getRequestTag gives callers a non-null tag to echo back in responses.
 */
package com.platform.oms.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.jetbrains.annotations.NotNull;

public class OMSOAuthRequest implements Parcelable {
    /**
     * The defaults apply only to the no-argument constructor; the Parcel constructor overwrites
     * all three scheme fields with whatever was written, including null. The constants are
     * declared further down, but they are compile-time constants, so this forward use is legal.
     */
    private String authenticationScheme = AUTHENTICATION_SCHEME_VALUE;
    private String appScheme = APP_SCHEME_VALUE;
    /**
     * app_scheme and appScheme are separate fields with the same default. Setting one never
     * changes the other, and both are parcelled, with app_scheme written last.
     */
    private String app_scheme = APP_SCHEME_VALUE;

    public String getApp_scheme() {
        return app_scheme;
    }

    public void setApp_scheme(String app_scheme) {
        this.app_scheme = app_scheme;
    }

    public OMSOAuthRequest() {
    }

    private static final String AUTHENTICATION_SCHEME_VALUE = "session_token";
    private static final String APP_SCHEME_VALUE = "android";


    public String getAuthenticationScheme() {
        return authenticationScheme;
    }

    public void setAuthenticationScheme(String authenticationScheme) {
        this.authenticationScheme = authenticationScheme;
    }

    public String getAppScheme() {
        return appScheme;
    }

    public void setAppScheme(String appScheme) {
        this.appScheme = appScheme;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fifteen strings are written here, and the Parcel constructor reads them back in exactly
        // this order; a new field has to be appended at the same position on both sides, or every
        // later value shifts.
        dest.writeString(this.authenticationScheme);
        dest.writeString(this.appScheme);
        dest.writeString(this.authenticationToken);
        dest.writeString(this.scope);
        dest.writeString(this.appType);
        dest.writeString(this.appId);
        dest.writeString(this.responseType);
        dest.writeString(this.prompt);
        dest.writeString(this.display);
        dest.writeString(this.appPackage);
        dest.writeString(this.showProtocol);
        dest.writeString(this.appTrusted);
        dest.writeString(this.packageSign);
        dest.writeString(this.requestTag);
        dest.writeString(this.app_scheme);
    }

    protected OMSOAuthRequest(Parcel in) {
        // Each read must mirror the matching write in writeToParcel, one for one and in the same
        // order.
        this.authenticationScheme = in.readString();
        this.appScheme = in.readString();
        this.authenticationToken = in.readString();
        this.scope = in.readString();
        this.appType = in.readString();
        this.appId = in.readString();
        this.responseType = in.readString();
        this.prompt = in.readString();
        this.display = in.readString();
        this.appPackage = in.readString();
        this.showProtocol = in.readString();
        this.appTrusted = in.readString();
        this.packageSign = in.readString();
        this.requestTag = in.readString();
        this.app_scheme = in.readString();
    }

    public static final Parcelable.Creator<OMSOAuthRequest> CREATOR = new Parcelable.Creator<OMSOAuthRequest>() {
        @Override
        public OMSOAuthRequest createFromParcel(Parcel source) {
            return new OMSOAuthRequest(source);
        }

        @Override
        public OMSOAuthRequest[] newArray(int size) {
            return new OMSOAuthRequest[size];
        }
    };
    // 授权的标识
    public String authenticationToken;
    // 应用申请的功能权限，多选以空格拼接，读取用户资料：basicprofile（昵称），用户手机号：mobile，用户邮箱：email
    public String scope;
    // 1安卓，2IOS
    public String appType;
    // x_accountId
    public String appId;
    // 安卓传code
    public String responseType;

    // 该参数值固定为“SelectAccountPage”时，不论用户是否有账号匹配上，都会拉起选择账号的页面。当该参数不存在时，会根据账号的匹配结果，自动跳转到“欢迎回来”页面或“快速无密登录”页面。
    public String prompt;
    /**
     * 注意：adaptive页面目前只支持safeWebView，只能通过外链方式拉起
     * page，标准H5页面，效果同网页；
     * touch，H5页面手机浏览器效果；
     * popup，H5页面弹框尺寸效果；
     * mobile，手机标准页面；
     * pc，PC页面效果；
     * adaptive，自适应页面效果，根据设备类型分别显示手机和PC页面；
     * ios_web_view，ios的H5页面（默认采用的ASWebAuthenticationSession方式；如果设置此参数，则采用用WKWebView兼容旧版本的AuthenticationSession方式（升级前oms的sdk）；如果此参数不想设置，不做处理）；
     * oms_web_view，android的H5页面（默认是采用android的系统custom_tabs方式，如果设置此参数，则采用用webview方式）。
     */
    public String display;

    // 应用包名
    public String appPackage;
    // 默认false
    public String showProtocol;
    // 是否指定结果页，如果为true，就停留webview页
    public String appTrusted;
    // 包签名
    public String packageSign;
    // 透传参数，用于标识请求，返回的信息中会有该请求参数
    public String requestTag;


    /**
     * app_scheme is not included in this output, so two requests that differ only in app_scheme
     * print the same text.
     */
    @NotNull
    @Override
    public String toString() {
        return "Request{" +
                "authenticationScheme='" + authenticationScheme + '\'' +
                ", appScheme='" + appScheme + '\'' +
                ", authenticationToken='" + authenticationToken + '\'' +
                ", scope='" + scope + '\'' +
                ", appType='" + appType + '\'' +
                ", appId='" + appId + '\'' +
                ", responseType='" + responseType + '\'' +
                ", prompt='" + prompt + '\'' +
                ", display='" + display + '\'' +
                ", appPackage='" + appPackage + '\'' +
                ", showProtocol='" + showProtocol + '\'' +
                ", appTrusted='" + appTrusted + '\'' +
                ", packageSign='" + packageSign + '\'' +
                ", requestTag='" + requestTag + '\'' +
                '}';
    }

    /**
     * Normalises the tag so callers never get null: a null request, a null tag or an empty tag all
     * yield "", and a set tag such as "req1" is returned unchanged.
     */
    public static final String getRequestTag(OMSOAuthRequest omsoAuthRequest) {
        return omsoAuthRequest == null || TextUtils.isEmpty(omsoAuthRequest.requestTag)
                ? ""
                : omsoAuthRequest.requestTag;
    }
}
