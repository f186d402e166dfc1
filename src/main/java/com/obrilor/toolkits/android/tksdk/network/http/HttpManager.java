/*
 * Process-wide entry point for HTTP. getInstance returns a lazily created singleton, and get and
 * post both go through request. request uses the client installed by setClient, or else a shared
 * DefaultHttpClient made on first use. configure forwards only to an installed client and returns
 * without action when none is set. Both lazy creations synchronize on the class, so concurrent
 * first calls share one object.
 */
package com.obrilor.toolkits.android.tksdk.network.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrilor.toolkits.android.library.http.request.body.RequestBody;
import com.obrilor.toolkits.android.tksdk.common.identity.SdkEnvironment;

import java.io.IOException;
import java.util.Map;

/**
 * HTTP管理器
 */
public final class HttpManager
{
    /**
     * Made only by createDefaultClient and reused for every request sent while no client is set.
     */
    private static   HttpClient  defaultClient;
    private static   HttpManager instance;
    /**
     * Null means requests fall back to the shared default client.
     */
    private          HttpClient  client;


    private static HttpClient createDefaultClient()
    {
        synchronized (HttpManager.class)
        {
            if (defaultClient == null)
            {
                defaultClient = new DefaultHttpClient();
            }

            return defaultClient;
        }
    }


    public static HttpManager getInstance()
    {
        synchronized (HttpManager.class)
        {
            if (instance == null)
            {
                instance = new HttpManager();
            }

            return instance;
        }
    }


    public void setClient(HttpClient client)
    {
        // Passing null restores the default client for later requests; requests already running
        // keep the client they read.
        this.client = client;
    }


    /**
     * HTTP Get请求
     *
     * @param url 请求URL
     */
    public HttpResponse get(String url) throws IOException
    {
        return get(url, null);
    }


    public void configure(@Nullable SdkEnvironment environment)
    {
        // A new RequestConfig is passed, so enabled is true.
        configure(environment, new RequestConfig());
    }

    public void configure(@Nullable SdkEnvironment environment, RequestConfig config)
    {
        HttpClient client = this.client;
        if (client == null)
        {
            return;
        }

        client.configure(environment, config);
    }


    /**
     * 发送Get请求
     *
     * @param url     请求URL
     * @param headers 请求头
     */
    public HttpResponse get(String url, @Nullable Map<String, String> headers) throws IOException
    {
        return request(HttpMethod.GET, url, headers, null);
    }


    public HttpResponse post(String url, @NonNull RequestBody requestBody,
                             @Nullable Map<String, String> headers) throws IOException
    {
        return request(HttpMethod.POST, url, headers, requestBody);
    }


    private HttpResponse request(HttpMethod method, @NonNull String url, @Nullable Map<String, String> headers,
                                 @Nullable RequestBody requestBody) throws IOException
    {
        // Read once into a local, so the null check and the call use the same client even if
        // setClient runs concurrently.
        HttpClient client = this.client;
        if (client == null)
        {
            client = createDefaultClient();
        }

        return client.execute(method, url, headers, requestBody);
    }
}
