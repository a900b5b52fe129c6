// Stand-in for the maker's usercenter network library: the Ext-* client headers.
package com.platform.usercenter.network.header;

import android.content.Context;
import android.os.Build;

import com.platform.usercenter.tools.ApkInfoHelper;
import com.platform.usercenter.tools.device.UCDeviceInfoUtil;
import com.platform.usercenter.tools.net.NetInfoHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Each Ext-* value is its fields joined with '/'; with encode, every field is URL-encoded (UTF-8)
 * first, so the value is plain ASCII.
 */
public class UCHeaderHelper {
    private static final String SEPARATOR = "/";

    /** model/Android release/SDK level/ROM build display/IMEI */
    public static String createExtSystem(Context context, boolean encode, UCDefaultBizHeader bizHeader) {
        return join(encode, UCDeviceInfoUtil.getModel(), Build.VERSION.RELEASE,
                String.valueOf(Build.VERSION.SDK_INT), UCDeviceInfoUtil.getRomBuildDisplay(),
                bizHeader.getImei(context));
    }

    /** package/version code/version name of the running app */
    public static String createExtApp(Context context) {
        String packageName = context.getPackageName();
        return join(false, packageName,
                String.valueOf(ApkInfoHelper.getVersionCode(context, packageName)),
                ApkInfoHelper.getVersionName(context, packageName));
    }

    /** language tag/payment app version code */
    public static String createExtUser(Context context, boolean encode, UCDefaultBizHeader bizHeader) {
        return join(encode, UCDeviceInfoUtil.getLanguageTag(),
                String.valueOf(bizHeader.getPayApkVersionCode(context)));
    }

    /** IMEI/serial/Wi-Fi MAC/network connected (1 or 0) */
    public static String createExtMobile(Context context, boolean encode, UCDefaultBizHeader bizHeader) {
        return join(encode, bizHeader.getImei(context), UCDeviceInfoUtil.getSerialNumber(),
                UCDeviceInfoUtil.getMacAddress(context), NetInfoHelper.isConnectNet(context) ? "1" : "0");
    }

    private static String join(boolean encode, String... fields) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            String value = fields[i] == null ? "" : fields[i];
            builder.append(i == 0 ? "" : SEPARATOR).append(encode ? encode(value) : value);
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
