/*
 * HTTP methods that HttpClient.execute accepts; value is the method name, the same text as the
 * constant name.
 */
package com.obrilor.toolkits.android.tksdk.network.http;

/**
 * HTTP方法
 */
public enum HttpMethod
{
    /**
     * HTTP Get方法
     */
    GET("GET"),
    /**
     * HTTP Post方法
     */
    POST("POST");


    public final String value;


    HttpMethod(String value)
    {
        this.value = value;
    }
}
