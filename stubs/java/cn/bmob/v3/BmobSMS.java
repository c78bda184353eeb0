// Stand-in for Bmob's BmobSMS: makes a 6-digit code and logs it (tag "BmobSMS") instead of sending a text.
package cn.bmob.v3;

import android.util.Log;
import cn.bmob.v3.listener.QueryListener;
import java.security.SecureRandom;
import org.json.JSONException;
import org.json.JSONObject;

public class BmobSMS {
    private static final String TABLE = "_SMS";

    public static void requestSMSCode(String phone, String template, QueryListener<Integer> listener) {
        int smsId = new SecureRandom().nextInt(Integer.MAX_VALUE);
        String code = String.format(java.util.Locale.US, "%06d", new SecureRandom().nextInt(1000000));
        try {
            BmobStore.put(TABLE, new JSONObject().put("objectId", phone).put("code", code));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        Log.i("BmobSMS", "code " + code + " for " + phone + " (template " + template + ")");
        BmobStore.post(() -> listener.done(smsId, null));
    }

    /** The number the code was sent to (any number if phone is null), or null; a code works once. */
    static String consume(String phone, String code) {
        if (code == null || code.isEmpty()) return null;
        JSONObject row = phone != null ? BmobStore.find(TABLE, "objectId", phone) : BmobStore.find(TABLE, "code", code);
        if (row == null || !row.optString("code").equals(code)) return null;
        try {
            BmobStore.put(TABLE, row.put("code", ""));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return row.optString("objectId");
    }
}
