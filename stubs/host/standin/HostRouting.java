// Part of the Robolectric host, not of the app: routes the app's hard-coded
// https://<name>.feedhost.example addresses (and every other https host ending in ".example") to
// the stand-in servers on this machine, http://127.0.0.1:<port><same path and query>. The port is
// the setting "feedhost.port" (a system property), read on every connection, so a run points it
// at whichever stand-in it started. No product URL is changed.
package standin;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;

public final class HostRouting {

    public static final String PORT_SETTING = "feedhost.port";
    private static final String INSTALLED = "feedhost.routing.installed";

    private HostRouting() {
    }

    /** Installs the https handler once per JVM (Robolectric may load this class more than once). */
    public static synchronized void install() {
        if (System.getProperty(INSTALLED) != null) {
            return;
        }
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                String port = System.getProperty(PORT_SETTING);
                if (!url.getHost().endsWith(".example") || port == null) {
                    throw new UnknownHostException(url.getHost());
                }
                return new URL("http", "127.0.0.1", Integer.parseInt(port), url.getFile()).openConnection();
            }
        } : null);
        System.setProperty(INSTALLED, "true");
    }

    /** Points the routing at a stand-in listening on this port. */
    public static void pointAt(int port) {
        install();
        System.setProperty(PORT_SETTING, String.valueOf(port));
    }
}
