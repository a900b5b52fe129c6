/*
 * Carries the parameters of the user's authorise click and reads them back from JSON. The
 * three-argument constructor fills both the camelCase and the snake_case copies of token and
 * scope, so the Gson-built parameter map sends both key styles. fromJson rebuilds a request from a
 * JSON string, and getRequestTag reads the tag with an empty-string fallback.
 */
package com.platform.oms.bean.request;

import android.text.TextUtils;

import com.platform.usercenter.tools.json.JsonUtil;
import com.platform.usercenter.tools.log.UCLogUtil;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户点击授权的网络请求
 */

public class OMSUserAuthRequest {
    /**
     * Static, so Gson leaves it out of the serialised request map.
     */
    private static final String TAG = "OMSUserAuthRequest";
    //保留请求token
    public String processToken;
    public String approvedScope;
    //协议请求用字段
    public String process_session_id;
    public String approved_scope;
    public String responseType;
    //增加请求标签
    public String requestTag;

    public OMSUserAuthRequest() {

    }

    public OMSUserAuthRequest(@NotNull String processToken, @NotNull String scope, @NotNull String responseType) {
        this.processToken = processToken;
        this.approvedScope = scope;
        this.process_session_id = processToken;
        this.approved_scope = scope;
        this.responseType = responseType;
    }

    /**
     * Returns null for a null or empty string. Whenever the string parses as a JSONObject, the
     * result is a fresh object holding only processToken, approvedScope and responseType, so
     * process_session_id, approved_scope and requestTag stay null even if they were present. The
     * Gson result is returned only when JSONObject parsing throws.
     */
    public static OMSUserAuthRequest fromJson(String requestStr) {
        OMSUserAuthRequest requestInfo = null;
        if (TextUtils.isEmpty(requestStr)) {
            return requestInfo;
        }
        //先走gson解析
        requestInfo = JsonUtil.stringToClass(requestStr, OMSUserAuthRequest.class);
        //再按老的方式fromjson，解析成功时覆盖上面的结果
        try {
            JSONObject jsonObject = new JSONObject(requestStr);

            requestInfo = new OMSUserAuthRequest();
            requestInfo.processToken = JsonUtil.getjsonString(jsonObject, "process_session_id");
            requestInfo.approvedScope = JsonUtil.getjsonString(jsonObject, "approved_scope");
            requestInfo.responseType = JsonUtil.getjsonString(jsonObject, "responseType");

        } catch (JSONException jsonE) {
            UCLogUtil.e(TAG, jsonE);
        }

        return requestInfo;
    }

    @NotNull
    @Override
    public String toString() {
        return "OMSUserAuthRequest{" +
                "processToken='" + processToken + '\'' +
                ", approvedScope='" + approvedScope + '\'' +
                ", responseType='" + responseType + '\'' +
                ", requestTag='" + requestTag + '\'' +
                '}';
    }

    /**
     * Never returns null: a null request, or a null or empty tag, gives an empty string.
     */
    public static final String getRequestTag(OMSUserAuthRequest request) {
        final String requestTag;
        if (request != null && !TextUtils.isEmpty(request.requestTag)) {
            requestTag = request.requestTag;
        } else {
            requestTag = "";
        }
        return requestTag;
    }
}
