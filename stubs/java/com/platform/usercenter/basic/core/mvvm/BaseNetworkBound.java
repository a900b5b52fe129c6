// Stand-in for the maker's usercenter MVVM network library (not served): runs one request of a
// protocol handle and reports it as a Resource, loading first, then success or error.
package com.platform.usercenter.basic.core.mvvm;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.platform.usercenter.basic.core.mvvm.protocol.BaseProtocolNoTokenHandle;

public class BaseNetworkBound<ResultType, RequestType extends ResultType> {

    private final MediatorLiveData<Resource<ResultType>> mResult = new MediatorLiveData<>();

    /**
     * Must be built on the main thread. The request starts once the returned LiveData is observed.
     */
    public BaseNetworkBound(BaseProtocolNoTokenHandle<RequestType> handle) {
        mResult.setValue(Resource.loading(null));
        LiveData<CoreResponse<RequestType>> source = handle.createCall();
        mResult.addSource(source, response -> {
            mResult.removeSource(source);
            mResult.setValue(toResource(response));
        });
    }

    private Resource<ResultType> toResource(CoreResponse<RequestType> response) {
        if (response == null) {
            return Resource.error(ApiResponse.CODE_INVALID_RESPONSE, "invalid response", null);
        }
        if (response.isSuccess()) {
            return Resource.success(response.getData());
        }
        CoreResponse.ErrorResp error = response.getError();
        if (error == null) {
            return Resource.error(ApiResponse.CODE_INVALID_RESPONSE, "invalid response", response.getData());
        }
        return Resource.error(error.code, error.message, response.getData());
    }

    public LiveData<Resource<ResultType>> asLiveData() {
        return mResult;
    }
}
