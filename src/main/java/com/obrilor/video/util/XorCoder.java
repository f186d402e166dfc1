/*
 * Applies a repeating XOR with the shared key passwd_bytes to a string's UTF-8 bytes. decode reads
 * its input as two hex digits per byte, XORs each byte back with the same key byte and rebuilds
 * UTF-8 text. Creater collects key=value pairs, joins them with & and passes the result to encode.
 */
package com.obrilor.video.util;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Xor（异或运算）编解码
 */
public class XorCoder {
    /**
     * Shared by encode and decode and indexed modulo its length; it is public and mutable, so
     * changing it affects every later call.
     */
    public static byte[] passwd_bytes = "".getBytes();
    public static final String DEFAULT_CODING = "utf-8";

    public static final class Creater<K,V> {
        /**
         * HashMap iteration order is unspecified, so pairs in build output may not follow put
         * order.
         */
        public HashMap<K,V> params = new HashMap<K,V>();

        public Creater put(K key, V value) {
            params.put(key, value);
            return this;
        }

        public String build() {
            if (params==null) {
                return null;
            }
            String result = "";
            Iterator<Map.Entry<K,V>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                // Adds & before every pair except the first, so {a=1, b=2} gives "a=1&b=2" in hash
                // order.
                if (!TextUtils.isEmpty(result)) {
                    result += "&";
                }
                Map.Entry<K,V> entry = it.next();
                result += new StringBuilder().append(entry.getKey().toString()).append("=").append(entry.getValue()).toString();
            }
            String encoded = XorCoder.encode(result);
            Log.v("", "build:" + result + ":" + encoded);
            Log.v("", "decode:" + XorCoder.decode(encoded));
            return encoded;
        }
    }

    /**
     * 解码
     */
    public static String decode(String str) {
        if (str==null) {
            return null;
        }
        // Integer division drops an odd trailing character, so a 5-character input yields 2 bytes.
        byte[] bytes = new byte[str.length() / 2];
        try {
            for (int i = 0; i < bytes.length; i++) {
                // Radix 16 and the byte cast keep the low 8 bits: "ff" gives 255 and then -1.
                bytes[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2),16);

                byte key = passwd_bytes[i % passwd_bytes.length];
                bytes[i] = (byte)(bytes[i]^key);
            }

            return new String(bytes, DEFAULT_CODING);
        } catch (Exception e) {
            // Bad hex or decoding failures print the trace and fall through to return null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 编码
     */
    public static String encode(String str) {
        if (str==null) {
            return null;
        }
        String result = null;
        byte[] bytes = null;
        try {
            bytes = str.getBytes(DEFAULT_CODING);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bytes==null) {
            return result;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // XOR is its own inverse and uses the same key index i as decode, so decode undoes
            // each byte.
            byte key = passwd_bytes[i % passwd_bytes.length];
            bytes[i] = (byte)(bytes[i]^key);
            sb.append(String.format("",bytes[i]));
        }
        result = sb.toString();
        return result;
    }

}
