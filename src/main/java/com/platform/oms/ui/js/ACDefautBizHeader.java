package com.platform.oms.ui.js;

import android.content.Context;

import com.platform.usercenter.network.header.UCDefaultBizHeader;

/**
 * Business header that always reports a pay-app version code of 0 and an empty IMEI.
 */
public class ACDefautBizHeader extends UCDefaultBizHeader {
    @Override
    public int getPayApkVersionCode(Context context) {
        return 0;
    }

    @Override
    public String getImei(Context context) {
        return "";
    }

}
