/*
 * An X509TrustManager that forwards each certificate check to the system's default X509 trust
 * manager, which each instance looks up once through TrustManagerFactory. If no such manager is
 * found, client and server checks throw CertificateException and no accepted issuers are reported.
 */
package app.volley;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class PlatformTrustManager implements X509TrustManager {
    private final X509TrustManager platformManager = findPlatformManager();

    /** The system's default X509 trust manager, or null if none is available. */
    private static X509TrustManager findPlatformManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default set of trusted
            // certificates.
            factory.init((KeyStore) null);
            // The first X509TrustManager found is used and any later ones are ignored.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // A lookup failure is printed and falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    private X509TrustManager requireManager() throws CertificateException {
        // Turns a missing platform manager into a failed check rather than a NullPointerException.
        if (platformManager == null) {
            throw new CertificateException("No default trust manager available");
        }
        return platformManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        requireManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        requireManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns an empty array, not null, when no platform manager was found.
        return platformManager == null ? new X509Certificate[] {} : platformManager.getAcceptedIssuers();
    }
}
