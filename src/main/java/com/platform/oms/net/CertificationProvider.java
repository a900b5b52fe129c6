package com.platform.oms.net;

import com.platform.usercenter.tools.log.UCLogUtil;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * TLS settings for RetrofitHelper's client: the platform's trusted certificates and a hostname
 * check against the server certificate. A null return means the platform offers no such trust
 * manager.
 */
class CertificationProvider {
    private static final String TAG = "CertificationProvider";

    /**
     * OkHttp's verifier checks the certificate's names on both Android and a plain JVM.
     */
    static HostnameVerifier provideHostnameVerifier() {
        return OkHostnameVerifier.INSTANCE;
    }

    /**
     * Returns null when there is no X509 trust manager or the TLS context fails; the caller must
     * handle that.
     */
    static SSLSocketFactory provideSslSocketFactory() {
        X509TrustManager trustManager = provideTrustManagerForCertificates();
        if (trustManager == null) {
            return null;
        }
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers means no client certificate is offered; a null SecureRandom takes
            // the default.
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            UCLogUtil.e(TAG, e);
            return null;
        }
    }

    /**
     * The default trust manager, initialised with a null KeyStore: the platform's trusted CAs.
     */
    static X509TrustManager provideTrustManagerForCertificates() {
        try {
            TrustManagerFactory factory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's default CAs.
            factory.init((KeyStore) null);
            // The first X509TrustManager wins; any others are ignored.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            UCLogUtil.e(TAG, e);
        }
        return null;
    }
}
