/*
 * A name and version pair that serves both as a versioned item, through its getters, and as JSON
 * with "name" and "version" keys.
 */
package com.obrilor.toolkits.android.tksdk.common.payload.json;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import com.obrilor.toolkits.android.tksdk.common.task.VersionedItem;

public class NameVersion extends VersionedItem implements JsonSerializable {
    private String name;
    private String version;

    public NameVersion(final String name, final String version) {
        this.name = name;
        this.version = version;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // JSONObject.put with a null value removes the key, so a null name or version is absent
        // from the output.
        json.put("name", this.name);
        json.put("version", this.version);
        return json;
    }

    @NonNull
    @Override
    public String getName() {
        return this.name;
    }

    @NonNull
    @Override
    public String getVersion() {
        return this.version;
    }
}
