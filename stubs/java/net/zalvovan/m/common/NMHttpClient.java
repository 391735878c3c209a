/*
 * Stand-in for the maker SDK's NMHttpClient: the SDK's HTTP client, here a plain Apache DefaultHttpClient
 * (the stand-in server is plain HTTP on 127.0.0.1).
 */
package net.zalvovan.m.common;

import org.apache.http.impl.client.DefaultHttpClient;

public class NMHttpClient extends DefaultHttpClient {
    public NMHttpClient() {
        super();
    }
}
