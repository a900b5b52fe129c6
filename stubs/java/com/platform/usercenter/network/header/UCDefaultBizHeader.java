// Stand-in for the maker's usercenter network library: the business values of the client headers.
package com.platform.usercenter.network.header;

import android.content.Context;

/**
 * Values the header helpers take from the business side rather than from the platform.
 */
public abstract class UCDefaultBizHeader {
    /** Version code of the payment app, reported in Ext-USER and X-Client-Pay-Version. */
    public abstract int getPayApkVersionCode(Context context);

    /** Device IMEI as the business side may report it, in Ext-System, Ext-Mobile and X-Client-Imei. */
    public abstract String getImei(Context context);
}
