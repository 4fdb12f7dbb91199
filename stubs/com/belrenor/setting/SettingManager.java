// Stand-in for the ad SDK's setting manager: the app setting and the unit settings a caller set, by app and unit id.
package com.belrenor.setting;

import java.util.concurrent.ConcurrentHashMap;

public final class SettingManager {
    private static final SettingManager INSTANCE = new SettingManager();
    public AppSetting appSetting;
    public final ConcurrentHashMap<String, UnitSetting> unitSettings = new ConcurrentHashMap<>();

    public static SettingManager getInstance() {
        return INSTANCE;
    }

    public static AppSetting getDefaultAppSetting() {
        return new AppSetting();
    }

    public UnitSetting getUnitSetting(String appId, String unitId) {
        return findUnitSetting(appId, unitId, false);
    }

    /** With orDefault, a unit that has no setting gets the default one instead of null. */
    public UnitSetting findUnitSetting(String appId, String unitId, boolean orDefault) {
        UnitSetting setting = unitSettings.get(appId + "_" + unitId);
        return setting == null && orDefault ? new UnitSetting() : setting;
    }
}
