// Stand-in for the maker's usercenter MVVM network library (not served): like BaseApiResponse,
// for envelopes with an error payload, which the subclass maps to a plain envelope.
package com.platform.usercenter.basic.core.mvvm;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

public abstract class BaseApiResponseAndErrorData<T, E> {

    @NonNull
    protected abstract LiveData<ApiResponse<CoreResponseAndError<T, E>>> createCall();

    /**
     * Gets the body of a successful HTTP response, possibly null; a null result counts as an
     * invalid response.
     */
    protected abstract CoreResponse<T> parseCoreResponse(CoreResponseAndError<T, E> responseAndErrorData);

    public LiveData<CoreResponse<T>> asLiveData() {
        return Transformations.map(createCall(), apiResponse -> {
            if (!apiResponse.isSuccessful()) {
                return CoreResponse.error(apiResponse.code, apiResponse.errorMessage, null);
            }
            CoreResponse<T> response = parseCoreResponse(apiResponse.body);
            return response != null ? response
                    : CoreResponse.error(ApiResponse.CODE_INVALID_RESPONSE, "invalid response", null);
        });
    }
}
