// Stand-in for the maker's usercenter MVVM network library (not served): the HTTP-level outcome
// of one Retrofit call, either a parsed body or an error code and message.
package com.platform.usercenter.basic.core.mvvm;

import android.text.TextUtils;

import retrofit2.Response;

public class ApiResponse<T> {

    /**
     * The call failed without an HTTP response (I/O error, timeout) or its body could not be parsed.
     */
    public static final int CODE_NETWORK_ERROR = -1;
    /**
     * The HTTP call succeeded but the body is missing or is not a usable envelope.
     */
    public static final int CODE_INVALID_RESPONSE = -2;

    /**
     * The HTTP status, or CODE_NETWORK_ERROR.
     */
    public final int code;
    public final T body;
    public final String errorMessage;

    private ApiResponse(int code, T body, String errorMessage) {
        this.code = code;
        this.body = body;
        this.errorMessage = errorMessage;
    }

    public static <T> ApiResponse<T> create(Throwable error) {
        String message = error.getMessage();
        return new ApiResponse<>(CODE_NETWORK_ERROR, null,
                TextUtils.isEmpty(message) ? error.getClass().getSimpleName() : message);
    }

    public static <T> ApiResponse<T> create(Response<T> response) {
        if (response.isSuccessful()) {
            return new ApiResponse<>(response.code(), response.body(), null);
        }
        // HTTP/2 responses carry no reason phrase, so fall back to the status line.
        String message = TextUtils.isEmpty(response.message()) ? "HTTP " + response.code() : response.message();
        return new ApiResponse<>(response.code(), null, message);
    }

    public boolean isSuccessful() {
        return errorMessage == null;
    }
}
