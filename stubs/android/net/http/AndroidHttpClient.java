package android.net.http;

// Stand-in for android.net.http.AndroidHttpClient of the platform's org.apache.http.legacy library (not in the
// API-29 android.jar, served by no registry). Only newInstance(userAgent) is called (NetworkManager, result unused):
// it makes a client object that keeps its user agent.
public final class AndroidHttpClient {
    private final String userAgent;

    private AndroidHttpClient(String userAgent) {
        this.userAgent = userAgent;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }
}
