// Stand-in for Bmob's BmobUser: accounts in the _User table of BmobStore, the signed-in one in session.json.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import org.json.JSONObject;

public class BmobUser extends BmobObject {
    private String username;
    private String password;
    private String email;
    private Boolean emailVerified;
    private String mobilePhoneNumber;

    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public Boolean getEmailVerified() { return emailVerified; }
    public void setEmailVerified(Boolean emailVerified) { this.emailVerified = emailVerified; }
    public String getMobilePhoneNumber() { return mobilePhoneNumber; }
    public void setMobilePhoneNumber(String mobilePhoneNumber) { this.mobilePhoneNumber = mobilePhoneNumber; }

    private static File session() {
        return new File(BmobStore.dir("session"), "user.json");
    }

    private static void signIn(JSONObject row) {
        JSONObject user;
        try {
            user = new JSONObject(row.toString());
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
        user.remove("password");
        try (FileOutputStream out = new FileOutputStream(session())) {
            out.write(user.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static <T> T getCurrentUser(Class<T> c) {
        if (!session().exists()) return null;
        try (Scanner s = new Scanner(session(), "UTF-8")) {
            return BmobStore.fromJson(new JSONObject(s.useDelimiter("\\A").next()), c);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void logOut() {
        session().delete();
    }

    /**
     * All lookups and file writes here run on the calling thread before the callback is posted,
     * while the Bmob SDK sends this request to its server in the background.
     */
    public static <T> void loginByAccount(String account, String password, LogInListener<T> listener) {
        JSONObject row = BmobStore.find(BmobStore.USERS, "username", account);
        if (row == null) row = BmobStore.find(BmobStore.USERS, "mobilePhoneNumber", account);
        if (row == null) row = BmobStore.find(BmobStore.USERS, "email", account);
        if (row == null || !row.optString("password").equals(password)) {
            BmobStore.post(() -> listener.done(null, BmobStore.error(101, "username or password incorrect.")));
            return;
        }
        signIn(row);
        T user = getCurrentUser(BmobStore.<T>typeOf(listener));
        BmobStore.post(() -> listener.done(user, null));
    }

    public static void resetPasswordBySMSCode(String smsCode, String newPassword, UpdateListener listener) {
        String phone = BmobSMS.consume(null, smsCode);
        JSONObject row = phone == null ? null : BmobStore.find(BmobStore.USERS, "mobilePhoneNumber", phone);
        if (row == null) {
            BmobStore.post(() -> listener.done(BmobStore.error(207, "sms code error.")));
            return;
        }
        try {
            row.put("password", newPassword);
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
        BmobStore.put(BmobStore.USERS, row);
        BmobStore.post(() -> listener.done(null));
    }

    private BmobException signUpError() {
        if (username == null || username.isEmpty() || password == null || password.isEmpty())
            return BmobStore.error(304, "username or password is null.");
        if (BmobStore.find(BmobStore.USERS, "username", username) != null)
            return BmobStore.error(202, "username '" + username + "' already taken.");
        if (BmobStore.find(BmobStore.USERS, "email", email) != null)
            return BmobStore.error(203, "email '" + email + "' already taken.");
        if (BmobStore.find(BmobStore.USERS, "mobilePhoneNumber", mobilePhoneNumber) != null)
            return BmobStore.error(209, "mobilePhoneNumber '" + mobilePhoneNumber + "' already taken.");
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T> void signUp(SaveListener<T> listener) {
        BmobException e = signUpError();
        if (e == null) {
            stamp();
            JSONObject row = BmobStore.toJson(this);
            BmobStore.put(BmobStore.USERS, row);
            signIn(row);
        }
        BmobStore.post(() -> listener.done(e == null ? (T) this : null, e));
    }

    /** Signs in the owner of the number the code was sent to, or signs the number up first. */
    @SuppressWarnings("unchecked")
    public <T> void signOrLogin(String smsCode, SaveListener<T> listener) {
        if (BmobSMS.consume(mobilePhoneNumber, smsCode) == null) {
            BmobStore.post(() -> listener.done(null, BmobStore.error(207, "sms code error.")));
            return;
        }
        JSONObject row = BmobStore.find(BmobStore.USERS, "mobilePhoneNumber", mobilePhoneNumber);
        if (row != null) {
            signIn(row);
            T user = (T) getCurrentUser(getClass());
            BmobStore.post(() -> listener.done(user, null));
            return;
        }
        if (username == null) username = mobilePhoneNumber;
        signUp(listener);
    }

    @Override
    public void update(UpdateListener listener) {
        BmobUser current = getCurrentUser(BmobUser.class);
        JSONObject row = current == null || !current.getObjectId().equals(getObjectId()) ? null : merge();
        if (row != null) signIn(row);
        BmobStore.post(() -> listener.done(row != null ? null : BmobStore.error(211, "session expired, sign in again.")));
    }
}
