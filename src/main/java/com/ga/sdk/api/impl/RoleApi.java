/*
 * Sends game role data to the server and forwards the outcome to analytics. upload posts the role
 * fields with blank values replaced by defaults. For type 1 (role created) or type 2 (entered
 * game), it reports success or failure to GAAnalytics. delRoleData asks the server to delete a
 * role for the logged-in user and only logs the result.
 */
package com.ga.sdk.api.impl;

import android.text.TextUtils;

import com.ga.sdk.api.ApiRequest;
import com.ga.sdk.api.IResponseCallback;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.data.GARoleData;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.plugin.analytics.GAAnalytics;
import com.ga.sdk.service.login.GALoginManager;

import org.json.JSONObject;

//角色相关接口请求
public class RoleApi {
    //上传游戏角色信息
    public static void upload(final GARoleData role) {
        // roleLevel falls back to "1", and createTime and lastLevelUpTime fall back to "0" when
        // null or negative. The empty-string fallbacks for roleName, serverName, vip and extraData
        // are then dropped by addParam, so those keys are left out of the request.
        new ApiRequest.Builder("/user/role/upload")
                .addParam("type", role.getType() + "")
                .addParam("uid", role.getUid())
                .addParam("accountID", role.getAccountID())
                .addParam("serverID", role.getServerID())
                .addParam("roleID", role.getRoleID())
                .addParam("channelID", "0")
                .addParam("roleName", TextUtils.isEmpty(role.getRoleName()) ? "" : role.getRoleName())
                .addParam("roleLevel", TextUtils.isEmpty(role.getRoleLevel()) ? "1" : role.getRoleLevel())
                .addParam("serverName", TextUtils.isEmpty(role.getServerName()) ? "" : role.getServerName())
                .addParam("vip", TextUtils.isEmpty(role.getVip()) ? "" : role.getVip())
                .addParam("createTime", (role.getCreateTime() != null && role.getCreateTime() >= 0) ? role.getCreateTime() + "" : "0")
                .addParam("lastLevelUpTime", (role.getLastLevelUpTime() != null && role.getLastLevelUpTime() >= 0) ? role.getLastLevelUpTime() + "" : "0")
                .addParam("extraData", !TextUtils.isEmpty(role.getExtraData()) ? role.getExtraData() : "")
                .addParam("encode","1")
                .build()
                .execute(new IResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // ApiRequest calls onSuccess only with a reply whose code was success, so
                        // this branch records the success event that matches the role type.
                        if (jsonObject != null) {
                            Log.d("PLAYFUNSDK", "RoleApi", "submitGameData success.");
                            // 1: 创建角色, 2: 进入游戏
                            switch (role.getType()) {
                                case 1:
                                    GAAnalytics.getInstance().onCreateRoleSuc(role);
                                    break;
                                case 2:
                                    GAAnalytics.getInstance().onEnterGameSuc(role);
                                    break;

                            }

                        } else {
                            Log.e("PLAYFUNSDK", "RoleApi", "submitGameData upload fail.");
                            switch (role.getType()) {
                                case 1:
                                    GAAnalytics.getInstance().onCreateRoleFail(role);
                                    break;
                                case 2:
                                    GAAnalytics.getInstance().onEnterGameFail(role);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        // Network errors, unreadable replies and server rejections all arrive
                        // here, and each counts as the failure event for the role type.
                        Log.e("PLAYFUNSDK", "RoleApi", "submitGameData failed. code:" + code + "\nmsg:" + msg);
                        switch (role.getType()) {
                            case 1:
                                GAAnalytics.getInstance().onCreateRoleFail(role);
                                break;
                            case 2:
                                GAAnalytics.getInstance().onEnterGameFail(role);
                                break;
                        }
                    }

                });
    }
    public static  void delRoleData(GARoleData roleData) {
        // Without a logged-in user, no request is made and nothing is logged. The uid comes from
        // the current user, not from roleData.
        GAUser user = GALoginManager.getInstance().getCurrLoginUser();
        if(user == null)
            return;

        ApiRequest build = new ApiRequest.Builder("/user/role/delete")
                .addParam("uid", user.getUid())
                .addParam("serverID", roleData.getServerID())
                .addParam("roleID", roleData.getRoleID())
                .build();
        Log.d("PLAYFUNSDK", "UserApi", "delRoleData called in UserApi...");
        // The result is only logged, and callers receive no callback.
        build.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d("PLAYFUNSDK", "UserApi", "role del suc");
            }
            @Override
            public void onFailed(int code, String msg) {
                Log.d("PLAYFUNSDK", "UserApi", "role del failed: code:" + code + "\nmsg:" + msg);

            }
        });
    }
}
