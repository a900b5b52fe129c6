package com.platform.oms.net;

import android.content.Context;

import com.platform.oms.ui.js.ACDefautBizHeader;
import com.platform.usercenter.BaseApp;
import com.platform.usercenter.network.header.UCHeaderHelper;
import com.platform.usercenter.network.header.UCHeaderHelperV1;
import com.platform.usercenter.network.header.UCHeaderHelperV2;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds to every request the client headers that pages get from JSCommondMethod.getHeaderJson,
 * built the same way. Values are sent as they are, non-ASCII text included; a header the request
 * already has is replaced. Without an application context the request goes out unchanged.
 */
class HeaderInterceptor implements Interceptor {

    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        Request request = chain.request();
        Context context = BaseApp.mContext;
        // BaseApp.mContext is null until the app sets it. Until then headers can't be built, so
        // the request goes out as it came.
        if (context == null) {
            return chain.proceed(request);
        }
        Headers.Builder headers = request.headers().newBuilder();
        for (Map.Entry<String, String> header : buildHeaders(context).entrySet()) {
            // A null value is skipped, so the request's own header of that name is kept.
            if (header.getValue() != null) {
                // Headers.Builder.add appends, so without removeAll a name would be sent twice.
                headers.removeAll(header.getKey());
                // The plain add rejects non-ASCII values with an exception; this variant sends
                // them unchecked.
                headers.addUnsafeNonAscii(header.getKey(), header.getValue());
            }
        }
        return chain.proceed(request.newBuilder().headers(headers.build()).build());
    }

    private static Map<String, String> buildHeaders(Context context) {
        ACDefautBizHeader bizHeader = new ACDefautBizHeader();
        Map<String, String> headers = new HashMap<>();
        headers.put("Ext-System", UCHeaderHelper.createExtSystem(context, false, bizHeader));
        headers.put("Ext-App", UCHeaderHelper.createExtApp(context));
        headers.put("Ext-USER", UCHeaderHelper.createExtUser(context, false, bizHeader));
        headers.put("Ext-Mobile", UCHeaderHelper.createExtMobile(context, false, bizHeader));
        // HashMap overwrites on a repeated key, so V1 beats V2, which beats the Ext-* values
        // above.
        headers.putAll(UCHeaderHelperV2.buildHeader(context, bizHeader));
        headers.putAll(UCHeaderHelperV1.buildHeader(context, null));
        return headers;
    }
}
