/*
 * Small string utilities: null and empty defaults and labels, URL encoding, version comparison,
 * and JSON getters that reject blank values. compareVersions relies on the private
 * parseVersionParts to turn each version into an int array before comparing part by part.
 */
package com.obrilor.toolkits.android.tksdk.common.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.obrilor.toolkits.android.tksdk.common.log.Logger2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StringHelper {
    @NonNull
    public static String describeString(String obj) {
        if (obj == null) {
            return "[null]";
        } else if (obj.isEmpty()) {
            return "[empty]";
        } else {
            return obj;
        }
    }

    public static void requireNonEmpty(String obj) throws IllegalArgumentException {
        if (TextUtils.isEmpty(obj)) {
            throw new IllegalArgumentException("null or empty string");
        }
    }

    /**
     * Strips one leading lowercase "v" and splits on dots and underscores, so "v1.2_3" becomes [1,
     * 2, 3]. A part that is not a valid int, such as "x" or the empty part in "1..2", is logged
     * and counted as 0, so "1.x" parses as [1, 0]. Trailing empty parts are dropped by split, so
     * "1.2." gives [1, 2].
     */
    private static int[] parseVersionParts(@NonNull String verStr) {
        if (verStr.startsWith("v")) {
            verStr = verStr.substring(1);
        }

        String[] verParts = verStr.split("\\.|_");
        int[] result = new int[verParts.length];
        for (int i = 0; i < result.length; i++) {
            int ver = 0;
            try {
                ver = Integer.valueOf(verParts[i]);
            } catch (Exception e) {
                Logger2.logException(e);
            }
            result[i] = ver;
        }

        return result;
    }

    /**
     * 如果字符串为 null 或者空字符串，返回 defValue
     * 否则返回 obj 本身
     * @param obj 要检查的字符串
     * @param defValue 替代字符串
     */
    @NonNull
    public static String defaultIfEmpty(String obj, @NonNull String defValue) {
        return TextUtils.isEmpty(obj) ? defValue : obj;
    }

    /**
     * 比较两个版本号
     * @return 大于 0 versionA 比 versionB 高
     *         等于 0 两个版本号一致
     *         小于 0 versionA 比 versionB 低
     */
    public static int compareVersions(@NonNull String versionA,
                                      @NonNull String versionB) {
        int[] partsA = parseVersionParts(versionA);
        int[] partsB = parseVersionParts(versionB);
        // Only the shared prefix is compared, and the first differing part decides: "1.10" against
        // "1.9" compares 10 with 9 and returns 1.
        int minLen = Math.min(partsA.length, partsB.length);
        for (int i = 0; i < minLen; i++) {
            int partNumA = partsA[i];
            int partNumB = partsB[i];
            if (partNumA != partNumB) {
                return partNumA > partNumB ? 1 : -1;
            }
        }

        // When the prefixes are equal, the longer version wins, so "1.2.0" counts as higher than
        // "1.2" even though its extra part is zero.
        if (partsA.length == partsB.length) {
            return 0;
        } else {
            return partsA.length > partsB.length ? 1 : -1;
        }
    }

    /**
     * URL 编码中文字符串，
     * 如果 obj 为 null 或者 空字符串，返回空字符串
     * 编码失败，返回 defValue
     * @param obj 要编码的字符串
     * @param defValue 如果编码失败，就返回这个字符串
     */
    @NonNull
    public static String urlEncode(String obj, String defValue) {
        try {
            // Empty input gives "" even when defValue is set; defValue is returned only on
            // UnsupportedEncodingException. Spaces become "+" because URLEncoder uses form
            // encoding.
            if (TextUtils.isEmpty(obj)) {
                return "";
            } else {
                return URLEncoder.encode(obj, "utf-8");
            }
        } catch (UnsupportedEncodingException e) {
            return defValue;
        }
    }

    /**
     * 如果 obj 为 null，返回空字符串，否则返回 obj 本身
     */
    @NonNull
    public static String nullToEmpty(String obj) {
        return obj == null ? "" : obj;
    }

    /**
     * 从 org.json 包中解析 JSON 数据的辅助类
     */
    public static class JsonValues {
        /**
         * 安全封装：JSONArray.getString，返回的字符串保证不是空字符串
         */
        @NonNull
        public static String getArrayString(JSONArray source, int index)
                throws JSONException {
            // The trimmed text is what gets returned, so a value of only whitespace is rejected as
            // empty. A missing index makes getString throw JSONException before this check runs.
            String value = source.getString(index).trim();
            if (TextUtils.isEmpty(value)) {
                throw new JSONException(String.format("value at \"%d\" is empty", index));
            }
            return value;
        }

        /**
         * 安全封装，JSONObject.getString，返回的字符串保证不是空字符串
         */
        @NonNull
        public static String getObjectString(JSONObject source, @NonNull String key)
                throws JSONException {
            // Same rule as getArrayString: surrounding whitespace is dropped, and a
            // whitespace-only value throws.
            String value = source.getString(key).trim();
            if (TextUtils.isEmpty(value)) {
                throw new JSONException(String.format("value of \"%s\" is empty", key));
            }
            return value;
        }
    }
}
