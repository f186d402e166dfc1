/*
 * Contract for HTTP transports that HttpManager uses: configure receives environment settings, and
 * execute sends one request, throwing IOException on failure.
 */
package com.obrilor.toolkits.android.tksdk.network.http;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrilor.toolkits.android.library.http.request.body.RequestBody;
import com.obrilor.toolkits.android.tksdk.common.identity.SdkEnvironment;

import java.io.IOException;
import java.util.Map;

public interface HttpClient
{
    /**
     * HttpManager calls this only for a client installed with setClient; the environment may be
     * null.
     */
    void configure(@Nullable SdkEnvironment environment, RequestConfig config);


    /**
     * 发送HTTP请求
     *
     * @param method      请求方法
     * @param url         请求URL
     * @param headers     请求头
     * @param requestBody 正文,GET方法时,本参数将被忽略
     */
    HttpResponse execute(HttpMethod method, @NonNull String url, @Nullable Map<String, String> headers,
                         @Nullable RequestBody requestBody)
            throws IOException;
}
