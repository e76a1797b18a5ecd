package com.pf.common.utility;

/** A request to one of the app's APIs: a URL and its parameters, sent as GET or as a form POST. */
public class ApiRequest extends HttpRequest {
    public ApiRequest(String url) {
        super(url);
    }
}
