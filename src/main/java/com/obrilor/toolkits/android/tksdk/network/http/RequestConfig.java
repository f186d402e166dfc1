/*
 * Options handed to HttpClient.configure; enabled starts true, and
 * HttpManager.configure(environment) sends a new default instance.
 */
package com.obrilor.toolkits.android.tksdk.network.http;

public class RequestConfig
{
    public boolean enabled = true;
}
