/*
 * Keeps the logged-in user on the device as one Base64-encoded JSON record under a single key,
 * through StoreUtils and the current application, and rebuilds a GAUser from that record. Saving
 * also registers the user with GALoginManager as the current login. Loading returns null when
 * nothing is stored or the record cannot be parsed. Deleting removes the key.
 */
package com.ga.sdk.store;

import android.text.TextUtils;

import com.ga.sdk.app.GAApplicationHolder;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.Base64;
import com.ga.sdk.common.utils.StoreUtils;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.service.login.GALoginManager;

import org.json.JSONObject;

/**
 * 
 * 登录用户信息本地存储
 *
 */
public class UserStore {
    /**
     * Save, load and delete all use this one key, so only one user record exists at a time.
     */
    private final String KEY = "ga.store.user";

    private static UserStore instance;

    /**
     * Created on the first call; later calls return the same object.
     */
    public static UserStore getInstance() {
        if (instance == null) {
            instance = new UserStore();
        }
        return instance;
    }

    private UserStore() {
    }

    /**
     * 保存登录的用户信息
     */
    public void saveLoginedUser(int loginType, GAUser user) {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("uid", user.getUid());
            jobj.put("name", user.getName());
            jobj.put("loginName", user.getLoginName());
            jobj.put("token", user.getToken());
            // The account type comes from the loginType argument, not from the user object.
            jobj.put("accountType", loginType);
            String encodeValue = Base64.encode(jobj.toString());
            StoreUtils.putString(GAApplicationHolder.getCurrApplication(), KEY, encodeValue);
            // Runs only after the write succeeds; an exception in any earlier step jumps to the
            // catch and skips it.
            GALoginManager.getInstance().setCurrLoginUser(user);
        } catch (Exception e) {
            Log.e("PLAYFUNSDK", "UserStore", "saveLoginedUser failed.", e);
        }
    }

    /**
     * 获取已登录的用户信息
     */
    public GAUser getLoginedUser() {
        GAUser user = null;
        try {
            String encodeValue = StoreUtils.getString(GAApplicationHolder.getCurrApplication(), KEY);
            // An absent or empty value returns null without any parsing.
            if (!TextUtils.isEmpty(encodeValue)) {
                String value = Base64.decode(encodeValue);
                JSONObject jobj = new JSONObject(value);
                user = new GAUser();
                user.setUid(jobj.getString("uid"));
                user.setName(jobj.getString("name"));
                // optString lets records without loginName still load, with an empty name. A
                // missing uid, name, token or accountType makes getString or getInt throw, and the
                // catch then returns null.
                user.setLoginName(jobj.optString("loginName"));
                user.setToken(jobj.getString("token"));
                user.setAccountType(jobj.getInt("accountType"));
            }
            return user;
        } catch (Exception e) {
            Log.e("PLAYFUNSDK", "UserStore", "getLoginedUser failed.", e);
            return null;
        }
    }

    /**
     * 删除已保存的用户信息
     */
    public void deleteLoginedUser() {
        StoreUtils.delete(GAApplicationHolder.getCurrApplication(), KEY);
    }

}
