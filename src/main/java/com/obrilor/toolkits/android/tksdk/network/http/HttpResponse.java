/*
 * Result of HttpClient.execute: the response URL, status code and body bytes, each set once in the
 * constructor.
 */
package com.obrilor.toolkits.android.tksdk.network.http;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP响应
 */
public class HttpResponse
{
    public final URL    url;
    public final int    statusCode;
    public final byte[] body;


    public HttpResponse(URL url, int statusCode, byte[] body)
    {
        this.url = url;
        this.statusCode = statusCode;
        this.body = body;
    }


    public boolean isSuccessful()
    {
        // Only status 200 with a body counts, so 201 or 204 is unsuccessful, as is a 200 whose
        // body DefaultHttpClient set to null.
        return statusCode == HttpURLConnection.HTTP_OK && null != body;
    }
}
