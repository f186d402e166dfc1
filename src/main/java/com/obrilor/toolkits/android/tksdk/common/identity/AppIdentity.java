/*
 * Holds an immutable package, name and version triple that can be built directly or from a JSON
 * object, and toJson writes the same three keys the JSON constructor reads, so its output feeds
 * back in unchanged.
 */
package com.obrilor.toolkits.android.tksdk.common.identity;

import androidx.annotation.NonNull;

import com.obrilor.toolkits.android.tksdk.common.util.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppIdentity {
    public final String packageName;
    public final String name;
    public final String version;

    public AppIdentity(String packageName, String name, String version) {
        // Only name and version go through requireNonEmpty; packageName is not checked here and is
        // instead passed through defaultIfEmpty with a fixed package string.
        StringHelper.requireNonEmpty(name);
        StringHelper.requireNonEmpty(version);

        this.packageName = StringHelper.defaultIfEmpty(packageName, "com.obrilor.toolkits.android");
        this.name = name;
        this.version = version;
    }

    public AppIdentity(JSONObject identity) throws JSONException {
        this(
            identity.getString("package"),
            identity.getString("name"),
            identity.getString("version")
        );
    }

    public JSONObject toJson() throws JSONException {
        JSONObject identity = new JSONObject();
        identity.put("name", name);
        identity.put("version", version);
        identity.put("package", packageName);

        return identity;
    }

    @NonNull
    @Override
    public String toString() {
        // Joins the fields with colons in package, name, version order, e.g. com.example, demo and
        // 2.1 give com.example:demo:2.1.
        return String.format("%s:%s:%s", packageName, name, version);
    }
}
