/*
 * Wraps each user-account endpoint in a static method that builds an ApiRequest from form
 * parameters, executes it, and adapts the IResponseCallback result to the caller's IApiListener.
 * The calls that yield an account (register, upgrade, login, tokenLogin, platformLogin,
 * bindSocialAccount) share parseLoginResult to turn the response's data object into a GAUser. The
 * other calls report success with a null payload. Server and transport failures pass through with
 * their code and message unchanged, while local parse failures use fixed codes 3 or 4. The QR-code
 * methods read the current user from GALoginManager, so a login must already have completed before
 * they are called.
 */
package com.ga.sdk.api.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.ga.sdk.api.ApiRequest;
import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.IResponseCallback;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.DeviceUtils;
import com.ga.sdk.config.GAConfig;
import com.ga.sdk.data.GADevice;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.service.login.GALoginManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state: each method issues one independent request, and results reach the caller only
 * through the listener passed in.
 */
public class UserApi {
    /**
     * Sends the device identity together with the host app's version code, with the numeric device
     * fields and versionCode sent in decimal string form. On success the response's data object is
     * handed to GAConfig.fromJson, and the filled config goes to the listener.
     */
    public static void init(long versionCode, GADevice device, final IApiListener<GAConfig> listener) {
        ApiRequest builder = new ApiRequest.Builder("/user/init")
                .addParam("deviceID", device.getDeviceID())
                .addParam("mac", device.getMac())
                .addParam("deviceType", device.getDeviceType())
                .addParam("deviceOS", device.getDeviceOS() + "")
                .addParam("deviceDpi", device.getDeviceDpi())
                .addParam("channelID", device.getChannelID() + "")
                .addParam("packageName", device.getPackageName())
                .addParam("versionCode", versionCode + "").build();
        builder.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    JSONObject data = result.optJSONObject("data");
                    // A successful response that has no data object is still reported to the
                    // listener as failure code 3.
                    if (data != null) {
                        GAConfig config = new GAConfig();
                        config.fromJson(data);
                        listener.onSuccess(config);
                    } else {
                        listener.onFailed(3, "init failed. returned data is null");
                    }
                } catch (JSONException e) {
                    // fromJson can throw JSONException; the exception is logged and mapped to the
                    // same code 3 as a missing data object, so callers cannot tell the two cases
                    // apart by code.
                    Log.e("PLAYFUNSDK", "UserApi", "init failed. response parse failed with exception.", e);
                    listener.onFailed(3, "init failed. response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // Server-side errors are forwarded untouched; every method in this class follows
                // the same pass-through rule in onFailed.
                listener.onFailed(errorCode, errorMsg);
            }
        });
    }

    /**
     * Requests a registration verification email. It differs from sendEmailCodeForReset only in
     * sending validType "2" instead of "1". The response body is ignored, and the listener
     * receives null on success.
     */
    public static void sendEmailCodeForRegister(String email, final IApiListener listener) {
        ApiRequest builder = new ApiRequest.Builder("/user/emailCode")
                .addParam("email", email)
                .addParam("validType", "2").build();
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
     * Uses the same endpoint as sendEmailCodeForRegister but sends validType "1"; on success the
     * listener also receives null.
     */
    public static void sendEmailCodeForReset(String email, final IApiListener listener) {
        ApiRequest builder = new ApiRequest.Builder("/user/emailCode")
                .addParam("email", email)
                .addParam("validType", "1").build();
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
     * Creates an account from the email, password and emailed code. Unlike init, which sends the
     * device's own channel, channelID is fixed at "0" here. The response is parsed with login type
     * 2, so the returned GAUser always carries account type 2, whatever the server sends.
     */
    public static void register(String email, String password, String emailCode, String deviceId, final IApiListener<GAUser> listener) {
        ApiRequest builder = new ApiRequest.Builder("/user/register")
                .addParam("email", email)
                .addParam("password", password)
                .addParam("code", emailCode)
                .addParam("deviceID", deviceId)
                .addParam("channelID", "0")
                .build();
        builder.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                GAUser user = parseLoginResult(2, result);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    // parseLoginResult returns null when data is missing or uid/token are absent;
                    // register reports this as code 3, while the other login-style methods use 4.
                    listener.onFailed(3, "login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                listener.onFailed(errorCode, errorMsg);
            }
        });
    }

    /**
     * Attaches email credentials to an existing account, which is identified by the uid, name and
     * token of gaUser. The caller receives a new GAUser built from the response, with account type
     * 2; gaUser itself is not modified here.
     */
    public static void upgrade(GAUser gaUser, String email, String password, String emailCode, final IApiListener<GAUser> listener) {
        ApiRequest builder = new ApiRequest.Builder("/user/upgrade")
                .addParam("email", email)
                .addParam("password", password)
                .addParam("code", emailCode)
                .addParam("uid", gaUser.getUid())
                .addParam("account", gaUser.getName())
                .addParam("token", gaUser.getToken())
                .build();
        builder.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                GAUser user = parseLoginResult(2, result);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(4, "upgrade response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                listener.onFailed(errorCode, errorMsg);
            }
        });
    }

    /**
     * Email and password login. Like register, it forces channelID "0" and tags the resulting user
     * with account type 2.
     */
    public static void login(String email, String password, String deviceId, final IApiListener<GAUser> listener) {
        ApiRequest builder = new ApiRequest.Builder("/user/login")
                .addParam("email", email)
                .addParam("password", password)
                .addParam("deviceID", deviceId)
                .addParam("channelID", "0")
                .build();
        builder.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                GAUser user = parseLoginResult(2, result);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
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
     * Re-authenticates with a stored uid/token pair. accountType is sent to the server, but the
     * returned user's account type comes from loginType, so the two differ if the caller passes
     * different values.
     */
    public static void tokenLogin(final int loginType, String uid, String account, int accountType, String token, String deviceId, final IApiListener<GAUser> listener) {
        ApiRequest builder = new ApiRequest.Builder("/user/autoLogin")
                .addParam("deviceID", deviceId)
                .addParam("token", token)
                .addParam("uid", uid)
                .addParam("username", account)
                .addParam("accountType", accountType + "")
                .build();
        builder.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                GAUser user = parseLoginResult(loginType, result);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
                    listener.onFailed(4, "auto login response parse failed");
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                listener.onFailed(errorCode, errorMsg);
            }
        });
    }

    /**
     * Logs in through a third-party account identified by platformID. A null or empty loginName,
     * extraData or email is normalised to an empty string before sending. The same accountType is
     * both sent in the request and stored on the resulting GAUser.
     */
    public static void platformLogin(final int accountType, String platformID, String loginName, String email, String extraData, String deviceId, final IApiListener<GAUser> listener) {
        ApiRequest builder = new ApiRequest.Builder("/user/platformLogin")
                .addParam("accountType", accountType + "")
                .addParam("accountID", platformID)
                .addParam("loginName", TextUtils.isEmpty(loginName) ? "" : loginName)
                .addParam("extraData", TextUtils.isEmpty(extraData) ? "" : extraData)
                .addParam("deviceID", deviceId)
                .addParam("channelID", "0")
                .addParam("email", TextUtils.isEmpty(email) ? "" : email)
                .build();
        Log.d("PLAYFUNSDK", "UserApi", "platformLogin called in UserApi...");
        builder.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                GAUser user = parseLoginResult(accountType, result);
                if (user != null) {
                    listener.onSuccess(user);
                } else {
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
     * Sets a new password by proving ownership with the emailed code. No user or token is
     * returned; the listener receives null on success.
     */
    public static void resetPassword(String email, String password, String emailCode, final IApiListener listener) {
        ApiRequest builder = new ApiRequest.Builder("/user/resetPassword")
                .addParam("email", email)
                .addParam("password", password)
                .addParam("code", emailCode).build();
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
     * Links a social account to gaUser, authenticating with its uid, name and token and with the
     * device ID read from activity. The reply is parsed like a login, so the listener receives a
     * new GAUser tagged with accountType.
     */
    public static void bindSocialAccount(Activity activity, GAUser gaUser, final int accountType, String name, String loginName, String email, String extraData, final IApiListener<GAUser> listener) {
        ApiRequest builder = new ApiRequest.Builder("/user/bind")
                .addParam("accountType", accountType + "")
                .addParam("name", name)
                .addParam("loginName", TextUtils.isEmpty(loginName) ? "" : loginName)
                .addParam("extraData", TextUtils.isEmpty(extraData) ? "" : extraData)
                .addParam("uid", gaUser.getUid() + "")
                .addParam("account", gaUser.getName())
                .addParam("token", gaUser.getToken())
                .addParam("deviceID", DeviceUtils.getDeviceID(activity))
                .addParam("email", TextUtils.isEmpty(email) ? "" : email)
                .build();
        Log.d("PLAYFUNSDK", "UserApi", "bindSocialAccount called in UserApi...");
        builder.execute(new IResponseCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // This local gaUser shadows the method parameter, so the user parsed from the
                // response, not the original one, is what reaches the listener.
                GAUser gaUser = parseLoginResult(accountType, result);
                if (gaUser != null) {
                    listener.onSuccess(gaUser);
                } else {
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
     * Removes the link for accountType from gaUser. Unlike bindSocialAccount, it sends no account
     * name and returns null on success.
     */
    public static void unbindSocialAccount(Activity activity, GAUser gaUser, int accountType, final IApiListener listener) {
        ApiRequest builder = new ApiRequest.Builder("/user/unbind")
                .addParam("accountType", accountType + "")
                .addParam("uid", gaUser.getUid())
                .addParam("token", gaUser.getToken())
                .addParam("deviceID", DeviceUtils.getDeviceID(activity))
                .build();
        Log.d("PLAYFUNSDK", "UserApi", "unbindSocialAccount called in UserApi...");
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
     * Pre-confirms a QR-code authorisation using the current session; the user comes from
     * GALoginManager rather than from a parameter.
     */
    public static void scanQRCodeLogin(String qrCodeId, IApiListener listener) {
        GAUser gaUser = GALoginManager.getInstance().getCurrLoginUser();
        // When no user is logged in, the method logs and returns before sending any request, and
        // the listener is never called.
        if (gaUser == null) {
            Log.e("PLAYFUNSDK", "UserApi", "scanQRCodeLogin currLoginUser is null.");
            return;
        }
        ApiRequest builder = new ApiRequest.Builder("/qr-code/authorize/preConfirm/")
                .addParam("qrCodeId", qrCodeId)
                .addParam("uid", gaUser.getUid())
                .addParam("token", gaUser.getToken())
                .build();
        Log.d("PLAYFUNSDK", "UserApi", "scanQRCodeLogin called in UserApi...");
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
     * Sends the confirming request that follows scanQRCodeLogin, with confirm "1" added. It has
     * the same precondition: with no current user it returns without calling the listener.
     */
    public static void qrCodeLoginConfirm(String qrCodeId, IApiListener listener) {
        GAUser gaUser = GALoginManager.getInstance().getCurrLoginUser();
        if (gaUser == null) {
            Log.e("PLAYFUNSDK", "GASDKManager", "qrCodeLoginConfirm currLoginUser is null.");
            return;
        }
        ApiRequest builder = new ApiRequest.Builder("/qr-code/authorize/confirm/")
                .addParam("qrCodeId", qrCodeId)
                .addParam("uid", gaUser.getUid())
                .addParam("token", gaUser.getToken())
                .addParam("confirm", "1")
                .build();
        Log.d("PLAYFUNSDK", "GASDKManager", "qrCodeLoginConfirm called in UserApi...");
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
     * 登录完成后，login会拿到result，先通过这个方法，解析服务端返回数据
     */
    private static GAUser parseLoginResult(int loginType, JSONObject result) {
        try {
            // uid and token are read with getString, so if either is missing a JSONException is
            // thrown and the method returns null. Every other field falls back to 0, 0L or an
            // empty string. For example, data {"uid":"42","token":"t"} gives uid "42", token "t",
            // loginName "" and all counters 0.
            JSONObject data = result.optJSONObject("data");
            if (data != null) {
                GAUser loginData = new GAUser();
                loginData.setUid(data.getString("uid"));
                loginData.setLoginName(data.optString("loginName", ""));
                loginData.setToken(data.getString("token"));
                loginData.setNewAccount(data.optInt("newAccount", 0));
                // The account type comes from the caller's argument, never from the response.
                loginData.setAccountType(loginType);
                loginData.setUnreadTicket(data.optInt("unreadTicket", 0));
                loginData.setWorkOrderOpen(data.optInt("workOrderOpen", 0));
                loginData.setBindSocial(data.optInt("bindSocial", 0));
                loginData.setRemoved(data.optInt("removed", 0));
                loginData.setExpectedRemovedTime(data.optLong("expectedRemovedTime", 0l));
                loginData.setExpectedRemovedTimeSeconds(data.optLong("expectedRemovedTimeSeconds", 0l));
                return loginData;
            }
        } catch (JSONException e) {
            Log.e("PLAYFUNSDK", "UserApi", "login failed. response parse failed with exception.", e);
        }
        // Reached when data is absent or parsing threw; every caller treats null as a parse
        // failure and reports it to its listener.
        return null;
    }

}
