// Stand-in for the ad SDK's unit config store: keeps the configs a caller put, by app and unit id.
package com.belrenor.config;

import java.util.concurrent.ConcurrentHashMap;

public final class UnitConfigStore {
    private static final UnitConfigStore INSTANCE = new UnitConfigStore();
    public final ConcurrentHashMap<String, UnitConfig> configs = new ConcurrentHashMap<>();

    public static UnitConfigStore getInstance() {
        return INSTANCE;
    }

    public UnitConfig loadConfig(String appId, String unitId) {
        return findConfig(appId, unitId);
    }

    public UnitConfig findConfig(String appId, String unitId) {
        return configs.get(appId + "_" + unitId);
    }
}
