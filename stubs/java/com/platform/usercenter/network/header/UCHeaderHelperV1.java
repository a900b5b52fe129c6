// Stand-in for the maker's usercenter network library: the locale headers, and the IMEI when a
// business header is given.
package com.platform.usercenter.network.header;

import android.content.Context;

import com.platform.usercenter.tools.device.UCDeviceInfoUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class UCHeaderHelperV1 {
    /**
     * X-Client-Locale and X-Client-Timezone; X-Client-Imei only when bizHeader is not null.
     */
    public static Map<String, String> buildHeader(Context context, UCDefaultBizHeader bizHeader) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Client-Locale", UCDeviceInfoUtil.getLanguageTag());
        headers.put("X-Client-Timezone", TimeZone.getDefault().getID());
        if (bizHeader != null) {
            headers.put("X-Client-Imei", bizHeader.getImei(context));
        }
        return headers;
    }
}
