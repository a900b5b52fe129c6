// Stand-in for the maker's usercenter MVVM network library (not served): the state of a request
// as seen by the UI, loading first and then success or error.
package com.platform.usercenter.basic.core.mvvm;

public class Resource<T> {

    public enum Status {
        LOADING, SUCCESS, ERROR
    }

    public final Status status;
    /**
     * On error: the server's error code, the HTTP status, or one of ApiResponse's negative codes.
     * 0 otherwise.
     */
    public final int code;
    public final String message;
    public final T data;

    private Resource(Status status, int code, String message, T data) {
        this.status = status;
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static <T> Resource<T> loading(T data) {
        return new Resource<>(Status.LOADING, 0, null, data);
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, 0, null, data);
    }

    public static <T> Resource<T> error(int code, String message, T data) {
        return new Resource<>(Status.ERROR, code, message, data);
    }

    public static boolean isSuccessed(Status status) {
        return status == Status.SUCCESS;
    }

    public static boolean isError(Status status) {
        return status == Status.ERROR;
    }
}
