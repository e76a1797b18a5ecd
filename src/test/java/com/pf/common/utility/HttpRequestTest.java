/*
 * Tests how HttpRequest splits a URL into a base and query parameters, rebuilds it with encoding,
 * copies itself, keeps an override URL and writes a multipart body. Each test builds a request,
 * changes its parameters and compares the strings it produces against literal expected values.
 */
package com.pf.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

/** Every server call is built by HttpRequest: its URL, query and multipart body must come out as the server expects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpRequestTest {
    @Test
    public void urlIsSplitIntoBaseAndParamsAndRebuiltEncoded() {
        // The query mixes an encoded value, an empty value, a key with no "=" and a value holding
        // "="; only the plain pairs "a" and "q" are expected to survive parsing.
        HttpRequest request = new HttpRequest("https://api.example.com/v1/list?a=1&q=a%20b&empty=&bare&x=b=c");
        assertEquals("https://api.example.com/v1/list", request.getUrl());
        assertEquals("api.example.com", request.getHost2());
        assertEquals("a b", request.getParam("q"));
        assertNull(request.getParam("empty"));
        assertNull(request.getParam("bare"));
        assertNull(request.getParam("x"));

        // A null value and an empty key are expected to be dropped. A second "a" is appended
        // rather than replacing the first, so getParam still returns "1" while buildUrl lists
        // both.
        request.addParam("n", 5);
        request.addParam("skip", null);
        request.addParam("", "v");
        request.addParam("a", "2");
        assertEquals("1", request.getParam("a"));
        assertEquals("https://api.example.com/v1/list?a=1&q=a%20b&n=5&a=2", request.buildUrl());
        // The raw query keeps values unencoded ("a b"), where buildUrl gives "a%20b".
        assertEquals("a=1&q=a b&n=5&a=2", request.getRawQueryString());

        // removeParam is expected to drop both "a" entries; getQueryString then encodes "+" and
        // "&" in keys and values as %2B and %26.
        request.removeParam("a");
        request.addParam("k+y", "x&y");
        assertEquals("q=a%20b&n=5&k%2By=x%26y", request.getQueryString());
    }

    @Test
    public void overrideUrlAndCopyRules() {
        HttpRequest overridden = new HttpRequest.HttpRequestBuilder("https://h.example.com/a")
                .overrideUrl("https://cdn.example.com/fixed").build();
        overridden.addParam("p", "1");
        // Read twice: the override stays fixed, and the added "p" is never appended to it.
        assertEquals("https://cdn.example.com/fixed", overridden.getRequestUrl());
        assertEquals("https://cdn.example.com/fixed", overridden.getRequestUrl());

        HttpRequest source = new HttpRequest("https://h.example.com/a");
        source.addParam("keep", "1");
        source.addParam("blank", "");
        // The copy constructor is expected to skip a parameter whose value is empty while the
        // source keeps it, so the copy's URL carries only "keep".
        HttpRequest copy = new HttpRequest(source);
        assertEquals("", source.getParam("blank"));
        assertNull(copy.getParam("blank"));
        assertEquals("https://h.example.com/a?keep=1", copy.getRequestUrl());
    }

    @Test
    public void multipartBodyHasFieldsThenFilesThenClosingBoundary() {
        HttpRequest request = new HttpRequest("https://h.example.com/upload");
        request.addParam("token", "t1");
        request.addFile("photo", "DATA".getBytes(), "image/jpeg", "a.jpg");
        // A file with an empty field name is expected to be left out of the body.
        request.addFile("", "X".getBytes(), "image/jpeg", "skipped.jpg");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A fixed boundary makes the body comparable: fields come first, then files with their
        // Content-Type, then the boundary closed by two trailing dashes.
        request.writeBody(new PrintWriter(out), out, "B0UND");
        assertEquals("--B0UND\r\nContent-Disposition: form-data; name=\"token\"\r\n\r\nt1\r\n"
                + "--B0UND\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"a.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\nDATA\r\n"
                + "--B0UND--\r\n", out.toString());
    }
}
