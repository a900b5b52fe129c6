/*
 * A pass-through layer: each method returns the repository's LiveData for the same request and
 * adds no state, caching or threading of its own. The constructor creates the repository, so each
 * view model instance sends its calls through its own AuthRepository.
 */
package com.platform.oms.mvvm.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.platform.oms.bean.OMSOAuthRequest;
import com.platform.oms.bean.OMSOAuthResult;
import com.platform.oms.bean.request.OMSUserAuthInfoRequest;
import com.platform.oms.bean.request.OMSUserAuthRequest;
import com.platform.oms.bean.response.OMSUserAuthInfoResponse;
import com.platform.oms.bean.response.OMSUserAuthResponse;
import com.platform.oms.mvvm.repository.AuthRepository;
import com.platform.usercenter.basic.core.mvvm.Resource;

/**
 * 鉴权
 */
public class AuthViewModel extends ViewModel {

    /**
     * Created once per view model, and every method delegates to it.
     */
    private final AuthRepository mAuthRepository;

    public AuthViewModel() {
        mAuthRepository = new AuthRepository();
    }

    public LiveData<Resource<OMSOAuthResult>> askAuth(OMSOAuthRequest request) {
        return mAuthRepository.askAuth(request);
    }

    public LiveData<Resource<OMSUserAuthResponse>> auth(OMSUserAuthRequest request) {
        return mAuthRepository.auth(request);
    }

    public LiveData<Resource<OMSUserAuthResponse>> authFromH5(OMSUserAuthRequest request) {
        return mAuthRepository.authFromH5(request);
    }

    public LiveData<Resource<OMSUserAuthInfoResponse>> getUserAuthInfo(OMSUserAuthInfoRequest request) {
        return mAuthRepository.getUserAuthInfo(request);
    }

    public LiveData<Resource<OMSOAuthResult>> askAuthNoToken(OMSOAuthRequest request) {
        return mAuthRepository.askAuthNoToken(request);
    }
}
