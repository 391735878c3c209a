/*
 * Stand-in for the maker SDK's HttpConnector: one HTTP request (GET or form POST) through Apache httpclient,
 * with stored headers and cookies. Subclassed by the app's NetworkConnector, which reads the protected fields and
 * builds the other methods itself (HttpDeleteWithBody).
 */
package net.zalvovan.m.common;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds one Apache HttpClient request for each execute call from the stored URL, method,
 * encoding, headers and timeouts. For POST the parameters become a URL-encoded form body, and for
 * GET they are appended to the query string. Any other method is rejected with an IOException
 * before anything is sent.
 */
public class HttpConnector {
    private static final int DEFAULT_TIMEOUT_MS = 15 * 1000;

    protected String url;
    protected String method;
    protected String encoding;
    protected Map<String, List<String>> headers = new LinkedHashMap<String, List<String>>();
    protected int connectionTimeout = DEFAULT_TIMEOUT_MS;
    protected int soTimeout = DEFAULT_TIMEOUT_MS;

    public HttpConnector(String url) {
        this(url, "GET");
    }

    public HttpConnector(String url, String method) {
        this(url, method, "UTF-8");
    }

    public HttpConnector(String url, String method, String encoding) {
        this.url = url;
        this.method = method;
        this.encoding = encoding;
    }

    public void addHeader(String name, String value) {
        List<String> values = headers.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            headers.put(name, values);
        }
        values.add(value);
    }

    /** Each entry is a "name=value[; name=value]" cookie string; all go out in one Cookie header. */
    public void addCookie(List<String> cookies) {
        StringBuilder sb = new StringBuilder();
        for (String cookie : cookies) {
            if (cookie == null || cookie.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(cookie);
        }
        if (sb.length() > 0) {
            addHeader("Cookie", sb.toString());
        }
    }

    public HttpResponse execute(Map<String, String> params) throws IOException {
        DefaultHttpClient httpClient = new NMHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
        HttpConnectionParams.setSoTimeout(httpParams, soTimeout);

        HttpUriRequest request;
        if ("POST".equals(method)) {
            request = makeHttpPostRequest(params);
        } else if ("GET".equals(method)) {
            request = makeHttpGetRequest(params);
        } else {
            throw new IOException("method not supported here: " + method);
        }
        return httpClient.execute(request);
    }

    protected HttpUriRequest makeHttpPostRequest(Map<String, String> params) throws IOException {
        HttpPost post = new HttpPost(url);
        post.setEntity(new UrlEncodedFormEntity(makeEntity(params), encoding));
        addStoredHeaders(post);
        return post;
    }

    /** The parameters are appended to the query only when there are any, so a URL that carries its own stays as is. */
    protected HttpUriRequest makeHttpGetRequest(Map<String, String> params) {
        String target = url;
        if (params != null && !params.isEmpty()) {
            target += (url.indexOf('?') < 0 ? "?" : "&") + URLEncodedUtils.format(makeEntity(params), encoding);
        }
        HttpGet get = new HttpGet(target);
        addStoredHeaders(get);
        return get;
    }

    protected List<NameValuePair> makeEntity(Map<String, String> params) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
            }
        }
        return pairs;
    }

    private void addStoredHeaders(HttpUriRequest request) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            for (String value : e.getValue()) {
                request.addHeader(e.getKey(), value);
            }
        }
    }

    public static class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {
        public HttpDeleteWithBody(String url) {
            setURI(URI.create(url));
        }

        @Override
        public String getMethod() {
            return "DELETE";
        }
    }
}
