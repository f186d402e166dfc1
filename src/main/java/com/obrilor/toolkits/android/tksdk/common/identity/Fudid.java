/*
 * Produces a device identifier that is created once and then read back from a private
 * SharedPreferences file, preferring a device id passed through Codec.hash with a jm_ prefix and
 * otherwise a random UUID. getFudid also stores the time of the first call that finds no stamp,
 * under a key suffixed with that identifier. The same file separately keeps, per channel id, the
 * set of days on which recordActiveDay was called.
 */
package com.obrilor.toolkits.android.tksdk.common.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.obrilor.toolkits.android.tksdk.common.crypto.Codec;
import com.obrilor.toolkits.android.tksdk.common.device.DeviceIds;
import com.obrilor.toolkits.android.tksdk.common.log.Logger2;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class Fudid {
    private static final double secondsPerDay = TimeUnit.SECONDS.convert(1, TimeUnit.DAYS);

    @NonNull
    public static String getFudid(Context context, boolean usePhoneState) {
        SharedPreferences preferences = getPreferences(context);
        String fudid = loadOrCreateFudid(context, preferences, usePhoneState);

        if (!fudid.isEmpty()) {
            long generateTime = getGenerateTime(preferences, fudid);
            // A stamp is written only when none is stored for this identifier, so later calls keep
            // the first time.
            if (generateTime <= 0) {
                saveGenerateTime(preferences, fudid);
            }
        }

        return fudid;
    }

    private static long getGenerateTime(SharedPreferences preferences, @NonNull String fudid) {
        String key = "fudid_generate_time-" + fudid;
        return preferences.getLong(key, 0);
    }

    public static Set<String> getActiveDayList(Context context, @NonNull String channelId) {
        SharedPreferences preferences = getPreferences(context);
        String key = "fudid_active_day_list-" + channelId;
        // The set comes straight from SharedPreferences or is the immutable empty set, so it must
        // be copied before changing it, as recordActiveDay does.
        return preferences.getStringSet(key, Collections.emptySet());
    }

    public static void recordActiveDay(Context context, @NonNull String channelId) {
        // The day key is eight digits, year then month then day, in the device's default time
        // zone; a day already recorded leaves the preferences untouched.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        String today = formatter.format(new Date());
        Set<String> activeDayList = getActiveDayList(context, channelId);
        if (activeDayList.contains(today)) {
            return;
        }
        activeDayList = new HashSet<>(activeDayList);
        activeDayList.add(today);

        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        String key = "fudid_active_day_list-" + channelId;
        editor.putStringSet(key, activeDayList);

        editor.apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("com.obrilor.toolkits.android.udid", Context.MODE_PRIVATE);
    }

    @NonNull
    private static String buildDeviceId(Context context, boolean usePhoneState) {
        try {
            String text = usePhoneState ? DeviceIds.getDeviceId(context) : "";

            if (TextUtils.isEmpty(text)) {
                return "";
            } else {
                return "jm_" + Codec.hash(text);
            }

        } catch (Exception e) {
            // Any exception while reading the device id or running Codec.hash is logged and
            // treated like an absent id, which sends loadOrCreateFudid to the UUID fallback.
            Logger2.logThrowable(e);
            return "";
        }
    }

    private static long saveGenerateTime(SharedPreferences preferences, @NonNull String fudid) {
        long now = System.currentTimeMillis();

        SharedPreferences.Editor editor = preferences.edit();
        String key = "fudid_generate_time-" + fudid;
        editor.putLong(key, now);

        editor.apply();

        return now;
    }

    @NonNull
    private static String loadOrCreateFudid(Context context, SharedPreferences preferences,
                                            boolean usePhoneState) {
        // A stored value wins regardless of usePhoneState, so changing that flag later does not
        // change an existing identifier.
        String fudid = preferences.getString("fudid", "");
        if (!TextUtils.isEmpty(fudid)) {
            return fudid;
        }

        fudid = buildDeviceId(context, usePhoneState);
        if (TextUtils.isEmpty(fudid)) {
            UUID uuid = UUID.randomUUID();
            // A random UUID becomes 32 uppercase hex characters once its four dashes are removed.
            fudid = uuid.toString().toUpperCase().replace("-", "");
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("fudid", fudid);
        // apply writes to disk asynchronously, but the in-memory preferences already hold the
        // value, so an immediate second call returns the same identifier.
        editor.apply();

        return fudid;
    }

}
