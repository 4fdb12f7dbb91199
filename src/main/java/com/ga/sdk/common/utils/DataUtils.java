/*
 * Converts SDK data into plain maps. A lazily created singleton turns role data into a key/value
 * map, and numeric-looking text fields become numbers once isDigit accepts them. A JSON object can
 * also be flattened one level into a map.
 */
package com.ga.sdk.common.utils;

import android.text.TextUtils;

import com.ga.sdk.data.GARoleData;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataUtils {
    private volatile static DataUtils dataUtils;

    /**
     * Double-checked locking; the volatile field makes other threads see a fully constructed
     * instance.
     */
    public static DataUtils getInstance() {
        if (dataUtils == null) {
            synchronized (DataUtils.class) {
                if (dataUtils == null) {
                    dataUtils = new DataUtils();
                }
            }
        }
        return dataUtils;
    }

    public Map<String, Object> roleToMap(GARoleData data) {
        Map<String, Object> roleData = new HashMap<>();
        roleData.put("type", data.getType());
        roleData.put("uid", data.getUid());
        roleData.put("account_id", data.getAccountID());
        // Numeric fields are added only when isDigit accepts them, so a blank or non-numeric value
        // leaves its key absent instead of mapping it to a string. isDigit does not check range,
        // so a server ID such as "3000000000" passes it and Integer.parseInt then throws
        // NumberFormatException.
        if (isDigit(data.getServerID())) {
            roleData.put("server_id", Integer.parseInt(data.getServerID().trim()));
        }
        if (isDigit(data.getRoleID())) {
            roleData.put("role_id", Long.parseLong(data.getRoleID().trim()));
        }
        roleData.put("channel_id", data.getChannelID());
        roleData.put("role_name", data.getRoleName());
        if (isDigit(data.getRoleLevel())) {
            roleData.put("role_level", Long.parseLong(data.getRoleLevel().trim()));
        }
        roleData.put("server_name", data.getServerName());
        roleData.put("vip", data.getVip());
        roleData.put("create_time", data.getCreateTime());
        roleData.put("last_level_up_time", data.getLastLevelUpTime());
        roleData.put("extra_data", data.getExtraData());
        return roleData;
    }

    /**
     * Accepts surrounding whitespace and one leading minus: " -12 " and "7" pass, while "-",
     * "1.5", "+3" and blank text fail.
     */
    public static boolean isDigit(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }

        String trimmed = value.trim();
        if (trimmed.isEmpty()) {
            return false;
        }
        boolean result = false;
        if (trimmed.startsWith("-")) {
            result = trimmed.substring(1).matches("[0-9]+");
        }else {
            // This branch only sees non-empty text, so the * pattern acts like + here.
            result = trimmed.matches("[0-9]*");
        }

        return result;
    }

    /**
     * Copies only the top level: nested objects and arrays stay JSONObject and JSONArray values,
     * and JSONObject.NULL entries are kept as they are.
     */
    public static Map<String, Object> jsonToMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while(keys.hasNext()){
            String key = keys.next();
            map.put(key, jsonObject.get(key));
        }
        return map;
    }
}
