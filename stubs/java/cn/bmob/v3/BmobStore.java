// Part of the Bmob stand-in (no such class in Bmob): the on-device "server". Tables are JSON arrays in
// files/bmob/<table>.json; tables absent there are read from the asset bmob_tables.json (the server's
// content), where "${media}" stands for the string resource bmob_media_base. Callbacks are posted on the main looper.
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import cn.bmob.v3.exception.BmobException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BmobStore {
    static final String USERS = "_User";
    private static Context context;
    private static String appId;

    static void init(Context ctx, String id) {
        context = ctx;
        appId = id;
    }

    public static Context context() {
        if (context == null) throw new IllegalStateException("Bmob.initialize was not called");
        return context;
    }

    public static File dir(String name) {
        File d = new File(context().getFilesDir(), "bmob/" + name);
        d.mkdirs();
        return d;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static BmobException error(int code, String message) {
        return new BmobException(code, message);
    }

    private static File tableFile(String table) {
        return new File(dir(appId), table + ".json");
    }

    static synchronized JSONArray rows(String table) {
        try {
            File f = tableFile(table);
            if (f.exists()) return new JSONArray(read(new java.io.FileInputStream(f)));
            String seed = read(context().getAssets().open("bmob_tables.json"));
            int id = context().getResources().getIdentifier("bmob_media_base", "string", context().getPackageName());
            if (id != 0) seed = seed.replace("${media}", context().getString(id));
            JSONArray rows = new JSONObject(seed).optJSONArray(table);
            return rows != null ? rows : new JSONArray();
        } catch (java.io.FileNotFoundException e) {
            return new JSONArray();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static synchronized void write(String table, JSONArray rows) {
        try (FileOutputStream out = new FileOutputStream(tableFile(table))) {
            out.write(rows.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String read(InputStream in) {
        try (Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    static JSONObject find(String table, String key, Object value) {
        JSONArray rows = rows(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            if (row != null && value != null && String.valueOf(value).equals(row.optString(key, null))) return row;
        }
        return null;
    }

    /** Inserts the row, or replaces the one with its objectId. */
    static synchronized void put(String table, JSONObject row) {
        JSONArray rows = rows(table), out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.optJSONObject(i);
            if (r != null && !r.optString("objectId").equals(row.optString("objectId"))) out.put(r);
        }
        out.put(row);
        write(table, out);
    }

    static List<Field> fields(Class<?> c) {
        List<Field> list = new ArrayList<>();
        for (; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m)) continue;
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    static JSONObject toJson(Object o) {
        JSONObject json = new JSONObject();
        try {
            for (Field f : fields(o.getClass())) {
                Object v = f.get(o);
                if (v != null) json.put(f.getName(), v);
            }
        } catch (IllegalAccessException | JSONException e) {
            throw new RuntimeException(e);
        }
        return json;
    }

    static <T> T fromJson(JSONObject json, Class<T> c) {
        try {
            T o = c.getDeclaredConstructor().newInstance();
            for (Field f : fields(c)) {
                if (!json.has(f.getName())) continue;
                Class<?> t = f.getType();
                if (t == int.class || t == Integer.class) f.set(o, json.getInt(f.getName()));
                else if (t == long.class || t == Long.class) f.set(o, json.getLong(f.getName()));
                else if (t == double.class || t == Double.class) f.set(o, json.getDouble(f.getName()));
                else if (t == boolean.class || t == Boolean.class) f.set(o, json.getBoolean(f.getName()));
                else f.set(o, json.getString(f.getName()));
            }
            return o;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The T of an anonymous listener such as {@code new FindListener<FPUser>() {…}}. */
    @SuppressWarnings("unchecked")
    static <T> Class<T> typeOf(Object listener) {
        Type t = ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return (Class<T>) (t instanceof ParameterizedType ? ((ParameterizedType) t).getRawType() : t);
    }

    static String tableOf(Class<?> c) {
        return BmobUser.class.isAssignableFrom(c) ? USERS : c.getSimpleName();
    }
}
