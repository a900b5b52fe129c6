/*
 * Wraps the OAuth network calls behind LiveData. Each public method builds an anonymous
 * BaseApiResponse or BaseApiResponseAndErrorData. Its createCall flattens the request bean into a
 * String map through a Gson round trip and hands the map to one AuthService method, and asLiveData
 * exposes the resulting CoreResponse. The two ask-auth variants also convert the combined success
 * and error envelope into a CoreResponse in parseCoreResponse. Several calls change fields of the
 * caller's request object before sending it.
 */
package com.platform.oms.mvvm.datasource;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.platform.oms.bean.OMSOAuthRequest;
import com.platform.oms.bean.OMSOAuthResult;
import com.platform.oms.bean.request.OMSUserAuthInfoRequest;
import com.platform.oms.bean.request.OMSUserAuthRequest;
import com.platform.oms.bean.response.OMSUserAuthInfoResponse;
import com.platform.oms.bean.response.OMSUserAuthResponse;
import com.platform.oms.net.AuthService;
import com.platform.oms.net.RetrofitHelper;
import com.platform.usercenter.basic.core.mvvm.ApiResponse;
import com.platform.usercenter.basic.core.mvvm.BaseApiResponse;
import com.platform.usercenter.basic.core.mvvm.BaseApiResponseAndErrorData;
import com.platform.usercenter.basic.core.mvvm.CoreResponse;
import com.platform.usercenter.basic.core.mvvm.CoreResponseAndError;
import com.platform.usercenter.tools.log.UCLogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * oauth远程数据资源
 */

public class AuthRemoteDataSource {
    /**
     * Created once in the constructor and shared by every call made through this data source.
     */
    private final AuthService mAuthService;

    /**
     * Java guarantees UTF-8 support, so the UnsupportedEncodingException branches below are not
     * expected to run.
     */
    private static final String UTF_8 = "utf-8";
    private static final String TAG = "AuthRemoteDataSource";

    public AuthRemoteDataSource() {
        mAuthService = RetrofitHelper.getInstance().create(AuthService.class);
    }

    /**
     * 请求登录授权
     * @param request 请求的url参数封装
     * @return LiveData<CoreResponse < OMSOAuthResult>>
     */
    public LiveData<CoreResponse<OMSOAuthResult>> askAuth(final OMSOAuthRequest request) {
        return new BaseApiResponseAndErrorData<OMSOAuthResult, OMSOAuthResult.OMSOAuthError>() {

            @Override
            protected CoreResponse<OMSOAuthResult> parseCoreResponse(CoreResponseAndError<OMSOAuthResult,
                    OMSOAuthResult.OMSOAuthError> responseAndErrorData) {
                // Success needs both the success flag and non-null data; a successful envelope
                // with null data falls through to the error check.
                if (null != responseAndErrorData && responseAndErrorData.isSuccess()
                        && responseAndErrorData.getData() != null) {
                    CoreResponse coreResponse = CoreResponse.success(responseAndErrorData.getData());
                    coreResponse.setSuccess(responseAndErrorData.isSuccess());
                    return coreResponse;
                } else if (null != responseAndErrorData && null != responseAndErrorData.getError()) {
                    int errorCode = responseAndErrorData.getError().code;
                    String errorMsg = responseAndErrorData.getError().message;
                    // When error details are present, they travel inside a new OMSOAuthResult's
                    // omsoAuthError, so observers get them along with the code and message;
                    // otherwise the third argument stays null.
                    OMSOAuthResult errorData = null;
                    if (null != responseAndErrorData.getError().errorData) {
                        errorData = new OMSOAuthResult();
                        errorData.omsoAuthError = responseAndErrorData.getError().errorData;
                    }
                    return CoreResponse.error(errorCode, errorMsg, errorData);
                }
                // Reached for a null envelope, or for one that neither succeeded with data nor
                // carries an error.
                return null;
            }

            @NonNull
            @Override
            protected LiveData<ApiResponse<CoreResponseAndError<OMSOAuthResult, OMSOAuthResult.OMSOAuthError>>> createCall() {
                //赋值参数
                request.showProtocol = Boolean.TRUE.toString();
                // Together with showProtocol above, these fixed values are written into the
                // caller's request object and so appear in the parameter map.
                request.appTrusted =  Boolean.FALSE.toString();
                //编码URL
                try {
                    // The encoded value replaces the original on the request itself: for example,
                    // the scope "openid profile" becomes "openid+profile". Both scope and
                    // authenticationToken must be non-null, since URLEncoder.encode rejects null.
                    request.scope = URLEncoder.encode(request.scope, UTF_8);
                    request.authenticationToken = URLEncoder.encode(request.authenticationToken, UTF_8);
                } catch (UnsupportedEncodingException e) {
                    UCLogUtil.e(TAG, e);
                }

                Gson gson = new Gson();
                // By default Gson omits null fields. Reading the JSON back as
                // HashMap<String,String> therefore gives one string entry per non-null field,
                // keyed by its serialised name.
                String jsonRequest = gson.toJson(request);
                Map<String, String> mapRequest = gson.fromJson(jsonRequest, new TypeToken<HashMap<String, String>>() {
                }.getType());
                UCLogUtil.d(TAG, "OMSOAuthRequest:" + request);
                return mAuthService.askAuth(mapRequest);
            }
        }.asLiveData();
    }

    /**
     * 请求登录授权
     * @param request 请求参数的封装
     * @return LiveData<CoreResponse < OMSUserAuthResponse>> 请求的返回结果
     */
    public LiveData<CoreResponse<OMSUserAuthResponse>> auth(final OMSUserAuthRequest request) {
        // Sends the bean's non-null fields. For a request built with the three-argument
        // constructor, these are processToken, approvedScope, process_session_id, approved_scope
        // and responseType, plus requestTag when it is set.
        return new BaseApiResponse<OMSUserAuthResponse>() {
            @NonNull
            @Override
            protected LiveData<ApiResponse<CoreResponse<OMSUserAuthResponse>>> createCall() {
                UCLogUtil.d(TAG, "OMSUserAuthRequest:" + request);
                Gson gson = new Gson();
                String jsonRequest = gson.toJson(request);
                Map<String, String> mapRequest = gson.fromJson(jsonRequest, new TypeToken<HashMap<String, String>>() {
                }.getType());
                return mAuthService.auth(mapRequest);
            }
        }.asLiveData();
    }

    /**
     * Builds the same parameter map as auth but sends it through AuthService.authFromH5 instead.
     */
    public LiveData<CoreResponse<OMSUserAuthResponse>> authFromH5(final OMSUserAuthRequest request) {
        return new BaseApiResponse<OMSUserAuthResponse>() {
            @NonNull
            @Override
            protected LiveData<ApiResponse<CoreResponse<OMSUserAuthResponse>>> createCall() {
                UCLogUtil.d(TAG, "OMSUserAuthRequest:" + request);
                Gson gson = new Gson();
                String jsonRequest = gson.toJson(request);
                Map<String, String> mapRequest = gson.fromJson(jsonRequest, new TypeToken<HashMap<String, String>>() {
                }.getType());
                return mAuthService.authFromH5(mapRequest);
            }
        }.asLiveData();
    }

    /**
     * 获取用户授权信息
     */
    public LiveData<CoreResponse<OMSUserAuthInfoResponse>> getUserAuthInfo(final OMSUserAuthInfoRequest request) {
        return new BaseApiResponse<OMSUserAuthInfoResponse>() {
            @NonNull
            @Override
            protected LiveData<ApiResponse<CoreResponse<OMSUserAuthInfoResponse>>> createCall() {
                UCLogUtil.d(TAG, "OMSUserAuthInfoRequest:" + request);
                //请求增加来源字段
                request.isFromSdk = true;

                // Because isFromSdk was just set, the map always carries isFromSdk as the string
                // "true", along with process_session_id when that is non-null. Gson turns the
                // boolean into a string when it reads into a String-valued map.
                Gson gson = new Gson();
                String jsonRequest = gson.toJson(request);
                Map<String, String> mapRequest = gson.fromJson(jsonRequest, new TypeToken<HashMap<String, String>>() {
                }.getType());
                return mAuthService.getUserAuthInfo(mapRequest);
            }
        }.asLiveData();
    }


    /**
     * 请求登录授权(不带apptoken)
     * @param request 请求的url参数封装
     * @return LiveData<CoreResponse < OMSOAuthResult>>
     */
    public LiveData<CoreResponse<OMSOAuthResult>> askAuthNoToken(final OMSOAuthRequest request) {
        // Handles the envelope the same way as askAuth, except that error details are dropped. Its
        // createCall encodes only scope and leaves showProtocol, appTrusted and
        // authenticationToken as the caller set them.
        return new BaseApiResponseAndErrorData<OMSOAuthResult, OMSOAuthResult.OMSOAuthError>() {

            @Override
            protected CoreResponse<OMSOAuthResult> parseCoreResponse(CoreResponseAndError<OMSOAuthResult,
                    OMSOAuthResult.OMSOAuthError> responseAndErrorData) {
                if (null != responseAndErrorData && responseAndErrorData.isSuccess()
                        && responseAndErrorData.getData() != null) {
                    CoreResponse coreResponse = CoreResponse.success(responseAndErrorData.getData());
                    coreResponse.setSuccess(responseAndErrorData.isSuccess());
                    return coreResponse;
                } else if (null != responseAndErrorData && null != responseAndErrorData.getError()) {
                    int errorCode = responseAndErrorData.getError().code;
                    String errorMsg = responseAndErrorData.getError().message;

                    // Unlike askAuth, this passes on no errorData payload; observers receive only
                    // the code and message.
                    return CoreResponse.error(errorCode, errorMsg, null);
                }
                return null;
            }

            @NonNull
            @Override
            protected LiveData<ApiResponse<CoreResponseAndError<OMSOAuthResult, OMSOAuthResult.OMSOAuthError>>> createCall() {
                //编码URL
                try {
                    // Only scope is encoded here, in place on the caller's object, and it must be
                    // non-null.
                    request.scope = URLEncoder.encode(request.scope, UTF_8);
                } catch (UnsupportedEncodingException e) {
                    UCLogUtil.e(TAG, e);
                }

                Gson gson = new Gson();
                String jsonRequest = gson.toJson(request);
                Map<String, String> mapRequest = gson.fromJson(jsonRequest, new TypeToken<HashMap<String, String>>() {
                }.getType());
                return mAuthService.askAuthNoToken(mapRequest);
            }
        }.asLiveData();
    }
}
