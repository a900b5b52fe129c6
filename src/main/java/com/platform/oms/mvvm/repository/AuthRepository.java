/*
 * Wraps each call of AuthRemoteDataSource in a BaseNetworkBound with the no-token protocol handler
 * and exposes the outcome as LiveData of Resource. Every method builds a fresh bound object per
 * call, so apart from the data source, nothing is kept between calls. The anonymous handler
 * captures the request body and passes it unchanged to the data source when the bound invokes
 * createCall.
 */
package com.platform.oms.mvvm.repository;

import androidx.lifecycle.LiveData;

import com.platform.oms.bean.OMSOAuthRequest;
import com.platform.oms.bean.OMSOAuthResult;
import com.platform.oms.bean.request.OMSUserAuthInfoRequest;
import com.platform.oms.bean.request.OMSUserAuthRequest;
import com.platform.oms.bean.response.OMSUserAuthInfoResponse;
import com.platform.oms.bean.response.OMSUserAuthResponse;
import com.platform.oms.mvvm.datasource.AuthRemoteDataSource;
import com.platform.usercenter.basic.core.mvvm.BaseNetworkBound;
import com.platform.usercenter.basic.core.mvvm.CoreResponse;
import com.platform.usercenter.basic.core.mvvm.Resource;
import com.platform.usercenter.basic.core.mvvm.protocol.BaseProtocolNoTokenHandle;

import org.jetbrains.annotations.NotNull;

/**
 * 鉴权接口
 */
public class AuthRepository {

    /**
     * The one data source that every method of this repository calls.
     */
    private final AuthRemoteDataSource mRemoteDataSource;

    public AuthRepository() {
        mRemoteDataSource = new AuthRemoteDataSource();
    }

    public LiveData<Resource<OMSOAuthResult>> askAuth(OMSOAuthRequest body) {
        // Both type arguments are OMSOAuthResult, the type the data source's LiveData carries.
        // askAuth and askAuthNoToken differ only in the data source method they call.
        return new BaseNetworkBound<OMSOAuthResult, OMSOAuthResult>(new BaseProtocolNoTokenHandle<OMSOAuthResult>() {
            @NotNull
            @Override
            public LiveData<CoreResponse<OMSOAuthResult>> createCall() {
                // BaseNetworkBound invokes createCall to start the request. It is declared
                // NotNull, so the data source must return a LiveData.
                return mRemoteDataSource.askAuth(body);
            }
        }).asLiveData();
    }

    public LiveData<Resource<OMSUserAuthResponse>> auth(OMSUserAuthRequest body) {
        return new BaseNetworkBound<OMSUserAuthResponse, OMSUserAuthResponse>(new BaseProtocolNoTokenHandle<OMSUserAuthResponse>() {
            @NotNull
            @Override
            public LiveData<CoreResponse<OMSUserAuthResponse>> createCall() {
                return mRemoteDataSource.auth(body);
            }
        }).asLiveData();
    }

    /**
     * Differs from auth only in calling authFromH5 on the data source.
     */
    public LiveData<Resource<OMSUserAuthResponse>> authFromH5(OMSUserAuthRequest body) {
        return new BaseNetworkBound<OMSUserAuthResponse, OMSUserAuthResponse>(new BaseProtocolNoTokenHandle<OMSUserAuthResponse>() {
            @NotNull
            @Override
            public LiveData<CoreResponse<OMSUserAuthResponse>> createCall() {
                return mRemoteDataSource.authFromH5(body);
            }
        }).asLiveData();
    }

    public LiveData<Resource<OMSUserAuthInfoResponse>> getUserAuthInfo(OMSUserAuthInfoRequest body) {
        return new BaseNetworkBound<OMSUserAuthInfoResponse, OMSUserAuthInfoResponse>(new BaseProtocolNoTokenHandle<OMSUserAuthInfoResponse>() {
            @NotNull
            @Override
            public LiveData<CoreResponse<OMSUserAuthInfoResponse>> createCall() {
                return mRemoteDataSource.getUserAuthInfo(body);
            }
        }).asLiveData();
    }

    public LiveData<Resource<OMSOAuthResult>> askAuthNoToken(OMSOAuthRequest body) {
        return new BaseNetworkBound<OMSOAuthResult, OMSOAuthResult>(new BaseProtocolNoTokenHandle<OMSOAuthResult>() {
            @NotNull
            @Override
            public LiveData<CoreResponse<OMSOAuthResult>> createCall() {
                return mRemoteDataSource.askAuthNoToken(body);
            }
        }).asLiveData();
    }
}
