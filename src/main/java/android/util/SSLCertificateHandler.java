/*
 * Builds a TLS context whose trust store holds just two certificates read from raw resources, and
 * applies it to HTTPS connections. initialize must run before allowSSLCertificates has any effect.
 * Until then, or if setup fails before the context is assigned, connections keep their default
 * socket factory.
 */
package android.util;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SSLCertificateHandler {

    /**
     * Shared by all callers; written by initialize and read by allowSSLCertificates.
     */
    private static SSLContext sslContext;

    public static void initialize(@NonNull Context context) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream is = context.getResources().openRawResource(R.raw.valretor);
            X509Certificate ca = (X509Certificate) cf.generateCertificate(is);
            is.close();
            InputStream is2 = context.getResources().openRawResource(R.raw.bank);
            X509Certificate ca2 = (X509Certificate) cf.generateCertificate(is2);
            is2.close();
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store, so the resulting trust managers trust
            // only the two entries added next.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("caCert", ca);
            keyStore.setCertificateEntry("caCert2", ca2);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
        } catch (Exception e) {
            // Any failure is only printed, leaving sslContext as it was.
            e.printStackTrace();
        }
    }

    /**
     * Replaces the connection's socket factory so server certificates are checked against the two
     * loaded certificates; call before connecting.
     */
    public static void allowSSLCertificates(@NonNull HttpsURLConnection urlConnection) {
        if (sslContext != null) {
            urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
        }
    }
}
