/*
 * Uploads a log entry, wrapped in device and app details, as a JSON body. The caller's map is
 * nested under "message" beside fields such as uid, app version and OS version. The body form of
 * ApiRequest.execute posts it with the signature in the query string. The outcome is only written
 * to the debug log, and nothing is returned to the caller.
 */
package com.ga.sdk.api.impl;

import android.content.Context;

import com.ga.sdk.api.ApiRequest;
import com.ga.sdk.api.IResponseCallback;
import com.ga.sdk.app.GAGlobalConfig;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.ApkHelper;
import com.ga.sdk.common.utils.DeviceUtils;
import com.ga.sdk.service.login.GALoginManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//记录所有log请求接口
public class LogApi {
    //上传日志及设备公共信息
    public static void completeLog(Context context, Map<String, String> map) {

        Map<String, Object> commonMap = new HashMap<>();

        // When no user is logged in, uid is sent as an empty string; app_id and sdk_version fall
        // back the same way, so these keys are always present in the body.
        commonMap.put("uid", GALoginManager.getInstance().getCurrLoginUser() == null ? "" : GALoginManager.getInstance().getCurrLoginUser().getUid());
        commonMap.put("app_id", GAGlobalConfig.getInstance().getAppID() == null ? "" : GAGlobalConfig.getInstance().getAppID());
        commonMap.put("app_pkg_id", context.getPackageName());
        commonMap.put("app_version", String.valueOf(ApkHelper.getVersionCode(context, context.getPackageName())));
        commonMap.put("device_type", DeviceUtils.getDeviceType());
        commonMap.put("device_id", DeviceUtils.getDeviceID(context));
        commonMap.put("os_version", DeviceUtils.getOSVersion());
        commonMap.put("model", DeviceUtils.getModel());
        commonMap.put("sdk_version", GAGlobalConfig.getInstance().getLocalSDKVersionName() != null ? GAGlobalConfig.getInstance().getLocalSDKVersionName() : "");
        commonMap.put("message", map);

        // JSONObject wraps the nested message map as a JSON object, so the body has the form
        // {"uid":"..",...,"message":{...}}.
        JSONObject jsonBody = new JSONObject(commonMap);
        // The builder adds no parameters, so only appID, timestamp and sign are signed and placed
        // in the URL.
        new ApiRequest.Builder("/sdk/api/log")
                .build()
                .execute(jsonBody.toString(), new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        if (result != null)
                            Log.d("PLAYFUNSDK", "LogApi", "upload success.");
                        else
                            Log.d("PLAYFUNSDK", "LogApi", "upload fail.");
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        Log.d("PLAYFUNSDK", "LogApi", "upload fail.");
                    }
                });
    }
}
