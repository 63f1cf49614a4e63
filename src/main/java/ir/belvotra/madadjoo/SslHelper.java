package ir.belvotra.madadjoo;

import android.content.Context;

import com.android.volley.toolbox.HurlStack;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTPS that trusts the app's own server certificate, shipped as R.raw.server_cert.
 */
public class SslHelper {

    /** A Volley stack whose HTTPS connections trust the app's server certificate. */
    public static HurlStack newSecureStack(Context context) {
        return new HurlStack(null, buildSslSocketFactory(context));
    }

    /**
     * A socket factory trusting only the certificate in R.raw.server_cert; null when it can't be
     * read, so the platform's default trust is used instead.
     */
    public static SSLSocketFactory buildSslSocketFactory(Context context) {
        // try-with-resources closes the raw resource stream on every path, including failure.
        try (InputStream in = context.getResources().openRawResource(R.raw.server_cert)) {
            Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with nulls creates an empty keystore, so the entry added next is the only
            // certificate trusted.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("server", cert);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered; a null random uses the
            // default source.
            sslContext.init(null, tmf.getTrustManagers(), null);
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            return null;
        }
    }
}
