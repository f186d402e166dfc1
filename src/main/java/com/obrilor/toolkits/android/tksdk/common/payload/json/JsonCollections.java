/*
 * Serializes collections of JSON-serializable items into an object that holds an "object-list"
 * array, and can store that object in a map under a key.
 */
package com.obrilor.toolkits.android.tksdk.common.payload.json;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.obrilor.toolkits.android.tksdk.common.log.Logger2;

public class JsonCollections {
	public static <T extends JsonSerializable> void putJsonList(final Map<String, JSONObject> map,
	                                                            final String key, final Collection<T> collection) {
		// An existing key is kept as it is, and a null or empty collection adds nothing.
		if (map.containsKey(key)) {
			return;
		}

		if (collection == null || collection.isEmpty()) {
			return;
		}

		try {
			map.put(key, toJsonList(collection));
		} catch (JSONException e) {
			Logger2.logException(e);
		}
	}

	public static <T extends JsonSerializable> JSONObject toJsonList(final Collection<T> collection) throws JSONException {
		JSONArray jsonArray = new JSONArray();
		for (T item : collection) {
			try {
				// An item whose toJson throws is logged and left out, so the array can be shorter
				// than the collection.
				jsonArray.put(item.toJson());
			} catch (Exception e) {
				Logger2.logException(e);
			}
		}

		JSONObject container = new JSONObject();
		container.put("object-list", jsonArray);
		return container;
	}
}
