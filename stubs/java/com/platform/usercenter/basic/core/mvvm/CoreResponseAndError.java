// Stand-in for the maker's usercenter MVVM network library (not served): the server's JSON
// envelope whose error object may also carry a typed payload,
// {"success":false,"error":{"code":N,"message":"..","errorData":{..}}}.
package com.platform.usercenter.basic.core.mvvm;

public class CoreResponseAndError<T, E> {

    private boolean success;
    private T data;
    private ErrorResp<E> error;

    public static class ErrorResp<E> extends CoreResponse.ErrorResp {
        public E errorData;
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public ErrorResp<E> getError() {
        return error;
    }
}
