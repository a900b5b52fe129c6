// Stand-in for the maker's usercenter MVVM network library (not served): turns a call's HTTP
// outcome into the server envelope, with HTTP and network failures written as error envelopes.
package com.platform.usercenter.basic.core.mvvm;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

public abstract class BaseApiResponse<T> {

    @NonNull
    protected abstract LiveData<ApiResponse<CoreResponse<T>>> createCall();

    public LiveData<CoreResponse<T>> asLiveData() {
        return Transformations.map(createCall(), apiResponse -> {
            if (!apiResponse.isSuccessful()) {
                return CoreResponse.error(apiResponse.code, apiResponse.errorMessage, null);
            }
            if (apiResponse.body == null) {
                return CoreResponse.error(ApiResponse.CODE_INVALID_RESPONSE, "empty response body", null);
            }
            return apiResponse.body;
        });
    }
}
