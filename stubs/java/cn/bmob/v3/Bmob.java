// Stand-in for Bmob's SDK entry point: remembers the context; the data stays on the device (BmobStore).
package cn.bmob.v3;

import android.content.Context;

public class Bmob {
    public static void initialize(Context context, String appId) {
        BmobStore.init(context.getApplicationContext(), appId);
    }
}
