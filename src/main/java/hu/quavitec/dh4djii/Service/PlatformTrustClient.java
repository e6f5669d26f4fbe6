/*
 * Builds OkHttp clients whose TLS server checks go through a wrapper around the platform's default
 * X509 trust manager. createClient starts from a default client and swaps in the wrapper set up by
 * applyPlatformTrust. The wrapper forwards server-chain checks and accepted issuers to the
 * platform manager, so a server is accepted exactly when the platform would accept it.
 * applyPlatformTrust returns a new client made through newBuilder and leaves the client passed in
 * unchanged.
 */
package hu.quavitec.dh4djii.Service;

import android.util.Log;

import okhttp3.OkHttpClient;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PlatformTrustClient {
    public static OkHttpClient createClient() {
        OkHttpClient client = new OkHttpClient();
        // Any exception from applyPlatformTrust is swallowed, and the plain default client built
        // above is returned instead.
        try {
            client = applyPlatformTrust(client);
        } catch (Exception e) {}

        return client;
    }

    public static OkHttpClient applyPlatformTrust(OkHttpClient client)
            throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
        // Create a trust manager that validates server certificate chains against the platform's
        // trusted certificates
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initializing with a null KeyStore loads the platform's default set of trusted
        // certificate authorities.
        factory.init((KeyStore) null);
        // Only the first manager is used. The cast throws ClassCastException if that manager is
        // not an X509TrustManager.
        final X509TrustManager platformTrust = (X509TrustManager) factory.getTrustManagers()[0];
        final TrustManager[] trustManagers = new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(java.security.cert.X509Certificate[] chain,
                                                   String authType) {
                    }

                    @Override
                    public void checkServerTrusted(java.security.cert.X509Certificate[] chain,
                                                   String authType) throws CertificateException {
                        // A rejected chain throws CertificateException here, which aborts the
                        // handshake.
                        platformTrust.checkServerTrusted(chain, authType);
                    }

                    @Override
                    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                        return platformTrust.getAcceptedIssuers();
                    }
                }
        };
        // Install the trust manager
        final SSLContext sslContext = SSLContext.getInstance("SSL");
        // A null key manager array means no client certificate is offered during the handshake.
        sslContext.init(null, trustManagers, new java.security.SecureRandom());
        // Create an ssl socket factory with our trust manager
        final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
        OkHttpClient.Builder builder = client.newBuilder();
        // OkHttp takes the trust manager alongside the socket factory. Passing the same
        // trustManagers[0] that went into the SSLContext keeps the two consistent.
        builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
        // Not installed on the builder; the default hostname verification stays in effect
        HostnameVerifier hos = new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                Log.d("ContentValues", "Trust Host :" + s);
                return true;
            }
        };
        return builder.build();
    }
}
