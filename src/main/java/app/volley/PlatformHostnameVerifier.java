/*
 * A HostnameVerifier that defers every host name check to the default verifier of
 * HttpsURLConnection.
 */
package app.volley;

import com.android.volley.toolbox.HurlStack;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class PlatformHostnameVerifier implements HostnameVerifier {
    /**
     * Captured once when the object is built, so later changes to the default verifier are not
     * seen by this instance.
     */
    private final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    public PlatformHostnameVerifier(HurlStack stack) {
    }

    /**
     * Checks the host name with the platform's default verifier.
     */
    @Override
    public boolean verify(final String hostname, final SSLSession session) {
        return platformVerifier.verify(hostname, session);
    }
}
