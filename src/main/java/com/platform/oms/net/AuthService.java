/*
 * Retrofit declaration of the authorization endpoints, resolved against the base URL that
 * RetrofitHelper picks. Each request arrives as a map of query parameters. Most methods mark that
 * map as already encoded, so Retrofit sends the values without escaping them again.
 */
package com.platform.oms.net;

import androidx.lifecycle.LiveData;

import com.platform.oms.bean.OMSOAuthResult;
import com.platform.oms.bean.response.OMSUserAuthInfoResponse;
import com.platform.oms.bean.response.OMSUserAuthResponse;
import com.platform.usercenter.basic.core.mvvm.ApiResponse;
import com.platform.usercenter.basic.core.mvvm.CoreResponse;
import com.platform.usercenter.basic.core.mvvm.CoreResponseAndError;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface AuthService {

    /**
     * Each reply holds either a result or an OMSOAuthError, wrapped in ApiResponse and delivered
     * as LiveData by the call adapter that RetrofitHelper registers.
     */
    @GET("api/oauth2/mobile/app/v1.3/authorize")
    LiveData<ApiResponse<CoreResponseAndError<OMSOAuthResult, OMSOAuthResult.OMSOAuthError>>> askAuth(@QueryMap(encoded = true) Map<String, String> request);


    @POST("api/oauth2/mobile/app/v1.3/authorize/decision")
    LiveData<ApiResponse<CoreResponse<OMSUserAuthResponse>>> auth(@QueryMap(encoded = true) Map<String, String> request);

    /**
     * The full URL passed in replaces the base URL. The raw body comes back as a plain Call rather
     * than as LiveData.
     */
    @GET
    Call<ResponseBody> profilePicture(@Url String url);

    /**
     * Unlike the other endpoints, this query map is not marked encoded, so Retrofit URL-encodes
     * the values itself.
     */
    @POST("api/oauth2/mobile/app/v1.4/authorize/decision")
    LiveData<ApiResponse<CoreResponse<OMSUserAuthResponse>>> authFromH5(@QueryMap Map<String, String> request);

    @GET("api/oauth2/mobile/app/v1.3/authorize/challenge")
    LiveData<ApiResponse<CoreResponse<OMSUserAuthInfoResponse>>> getUserAuthInfo(@QueryMap(encoded = true) Map<String, String> request);

    @GET("api/oauth2/mobile/app/v1.4/authorize")
    LiveData<ApiResponse<CoreResponseAndError<OMSOAuthResult, OMSOAuthResult.OMSOAuthError>>> askAuthNoToken(@QueryMap(encoded = true) Map<String, String> request);
}
