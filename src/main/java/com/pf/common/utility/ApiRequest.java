package com.pf.common.utility;

/** A request to one of the app's APIs: a URL and its parameters, sent as GET or as a form POST. */
public class ApiRequest extends HttpRequest {
    public ApiRequest(String url) {
        super(url);
    }

    /** The URL with the parameters as its query. */
    public String build() {
        return buildUrl();
    }

    /** The URL a POST goes to: without the parameters. */
    public String getPostUrl() {
        return getUrl();
    }

    /** The form body of a POST: the encoded parameters. */
    public String getPostData() {
        return getQueryString();
    }
}
