// Stand-in for NetCipher 2.1.0's NetCipher (info.guardianproject.netcipher:netcipher). The real one wraps
// the platform's TLS socket and turns on SNI by calling setHostname on it through reflection, which works
// on Android but not on a plain JVM (Robolectric's Conscrypt socket class is not public: the call fails
// with IllegalStateException). This one opens the https connection with the JVM's own TLS, which sends
// SNI itself, and keeps the real one's rule that only an https address gives a connection.
package info.guardianproject.netcipher;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class NetCipher {

    public static HttpsURLConnection getHttpsURLConnection(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        if (!(connection instanceof HttpsURLConnection)) throw new IllegalArgumentException("not an HTTPS connection!");
        return (HttpsURLConnection) connection;
    }
}
