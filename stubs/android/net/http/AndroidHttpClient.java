package android.net.http;

// Stand-in for android.net.http.AndroidHttpClient of the platform's org.apache.http.legacy library (not in the
// API-29 android.jar, served by no registry). Only newInstance(userAgent) and close() are called (NetworkManager):
// it makes a client object that keeps its user agent; it holds no connections, so close() has nothing to release.
public final class AndroidHttpClient {
    private final String userAgent;

    private AndroidHttpClient(String userAgent) {
        this.userAgent = userAgent;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public void close() {
    }
}
