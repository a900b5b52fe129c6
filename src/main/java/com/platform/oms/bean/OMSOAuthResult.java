/*
 * Holds a single flattened authorization result that combines the preload fields (decision URI,
 * process session id, protocol URI) with the code and token fields. It crosses processes as a
 * Parcelable using a fixed order of ten values, with expires_in written as a long. omsoAuthError
 * is not part of that parcel data, so it is null in any copy rebuilt from a Parcel. OMSOAuthError
 * has no members.
 */
package com.platform.oms.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.jetbrains.annotations.NotNull;

/**
 * Description: 授权结果
 */
public class OMSOAuthResult  implements  Parcelable{
    public String decisionUri;
    public String processSessionId;
    public String code;//凭证值	exampleCode
    public String redirect_uri;//	跳回调用方的url，由调用方指定，互联平台仅透传
    public String access_token;//客户端access_token
    public long expires_in;
    public String scope;//请求授权的scope
    public String id_token;//请求授权的id_token
    public String token_type;//bearer
    /**
     * Named protocolUri here while PreLoadUrlResponse uses protocolUrl, so any copying between the
     * two must map the names by hand.
     */
    public String protocolUri;


    public static class OMSOAuthError {

    }

    /**
     * Not written by writeToParcel, so this value is lost on every parcel round trip. Because
     * OMSOAuthError has no toString, toString prints its default class-and-hash form.
     */
    public OMSOAuthError omsoAuthError;

    public OMSOAuthResult() {
    }

    /**
     * Reads ten values in the exact order writeToParcel writes them; expires_in is the sixth value
     * and is read as a long, so a type or order mismatch shifts every later field.
     */
    protected OMSOAuthResult(Parcel in) {
        this.decisionUri = in.readString();
        this.processSessionId = in.readString();
        this.code = in.readString();
        this.redirect_uri = in.readString();
        this.access_token = in.readString();
        this.expires_in = in.readLong();
        this.scope = in.readString();
        this.id_token = in.readString();
        this.token_type = in.readString();
        this.protocolUri = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.decisionUri);
        dest.writeString(this.processSessionId);
        dest.writeString(this.code);
        dest.writeString(this.redirect_uri);
        dest.writeString(this.access_token);
        dest.writeLong(this.expires_in);
        dest.writeString(this.scope);
        dest.writeString(this.id_token);
        dest.writeString(this.token_type);
        dest.writeString(this.protocolUri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<OMSOAuthResult> CREATOR = new Parcelable.Creator<OMSOAuthResult>() {
        @Override
        public OMSOAuthResult createFromParcel(Parcel in) {
            return new OMSOAuthResult(in);
        }

        @Override
        public OMSOAuthResult[] newArray(int size) {
            return new OMSOAuthResult[size];
        }
    };

    @NotNull
    @Override
    public String toString() {
        return "OMSOAuthResult{" +
                "decisionUri='" + decisionUri + '\'' +
                ", processSessionId='" + processSessionId + '\'' +
                ", code='" + code + '\'' +
                ", redirect_uri='" + redirect_uri + '\'' +
                ", access_token='" + access_token + '\'' +
                ", expires_in=" + expires_in +
                ", scope='" + scope + '\'' +
                ", id_token='" + id_token + '\'' +
                ", token_type='" + token_type + '\'' +
                ", protocolUri='" + protocolUri + '\'' +
                ", omsoAuthError=" + omsoAuthError +
                '}';
    }
}
