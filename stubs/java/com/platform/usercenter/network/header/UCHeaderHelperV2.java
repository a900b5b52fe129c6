// Stand-in for the maker's usercenter network library: the X-Client-* headers of the device and app.
package com.platform.usercenter.network.header;

import android.content.Context;
import android.os.Build;

import com.platform.usercenter.tools.ApkInfoHelper;
import com.platform.usercenter.tools.device.UCDeviceInfoUtil;
import com.platform.usercenter.tools.os.UCRuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

public class UCHeaderHelperV2 {
    /**
     * One header per value, in a map the caller may add to.
     */
    public static Map<String, String> buildHeader(Context context, UCDefaultBizHeader bizHeader) {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Client-Model", UCDeviceInfoUtil.getModel());
        headers.put("X-Client-OS-Version", Build.VERSION.RELEASE);
        headers.put("X-Client-Rom", UCDeviceInfoUtil.getRomBuildDisplay());
        headers.put("X-Client-Package", context.getPackageName());
        headers.put("X-Client-Version-Code",
                String.valueOf(ApkInfoHelper.getVersionCode(context, context.getPackageName())));
        headers.put("X-Client-Pay-Version", String.valueOf(bizHeader.getPayApkVersionCode(context)));
        headers.put("X-Client-Exp", String.valueOf(UCRuntimeEnvironment.sIsExp));
        return headers;
    }
}
