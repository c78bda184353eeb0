// Stand-in for Tencent MTA's StatService (analytics): events are only logged.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;
import java.util.Properties;

/**
 * Unlike MTA, nothing is sent; calls are only logged.
 */
public class StatService {
    private static final String TAG = "StatService";

    public static boolean startStatService(Context context, String appKey, String sdkVersion) {
        Log.d(TAG, "start " + appKey + " " + sdkVersion);
        return true;
    }

    public static void trackCustomKVEvent(Context context, String event, Properties properties) {
        Log.d(TAG, event + " " + properties);
    }
}
