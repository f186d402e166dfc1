/*
 * Implements HttpClient on top of HttpRequests. GET goes through the overload with CacheMode.None,
 * while any other method turns the RequestBody into bytes and calls the overload that takes a
 * body. The result becomes an HttpResponse whose body is null unless the raw response reports
 * success. configure does nothing, so settings passed through HttpManager.configure don't change
 * this client.
 */
package com.obrilor.toolkits.android.tksdk.network.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrilor.toolkits.android.library.http.request.body.RequestBody;
import com.obrilor.toolkits.android.tksdk.base.IoUtils;
import com.obrilor.toolkits.android.tksdk.network.HttpRequests;
import com.obrilor.toolkits.android.tksdk.base.network.RawResponse;
import com.obrilor.toolkits.android.tksdk.common.identity.SdkEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DefaultHttpClient implements HttpClient
{
    @Override public void configure(@Nullable SdkEnvironment environment, RequestConfig config)
    {

    }


    @Override public HttpResponse execute(HttpMethod method, @NonNull String url,
                                          @Nullable Map<String, String> headers,
                                          @Nullable RequestBody requestBody) throws IOException
    {
        RawResponse rawResponse;
        byte[]      body;
        if (method == HttpMethod.GET)
        {
            // The request body is ignored for GET, as the interface states.
            rawResponse = HttpRequests.request(url, headers, HttpRequests.CacheMode.None);
        } else
        {
            body = null;
            if (requestBody != null)
            {
                // A caller-supplied header map is changed in place by the Content-Type put below;
                // a new map is made only when none was passed.
                if (headers == null)
                {
                    headers = new HashMap<>();
                }
                if (requestBody.getMediaType() != null)
                {
                    headers.put("Content-Type", requestBody.getMediaType().value);
                }

                ByteArrayOutputStream bos = null;
                try
                {
                    bos = new ByteArrayOutputStream();
                    requestBody.writeTo(bos);
                    body = bos.toByteArray();
                } finally
                {
                    IoUtils.closeQuietly(bos);
                }
            }

            // Without a RequestBody, body stays null and the headers are passed on unchanged.
            rawResponse = HttpRequests.request(url, body, headers);
        }

        // rawResponse.url is parsed again, so a malformed value throws MalformedURLException, an
        // IOException, to the caller.
        return new HttpResponse(new URL(rawResponse.url), rawResponse.statusCode, rawResponse.isSuccessful() ? ((byte[]) rawResponse.getBody()) : null);
    }
}
