/*
 * Bundles an SdkEnvironment with an SdkReporter made for this context, and exposes values derived
 * from the environment, such as the app version and the request JSON built from its channel info.
 */
package com.obrilor.toolkits.android.tksdk.common.identity;

import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obrilor.toolkits.android.tksdk.common.log.Logger;
import com.obrilor.toolkits.android.tksdk.common.payload.json.SdkInfo;
import com.obrilor.toolkits.android.tksdk.common.payload.report.SdkReporter;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkContext {
    @NonNull
    private final SdkEnvironment environment;
    @NonNull
    private final SdkReporter reporter;

    public SdkContext(@NonNull SdkEnvironment environment) {
        this.environment = environment;
        // The reporter receives this context while the constructor is still running; environment
        // is assigned first, so it is already set if the reporter reads it.
        reporter = new SdkReporter(this);
    }

    @NonNull
    public String buildReport(@Nullable SdkInfo.SdkVersion extension,
                              @NonNull SdkInfo.SdkVersion pluginInfo,
                              Map<String, JSONObject> daoItems) throws JSONException {
        // Only the environment's channel info is added here; extension may be null, while
        // pluginInfo and daoItems go to buildRequestJson as given.
        JSONObject json = SdkInfo.buildRequestJson(environment.channelInfo, extension, pluginInfo, daoItems);
        return json.toString();
    }

    @NonNull
    public SdkEnvironment getEnvironment() {
        return environment;
    }

    @NonNull
    public Logger getLogger() {
        return this.environment.logger;
    }

    @NonNull
    public SdkReporter getReporter() {
        return reporter;
    }

    @NonNull
    public SdkInfo.SdkVersion getAppVersion() {
        AppIdentity identity = getEnvironment().appIdentity;
        return new SdkInfo.SdkVersion(identity.name, identity.version);
    }

    @NonNull
    public String getProcessName() {
        int pid = Process.myPid();
        // Yields e.g. process:1234; %d follows the default locale, so the digits can be non-ASCII
        // in some locales.
        return String.format(Locale.getDefault(), "process:%d", pid);
    }

    @NonNull
    @Override
    public String toString() {
        return environment.toString();
    }
}
