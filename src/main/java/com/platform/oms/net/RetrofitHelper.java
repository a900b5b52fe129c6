/*
 * Holds one process-wide Retrofit instance, built on the first getInstance call, and hands out
 * service implementations from it. The base URL is fixed at that moment: the system property wins
 * if set, otherwise the environment code picks a URL from BaseUrlProvider. All services share one
 * OkHttpClient with ten-second timeouts, a header interceptor, and the hostname verifier and TLS
 * socket factory from CertificationProvider.
 */
package com.platform.oms.net;

import com.platform.usercenter.basic.core.mvvm.calladapter.LiveDataCallAdapterFactory;
import com.platform.usercenter.tools.env.EnvConstantManager;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitHelper {

    /**
     * Timeouts in seconds, applied to connect, read and write separately.
     */
    private static final int READ_TIME = 10;
    private static final int WRITE_TIME = 10;
    private static final int CONNECT_TIME = 10;
    private Retrofit mRetrofit;
    /**
     * Environment codes as returned by EnvConstantManager. Any other code falls back to release.
     */
    private static final int RELEASE_ENV = 0;
    private static final int TEST1_ENV = 1;
    private static final int TEST3_ENV = 3;
    /**
     * Setting (a system property) that points the SDK at another authorization server.
     */
    public static final String BASE_URL_SETTING = "oms.oauth.base_url";


    /**
     * The JVM initializes this holder, and so builds the instance, only on first access, and class
     * initialization runs it exactly once even across threads.
     */
    private static class SingletonHolder {
        private static final RetrofitHelper INSTANCE = new RetrofitHelper();
    }

    public static RetrofitHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private RetrofitHelper() {
        initRetrofit();
    }

    private OkHttpClient getOkHttpClient() {
        // requireNonNull throws NullPointerException while the singleton is being built if a
        // certificate provider returns null.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIME, TimeUnit.SECONDS)
                .readTimeout(READ_TIME, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIME, TimeUnit.SECONDS)
                .addInterceptor(new HeaderInterceptor())
                .hostnameVerifier(CertificationProvider.provideHostnameVerifier())
                .sslSocketFactory(Objects.requireNonNull(CertificationProvider.provideSslSocketFactory()),
                        Objects.requireNonNull(CertificationProvider.provideTrustManagerForCertificates()));
        return httpClientBuilder.build();
    }

    private void initRetrofit() {
        if (mRetrofit == null) {
            // The LiveData call adapter lets AuthService methods return LiveData<ApiResponse<...>>
            // directly, and Gson converts the JSON bodies.
            mRetrofit = new Retrofit.Builder().baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(LiveDataCallAdapterFactory.create())
                    .client(getOkHttpClient())
                    .build();
        }
    }

    /**
     * Every proxy created here shares this instance's client and base URL.
     */
    public <T> T create(Class<T> tClass) {
        return mRetrofit.create(tClass);
    }

    private static String getBaseUrl() {
        // A value set with System.setProperty before the first getInstance call replaces the
        // environment choice. Any non-null value is used as it is.
        String baseUrl = System.getProperty(BASE_URL_SETTING);
        if (baseUrl != null) {
            return baseUrl;
        }
        // Example: if ENV() returns 3, getTest3 is used; if it returns 2, the default branch picks
        // the release URL.
        switch (EnvConstantManager.getInstance().ENV()) {
            case RELEASE_ENV:
                baseUrl = BaseUrlProvider.getRelease();
                break;
            case TEST1_ENV:
                baseUrl = BaseUrlProvider.getTest1();
                break;
            case TEST3_ENV:
                baseUrl = BaseUrlProvider.getTest3();
                break;
            default:
                baseUrl = BaseUrlProvider.getRelease();
                break;
        }
        return baseUrl;
    }
}
