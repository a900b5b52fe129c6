/*
 * Holds the session id sent when fetching a user's authorization info; AuthRemoteDataSource turns
 * its public fields into the request parameter map with Gson.
 */
package com.platform.oms.bean.request;

import org.jetbrains.annotations.NotNull;

/**
 * 获取用户授权信息
 */

public class OMSUserAuthInfoRequest {
    public String process_session_id;
    /**
     * Defaults to false; getUserAuthInfo sets it to true just before the request is sent.
     */
    public boolean isFromSdk;

    public OMSUserAuthInfoRequest(@NotNull String process_session_id) {
        this.process_session_id = process_session_id;
    }

    @NotNull
    @Override
    public String toString() {
        return "OMSUserAuthInfoRequest{" +
                "process_session_id='" + process_session_id + '\'' +
                ", isFromSdk=" + isFromSdk +
                '}';
    }
}
