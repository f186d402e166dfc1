/*
 * Helpers for the local proxy: fixed JSON status replies, a query-string splitter, and URL
 * decoders that turn a reply into a plain string or into the invalid-response JSON. urlDecode
 * extracts and percent-decodes only the resp parameter of a reply, working in place on the given
 * StringBuilder, and uses hexToInt for each escape. urlDecodeWhole decodes a whole string with the
 * standard decoder.
 */
package com.obrilor.proxy;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class FsProxyCommon
{
    /**
     * Each int code equals the status value in the JSON string beside it.
     */
    public static int             responseInvalidCode = 3;
    public static final String    responseInvalid     = "{\"status\": 3}";

    public static int             connectFailCode     = 1;
    public static final String    connectFail         = "{\"status\": 1}";

    public static int             requestInvalidCode  = 2;
    public static final String    requestInvalid      = "{\"status\": 2}";

    public static int             proxyUninitialCode  = 4;
    public static final String    proxyUninitial      = "{\"status\": 4}";

    /**
     * Splits on '&' and then on '='. A piece is kept only if it splits into exactly two parts, so
     * "a=b=c" and "k=" (split drops the trailing empty part) are skipped, and an empty string
     * yields an empty map. Keys and values are not decoded, and a later duplicate key overwrites
     * an earlier one.
     */
    public static Map<String, String> parseParam(String src)
    {
        Map<String, String> params = new HashMap<String, String>();
        for (String param : src.split("[&]")) {
            String[] keyValue = param.split("[=]");
            if (2 == keyValue.length) {
                params.put(keyValue[0], keyValue[1]);
            }
        }
        return params;
    }

    /**
     * Returns the value of resp up to the next '&' or to the end, modifying the builder in place
     * as escapes are replaced. Example: "resp=a%C3%A9+b&x=1" gives end 14, and decoding yields "aé
     * b".
     */
    public static String urlDecode(StringBuilder response)
    {
        int index = response.indexOf("resp=");
        if (-1 == index)
        {
            return responseInvalid;
        }
        int end = response.indexOf("&", index);
        if (-1 == end)
        {
            end = response.length();
        }
        int val = response.indexOf("%", index);
        // When neither '%' nor '+' appears after resp=, decoding is skipped and the raw slice is
        // returned.
        val = (-1 == val) ? response.indexOf("+", index) : val;
        if (-1 != val)
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            val = index + 5;
            while (val < end)
            {
                char ch = response.charAt(val);
                if (ch == '%') {
                    // collect a run of consecutive %XX escapes and decode them together as UTF-8
                    int i = val;
                    do
                    {
                        // An escape needs two hex digits before end. A truncated or non-hex escape
                        // turns the whole reply into responseInvalid.
                        if (i + 2 >= end)
                        {
                            return responseInvalid;
                        }
                        int high = hexToInt(response.charAt(i + 1));
                        if (high == -1)
                        {
                            return responseInvalid;
                        }
                        int low = hexToInt(response.charAt(i + 2));
                        if (low == -1)
                        {
                            return responseInvalid;
                        }
                        baos.write((byte)((high << 4) + low));
                        i += 3;
                    } while ((i < end) && (response.charAt(i) == '%'));
                    String s;
                    try {
                        // Consecutive escapes are decoded together so that a multi-byte UTF-8
                        // sequence such as %C3%A9 becomes one character.
                        s = new String(baos.toByteArray(), "UTF-8");
                    }
                    catch (Exception e) {
                        return responseInvalid;
                    }
                    response.replace(val, i, s);
                    // end moves by the change in length: six escape characters replaced by one
                    // character shift it by -5. val then continues just past the inserted text.
                    end += s.length() - (i - val);
                    val += s.length();
                    baos.reset();
                }
                else
                {
                    if (ch=='+')
                    {
                        response.replace(val, val + 1, " ");
                    }
                    val++;
                }
            }
        }
        return response.substring(index + 5, end);
    }

    public static String urlDecodeWhole(String response)
    {
        String ret;
        try {
            // Any exception from the standard decoder, such as one for a malformed escape, is
            // turned into the responseInvalid JSON.
            ret = URLDecoder.decode(response, "UTF-8");
        }
        catch(Exception e)
        {
            ret = responseInvalid;
        }
        return ret;
    }

    /**
     * Returns 0 to 15 for a hex digit of either case and -1 for anything else. Letters are
     * lower-cased with | 0x20, so 'B' (66) becomes 98 and gives 98 - 97 + 10 = 11.
     */
    public static int hexToInt(char ch)
    {
        int ret = -1;
        if ((ch >= '0') && (ch <= '9'))
        {
            ret = ch - 48;
        }
        else if (((ch >= 'a') && (ch <= 'f')) || ((ch >= 'A') && (ch <= 'F')))
        {
            ret = (ch | 0x20) - 97 + 10;
        }
        return ret;
    }
}
