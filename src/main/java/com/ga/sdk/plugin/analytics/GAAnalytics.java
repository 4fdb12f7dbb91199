/*
 * Fans out SDK lifecycle and game events to every registered analytics plugin. Plugins are
 * registered once each, keyed by their clazz string, and the singleton keeps them in a list in
 * registration order. Each event method walks that list and calls the same-named callback on each
 * plugin inside its own try/catch, so a plugin that throws is logged and skipped while the others
 * still get the event. Role-related events first fill an empty uid on the role data from the
 * current logged-in user. Events sent before any plugin is registered reach no plugin and do
 * nothing.
 */
package com.ga.sdk.plugin.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.ga.sdk.common.log.Log;
import com.ga.sdk.data.GAOrder;
import com.ga.sdk.data.GARoleData;
import com.ga.sdk.data.GAShareData;
import com.ga.sdk.plugin.PluginInfo;
import com.ga.sdk.service.login.GALoginManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps no event state of its own. Apart from the uid fill-in on role data, every argument reaches
 * each plugin exactly as the caller passed it, as the same object reference.
 */
public class GAAnalytics {
    /**
     * Built on the first getInstance call. The constructor is private, so the plugin collections
     * below belong to this one instance and last as long as it does.
     */
    private static GAAnalytics instance = null;

    public static GAAnalytics getInstance() {
        // The first call builds the instance and later calls return the same one, so plugins
        // registered through it are seen by every later caller.
        if (instance == null) {
            instance = new GAAnalytics();
        }
        return instance;
    }

    /**
     * Maps each PluginInfo's clazz string to its info. It serves only as the duplicate guard in
     * registerPlugin; no event method reads it.
     */
    private final Map<String, PluginInfo> plugins = new HashMap<>();
    /**
     * Dispatch targets in registration order. Every event method iterates this list, so this is
     * the order in which plugins receive callbacks. Entries are only ever added here, never
     * removed.
     */
    private final List<IAnalytics> analyticPlugins = new ArrayList<IAnalytics>();

    /**
     * Private so that the only instance comes from getInstance.
     */
    private GAAnalytics() {
    }

    /**
     * Validates the plugin, records it, then initializes it with ctx and the info's params. A null
     * info or null plugin object is rejected first, then a plugin that does not implement
     * IAnalytics. Each rejection logs a warning and returns without touching either collection.
     */
    public void registerPlugin(Context ctx, PluginInfo pluginInfo) {
        // don't register twice!
        if (pluginInfo == null || pluginInfo.getPlugin() == null) {
            Log.w("PLAYFUNSDK", "GAAnalytics", "registerPlugin in GAAnalytics failed. plugin is null");
            return;
        }

        // Checked before the map lookup, so a rejected plugin never takes its clazz key and a
        // later valid registration under that key can still succeed.
        if (!(pluginInfo.getPlugin() instanceof IAnalytics)) {
            Log.w("PLAYFUNSDK", "GAAnalytics", "registerPlugin in GAAnalytics failed. plugin is not implement IAnalytics");
            return;
        }

        // Duplicates are detected by clazz alone. A second PluginInfo with the same clazz as an
        // earlier one is silently ignored, even if it carries a different plugin object or params,
        // and init is not called again. HashMap accepts a null key, so a null clazz can also be
        // registered once.
        if (!plugins.containsKey(pluginInfo.getClazz())) {
            plugins.put(pluginInfo.getClazz(), pluginInfo);
            //统计部分调用累加的地方
            IAnalytics piece = (IAnalytics) pluginInfo.getPlugin();   //强制转换处理
            // Added to the dispatch list before init runs, so the plugin is already in both
            // collections when init is called.
            analyticPlugins.add(piece);
            // This init call has no try/catch. If it throws, the exception reaches the caller of
            // registerPlugin, but the plugin stays registered and still receives later events.
            piece.init(ctx, pluginInfo.getParams());
        }
    }

    //初始化开始
    public void onInitBegin() {
        // This is the pattern every event method below follows. It iterates plugins in
        // registration order, calls one callback, and catches Exception per plugin, so a throw
        // from one plugin is logged and the loop goes on to the next. Only Exception is caught: an
        // Error still propagates and ends the loop for the remaining plugins. With no plugins
        // registered the call does nothing.
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onInitBegin();    //遍历接口回调
            } catch (Exception e) {
                // Logs the plugin's runtime class name so the failing plugin can be identified.
                // The event is not retried for that plugin.
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onInitBegin failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * Same per-plugin dispatch as onInitBegin, forwarding onInitSuc.
     */
    public void onInitSuc() {
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onInitSuc();
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onInitSuc failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * Same per-plugin dispatch as onInitBegin, forwarding onInitFail.
     */
    public void onInitFail() {
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onInitFail();
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onInitFail failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * The agreement and policy methods below take no arguments and only forward the callback of
     * the same name to each plugin.
     */
    public void onAgreementShow() {
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onAgreementShow();
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onAgreementShow failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    public void onAgreementSuc() {
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onAgreementSuc();
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onAgreementSuc failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    public void onAgreementFail() {
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onAgreementFail();
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onAgreementFail failed. " + plugin.getClass().getName(), e);
            }
        }
    }


    public void onPolicyShow() {
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onPolicyShow();
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onPolicyShow failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    public void onPolicySuc() {
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onPolicySuc();
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onPolicySuc failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    public void onPolicyFail() {
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onPolicyFail();
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onPolicyFail failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * Calls only onAgreementAndPolicyAgree on each plugin. Plugins receive onAgreementSuc or
     * onPolicySuc only if the caller also reports those separately.
     */
    public void onAgreementAndPolicyAgree() {
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onAgreementAndPolicyAgree();
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onAgreementAndPolicyAgree failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * 记录注册开始
     */
    public void onRegisterBegin(int resultCode) {
        // resultCode is passed to each plugin unchanged; this class does not interpret it. A
        // failure here is logged with the text "onRegister" rather than the method's full name,
        // which matters when searching logs.
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onRegisterBegin(resultCode);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onRegister failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * 记录注册成功
     */
    public void onRegisterSuc(int resultCode) {
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onRegisterSuc(resultCode);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onRegisterSuc failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * 记录注册失败
     */
    public void onRegisterFail(int resultCode) {
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onRegisterFail(resultCode);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onRegisterFail failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * 记录玩家登录
     */
    public void onLoginBegin(int resultCode) {
        // resultCode is forwarded unchanged, as in the register methods.
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onLoginBegin(resultCode);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onLoginBegin failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * 记录登录成功
     */
    public void onLoginSuc(int resultCode) {
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onLoginSuc(resultCode);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onLoginSuc failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * 记录登录失败
     */
    public void onLoginFail(int resultCode) {
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onLoginFail(resultCode);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onLoginFail failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * 记录账号升级
     */
    public void onAccountUpgradeBegin(int accountType) {
        // accountType is forwarded unchanged; this class does not interpret it.
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onAccountUpgradeBegin(accountType);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onAccountUpgradeBegin failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * 记录账号升级成功
     */
    public void onAccountUpgradeSuc(int accountType) {
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onAccountUpgradeSuc(accountType);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onAccountUpgradeSuc failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * 记录账号升级失败
     */
    public void onAccountUpgradeFail(int accountType) {
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onAccountUpgradeFail(accountType);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onAccountUpgradeFail failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * 计费点被激活
     *
     * @param order 订单信息
     */
    public void onPurchaseBegin(GAOrder order) {
        // The same GAOrder reference goes to every plugin in turn, so a change one plugin makes to
        // it is visible to the plugins after it. A null order is forwarded without a check.
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onPurchaseBegin(order);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onPurchaseBegin failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * 计费点被订单成功
     *
     * @param order 订单信息
     */
    public void onPurchaseSuc(GAOrder order) {
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onPurchaseSuc(order);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onPurchaseSuc failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * 计费点被订单失败
     *
     * @param order 订单信息
     */
    public void onPurchaseFailed(GAOrder order) {
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onPurchaseFailed(order);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onPurchaseFailed failed. " + plugin.getClass().getName(), e);
            }
        }

    }

    /**
     * 计费点被订单取消
     *
     * @param order 订单信息
     */
    public void onPurchaseCancel(GAOrder order) {
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onPurchaseCancel(order);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onPurchaseCancel failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * 记录创建角色
     *
     * @param gaRoleData 信息
     */
    public void onCreateRoleBegin(GARoleData gaRoleData) {
        // Before each plugin call, an empty uid on the role data is filled from the current
        // logged-in user, then the role data goes to the plugin. The check runs again on every
        // loop pass, but it can only write on the first pass that finds the uid empty.
        for (IAnalytics plugin : analyticPlugins) {
            try {
                // A null role data skips the fill-in and is still forwarded as null to the plugin.
                if (gaRoleData != null) {
                    // The current user is consulted only when GALoginManager reports a logged-in
                    // user. Otherwise the role data is forwarded untouched.
                    if (GALoginManager.getInstance().isUserAlreadyLogin()) {
                        Log.d("PLAYFUNSDK", "GAAnalytics", "onCreateRoleBegin UserAlreadyLogin");

                        // Fills only a uid that TextUtils.isEmpty treats as empty (null or
                        // zero-length), and only from a non-empty current uid, so a uid the caller
                        // set is never overwritten. For example, with an empty role uid and a
                        // current user uid of u1, the role's uid becomes u1 before the first
                        // plugin. For the second plugin getUid is no longer empty, so the check
                        // fails and only the UserAlreadyLogin line is logged.
                        if (TextUtils.isEmpty(gaRoleData.getUid()) && !TextUtils.isEmpty(GALoginManager.getInstance().getCurrLoginUser().getUid())) {
                            Log.d("PLAYFUNSDK", "GAAnalytics", "onCreateRoleBegin set uid");
                            // Writes into the caller's own object, so the caller still sees the
                            // filled uid after this method returns.
                            gaRoleData.setUid(GALoginManager.getInstance().getCurrLoginUser().getUid());
                        }
                    }
                }
                ((IAnalytics) plugin).onCreateRoleBegin(gaRoleData);
            } catch (Exception e) {
                // The fill-in sits inside the try. If the login lookup throws, that plugin's
                // callback is skipped and logged, and the next plugin runs the same lookup again.
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onCreateRole failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * 记录创建角色成功
     *
     * @param gaRoleData 信息
     */
    public void onCreateRoleSuc(GARoleData gaRoleData) {
        // Same uid fill-in and per-plugin error handling as onCreateRoleBegin, then forwards
        // onCreateRoleSuc.
        for (IAnalytics plugin : analyticPlugins) {
            try {
                if (gaRoleData != null) {
                    if (GALoginManager.getInstance().isUserAlreadyLogin()) {
                        Log.d("PLAYFUNSDK", "GAAnalytics", "onCreateRoleSuc UserAlreadyLogin");

                        if (TextUtils.isEmpty(gaRoleData.getUid()) && !TextUtils.isEmpty(GALoginManager.getInstance().getCurrLoginUser().getUid())) {
                            Log.d("PLAYFUNSDK", "GAAnalytics", "onCreateRoleSuc set uid");
                            gaRoleData.setUid(GALoginManager.getInstance().getCurrLoginUser().getUid());
                        }
                    }
                }
                ((IAnalytics) plugin).onCreateRoleSuc(gaRoleData);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onCreateRoleSuc failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * 记录创建角色失败
     *
     * @param gaRoleData 信息
     */
    public void onCreateRoleFail(GARoleData gaRoleData) {
        // Same uid fill-in as onCreateRoleBegin. A failure here is logged with the same
        // "onCreateRole" text as onCreateRoleBegin, so the log message alone does not show which
        // of the two produced it.
        for (IAnalytics plugin : analyticPlugins) {
            try {
                if (gaRoleData != null) {
                    if (GALoginManager.getInstance().isUserAlreadyLogin()) {
                        Log.d("PLAYFUNSDK", "GAAnalytics", "onCreateRoleFail UserAlreadyLogin");

                        if (TextUtils.isEmpty(gaRoleData.getUid()) && !TextUtils.isEmpty(GALoginManager.getInstance().getCurrLoginUser().getUid())) {
                            Log.d("PLAYFUNSDK", "GAAnalytics", "onCreateRoleFail set uid");
                            gaRoleData.setUid(GALoginManager.getInstance().getCurrLoginUser().getUid());
                        }
                    }
                }
                ((IAnalytics) plugin).onCreateRoleFail(gaRoleData);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onCreateRole failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * 记录进入游戏
     *
     * @param gaRoleData 信息
     */
    public void onEnterGameBegin(GARoleData gaRoleData) {

        // Same uid fill-in and per-plugin handling as onCreateRoleBegin, then forwards
        // onEnterGameBegin.
        for (IAnalytics plugin : analyticPlugins) {
            try {
                if (gaRoleData != null) {
                    if (GALoginManager.getInstance().isUserAlreadyLogin()) {
                        Log.d("PLAYFUNSDK", "GAAnalytics", "onEnterGameBegin UserAlreadyLogin");

                        if (TextUtils.isEmpty(gaRoleData.getUid()) && !TextUtils.isEmpty(GALoginManager.getInstance().getCurrLoginUser().getUid())) {
                            Log.d("PLAYFUNSDK", "GAAnalytics", "onEnterGameBegin set uid");
                            gaRoleData.setUid(GALoginManager.getInstance().getCurrLoginUser().getUid());
                        }
                    }
                }
                ((IAnalytics) plugin).onEnterGameBegin(gaRoleData);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onEnterGameBegin failed. " + plugin.getClass().getName(), e);
            }
        }
    }


    /**
     * 记录进入游戏成功
     *
     * @param gaRoleData 信息
     */
    public void onEnterGameSuc(GARoleData gaRoleData) {
        // Same uid fill-in as onCreateRoleBegin, then forwards onEnterGameSuc.
        for (IAnalytics plugin : analyticPlugins) {
            try {
                if (gaRoleData != null) {
                    if (GALoginManager.getInstance().isUserAlreadyLogin()) {
                        Log.d("PLAYFUNSDK", "GAAnalytics", "onEnterGameSuc UserAlreadyLogin");

                        if (TextUtils.isEmpty(gaRoleData.getUid()) && !TextUtils.isEmpty(GALoginManager.getInstance().getCurrLoginUser().getUid())) {
                            Log.d("PLAYFUNSDK", "GAAnalytics", "onEnterGameSuc set uid");
                            gaRoleData.setUid(GALoginManager.getInstance().getCurrLoginUser().getUid());
                        }
                    }
                }
                ((IAnalytics) plugin).onEnterGameSuc(gaRoleData);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onEnterGameSuc failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * 记录进入游戏失败
     *
     * @param gaRoleData 信息
     */
    public void onEnterGameFail(GARoleData gaRoleData) {
        // Same uid fill-in as onCreateRoleBegin, then forwards onEnterGameFail.
        for (IAnalytics plugin : analyticPlugins) {
            try {
                if (gaRoleData != null) {
                    if (GALoginManager.getInstance().isUserAlreadyLogin()) {
                        Log.d("PLAYFUNSDK", "GAAnalytics", "onEnterGameFail UserAlreadyLogin");

                        if (TextUtils.isEmpty(gaRoleData.getUid()) && !TextUtils.isEmpty(GALoginManager.getInstance().getCurrLoginUser().getUid())) {
                            Log.d("PLAYFUNSDK", "GAAnalytics", "onEnterGameFail set uid");
                            gaRoleData.setUid(GALoginManager.getInstance().getCurrLoginUser().getUid());
                        }
                    }
                }
                ((IAnalytics) plugin).onEnterGameFail(gaRoleData);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onEnterGameFail failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * 记录玩家升级
     *
     * @param gaRoleData 信息
     */
    public void onLevelup(GARoleData gaRoleData) {

        // Same uid fill-in as onCreateRoleBegin. The role data passed to onLevelup is the caller's
        // object, possibly with its uid now set.
        for (IAnalytics plugin : analyticPlugins) {
            try {
                if (gaRoleData != null) {
                    if (GALoginManager.getInstance().isUserAlreadyLogin()) {
                        Log.d("PLAYFUNSDK", "GAAnalytics", "onLevelup UserAlreadyLogin");

                        if (TextUtils.isEmpty(gaRoleData.getUid()) && !TextUtils.isEmpty(GALoginManager.getInstance().getCurrLoginUser().getUid())) {
                            Log.d("PLAYFUNSDK", "GAAnalytics", "onLevelup set uid");
                            gaRoleData.setUid(GALoginManager.getInstance().getCurrLoginUser().getUid());
                        }
                    }
                }
                ((IAnalytics) plugin).onLevelup(gaRoleData);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onLevelup failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * 记录退出游戏
     *
     * @param gaRoleData 信息
     */
    public void onExitGame(GARoleData gaRoleData) {
        // Same uid fill-in as onCreateRoleBegin, then forwards onExitGame.
        for (IAnalytics plugin : analyticPlugins) {
            try {
                if (gaRoleData != null) {
                    if (GALoginManager.getInstance().isUserAlreadyLogin()) {
                        Log.d("PLAYFUNSDK", "GAAnalytics", "onExitGame UserAlreadyLogin");

                        if (TextUtils.isEmpty(gaRoleData.getUid()) && !TextUtils.isEmpty(GALoginManager.getInstance().getCurrLoginUser().getUid())) {
                            Log.d("PLAYFUNSDK", "GAAnalytics", "onExitGame set uid");
                            gaRoleData.setUid(GALoginManager.getInstance().getCurrLoginUser().getUid());
                        }
                    }
                }
                ((IAnalytics) plugin).onExitGame(gaRoleData);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onExitGame failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * 记录删除角色
     *
     * @param gaRoleData 信息
     */
    public void onDelRole(GARoleData gaRoleData) {
        // Same uid fill-in as onCreateRoleBegin, then forwards onDelRole. This is the last role
        // method that does the fill-in.
        for (IAnalytics plugin : analyticPlugins) {
            try {
                if (gaRoleData != null) {
                    if (GALoginManager.getInstance().isUserAlreadyLogin()) {
                        Log.d("PLAYFUNSDK", "GAAnalytics", "onDelRole UserAlreadyLogin");

                        if (TextUtils.isEmpty(gaRoleData.getUid()) && !TextUtils.isEmpty(GALoginManager.getInstance().getCurrLoginUser().getUid())) {
                            Log.d("PLAYFUNSDK", "GAAnalytics", "onDelRole set uid");
                            gaRoleData.setUid(GALoginManager.getInstance().getCurrLoginUser().getUid());
                        }
                    }
                }
                ((IAnalytics) plugin).onDelRole(gaRoleData);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onDelRole failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * 记录完成教程
     */
    public void onCompleteTutorial(int tutorID, String tutorialEvent) {
        // tutorID and tutorialEvent are forwarded unchanged. No uid fill-in applies to this event
        // or to any of the events after it.
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onCompleteTutorial(tutorID, tutorialEvent);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onCompleteTutorial failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * The same GAShareData reference goes to each plugin in turn, and a null value is forwarded
     * without a check. The same holds for the two share methods below.
     */
    public void onShareType(GAShareData data) {
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onShareType(data);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onShareType failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * Same per-plugin dispatch as onShareType, forwarding onShareSuc.
     */
    public void onShareSuc(GAShareData data) {
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onShareSuc(data);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onShareSuc failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * Same per-plugin dispatch as onShareType, forwarding onShareFail.
     */
    public void onShareFail(GAShareData data) {
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onShareFail(data);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onShareFail failed. " + plugin.getClass().getName(), e);
            }
        }
    }


    /**
     * eventName and params go to each plugin as given, with no null check. All plugins share the
     * same map reference, so entries one plugin adds or removes are seen by the plugins after it.
     */
    public void onCustomEvent(String eventName, Map<String, Object> params) {
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onCustomEvent(eventName, params);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onCustomEvent failed. " + plugin.getClass().getName(), e);
            }
        }
    }

    /**
     * params is forwarded as the same map reference to every plugin in registration order, as in
     * onCustomEvent. A null map is passed on without a check.
     */
    public void onSetUserExtraInfo(Map<String, Object> params) {
        for (IAnalytics plugin : analyticPlugins) {
            try {
                ((IAnalytics) plugin).onSetUserExtraInfo(params);
            } catch (Exception e) {
                Log.e("PLAYFUNSDK", "GAAnalytics", "analytic plugin onSetUserExtraInfo failed. " + plugin.getClass().getName(), e);
            }
        }
    }
}
