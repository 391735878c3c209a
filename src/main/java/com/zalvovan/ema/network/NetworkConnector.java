/*
 * Builds one Apache HttpClient request per call from the superclass's url, method, encoding,
 * timeouts and headers, sends it, and returns the raw response for the caller to read. One execute
 * overload sends a JSON string as a text/plain body; the other sends a parameter map, handing POST
 * and GET to inherited builders. Each call creates a fresh client and overwrites the shared
 * request field.
 */
package com.zalvovan.ema.network;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zalvovan.m.common.HttpConnector;
import net.zalvovan.m.common.NMHttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpTrace;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkConnector extends HttpConnector {
	/**
	 * Replaced on every execute call, so it refers only to the most recently sent request.
	 */
	protected HttpUriRequest request = null;

	public NetworkConnector(String url) {
		super(url);
	}

	public NetworkConnector(String url, String method) {
		super(url, method);
	}

	public NetworkConnector(String url, String method, String encoding) {
		super(url, method, encoding);
	}

	public HttpResponse execute(String json) throws ClientProtocolException, IOException {
		// A new client per call, so no connections or cookies carry over between calls; timeouts
		// are applied before any request is built.
		DefaultHttpClient httpClient = new DefaultHttpClient();

		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, soTimeout);

		StringEntity stringEntity = new StringEntity(json, encoding);

		// Matching is exact and case-sensitive, so "post" or any unknown verb falls through to the
		// final GET branch. Only POST, PUT and DELETE carry the JSON body.
		if( true == method.equals("POST")) {
			request = new HttpPost(url);
			((HttpPost)request).setEntity(stringEntity);
		} else if( true == method.equals("GET")) {
			request = new HttpGet(url);
		} else if( true == method.equals("PUT")) {
			request = new HttpPut(url);
			((HttpPut)request).setEntity(stringEntity);
		} else if( true == method.equals("DELETE")) {
			request = new HttpDeleteWithBody(url);
			((HttpDeleteWithBody)request).setEntity(stringEntity);
		} else if( true == method.equals("HEAD")) {
			request = new HttpHead(url);
		} else if( true == method.equals("OPTIONS")) {
			request = new HttpOptions(url);
		} else if( true == method.equals("TRACE")) {
			request = new HttpTrace(url);
		} else {
			request = new HttpGet(url);
		}

		Set<String> keys = headers.keySet();

		// Only headers whose name contains "Cookie" are copied, one header line per value; every
		// other stored header is dropped in this overload.
		for (String key : keys) {
			List<String> values = headers.get(key);
			for (String value : values) {

				if (key.contains("Cookie")) {
					request.addHeader(key, value);
				}
			}
		}

		// Set after the loop so it replaces any existing Content-type instead of adding a second
		// one.
		request.setHeader("Content-type", "text/plain");

		HttpResponse response = httpClient.execute(request);

		return response;
	}

	@Override
	public HttpResponse execute(Map<String,String> params) throws ClientProtocolException, IOException {
		DefaultHttpClient httpClient = new NMHttpClient();

		HttpParams httpParams = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, soTimeout);

		// PUT and DELETE form-encode the params into the body with the configured encoding; HEAD,
		// OPTIONS and TRACE discard params.
		if( true == method.equals("POST")) {
			request = makeHttpPostRequest(params);
		} else if( true == method.equals("GET")) {
			request = makeHttpGetRequest(params);
		} else if( true == method.equals("PUT")) {
			request = new HttpPut(url);
			UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(makeEntity(params), encoding);
			((HttpPut)request).setEntity(urlEncodedFormEntity);
		} else if( true == method.equals("DELETE")) {
			request = new HttpDeleteWithBody(url);
			UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(makeEntity(params), encoding);
			((HttpDeleteWithBody)request).setEntity(urlEncodedFormEntity);
		} else if( true == method.equals("HEAD")) {
			request = new HttpHead(url);
		} else if( true == method.equals("OPTIONS")) {
			request = new HttpOptions(url);
		} else if( true == method.equals("TRACE")) {
			request = new HttpTrace(url);
		} else {
			request = makeHttpGetRequest(params);
		}

		// POST and GET requests come from the inherited builders and get no headers here; every
		// other verb gets every stored header value.
		if (false == method.equals("POST") && false == method.equals("GET")) {
			Set<String> keys = headers.keySet();

			for (String key : keys) {
				List<String> values = headers.get(key);
				for (String value : values) {
					request.addHeader(key, value);
				}
			}
		}

		HttpResponse response = httpClient.execute(request);

		return response;
	}
}
