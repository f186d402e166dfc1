package com.fun.xm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obrilor.playsdk.constant.FSError;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the video SDK's player (com.fun.xm, not served), which turns an episode's codes into
 * play URLs. This one asks the app's server for them (GET app/v1/play?cm=..&ce=.., at the app's
 * base_url setting), then reports the definitions and the URL of the requested one (or the first),
 * or onFailed when the server has none. The app's own player plays the URL.
 */
public class FSPlayer implements FSIVideoPlayer {
    private static final String TAG = "FSPlayer";
    private static final OkHttpClient HTTP = new OkHttpClient();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final HttpUrl playUrl;
    private final FSCallback callback;
    private boolean debug;
    private boolean destroyed;
    private Call pending;
    private String uniqueId;
    private final List<Definition> definitions = new ArrayList<>();
    private final Map<Integer, String> urls = new HashMap<>();

    private FSPlayer(HttpUrl playUrl, FSCallback callback) {
        this.playUrl = playUrl;
        this.callback = callback;
    }

    public static FSIVideoPlayer create(Context context, FSCallback callback) {
        int baseUrl = context.getResources().getIdentifier("base_url", "string", context.getPackageName());
        return new FSPlayer(HttpUrl.get(context.getString(baseUrl)).resolve("app/v1/play"), callback);
    }

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void requestAndPrepare(FSVideoReqData data) {
        if (pending != null) {
            pending.cancel();
        }
        HttpUrl url = playUrl.newBuilder()
                .addQueryParameter("cm", data.getCmCode())
                .addQueryParameter("ce", data.getCeCode())
                .build();
        if (debug) {
            Log.d(TAG, "request " + url);
        }
        Call call = HTTP.newCall(new Request.Builder().url(url).build());
        pending = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, () -> callback.onFailed(new FSError(-1, String.valueOf(e.getMessage()))));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    JSONObject answer = new JSONObject(response.body().string());
                    int code = answer.getInt("code");
                    if (code != 0) {
                        deliver(call, () -> callback.onFailed(new FSError(code, answer.optString("msg"))));
                        return;
                    }
                    JSONArray list = answer.getJSONObject("data").getJSONArray("definitions");
                    deliver(call, () -> prepared(data, list));
                } catch (Exception e) {
                    deliver(call, () -> callback.onFailed(new FSError(-2, String.valueOf(e.getMessage()))));
                } finally {
                    response.close();
                }
            }
        });
    }

    /** On the main thread: keeps the definitions and plays the requested one. */
    private void prepared(FSVideoReqData data, JSONArray list) {
        definitions.clear();
        urls.clear();
        uniqueId = data.getUniqueID();
        Definition current = null;
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            Definition definition = new Definition(item.optInt("definition"), item.optString("name"));
            definitions.add(definition);
            urls.put(definition.mDefinition, item.optString("url"));
            if (current == null || (data.getDefinition() != null && definition.mDefinition == data.getDefinition().mDefinition)) {
                current = definition;
            }
        }
        if (current == null) {
            callback.onFailed(new FSError(1, "no definition for " + uniqueId));
            return;
        }
        callback.onDefinition(new ArrayList<>(definitions), current);
        callback.onReceiveUrl(urls.get(current.mDefinition));
    }

    private void deliver(Call call, Runnable result) {
        main.post(() -> {
            if (!destroyed && call == pending && !call.isCanceled()) {
                pending = null;
                result.run();
            }
        });
    }

    @Override
    public void changeDefinition(String uniqueId, Definition definition) {
        main.post(() -> {
            String url = uniqueId.equals(this.uniqueId) ? urls.get(definition.mDefinition) : null;
            if (destroyed) {
                return;
            }
            if (url == null) {
                callback.onFailed(new FSError(1, "no definition " + definition.mDefinition + " for " + uniqueId));
                return;
            }
            for (Definition known : definitions) {
                if (known.mDefinition == definition.mDefinition) {
                    callback.onDefinition(new ArrayList<>(definitions), known);
                }
            }
            callback.onReceiveUrl(url);
        });
    }

    /** Nothing plays inside this stand-in, so there is nothing to pause or resume. */
    @Override
    public void onActivityPause() {
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void onActivityDestroy() {
        destroyed = true;
        if (pending != null) {
            pending.cancel();
        }
    }
}
