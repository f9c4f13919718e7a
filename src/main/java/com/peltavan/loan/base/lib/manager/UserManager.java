/*
 * Keeps the current user's UserInfo cached in memory and persisted in a private SharedPreferences
 * file as a Base64 string of its Java serialization. Static methods reach a lazily built
 * singleton. Reads load from preferences on first access and cache the result. Saves write to
 * preferences first and update the cache only when the commit succeeds. Most entry points lock on
 * the class object so the cache and the stored copy change together; logoutNoSync is the
 * exception. getUserInfo never returns null, so callers can chain getters on it.
 */
package com.peltavan.loan.base.lib.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.elroza.andlib.x.BaseApplication;
import com.peltavan.loan.base.lib.entity.UserInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;

@SuppressWarnings("unused")
public final class UserManager {

    /**
     * Built from the package name, so the file name is specific to this app.
     */
    private final String prefsName;
    private final String userInfoKey;

    /**
     * volatile is required for the double-checked locking in getInstance to publish a fully built
     * instance.
     */
    private volatile static UserManager instance;
    /**
     * Null means either not loaded yet or logged out; getUserInfo reloads from preferences in both
     * cases.
     */
    private UserInfo userInfo;

    private UserManager() {
        super();
        prefsName = BaseApplication.getContext().getPackageName().concat("_preferences_user_info");
        userInfoKey = "user_info_string_key";
    }

    /**
     * The class lock keeps the write and the cache update together relative to getUserInfo and
     * logout; on a failed write the old cached value stays.
     */
    public static boolean saveUserInfo(UserInfo userInfo) {
        synchronized (UserManager.class) {
            if (getInstance().writeUserInfo(userInfo)) {
                getInstance().userInfo = userInfo;
                return true;
            }
        }
        return false;
    }

    /**
     * The do/while(true) acts as a breakable block, and every path leaves it after one pass. The
     * result is true only if the commit succeeded; a null argument, a non-Serializable value or
     * any exception gives false.
     */
    private boolean writeUserInfo(UserInfo userInfo) {
        boolean res = false;
        SharedPreferences sp;
        ByteArrayOutputStream bos = null;
        ObjectOutputStream oos = null;
        do {
            if (userInfo == null) {
                break;
            }
            try {
                sp = BaseApplication.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                if (!(userInfo instanceof Serializable)) {
                    break;
                }
                bos = new ByteArrayOutputStream();
                oos = new ObjectOutputStream(bos);
                oos.writeObject(userInfo);
                // Base64.DEFAULT may insert line breaks; readUserInfo decodes with the same flag,
                // so the two must stay matched.
                String base64String = new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT));
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(userInfoKey, base64String);
                // commit writes synchronously and reports whether the write succeeded, which is
                // what decides the cache update in saveUserInfo.
                res = editor.commit();
                break;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            } finally {
                try {
                    if (bos != null) {
                        bos.close();
                    }
                    if (oos != null) {
                        oos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } while (true);
        return res;
    }

    public static String getToken() {
        return getUserInfo().getToken();
    }

    /**
     * If nothing is stored or it cannot be read, the read is retried on every call, and a new
     * empty UserInfo is returned without being cached. Changes to that object are lost unless it
     * is passed to saveUserInfo.
     */
    public static UserInfo getUserInfo() {
        synchronized (UserManager.class) {
            if (getInstance().userInfo == null) {
                getInstance().userInfo = getInstance().readUserInfo();
            }
            return getInstance().userInfo == null ? new UserInfo() : getInstance().userInfo;
        }
    }

    public static String getUserId() {
        return getUserInfo().getUserId();
    }

    /**
     * @return true : logged in other: not logged on
     */
    public static boolean isLoggedIn() {
        // Being logged in means only that the stored token is non-empty; the token is not checked
        // with the server.
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * @return true : certified  other: not certified
     */
    public static boolean isCertified() {
        // Only a status value of exactly 3 counts as certified; every other value, including a
        // missing one, gives false.
        return getUserInfo().getCertificationStatus() == 3;
    }

    public static boolean logout() {
        synchronized (UserManager.class) {
            return getInstance().removeUserInfo();
        }
    }

    /**
     * Same as logout but without the class lock, so it can interleave with saveUserInfo or
     * getUserInfo.
     */
    public static boolean logoutNoSync() {
        return getInstance().removeUserInfo();
    }

    /**
     * Returns null when the key is absent, its value is null, or deserialization fails with the
     * caught exceptions; getUserInfo turns null into an empty object.
     */
    private UserInfo readUserInfo() {
        UserInfo userInfo = null;
        SharedPreferences sp;
        ByteArrayInputStream bis = null;
        ObjectInputStream ois = null;
        String base64String;
        do {
            sp = BaseApplication.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            if (sp.contains(userInfoKey)) {
                base64String = sp.getString(userInfoKey, null);
                if (base64String == null) {
                    break;
                }
                byte[] bytes = Base64.decode(base64String, Base64.DEFAULT);
                try {
                    bis = new ByteArrayInputStream(bytes);
                    ois = new ObjectInputStream(bis);
                    userInfo = (UserInfo) ois.readObject();
                    break;
                } catch (StreamCorruptedException e) {
                    e.printStackTrace();
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    break;
                } finally {
                    try {
                        if (bis != null) {
                            bis.close();
                        }
                        if (ois != null) {
                            ois.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Leaves the loop when the key is absent; the inner paths have already broken out.
            break;
        } while (true);
        return userInfo;
    }

    /**
     * The cache is cleared before the commit, so it stays cleared even if removing the stored copy
     * fails.
     */
    private boolean removeUserInfo() {
        userInfo = null;
        return BaseApplication.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .edit().remove(userInfoKey).commit();
    }

    /**
     * Double-checked locking: the unlocked check avoids taking the lock once the instance exists.
     */
    private static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public static String getPhone() {
        return getUserInfo().getPhone();
    }

    /**
     * Empty arguments leave the matching fields unchanged. Because getUserInfo may return a new
     * empty object, this can persist a UserInfo holding only these fields. The save result is
     * ignored.
     */
    public static void updateRealInfo(String realPhone, String realName, String realIdCardNo) {
        UserInfo userInfo = getUserInfo();
        if (!TextUtils.isEmpty(realPhone)) {
            userInfo.setRealPhone(realPhone);
        }
        if (!TextUtils.isEmpty(realName)) {
            userInfo.setUnMarkRealName(realName);
        }
        if (!TextUtils.isEmpty(realIdCardNo)) {
            userInfo.setRealIdCardNo(realIdCardNo);
        }
        saveUserInfo(userInfo);
    }

    public static String getRealPhone() {
        return getUserInfo().getRealPhone();
    }
}
