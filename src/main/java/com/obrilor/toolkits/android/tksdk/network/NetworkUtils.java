/*
 * Reports whether the device has a connected active network, optionally limited to given
 * ConnectivityManager types. When ACCESS_NETWORK_STATE is not granted it returns false or null
 * instead of failing. isWifiConnected and isNetworkConnected both reach the system through
 * getActiveNetworkInfo.
 */
package com.obrilor.toolkits.android.tksdk.network;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import com.obrilor.toolkits.android.tksdk.common.device.DeviceIds;

/**
 * 网络工具
 */
public final class NetworkUtils
{
    /**
     * 网络是否已经连接
     */
    public static boolean isNetworkConnected(@NonNull Context context, @NonNull int... types)
    {
        // The permission is checked for this process's pid and the app's uid before any
        // ConnectivityManager call.
        int granted = context.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, android.os.Process.myPid(), context.getApplicationInfo().uid);
        if (granted != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }

        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected())
        {
            return false;
        }

        // With no types given, any connected network counts; otherwise info.getType() must equal
        // one of them, e.g. TYPE_WIFI for isWifiConnected.
        if (types.length == 0)
        {
            return true;
        }

        final int type = info.getType();
        for (int t : types)
        {
            if (t == type)
            {
                return true;
            }
        }

        return false;
    }


    /**
     * 获取网络连接信息
     */
    public static NetworkInfo getActiveNetworkInfo(Context context)
    {
        // Checks the permission again through DeviceIds, so a direct call returns null rather than
        // reaching ConnectivityManager without it.
        if (!DeviceIds.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE))
        {
            return null;
        }

        ConnectivityManager connectivity = (ConnectivityManager) context.getApplicationContext()
                                                                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null)
        {
            return null;
        }

        return connectivity.getActiveNetworkInfo();
    }



    /**
     * WIFI是否已经连接
     */
    public static boolean isWifiConnected(@NonNull Context context)
    {
        return isNetworkConnected(context, ConnectivityManager.TYPE_WIFI);
    }
}
