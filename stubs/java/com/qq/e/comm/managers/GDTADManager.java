// Stand-in for GDT's GDTADManager (ads): initialisation is only logged.
package com.qq.e.comm.managers;

import android.content.Context;
import android.util.Log;

public class GDTADManager {
    private static final GDTADManager INSTANCE = new GDTADManager();

    public static GDTADManager getInstance() { return INSTANCE; }

    public boolean initWith(Context context, String appId) {
        Log.d("GDTADManager", "init " + appId);
        return true;
    }
}
