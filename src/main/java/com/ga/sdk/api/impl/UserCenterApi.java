/*
 * Static wrappers for account-management endpoints. Each method builds an ApiRequest, executes it
 * and forwards the outcome to an IApiListener. Methods that act on a session authenticate with the
 * user's uid and token; getRemoveProtocol sends no parameters, and cancelRemoveAccount sends uid
 * with the device ID instead of a token. Server failures pass through unchanged, and a missing
 * data object or a parse failure is reported with code 4.
 */
package com.ga.sdk.api.impl;

import android.app.Activity;

import com.ga.sdk.api.ApiRequest;
import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.IResponseCallback;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.DeviceUtils;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.data.GAUserCenterData;
import com.ga.sdk.data.GAUserPlatformData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All the apis related to the user center request should be placed here
 *
 */
public class UserCenterApi {
    /**
     * fetch user center info for a gauser
     */
    public static void fetchUserCenterInfo(GAUser gaUser, final IApiListener<GAUserCenterData> listener) {
        ApiRequest builder = new ApiRequest.Builder("/user/center")
                .addParam("uid", gaUser.getUid())
                .addParam("token", gaUser.getToken())
                .build();
        builder.execute(new IResponseCallback() {

            @Override
            public void onSuccess(JSONObject result) {
                // Only contactOpen, email, facebook and twitter are read, each defaulting to 0 or
                // an empty string. A data object containing none of these fields therefore still
                // succeeds.
                JSONObject data = result.optJSONObject("data");
                if (data != null) {
                    GAUserCenterData gaUserCenterData = new GAUserCenterData();
                    gaUserCenterData.setContactOpen(data.optInt("contactOpen", 0));
                    gaUserCenterData.setEmail(data.optString("email", ""));
                    gaUserCenterData.setFacebook(data.optString("facebook", ""));
                    gaUserCenterData.setTwitter(data.optString("twitter", ""));
                    listener.onSuccess(gaUserCenterData);
                } else {
                    // A missing data object is reported as code 4, the same code the login-style
                    // calls in UserApi use.
                    listener.onFailed(4, "login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                listener.onFailed(errorCode, errorMsg);
            }
        });
    }

    /**
     * Sends the old password as "password" and the new one as "newPassword" along with the session
     * credentials; success carries null.
     */
    public static void changePassword(GAUser gaUser, String oldPwd, String newPwd, IApiListener listener) {
        ApiRequest builder = new ApiRequest.Builder("/user/changePwd")
                .addParam("uid", gaUser.getUid())
                .addParam("token", gaUser.getToken())
                .addParam("password", oldPwd)
                .addParam("newPassword", newPwd).build();
        builder.execute(new IResponseCallback() {

            @Override
            public void onSuccess(JSONObject result) {
                listener.onSuccess(null);

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                listener.onFailed(errorCode, errorMsg);
            }
        });
    }

    /**
     * The protocol text is read as a string from the top-level data field. A missing field yields
     * an empty string passed to onSuccess, not a failure.
     */
    public static void getRemoveProtocol(final IApiListener<String> listener) {
        ApiRequest builder = new ApiRequest.Builder("/user/removeProtocol").build();
        builder.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                String data = result.optString("data", "");
                listener.onSuccess(data);
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                listener.onFailed(errorCode, errorMsg);
            }
        });
    }

    /**
     * Takes uid and token directly rather than a GAUser; success carries null, and no local state
     * is cleared here.
     */
    public static void removeMyAccount(String uid, String token, IApiListener listener) {
        ApiRequest builder = new ApiRequest.Builder("/user/remove")
                .addParam("uid", uid)
                .addParam("token", token).build();
        builder.execute(new IResponseCallback() {

            @Override
            public void onSuccess(JSONObject result) {
                listener.onSuccess(null);

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                listener.onFailed(errorCode, errorMsg);
            }
        });
    }

    /**
     * Builds a partial GAUser: only uid, loginName, unreadTicket, workOrderOpen and the platform
     * list are set here, and token and account type are not assigned.
     */
    public static void queryPassportInfo(GAUser gaUser, final IApiListener<GAUser> listener) {
        ApiRequest builder = new ApiRequest.Builder("/user/userInfo")
                .addParam("uid", gaUser.getUid())
                .addParam("token", gaUser.getToken())
                .build();
        builder.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONObject data = result.optJSONObject("data");
                    if (data != null) {
                        GAUser passportData = new GAUser();
                        passportData.setUid(data.getString("uid"));
                        passportData.setLoginName(data.optString("loginName", ""));
                        passportData.setUnreadTicket(data.optInt("unreadTicket", 0));
                        passportData.setWorkOrderOpen(data.optInt("workOrderOpen", 0));

                        // The platform list is set only when platforms is present, so an absent
                        // array leaves it unset, while an empty array gives an empty list. For
                        // example, [{"name":"x","accountType":3}] yields one entry with name "x",
                        // type 3 and bindingState 0.
                        JSONArray platforms = data.optJSONArray("platforms");
                        if (platforms != null) {
                            List<GAUserPlatformData> gaUserPlatformDataList = new ArrayList<>();
                            for (int index = 0; index < platforms.length(); index ++) {
                                // getJSONObject throws if an element is not an object, and that
                                // exception aborts the whole parse.
                                JSONObject userPlatformJson = platforms.getJSONObject(index);
                                GAUserPlatformData gaUserPlatformData = new GAUserPlatformData();
                                gaUserPlatformData.setName(userPlatformJson.optString("name", ""));
                                gaUserPlatformData.setAccountType(userPlatformJson.optInt("accountType", 0));
                                gaUserPlatformData.setBindingState(userPlatformJson.optInt("bindingState", 0));
                                gaUserPlatformDataList.add(gaUserPlatformData);
                            }
                            passportData.setGAUserPlatformDataList(gaUserPlatformDataList);
                        }



                        listener.onSuccess(passportData);
                    } else {
                        Log.e("PLAYFUNSDK", "UserCenterApi", "query passport info failed. data is null.");
                        listener.onFailed(4, "Data is empty");
                    }

                } catch (Exception e) {
                    // Any exception, including a missing uid, is logged and reported as code 4,
                    // with the exception's message as the error text.
                    Log.e("PLAYFUNSDK", "UserCenterApi", "query passport info failed. response parse failed with exception.", e);
                    listener.onFailed(4, e.getMessage());
                }


            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Logs the server message before forwarding it, unlike the other methods, which
                // only forward.
                Log.e("PLAYFUNSDK", "UserCenterApi", "query failed msg:" + errorMsg);
                listener.onFailed(errorCode, errorMsg);
            }
        });
    }

    /**
     * Identifies the account by uid and this device's ID and sends no token; success carries null.
     */
    public static void cancelRemoveAccount(Activity activity, String uid, IApiListener listener) {
        ApiRequest builder = new ApiRequest.Builder("/user/cancelRemovedAccount")
                .addParam("uid", uid)
                .addParam("deviceID", DeviceUtils.getDeviceID(activity))
                .build();
        builder.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                listener.onSuccess(null);

            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                listener.onFailed(errorCode, errorMsg);
            }
        });
    }
}
