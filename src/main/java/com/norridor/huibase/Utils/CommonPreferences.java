/*
 * Keeps app flags, the signed-in user's profile, location names and serialized objects in one
 * private SharedPreferences file opened through the application context, so every instance reads
 * and writes the same store. Each setter ends in apply(), which updates the in-memory values at
 * once and writes to disk in the background, so a get right after a set sees the new value. An
 * absent key yields a fixed default: false, true for the first-run flag, "0" for the user type and
 * "" for strings. saveUserLoginInfo marks the app signed in, and userLogoutApp wipes the file
 * except for two flags.
 */
package com.norridor.huibase.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The app's stored settings and signed-in user, in SharedPreferences.
 */
public class CommonPreferences {

    private static final String TAG = "CommonPreferences";
    private static final String PREFS_NAME = "huibase_common";

    /**
     * These strings are the key names on disk; renaming one makes its stored value read back as
     * the default.
     */
    private static final String KEY_AGREEMENT = "is_agreement";
    private static final String KEY_FIRST_LOGIN = "first_login";
    private static final String KEY_IS_LOGIN = "is_login";
    private static final String KEY_OTHER_DEVICE_LOGIN = "other_device_login";
    private static final String KEY_USER_TYPE = "user_type";
    private static final String KEY_DEVICE_ID = "android_device_id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_LOGIN_NAME = "user_login_name";
    private static final String KEY_NICK_NAME = "user_nick_name";
    private static final String KEY_HEADER_IMG = "user_header_img";
    private static final String KEY_COMPANY_NAME = "user_company_name";
    private static final String KEY_POST = "user_post";
    private static final String KEY_MAP_AREA = "map_area_name";
    private static final String KEY_MAP_CITY = "map_city_name";
    private static final String KEY_MAP_PROVINCE = "map_province_name";
    /** Prefix of the keys of saveCommonBean. */
    private static final String KEY_BEAN_PREFIX = "bean_";

    private final SharedPreferences preferences;

    public CommonPreferences(Context context) {
        // The application context keeps the instance from holding on to an Activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // 隐私协议 / 首次启动

    public boolean getIsAgreement() {
        return preferences.getBoolean(KEY_AGREEMENT, false);
    }

    public void setIsAgreement(boolean isAgreement) {
        preferences.edit().putBoolean(KEY_AGREEMENT, isAgreement).apply();
    }

    /** True until setFirstLogin(false). */
    public boolean getFistLoginTag() {
        return preferences.getBoolean(KEY_FIRST_LOGIN, true);
    }

    public void setFirstLogin(boolean isFirst) {
        preferences.edit().putBoolean(KEY_FIRST_LOGIN, isFirst).apply();
    }

    // 登录状态

    /** True between saveUserLoginInfo and userLogoutApp. */
    public boolean getIsLoginTag() {
        // Only saveUserLoginInfo writes true here; the clear() in userLogoutApp removes the key,
        // so it reads false again.
        return preferences.getBoolean(KEY_IS_LOGIN, false);
    }

    /**
     * Nothing in this class writes this key, and logout removes it; while it is absent, it reads
     * false.
     */
    public boolean getIsOtherDeviceLogin() {
        return preferences.getBoolean(KEY_OTHER_DEVICE_LOGIN, false);
    }

    /** Defaults to "0". */
    public String getUserType() {
        return preferences.getString(KEY_USER_TYPE, "0");
    }

    public void saveAndroidDeviceId(String deviceId) {
        preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    public String getAndroidDeviceId() {
        return preferences.getString(KEY_DEVICE_ID, "");
    }

    // 用户信息

    /** Stores the signed-in user and marks the app as signed in. */
    public void saveUserLoginInfo(String userId, String loginName, String nickName, String headerImg,
                                  String companyName, String post) {
        // One editor and one apply, so the six fields and the flag change together; a null
        // argument removes that key, and its getter then returns "".
        preferences.edit()
                .putString(KEY_USER_ID, userId)
                .putString(KEY_LOGIN_NAME, loginName)
                .putString(KEY_NICK_NAME, nickName)
                .putString(KEY_HEADER_IMG, headerImg)
                .putString(KEY_COMPANY_NAME, companyName)
                .putString(KEY_POST, post)
                .putBoolean(KEY_IS_LOGIN, true)
                .apply();
    }

    public String getUserId() {
        return preferences.getString(KEY_USER_ID, "");
    }

    /** The sign-in phone number. */
    public String getUserLoginName() {
        return preferences.getString(KEY_LOGIN_NAME, "");
    }

    public String getUserNickName() {
        return preferences.getString(KEY_NICK_NAME, "");
    }

    /**
     * Single-field updates leave the signed-in flag and the other fields untouched.
     */
    public void saveNickName(String nickName) {
        preferences.edit().putString(KEY_NICK_NAME, nickName).apply();
    }

    public String getUserPost() {
        return preferences.getString(KEY_POST, "");
    }

    public void saveUserPost(String post) {
        preferences.edit().putString(KEY_POST, post).apply();
    }

    public String getUserHeaderImg() {
        return preferences.getString(KEY_HEADER_IMG, "");
    }

    public void saveUserHeaderImg(String headerImg) {
        preferences.edit().putString(KEY_HEADER_IMG, headerImg).apply();
    }

    public String getUserCompanyName() {
        return preferences.getString(KEY_COMPANY_NAME, "");
    }

    /** Forgets the user and the signed-in state; the agreement and first-run flags stay. */
    public void userLogoutApp() {
        // Both flags are read first because clear() drops every key. An Editor applies clear()
        // before its puts whatever the call order, so, for example, agreement true and first-run
        // false survive, while the user id, device id, location names and bean_ entries are gone.
        boolean agreement = getIsAgreement();
        boolean firstLogin = getFistLoginTag();
        preferences.edit()
                .clear()
                .putBoolean(KEY_AGREEMENT, agreement)
                .putBoolean(KEY_FIRST_LOGIN, firstLogin)
                .apply();
    }

    // 定位

    public String getMapAreaName() {
        // No setter here writes the three location keys; they read "" while absent, and logout
        // clears them.
        return preferences.getString(KEY_MAP_AREA, "");
    }

    public String getMapCityName() {
        return preferences.getString(KEY_MAP_CITY, "");
    }

    public String getMapProvinceName() {
        return preferences.getString(KEY_MAP_PROVINCE, "");
    }

    // 对象缓存

    /**
     * Keeps a Serializable object (Java serialization, Base64 in the preferences), so a list of
     * Serializable beans comes back with its element types.
     */
    public void saveCommonBean(String key, Object bean) {
        // The bean must be Serializable; otherwise writeObject throws NotSerializableException, an
        // IOException, which is logged and nothing is stored. A null bean is stored and reads back
        // as null, the same as an absent key.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(bean);
            // Closing flushes the object stream's buffered data into bytes; calling toByteArray
            // before this could miss the tail.
            out.close();
            preferences.edit()
                    .putString(KEY_BEAN_PREFIX + key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP))
                    .apply();
        } catch (IOException e) {
            Log.e(TAG, "cannot store " + key, e);
        }
    }

    /** The object saved under {@code key}, or null if none (or it cannot be read back). */
    public Object getCommonBean(String key) {
        String stored = preferences.getString(KEY_BEAN_PREFIX + key, null);
        if (stored == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(stored, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            Log.e(TAG, "cannot read " + key, e);
            return null;
        }
    }
}
