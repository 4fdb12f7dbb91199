/*
 * Remembers the last email login by storing only the email, wrapped in a JSON object and
 * Base64-encoded, under one key through StoreUtils, while the password lives in the singleton's
 * field. getInstance creates the single instance lazily on its first call.
 */
package com.ga.sdk.store;

import android.text.TextUtils;

import com.ga.sdk.app.GAApplicationHolder;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.Base64;
import com.ga.sdk.common.utils.StoreUtils;
import com.ga.sdk.data.GAEmailAccount;

import org.json.JSONObject;

/**
 * 
 * 邮箱登录账号本地存储
 *
 */
public class EmailAccountStore {
    /**
     * Saving replaces whatever value this single key held before.
     */
    private final String KEY = "ga.store.email";

    private static EmailAccountStore instance;
    /** Kept for this process only: the stored account holds the email alone. */
    private String password = "";

    public static EmailAccountStore getInstance() {
        if (instance == null) {
            instance = new EmailAccountStore();
        }
        return instance;
    }

    private EmailAccountStore() {
    }

    /**
     * 保存邮箱账号
     */
    public void saveEmailAccount(GAEmailAccount account) {
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("email", account.getEmail());
            StoreUtils.putString(GAApplicationHolder.getCurrApplication(), KEY, Base64.encode(jobj.toString()));
            // The password is assigned only after putString returns, so a failed write leaves the
            // earlier in-memory password in place.
            password = account.getPassword();
        } catch (Exception e) {
            Log.e("PLAYFUNSDK", "EmailAccountStore", "saveEmailAccount failed.", e);
        }
    }

    /**
     * 获取保存的邮箱账号, null when none is stored; the password is "" until one is saved in this process
     */
    public GAEmailAccount getEmailAccount() {
        try {
            String encodeValue = StoreUtils.getString(GAApplicationHolder.getCurrApplication(), KEY);
            if (TextUtils.isEmpty(encodeValue)) {
                return null;
            }
            // Decoding reverses saveEmailAccount, turning Base64 text into JSON and then reading
            // the "email" key; a value that fails to decode or lacks that key throws and ends in
            // the null return below.
            JSONObject jobj = new JSONObject(Base64.decode(encodeValue));
            return new GAEmailAccount(jobj.getString("email"), password);
        } catch (Exception e) {
            Log.e("PLAYFUNSDK", "EmailAccountStore", "getEmailAccount failed.", e);
            return null;
        }
    }
}
