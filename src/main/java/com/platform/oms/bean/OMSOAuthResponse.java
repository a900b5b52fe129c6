/*
 * Delivers authorization outcomes to another component through an Android Messenger.
 * sendAuthFailCallback and sendAuthSuccessCallback each fill a fresh OMSOAuthResponse and hand it
 * to sendMessage, which puts it in the Message bundle under KEY_OAUTH_RESULT_DATA with what 487.
 * sendUserAuthInfo sends an OMSUserAuthInfoResponse under its own key with what 488. authResult
 * holds any BaseAuthResult, such as the nested token or code results, and is parcelled along with
 * its concrete class. The nested types parse JSON text through fromJson. Delivery failures are
 * logged and not reported to the caller.
 */
package com.platform.oms.bean;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.platform.oms.bean.OMSAuthUrlRequest.BaseAuthResult;
import com.platform.oms.bean.response.OMSUserAuthInfoResponse;
import com.platform.oms.oauth.tool.AuthError;
import com.platform.usercenter.tools.json.JsonUtil;
import com.platform.usercenter.tools.log.UCLogUtil;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class OMSOAuthResponse implements Parcelable {
    private static final String TAG = OMSOAuthResponse.class.getSimpleName();
    /**
     * A receiver uses what to decide which key to read: 487 pairs with KEY_OAUTH_RESULT_DATA and
     * 488 pairs with KEY_OAUTH_RESULT_USER_AUTH_INFO_DATA.
     */
    public static final int OAUTH_RESULT_MSG_WHAT = 487;//收到消息的code
    public static final int OAUTH_RESULT_MSG_USER_AUTH_INFO_WAHT = 488;//收到消息的code

    public static final String KEY_OAUTH_RESULT_DATA = "OAUTH_RESULT_DATA";
    public static final String KEY_OAUTH_RESULT_USER_AUTH_INFO_DATA = "OAUTH_RESULT_USER_AUTH_INFO_DATA";


    /**
     * Echoes the request tag passed to the send helpers, so the receiver can match a response to
     * its request.
     */
    public String reuquestTag;
    public boolean success;
    public String errorCode;//	错误码，非0表示异常，0表示成功
    public String errorMsg;//	异常消息
    /**
     * Null on failure responses; on success it holds whatever result object the caller passed in.
     */
    public BaseAuthResult authResult;


    @NotNull
    @Override
    public String toString() {
        return "OMSOAuthResponse{" + "\n" +
                "reuquestTag='" + reuquestTag + '\'' + "\n" +
                ", success=" + success + "\n" +
                ", errorCode='" + errorCode + '\'' + "\n" +
                ", errorMsg='" + errorMsg + '\'' + "\n" +
                ", authResult='" + authResult + '\'' + "\n" +
                '}';
    }

    /**
     * @param errorCode 错误码
     * @param errorMsg  错误信息
     * @param messenger 回调意图
     */
    public static void sendAuthFailCallback(String errorCode, String errorMsg, String requestTag, Messenger messenger) {
        // authResult stays null here, so a receiver must check success before reading it;
        // messenger must be non-null or sendMessage throws NullPointerException.
        OMSOAuthResponse omsoAuthResponse = new OMSOAuthResponse();
        omsoAuthResponse.success = false;
        omsoAuthResponse.errorCode = errorCode;
        omsoAuthResponse.errorMsg = errorMsg;
        omsoAuthResponse.reuquestTag = requestTag;
        sendMessage(messenger, omsoAuthResponse);
    }

    public static void sendAuthSuccessCallback(BaseAuthResult baseAuthResult, String requestTag, Messenger messenger) {
        OMSOAuthResponse omsoAuthResponse = new OMSOAuthResponse();
        omsoAuthResponse.success = true;
        // The success code comes from AuthError rather than a literal, so the success response
        // always carries the same code that the error enum defines.
        omsoAuthResponse.errorCode = AuthError.ERROR_AUTH_SUCESS.getErrorCode();
        omsoAuthResponse.errorMsg = "success";
        omsoAuthResponse.reuquestTag = requestTag;
        omsoAuthResponse.authResult = baseAuthResult;
        sendMessage(messenger, omsoAuthResponse);
    }

    /**
     * Sends only the user-auth-info payload with its own what and key; messenger must be non-null,
     * and a failed send is only logged, so the caller gets no signal.
     */
    public static void sendUserAuthInfo(OMSUserAuthInfoResponse result, Messenger messenger) {
        Message obtain = Message.obtain();
        obtain.what = OAUTH_RESULT_MSG_USER_AUTH_INFO_WAHT;
        // Message.getData creates an empty Bundle when the message has none, so putParcelable
        // writes into the bundle that actually travels with the message.
        Bundle bundle = obtain.getData();
        bundle.putParcelable(KEY_OAUTH_RESULT_USER_AUTH_INFO_DATA, result);
        try {
            messenger.send(obtain);
        } catch (RemoteException e) {
            UCLogUtil.e(TAG, e);
        }
    }

    /**
     * Shared by both auth callbacks so every response uses the same what and bundle key; a
     * RemoteException, for example when the receiving side is gone, is logged and swallowed.
     */
    private static void sendMessage(Messenger messenger, OMSOAuthResponse omsoAuthResponse) {
        Message obtain = Message.obtain();
        obtain.what = OAUTH_RESULT_MSG_WHAT;
        Bundle bundle = obtain.getData();
        bundle.putParcelable(KEY_OAUTH_RESULT_DATA, omsoAuthResponse);
        try {
            messenger.send(obtain);
        } catch (RemoteException e) {
            UCLogUtil.e(TAG, e);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel order is tag, success byte, error code, error message, then the result; the
        // Parcel constructor reads in the same order.
        dest.writeString(this.reuquestTag);
        // The boolean travels as a byte, 1 or 0, and is read back as true for any non-zero byte.
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeString(this.errorCode);
        dest.writeString(this.errorMsg);
        // writeParcelable also records the concrete class of authResult, so the same subtype is
        // recreated on read; a null authResult from a failure response round-trips as null.
        dest.writeParcelable(this.authResult, flags);
    }

    public OMSOAuthResponse() {
    }

    protected OMSOAuthResponse(Parcel in) {
        this.reuquestTag = in.readString();
        this.success = in.readByte() != 0;
        this.errorCode = in.readString();
        this.errorMsg = in.readString();
        // The class loader of BaseAuthResult is used to load the recorded concrete class when
        // authResult is rebuilt from the Parcel.
        this.authResult = in.readParcelable(BaseAuthResult.class.getClassLoader());
    }

    public static final Parcelable.Creator<OMSOAuthResponse> CREATOR = new Parcelable.Creator<OMSOAuthResponse>() {
        @Override
        public OMSOAuthResponse createFromParcel(Parcel source) {
            return new OMSOAuthResponse(source);
        }

        @Override
        public OMSOAuthResponse[] newArray(int size) {
            return new OMSOAuthResponse[size];
        }
    };

    public static class OMSAuthTokenResult implements BaseAuthResult, Parcelable {

        /**
         * Returns null for null or empty text and for text that is not valid JSON. Otherwise it
         * returns an object, even when some keys are absent.
         */
        public static OMSAuthTokenResult fromJson(String dataObj) {
            if (TextUtils.isEmpty(dataObj)) {
                return null;
            }
            OMSAuthTokenResult omsAuthTokenResult = null;
            try {
                JSONObject data = new JSONObject(dataObj);
                omsAuthTokenResult = new OMSAuthTokenResult();
                omsAuthTokenResult.access_token = JsonUtil.getjsonString(data, "access_token");
                // Falls back to the "code" value when access_token comes back null or empty, so
                // input such as {"code":"abc"} yields access_token "abc".
                if (TextUtils.isEmpty(omsAuthTokenResult.access_token)) {
                    omsAuthTokenResult.access_token = JsonUtil.getjsonString(data, "code");
                }
                omsAuthTokenResult.token_type = JsonUtil.getjsonString(data, "token_type");
                omsAuthTokenResult.expires_in = JsonUtil.getjsonLong(data, "expires_in");
                omsAuthTokenResult.scope = JsonUtil.getjsonString(data, "scope");
                omsAuthTokenResult.redirect_uri = JsonUtil.getjsonString(data, "redirect_uri");
                omsAuthTokenResult.id_token = JsonUtil.getjsonString(data, "id_token");
            } catch (JSONException e) {
                UCLogUtil.e(TAG, e);
            }
            return omsAuthTokenResult;
        }

        // token接口返回的原始字段
        public String access_token;//客户端access_token
        public String token_type;//bearer
        public long expires_in;//过期时间、建议在过期前删除对应的access_token，并删除本地保存值
        public String scope;//请求授权的scope
        public String redirect_uri;
        public String id_token;//请求授权的id_token


        @NotNull
        @Override
        public String toString() {
            return "OMSAuthTokenResult{" +
                    "access_token='" + access_token + '\'' +
                    ", token_type='" + token_type + '\'' +
                    ", expires_in=" + expires_in +
                    ", scope='" + scope + '\'' +
                    ", redirect_uri='" + redirect_uri + '\'' +
                    ", id_token='" + id_token + '\'' +
                    '}';
        }

        @Override
        public Class<?> getClazz() {
            return OMSAuthTokenResult.class;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // expires_in is written as a long between strings; the Parcel constructor must read
            // the same six values in the same order.
            dest.writeString(this.access_token);
            dest.writeString(this.token_type);
            dest.writeLong(this.expires_in);
            dest.writeString(this.scope);
            dest.writeString(this.redirect_uri);
            dest.writeString(this.id_token);
        }

        public OMSAuthTokenResult() {
        }

        protected OMSAuthTokenResult(Parcel in) {
            this.access_token = in.readString();
            this.token_type = in.readString();
            this.expires_in = in.readLong();
            this.scope = in.readString();
            this.redirect_uri = in.readString();
            this.id_token = in.readString();
        }

        public static final Parcelable.Creator<OMSAuthTokenResult> CREATOR = new Parcelable.Creator<OMSAuthTokenResult>() {
            @Override
            public OMSAuthTokenResult createFromParcel(Parcel source) {
                return new OMSAuthTokenResult(source);
            }

            @Override
            public OMSAuthTokenResult[] newArray(int size) {
                return new OMSAuthTokenResult[size];
            }
        };
    }

    public static class OMSAuthCodeResult implements BaseAuthResult, Parcelable {
        /**
         * Parses only code and redirect_uri, and returns null for empty or invalid JSON in the
         * same way as the token parser.
         */
        public static OMSAuthCodeResult fromJson(String dataObj) {
            if (TextUtils.isEmpty(dataObj)) {
                return null;
            }
            OMSAuthCodeResult omsAuthCodeResult = null;
            try {
                JSONObject data = new JSONObject(dataObj);
                omsAuthCodeResult = new OMSAuthCodeResult();
                omsAuthCodeResult.code = JsonUtil.getjsonString(data, "code");
                omsAuthCodeResult.redirect_uri = JsonUtil.getjsonString(data, "redirect_uri");
            } catch (JSONException e) {
                UCLogUtil.e(TAG, e);
            }
            return omsAuthCodeResult;
        }
        // token接口返回的原始字段
        public String code;//exampleCode
        public String redirect_uri;


        @NotNull
        @Override
        public String toString() {
            return "OMSAuthCodeResult{" +
                    "code='" + code + '\'' +
                    ", redirect_uri='" + redirect_uri + '\'' +
                    '}';
        }

        @Override
        public Class<?> getClazz() {
            return OMSAuthCodeResult.class;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The two writes must stay in the same order as the two reads in the Parcel
            // constructor.
            dest.writeString(this.code);
            dest.writeString(this.redirect_uri);
        }

        public OMSAuthCodeResult() {
        }

        protected OMSAuthCodeResult(Parcel in) {
            this.code = in.readString();
            this.redirect_uri = in.readString();
        }

        public static final Parcelable.Creator<OMSAuthCodeResult> CREATOR = new Parcelable.Creator<OMSAuthCodeResult>() {
            @Override
            public OMSAuthCodeResult createFromParcel(Parcel source) {
                return new OMSAuthCodeResult(source);
            }

            @Override
            public OMSAuthCodeResult[] newArray(int size) {
                return new OMSAuthCodeResult[size];
            }
        };
    }

}
