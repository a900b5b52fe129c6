/*
 * Models the authorization info returned by the server: the session id, the client's display name,
 * its logo and the list of scopes it asks for. The outer class and both nested classes are
 * Parcelable, so the whole tree can travel in a Parcel. Each class writes its fields in the same
 * order that its Parcel constructor reads them. Any field that is added must go in at the same
 * position on both sides, or every later read takes the wrong value.
 */
package com.platform.oms.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 网络请求返回的授权信息
 */

public class OMSUserAuthInfoResponse implements Parcelable {

    public String processSessionId;
    public String clientName;
    public ClientLogos clientLogos;
    public List<ClientOAuthScope> requestedScopes;


    /**
     * Reads in writeToParcel's order: two strings, then the logo object through ClientLogos' class
     * loader, then the scope list rebuilt with ClientOAuthScope.CREATOR. A logo or list that was
     * written as null comes back as null.
     */
    protected OMSUserAuthInfoResponse(Parcel in) {
        processSessionId = in.readString();
        clientName = in.readString();
        clientLogos = in.readParcelable(ClientLogos.class.getClassLoader());
        requestedScopes = in.createTypedArrayList(ClientOAuthScope.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(processSessionId);
        dest.writeString(clientName);
        dest.writeParcelable(clientLogos, flags);
        // writeTypedList records the size before the elements, and createTypedArrayList reads it
        // back; a null list is written as a null marker.
        dest.writeTypedList(requestedScopes);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are set.
        return 0;
    }

    public static final Creator<OMSUserAuthInfoResponse> CREATOR = new Creator<OMSUserAuthInfoResponse>() {
        @Override
        public OMSUserAuthInfoResponse createFromParcel(Parcel in) {
            return new OMSUserAuthInfoResponse(in);
        }

        @Override
        public OMSUserAuthInfoResponse[] newArray(int size) {
            return new OMSUserAuthInfoResponse[size];
        }
    };

    @NotNull
    @Override
    public String toString() {
        return "OMSUserAuthInfoResponse{" +
                "processSessionId='" + processSessionId + '\'' +
                ", clientName='" + clientName + '\'' +
                ", clientLogos=" + clientLogos +
                ", requestedScopes=" + requestedScopes +
                '}';
    }

    /**
     * Logo holder; its single string is its only parceled field.
     */
    public static class ClientLogos implements Parcelable {
        public String default_logo;

        protected ClientLogos(Parcel in) {
            default_logo = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(default_logo);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ClientLogos> CREATOR = new Creator<ClientLogos>() {
            @Override
            public ClientLogos createFromParcel(Parcel in) {
                return new ClientLogos(in);
            }

            @Override
            public ClientLogos[] newArray(int size) {
                return new ClientLogos[size];
            }
        };

        @NotNull
        @Override
        public String toString() {
            return "ClientLogos{" +
                    "default_logo='" + default_logo + '\'' +
                    '}';
        }
    }

    /**
     * One requested scope: the scope identifier and its display name, parceled with scope first,
     * then name.
     */
    public static class ClientOAuthScope implements Parcelable {
        public String scope;
        public String name;

        protected ClientOAuthScope(Parcel in) {
            scope = in.readString();
            name = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(scope);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ClientOAuthScope> CREATOR = new Creator<ClientOAuthScope>() {
            @Override
            public ClientOAuthScope createFromParcel(Parcel in) {
                return new ClientOAuthScope(in);
            }

            @Override
            public ClientOAuthScope[] newArray(int size) {
                return new ClientOAuthScope[size];
            }
        };

        @NotNull
        @Override
        public String toString() {
            return "ClientOAuthScope{" +
                    "scope='" + scope + '\'' +
                    ", name='" + name + '\'' +
                    '}';
        }
    }
}
