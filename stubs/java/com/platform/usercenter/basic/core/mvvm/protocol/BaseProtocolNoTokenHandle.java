// Stand-in for the maker's usercenter MVVM network library (not served): the protocol handle for
// calls that need no token handling; it only makes the call.
package com.platform.usercenter.basic.core.mvvm.protocol;

import androidx.lifecycle.LiveData;

import com.platform.usercenter.basic.core.mvvm.CoreResponse;

public abstract class BaseProtocolNoTokenHandle<T> {

    public abstract LiveData<CoreResponse<T>> createCall();
}
