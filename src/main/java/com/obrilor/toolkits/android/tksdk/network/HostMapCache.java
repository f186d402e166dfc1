/*
 * Keeps, for each hostname, a list of IPv4 addresses. The list is downloaded as conf.json from a
 * configured base URL and kept as encrypted JSON in the app's private directory. getOrFetch is the
 * entry point: under a class-wide lock it loads the file through loadCache and parseJson and
 * returns it if it is less than a day old. Otherwise it downloads, parses with parseHostMap and
 * parseIpList, and writes a new file through save and toJson. The server sends an "ips" object
 * keyed by hostname, while the file holds "generate-time" and a "host-map" array of
 * hostname/ip-list items. Failures are logged and end in null or in the older cache, never in an
 * exception.
 */
package com.obrilor.toolkits.android.tksdk.network;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.obrilor.toolkits.android.tksdk.base.io.FileUtils;
import com.obrilor.toolkits.android.tksdk.common.crypto.CryptoUtils;
import com.obrilor.toolkits.android.tksdk.common.log.Logger2;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IP列表缓存
 */
public final class HostMapCache
{
    // IP列表上次更新的时间
    private long generateTime;

    // 域名和IP列表的关系
    private Map<String, List<InetAddress>> hostMap;


    /**
     * Copies the entries into a new HashMap, so later puts or removes on the caller's map don't
     * reach this object, though the address lists themselves are shared.
     */
    private HostMapCache(long generateTime, Map<String, List<InetAddress>> hostMap)
    {
        this.generateTime = generateTime;
        this.hostMap      = new HashMap<>();
        this.hostMap.putAll(hostMap);
    }


    /**
     * 保存缓存
     */
    @Nullable private static HostMapCache save(Context context, Map<String, List<InetAddress>> hostMap)
    {
        try
        {
            if (hostMap != null && !hostMap.isEmpty())
            {
                // The timestamp is taken at save time, so the one-day lifetime checked by
                // isExpired counts from the moment of the download.
                HostMapCache hostMapCache = new HostMapCache(System.currentTimeMillis(), hostMap);
                String       json         = hostMapCache.toJson();

                // The indented JSON text is encrypted with CryptoUtils' DES_EDE3 cipher and
                // overwrites host_map.dat; loadCache must decrypt with the same algorithm.
                FileUtils.writeBytes(CryptoUtils.getCipher(CryptoUtils.CipherAlgorithm.DES_EDE3).encrypt(json.getBytes()), getCacheFile(context).getAbsolutePath());

                // If encrypting or writing throws, the catch below makes the result null, so the
                // caller gets no addresses even though the download succeeded.
                return hostMapCache;
            }
        } catch (Exception e)
        {
            Logger2.error(e);
        }

        return null;
    }


    /**
     * 获取缓存文件
     */
    private static File getCacheFile(Context context)
    {
        // Context.getDir creates the private directory if it does not exist yet, so saving needs
        // no mkdirs step.
        File filesDir = context.getDir("com.obrilor.toolkits.android", Context.MODE_PRIVATE);

        return new File(filesDir, "host_map.dat");
    }


    /**
     * 清除缓存
     */
    public static void clearCache(Context context)
    {
        // The result of delete is ignored, so a missing file or a failed deletion passes silently.
        getCacheFile(context).delete();
    }


    /**
     * 加载缓存
     */
    @Nullable public static HostMapCache loadCache(Context context)
    {
        File cacheFile = getCacheFile(context);

        // A missing file is the normal first-run case and skips reading and decrypting.
        if (!cacheFile.exists())
        {
            return null;
        }

        try
        {
            byte[] cipherText = FileUtils.readBytes(cacheFile.getAbsolutePath());
            byte[] plainText  = CryptoUtils.getCipher(CryptoUtils.CipherAlgorithm.DES_EDE3).decrypt(cipherText);
            // Unreadable, undecryptable or malformed content ends in the catch and yields null,
            // which getOrFetch treats the same as having no cache.
            return parseJson(new String(plainText));
        } catch (Exception e)
        {
            Logger2.error(e);
        }

        return null;
    }


    /**
     * 判断缓存是否过期
     */
    private boolean isExpired()
    {
        int day = 24 * 60 * 60 * 1000;
        // 24*60*60*1000 is 86,400,000 ms, so a cache written exactly that long ago is already
        // expired because of >=; an empty map also counts as expired.
        return (System.currentTimeMillis() - generateTime) >= day || hostMap.isEmpty();
    }


    /**
     * 将本对象转换为json文本
     */
    private String toJson() throws JSONException
    {
        if (hostMap == null || hostMap.isEmpty())
        {
            return "";
        }

        JSONArray  hostList = new JSONArray();
        JSONObject hostItem;
        JSONArray  ipList;
        // Each entry becomes an object with "hostname" and an "ip-list" of dotted strings, the
        // shape that parseJson reads back.
        for (String hostname : hostMap.keySet())
        {
            ipList = new JSONArray();
            for (InetAddress inetAddress : this.hostMap.get(hostname))
            {
                ipList.put(inetAddress.getHostAddress());
            }

            hostItem = new JSONObject();
            hostItem.put("hostname", hostname);
            hostItem.put("ip-list", ipList);
            hostList.put(hostItem);
        }

        JSONObject root = new JSONObject();
        root.put("generate-time", generateTime);
        root.put("host-map", hostList);

        return root.toString(2);
    }


    /**
     * 下载IP列表配置文件
     */
    private static JSONObject downloadConfig(String srcUrl) throws IOException, JSONException
    {
        URL         url         = buildConfigUrl(srcUrl);
        RawResponse rawResponse = HttpRequests.request(url.toString(), null, HttpRequests.CacheMode.None);
        if (!rawResponse.isSuccessful())
        {
            // Any response that RawResponse does not report as successful becomes an IOException
            // carrying the status code, which getOrFetch logs before returning null.
            throw new IOException(String.format("get %s fail, status code: %d", url, rawResponse.statusCode));
        }

        String responseBody = new String((byte[]) rawResponse.getBody());
        return new JSONObject(responseBody);
    }


    /**
     * 生成获取IP列表的URL
     */
    private static URL buildConfigUrl(String srcUrl) throws MalformedURLException
    {
        // 只经https获取，主机和路径不变
        if (!srcUrl.startsWith("https://"))
        {
            srcUrl = "https://" + srcUrl.replaceFirst("^http://", "");
        }

        if (!srcUrl.endsWith("/"))
        {
            srcUrl += "/";
        }

        srcUrl += "conf.json";
        return new URL(srcUrl);
    }


    /**
     * 获取IP列表信息
     */
    public Map<String, List<InetAddress>> getHostMap()
    {
        // Returns the internal map itself, so changes made by a caller alter this cache object.
        return hostMap;
    }


    /**
     * 从json文本解析缓存对象
     */
    private static HostMapCache parseJson(String json) throws JSONException
    {
        if (TextUtils.isEmpty(json))
        {
            return null;
        }

        JSONObject root = new JSONObject(json);
        // A missing "generate-time" or "host-map" throws JSONException, which loadCache catches
        // and turns into null.
        long       generateTime = root.getLong("generate-time");

        JSONArray hostList = root.getJSONArray("host-map");
        if (hostList.length() == 0)
        {
            return null;
        }

        Map<String, List<InetAddress>> hostMap = new HashMap<>();

        JSONObject     hostItem;
        String         hostname;
        List<InetAddress> ipList;
        for (int i = 0; i < hostList.length(); i++)
        {
            hostItem = hostList.getJSONObject(i);

            hostname = hostItem.getString("hostname");
            ipList   = parseIpList(hostItem.getJSONArray("ip-list"));

            // All or nothing: one host without a valid address discards the whole stored cache,
            // whereas parseHostMap just drops that host.
            if (ipList == null || ipList.isEmpty())
            {
                return null;
            }

            hostMap.put(hostname, ipList);
        }

        if (hostMap.isEmpty())
        {
            return null;
        }

        return new HostMapCache(generateTime, hostMap);
    }


    /**
     * 获取或下载IP列表信息
     */
    @Nullable
    public static HostMapCache getOrFetch(Context context, @Nullable String configUrl)
    {
        // Locking on the class serializes loading, downloading and saving across threads, so two
        // callers never write the file at once; the network call runs while the lock is held.
        synchronized (HostMapCache.class)
        {
            try
            {
                // 从缓存里面获取IP列表
                HostMapCache cachedHostMap = loadCache(context);

                // 没有过期直接返回
                if (cachedHostMap != null && !cachedHostMap.isExpired())
                {
                    return cachedHostMap;
                }

                if (TextUtils.isEmpty(configUrl))
                {
                    // With no URL, an expired cache is still returned rather than nothing.
                    return cachedHostMap;
                }

                // 下载conf.json
                JSONObject                     config  = downloadConfig(configUrl);
                Map<String, List<InetAddress>> hostMap = parseHostMap(config);
                if (hostMap == null || hostMap.isEmpty())
                {
                    // A download that yields no usable host keeps the old, possibly expired,
                    // cache.
                    return cachedHostMap;
                }

                // 保存到缓存中
                return save(context, hostMap);
            } catch (Exception e)
            {
                // Any failure, including a download error after a cache was already loaded, ends
                // in null rather than in the loaded cache.
                Logger2.error(e);
            }
        }

        return null;
    }


    /**
     * 文本转为IP地址对象
     */
    private static InetAddress toInetAddress(String ip)
    {
        if (TextUtils.isEmpty(ip))
        {
            return null;
        }

        // Only IPv4 text is accepted; an IPv6 address gives null here and is dropped by
        // parseIpList.
        return parseIpv4(ip);
    }


    /**
     * 解析IP列表
     */
    private static List<InetAddress> parseIpList(JSONArray ipArray)
    {
        if (ipArray == null || ipArray.length() == 0)
        {
            return null;
        }

        List<InetAddress> ipList = new LinkedList<>();

        InetAddress ip;
        for (int i = 0; i < ipArray.length(); i++)
        {
            // Entries that don't parse as IPv4 are skipped, so the returned list may be empty;
            // both callers treat empty the same as null.
            ip = toInetAddress(ipArray.optString(i));
            if (ip != null)
            {
                ipList.add(ip);
            }
        }

        return ipList;
    }


    /**
     * 从JSON对象解析Map<域名, IP列表>对象
     */
    private static Map<String, List<InetAddress>> parseHostMap(JSONObject json) throws JSONException
    {
        // getJSONObject throws if "ips" is absent; the exception reaches getOrFetch, which logs it
        // and returns null.
        JSONObject               ips     = json.getJSONObject("ips");
        Map<String, List<InetAddress>> ipMaps = new HashMap<>(ips.length());

        String            hostname;
        List<InetAddress> ipList;
        for (Iterator<String> iter = ips.keys(); iter.hasNext(); )
        {
            hostname = iter.next().trim();
            ipList   = parseIpList(ips.optJSONArray(hostname));
            if (ipList != null && !ipList.isEmpty())
            {
                ipMaps.put(hostname, ipList);
            }
        }

        return ipMaps;
    }


    /**
     * 解析ipv4地址
     */
    private static InetAddress parseIpv4(String ip)
    {
        String   ipv4Pattern = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}";
        Matcher  matcher    = Pattern.compile(ipv4Pattern).matcher(ip);
        String[] part;

        // find searches anywhere in the text, so only the first dotted quad is used and
        // surrounding characters are ignored.
        if (!matcher.find())
        {
            return null;
        }

        ip = matcher.group();
        part = ip.split("\\.");
        if (part.length != 4)
        {
            return null;
        }

        byte[] ipSeg = new byte[4];
        int    seg;
        try
        {
            for (int i = 0; i < part.length; i++)
            {
                seg = Integer.parseInt(part[i]);
                if (seg < 0 || seg > 255)
                {
                    return null;
                }

                // A value such as 200 is stored as byte -56, which getByAddress reads back as the
                // unsigned octet 200.
                ipSeg[i] = (byte) seg;
            }

            // Built from four raw bytes, so no DNS lookup happens.
            return InetAddress.getByAddress(ipSeg);
        } catch (Exception e)
        {
            Logger2.error(e);
        }

        return null;
    }
}
