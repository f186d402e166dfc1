/*
 * A contract for objects that can turn themselves into a JSONObject.
 */
package com.obrilor.toolkits.android.tksdk.common.payload.json;

import org.json.JSONObject;

public interface JsonSerializable {
    JSONObject toJson() throws Exception;
}
