/*
 * Models the shared result contract and one preload result carried as an authorization result.
 * PreLoadUrlResponse holds a decision URI, a protocol URL and a process session id. It can be
 * built directly, parsed from a JSON string with fromJson, or rebuilt from a Parcel through
 * CREATOR. BaseAuthResult is the type that OMSOAuthResponse stores in authResult.
 */
package com.platform.oms.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.platform.usercenter.tools.json.JsonUtil;
import com.platform.usercenter.tools.log.UCLogUtil;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class OMSAuthUrlRequest {
    private static final String TAG = OMSAuthUrlRequest.class.getSimpleName();

    /**
     * Common type for results stored in OMSOAuthResponse.authResult; getClazz returns the concrete
     * class, so a receiver can tell which result it got after unparceling.
     */
    public interface BaseAuthResult extends Parcelable {
        Class<?> getClazz();
    }

    public static class PreLoadUrlResponse implements BaseAuthResult {
        /**
         * The parameter order is decisionUri, processSessionId, protocolUrl, which differs from
         * the field and parcel order, so callers must pass the session id second.
         */
        public PreLoadUrlResponse(String decisionUri, String processSessionId, String protocolUrl) {
            this.decisionUri = decisionUri;
            this.protocolUrl = protocolUrl;
            this.processSessionId = processSessionId;
        }
        public PreLoadUrlResponse() {
        }

        /**
         * Returns null for null or empty text, and also when the text is not valid JSON, because
         * the JSONObject constructor throws before the object is created and the exception is only
         * logged.
         */
        static PreLoadUrlResponse fromJson(String dataObj) {
            if (TextUtils.isEmpty(dataObj)) {
                return null;
            }
            PreLoadUrlResponse preLoadUrlResponse = null;
            try {
                JSONObject data = new JSONObject(dataObj);
                preLoadUrlResponse = new PreLoadUrlResponse();
                preLoadUrlResponse.decisionUri = JsonUtil.getjsonString(data, "decisionUri");
                preLoadUrlResponse.protocolUrl = JsonUtil.getjsonString(data, "protocolUrl");
                preLoadUrlResponse.processSessionId = JsonUtil.getjsonString(data, "processSessionId");
            } catch (JSONException e) {
                UCLogUtil.e(TAG, e);
            }
            return preLoadUrlResponse;
        }

        public String decisionUri;
        public String protocolUrl;
        public String processSessionId;

        @Override
        public Class<?> getClazz() {
            return PreLoadUrlResponse.class;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order decisionUri, protocolUrl, processSessionId must match the reads in
            // the Parcel constructor; swapping either side silently exchanges values.
            dest.writeString(this.decisionUri);
            dest.writeString(this.protocolUrl);
            dest.writeString(this.processSessionId);
        }

        protected PreLoadUrlResponse(Parcel in) {
            this.decisionUri = in.readString();
            this.protocolUrl = in.readString();
            this.processSessionId = in.readString();
        }

        public static final Parcelable.Creator<PreLoadUrlResponse> CREATOR = new Parcelable.Creator<PreLoadUrlResponse>() {
            @Override
            public PreLoadUrlResponse createFromParcel(Parcel source) {
                return new PreLoadUrlResponse(source);
            }

            @Override
            public PreLoadUrlResponse[] newArray(int size) {
                return new PreLoadUrlResponse[size];
            }
        };

        @NotNull
        @Override
        public String toString() {
            return "PreLoadUrlResponse{" +
                    "decisionUri='" + decisionUri + '\'' +
                    ", protocolUrl='" + protocolUrl + '\'' +
                    ", processSessionId='" + processSessionId + '\'' +
                    '}';
        }
    }
}
