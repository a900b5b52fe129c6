// Stand-in for the maker's usercenter MVVM network library (not served): the server's JSON
// envelope, {"success":true,"data":{..}} or {"success":false,"error":{"code":N,"message":".."}}.
package com.platform.usercenter.basic.core.mvvm;

public class CoreResponse<T> {

    private boolean success;
    private T data;
    private ErrorResp error;

    public static class ErrorResp {
        public int code;
        public String message;
    }

    public static <T> CoreResponse<T> success(T data) {
        CoreResponse<T> response = new CoreResponse<>();
        response.success = true;
        response.data = data;
        return response;
    }

    /**
     * data is extra payload sent along with the error, may be null.
     */
    public static <T> CoreResponse<T> error(int code, String message, T data) {
        CoreResponse<T> response = new CoreResponse<>();
        response.error = new ErrorResp();
        response.error.code = code;
        response.error.message = message;
        response.data = data;
        return response;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public T getData() {
        return data;
    }

    public ErrorResp getError() {
        return error;
    }
}
