package th.ai.norlenia.ctrl;

import java.security.KeyStore;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * HTTPS socket factory for AQuery's requests (AjaxCallback.setSSF). It trusts the certificates of
 * the platform's configured trust store, so a server with a self-signed certificate is reached
 * once that certificate is in the trust store (on a JVM: the javax.net.ssl.trustStore setting).
 * Host names are checked against the certificate.
 */
public class SelfSignedCertsSSLSocketFactory {

    private static SSLSocketFactory socketFactory;

    public static synchronized SSLSocketFactory getSocketFactory() {
        if (socketFactory == null) {
            try {
                // No trust store of its own: the TLS context then uses the default trust
                // managers, which read the configured trust store.
                socketFactory = new SSLSocketFactory((KeyStore) null);
            } catch (Exception e) {
                throw new IllegalStateException("TLS is not available", e);
            }
        }
        return socketFactory;
    }
}
