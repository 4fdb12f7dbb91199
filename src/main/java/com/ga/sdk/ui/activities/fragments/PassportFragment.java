/*
 * Builds the account "passport" panel for the user returned by GASDKManager.getPassportUser(),
 * using a landscape or portrait layout based on the current orientation. onCreateView first reads
 * the user's bound platform entries into isGoogleBind and isFacebookBind, then wires the views
 * that layout has. Landscape gets a GridView of typed buttons handled by one listener, while
 * portrait gets individual views with their own listeners. A bind tap starts
 * GALoginManager.loginForSocialPlatform with this fragment as the listener, and a successful login
 * goes on to UserApi.bindSocialAccount and then triggerBindSuccess, which updates the stored user
 * and notifies flowCallback. Switch-account, delete-account and privacy actions either hand
 * control to flowCallback or run SDK-wide flows on the game's main activity.
 */
package com.ga.sdk.ui.activities.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ga.sdk.api.IApiListener;
import com.ga.sdk.api.impl.UserApi;
import com.ga.sdk.app.GAApplicationHolder;
import com.ga.sdk.app.GAGlobalConfig;
import com.ga.sdk.common.log.Log;
import com.ga.sdk.common.utils.GAGuestUtils;
import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.common.utils.StoreUtils;
import com.ga.sdk.data.GASocialLoginResult;
import com.ga.sdk.data.GAUser;
import com.ga.sdk.data.GAUserPlatformData;
import com.ga.sdk.plugin.ad.GAAd;
import com.ga.sdk.plugin.analytics.GAAnalytics;
import com.ga.sdk.service.GASDKManager;
import com.ga.sdk.service.login.GALoginManager;
import com.ga.sdk.service.login.ISocialLoginResultListener;
import com.ga.sdk.store.UserStore;
import com.ga.sdk.ui.adapter.PassportButtonAdapter;
import com.ga.sdk.ui.base.BaseFragment;
import com.ga.sdk.ui.widgets.AccountCancelConfirmDialog;
import com.ga.sdk.ui.widgets.AccountCancelDialog;
import com.ga.sdk.ui.widgets.ProtocolDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Panel fragment that also receives social login results, so the bind buttons can pass this
 * instance straight to GALoginManager as the result listener.
 */
public class PassportFragment extends BaseFragment implements ISocialLoginResultListener {
    /**
     * Counts taps on the logo for the fragment's lifetime and is never reset, so the version toast
     * appears only on the tenth tap; later taps go past 10 and show nothing.
     */
    private int clickCount = 0;
    /**
     * Set only in the portrait branch of onCreateView, so in landscape they stay null;
     * socialAccountBind depends on that null to skip the portrait button updates.
     */
    private RelativeLayout playfun_passports_google;
    private TextView playfun_passports_google_btn_desc;
    private RelativeLayout playfun_passports_fb;
    private TextView playfun_passports_fb_btn_desc;
    /**
     * Every use is null-checked, so the fragment still runs without a callback, but close, switch
     * and bind events are then dropped silently.
     */
    private IPassportFlowCallback flowCallback;
    /**
     * Set in onCreateView from bound platform entries only, and read afterwards by the portrait
     * wiring and by setupLandscapeGridView, so the flags must be filled before either runs.
     */
    private boolean isGoogleBind = false;
    private boolean isFacebookBind = false;
    private GridView passportGridView;
    private PassportButtonAdapter passportButtonAdapter;
    /**
     * Only read in socialAccountBind, where it is null-checked before being hidden.
     */
    private TextView bindTipsTv;


    /**
     * Events the panel raises for its host; the fragment never dismisses itself and relies on
     * onClosePassport to be removed.
     */
    public interface IPassportFlowCallback {
        /**
         * panel close
         */
        void onClosePassport();

        void onSwitchAccount();

        void onGoToEmailLogin();

        void onParameterVisualization();

        void onIntentCustomer();

        /**
         * Social account binding callback
         *
         * @param type Platform type
         * @param user Binding success ga user
         */
        void onSocialBindSuccess(int type, GAUser user);
    }

    /**
     * Must be called before onCreateView, because the early-close paths for a missing user or an
     * empty platform list call the callback while the view is being built.
     */
    public void setFlowCallback(IPassportFlowCallback flowCallback) {
        this.flowCallback = flowCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater inflaterX = inflater;
        View contentView;

        // The landscape check is repeated in several places below, and each time it picks a
        // different set of view ids, so the two layouts must keep their own ids in step with these
        // branches.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 当前是横屏模式
            contentView = inflaterX.inflate(ResourceUtils.getResourceID(activity, "R.layout.playfun_layout_passport_landscape"), container, false);
        } else {
            contentView = inflaterX.inflate(ResourceUtils.getResourceID(activity, "R.layout.playfun_layout_passport_portrait"), container, false);
        }

        // With no passport user the host is asked to close, and the inflated view is still
        // returned, unwired, because onCreateView must return a view.
        GAUser passportUser = GASDKManager.getInstance().getPassportUser();
        if (passportUser == null) {
            if (this.flowCallback != null) {
                flowCallback.onClosePassport();
            }
            return contentView;
        }

        List<GAUserPlatformData> gaUserPlatformDataList = passportUser.getGAUserPlatformDataList();
        // A null or empty platform list skips all wiring and falls through to the close request at
        // the end of the method.
        if (gaUserPlatformDataList != null && !gaUserPlatformDataList.isEmpty()) {

            for (GAUserPlatformData gaUserPlatformData : gaUserPlatformDataList) {
                // Entries that are not bound are skipped, so an unbound Google entry leaves
                // isGoogleBind false.
                boolean isBinding = gaUserPlatformData.getBindingState();
                if (!isBinding) {
                    continue;
                }
                int accountType = gaUserPlatformData.getAccountType();
                // Type 3 sets the Google flag and type 4 the Facebook flag, matching the labels
                // used below; any other type is only logged and changes nothing on screen.
                switch (accountType) {
                    case 3:
                        isGoogleBind = true;
                        break;
                    case 4:
                        isFacebookBind = true;
                        break;
                    default:
                        Log.i("playfunsdk", "playfun-sdk-core", "Get Account BindInfo:" + gaUserPlatformData.getAccountType());
                }
            }

            // Initialize the landscape GridView
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Called only after the loop, because the grid's choice between bind and bound
                // buttons reads the two flags.
                setupLandscapeGridView(contentView);
            }

            ImageView copyIv = contentView.findViewById(ResourceUtils.getResourceID(activity, "R.id.playfun_passport_copy"));
            // The listener captures the user object from view creation, so a user changed later by
            // a bind is not copied here; an empty UID makes the tap do nothing.
            copyIv.setOnClickListener(v -> {
                if (!TextUtils.isEmpty(passportUser.getUid())) {
                    GAGuestUtils.copyToClipboard(activity, passportUser.getUid());
                }
            });

            ImageView closeIv = contentView.findViewById(ResourceUtils.getResourceID(activity, "R.id.playfun_passport_close"));
            closeIv.setOnClickListener(view -> {
                if (this.flowCallback != null) {
                    this.flowCallback.onClosePassport();
                }
            });

            TextView uidTv = contentView.findViewById(ResourceUtils.getResourceID(activity, "R.id.playfun_passport_uid"));
            // With an empty UID the label keeps its layout text and gets no copy-on-tap listener.
            if (!TextUtils.isEmpty(passportUser.getUid())) {
                uidTv.setText("UID:" + passportUser.getUid());
                uidTv.setOnClickListener(v -> GAGuestUtils.copyToClipboard(activity, passportUser.getUid()));
            }

            // Portrait-only wiring of the two social buttons; in landscape these actions come from
            // the grid instead.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                playfun_passports_google = contentView.findViewById(ResourceUtils.getResourceID(activity, "R.id.playfun_passports_google"));
                playfun_passports_google_btn_desc = contentView.findViewById(ResourceUtils.getResourceID(activity, "R.id.playfun_passports_btn_google_title"));
                playfun_passports_fb = contentView.findViewById(ResourceUtils.getResourceID(activity, "R.id.playfun_passports_fb"));
                playfun_passports_fb_btn_desc = contentView.findViewById(ResourceUtils.getResourceID(activity, "R.id.playfun_passports_btn_fb_title"));

                // When Google login is disabled, the view is hidden and gets no listener;
                // otherwise a tap records the upgrade start and launches social login for type 3
                // with this fragment as listener.
                if (!GAGlobalConfig.getInstance().isGoogleLoginOpen()) {
                    playfun_passports_google.setVisibility(View.GONE);
                } else {
                    playfun_passports_google.setOnClickListener(v -> {
                        GAAnalytics.getInstance().onAccountUpgradeBegin(3);
                        GALoginManager.getInstance().loginForSocialPlatform(activity, 3, this);
                    });
                    // A bound Google account relabels its button and hides the Facebook one; the
                    // click listener stays attached, so tapping the bound button still launches a
                    // social login.
                    if (this.isGoogleBind) {
                        playfun_passports_google_btn_desc.setText(ResourceUtils.getString(activity, "R.string.playfun_bound") + "Google");
                        playfun_passports_google.setVisibility(View.VISIBLE);
                        playfun_passports_fb.setVisibility(View.GONE);
                    }
                }

                // This block runs after the Google one, so when both accounts are bound and both
                // logins are open, it shows Facebook and hides Google again; in portrait, Facebook
                // is the one left visible.
                if (!GAGlobalConfig.getInstance().isFacebookLoginOpen()) {
                    playfun_passports_fb.setVisibility(View.GONE);
                } else {
                    playfun_passports_fb.setOnClickListener(v -> {
                        GAAnalytics.getInstance().onAccountUpgradeBegin(4);
                        GALoginManager.getInstance().loginForSocialPlatform(activity, 4, this);
                    });
                    if (this.isFacebookBind) {
                        playfun_passports_fb_btn_desc.setText(ResourceUtils.getString(activity, "R.string.playfun_bound") + "Facebook");
                        playfun_passports_fb.setVisibility(View.VISIBLE);
                        playfun_passports_google.setVisibility(View.GONE);
                    }
                }
            }

            // Switch, delete and privacy rows exist only in the portrait layout; landscape adds
            // grid buttons 3, 4 and 5 for the same actions.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                RelativeLayout switchLayout = contentView.findViewById(ResourceUtils.getResourceID(activity, "R.id.playfun_passport_switch"));
                switchLayout.setOnClickListener(v -> {
                    // With the local protocol off, the switch happens at once. Otherwise the game
                    // activity must be alive, a stored "ga.agreement" flag skips the dialog, and
                    // without it the switch waits for the ProtocolDialog to succeed; a dialog
                    // failure is only logged and no switch happens.
                    if (!GAGlobalConfig.getInstance().isLocalProtocolOpen()) {
                        // Local agreement not enabled — switch account directly
                        doSwitchAccount();
                    } else {
                        Activity gameActivity = GASDKManager.getInstance().getGameMainActivity();
                        if (gameActivity == null || gameActivity.isFinishing()) {
                            Log.e("PLAYFUNSDK", "PassportFragment", "Cannot show protocol dialog: game activity is null or finishing");
                            return;
                        }

                        // Skip the agreement dialog if it was already accepted
                        boolean userAgreed = StoreUtils.getBoolean(gameActivity, "ga.agreement", false);
                        if (userAgreed) {
                            Log.d("PLAYFUNSDK", "PassportFragment", "user already agreed, skip agreement dialog");
                            doSwitchAccount();
                        } else {
                            ProtocolDialog dialog = new ProtocolDialog(gameActivity, new IApiListener() {
                                @Override
                                public void onSuccess(Object o) {
                                    doSwitchAccount();
                                }

                                @Override
                                public void onFailed(int code, String msg) {
                                    Log.e("PLAYFUNSDK", "PassportFragment",
                                            "ProtocolDialog show fail. code:" + code + "\nmsg:" + msg);
                                }
                            });
                            dialog.showDialog();
                        }
                    }
                });

                RelativeLayout del = contentView.findViewById(ResourceUtils.getResourceID(activity, "R.id.playfun_passport_del"));
                del.setOnClickListener(view -> {
                    // Direct deletion chooses between two dialogs based on the removal-buffer
                    // setting, and both close the panel on success. Without direct deletion, the
                    // host takes over through onIntentCustomer.
                    if (GAGlobalConfig.getInstance().isDelAccountDirectly()) {
                        if (GAGlobalConfig.getInstance().isAccountRemoveBufferOpen()) {
                            AccountCancelConfirmDialog accountCancelConfirmDialog = new AccountCancelConfirmDialog(activity, new IApiListener() {
                                @Override
                                public void onSuccess(Object jsonData) {
                                    if (flowCallback != null) {
                                        flowCallback.onClosePassport();
                                    }
                                }

                                @Override
                                public void onFailed(int errorCode, String errorMessage) {
                                    Log.e("PLAYFUNSDK", "PassportFragment", "AccountCancelConfirmDialog fail. code:" + errorCode + "\nmsg:" + errorMessage);
                                }
                            });
                            accountCancelConfirmDialog.showDialog();
                        } else {
                            AccountCancelDialog accountCancelDialog = new AccountCancelDialog(activity, new IApiListener() {
                                @Override
                                public void onSuccess(Object jsonData) {
                                    if (flowCallback != null) {
                                        flowCallback.onClosePassport();
                                    }
                                }

                                @Override
                                public void onFailed(int errorCode, String errorMessage) {
                                    Log.e("PLAYFUNSDK", "PassportFragment", "AccountCancelDialog fail. code:" + errorCode + "\nmsg:" + errorMessage);
                                }
                            });
                            accountCancelDialog.showDialog();
                        }
                    } else if (this.flowCallback != null) {
                        this.flowCallback.onIntentCustomer();
                    }
                });

                // Visibility is set separately from the click listener above, so when removal
                // state is off the row is hidden but still wired.
                if (!GAGlobalConfig.getInstance().isAccountRemoveStateOpen()) {
                    del.setVisibility(View.GONE);
                } else {
                    del.setVisibility(View.VISIBLE);
                }

                // Privacy settings (GDPR) - only show if plugin is configured and consent is required
                RelativeLayout privacyLayout = contentView.findViewById(ResourceUtils.getResourceID(activity, "R.id.playfun_passport_privacy"));
                // The privacy row needs both a configured ad plugin and privacy options marked
                // required; in any other case it is hidden and gets no listener.
                if (GAAd.getInstance().isPluginConfigured() && GAAd.getInstance().isPrivacyOptionsRequired()) {
                    privacyLayout.setVisibility(View.VISIBLE);
                    privacyLayout.setOnClickListener(v -> GASDKManager.getInstance().showGDPRConsentSecondDialog(activity));
                } else {
                    privacyLayout.setVisibility(View.GONE);
                }
            }

            ImageView logo = contentView.findViewById(ResourceUtils.getResourceID(activity, "R.id.playfun_passport_logo"));
            logo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickCount++;
                    // Equality, not greater-or-equal, so the toast fires once; for example the
                    // 10th tap shows it and the 11th does not.
                    if (clickCount == 10) {
                        Toast.makeText(activity, "SdkVersion:" + GAGlobalConfig.getInstance().getLocalSDKVersionName(), Toast.LENGTH_LONG).show();
                    }
                }
            });

            return contentView;
        }

        // Reached only when the platform list is null or empty, which is treated the same as a
        // missing user.
        if (this.flowCallback != null) {
            this.flowCallback.onClosePassport();
        }
        return contentView;
    }


    @Override
    public void onSocialLoginSuccess(GASocialLoginResult account) {
        socialAccountBind(account);
    }

    @Override
    public void onSocialLoginFailed(int errorCode, String errorMsg) {
        triggerBindFailed(errorCode, errorMsg);
    }

    /**
     * Shows the loading indicator, then sends the current login user and the platform account
     * details to UserApi.bindSocialAccount. Both outcomes move back to the UI thread before
     * touching views, and both hide the loading indicator.
     */
    private void socialAccountBind(GASocialLoginResult account) {
        activity.showLoading();
        Log.d("PLAYFUNSDK", "PassportFragment", "begin to call bind verify for social login type:" + account.getLoginType());

        UserApi.bindSocialAccount(activity, GALoginManager.getInstance().getCurrLoginUser(), account.getLoginType(), account.getAccountID(), account.getLoginName(), account.getLoginEmail(), account.getExtraData(), new IApiListener<GAUser>() {
            @Override
            public void onSuccess(GAUser data) {
                PassportFragment.this.activity.runOnUiThread(() -> {
                    PassportFragment.this.activity.hideLoading();
                    // Hide the tip after successful social login verification
                    if (PassportFragment.this.bindTipsTv != null) {
                        PassportFragment.this.bindTipsTv.setVisibility(View.GONE);
                    }
                    // The bound user is saved and the host notified before the button updates, so
                    // landscape, which returns just below, still gets the state change even though
                    // its grid is not rebuilt.
                    triggerBindSuccess(account.getLoginType(), data);

                    // The portrait bind buttons are not created in landscape layout
                    if (PassportFragment.this.playfun_passports_google == null || PassportFragment.this.playfun_passports_fb == null) {
                        return;
                    }

                    // Type 4 relabels the Facebook button as bound and hides Google, and type 3
                    // does the reverse; any other type leaves both buttons unchanged.
                    switch (account.getLoginType()) {
                        case 4:
                            PassportFragment.this.playfun_passports_fb_btn_desc.setText(ResourceUtils.getString(PassportFragment.this.activity, "R.string.playfun_bound") + "Facebook");
                            PassportFragment.this.playfun_passports_fb.setVisibility(View.VISIBLE);
                            PassportFragment.this.playfun_passports_google.setVisibility(View.GONE);
                            break;
                        case 3:
                            PassportFragment.this.playfun_passports_google_btn_desc.setText(ResourceUtils.getString(PassportFragment.this.activity, "R.string.playfun_bound") + "Google");
                            PassportFragment.this.playfun_passports_google.setVisibility(View.VISIBLE);
                            PassportFragment.this.playfun_passports_fb.setVisibility(View.GONE);
                            break;
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                Log.e("PLAYFUNSDK", "PassportFragment", "social login verify failed. code:" + errorCode + "\nmsg:" + errorMessage);
                // On failure the loading indicator is hidden first, so the toast from
                // triggerBindFailed is not shown over a spinner.
                PassportFragment.this.activity.runOnUiThread(() -> {
                    PassportFragment.this.activity.hideLoading();
                    if (errorCode == 1) {
                        triggerBindFailed(errorCode, errorMessage);
                    } else {
                        triggerBindFailed(errorCode, errorMessage);
                    }
                });
            }
        });
    }

    /**
     * Shows the loading indicator and logs the platform type; the body does nothing else.
     */
    private void socialUnbind(int snsType) {
        activity.showLoading();

        Log.d("PLAYFUNSDK", "PassportFragment", "begin to call unbind verify for social login type:" + snsType);
    }

    /**
     * Replaces the current login user with the server's returned user and saves it in UserStore
     * under that user's account type. For type 3 it also sets the app-wide "google_account_exists"
     * flag, and it tells the host last, so the host sees the updated state.
     */
    private void triggerBindSuccess(int snsType, GAUser user) {
        GALoginManager.getInstance().setCurrLoginUser(user);
        UserStore.getInstance().saveLoginedUser(user.getAccountType(), user);
        if (snsType == 3) {
            // Save the Google account exists flag
            StoreUtils.putBoolean(GAApplicationHolder.getCurrApplication(), "google_account_exists", true);
        }
        if (this.flowCallback != null) {
            this.flowCallback.onSocialBindSuccess(snsType, user);
        }
    }

    /**
     * Always logs, but shows a toast only for a non-empty message; the toast goes through
     * ResourceUtils.runOnUIThread because this is also called straight from the login listener.
     */
    private void triggerBindFailed(int errorCode, String errorMsg) {
        Log.e("PLAYFUNSDK", "PassportFragment", "sdk login failed. code:" + errorCode + "\nmsg:" + errorMsg);
        if (!TextUtils.isEmpty(errorMsg)) {
            ResourceUtils.runOnUIThread(() -> Toast.makeText(activity, errorMsg, Toast.LENGTH_SHORT).show());
        }
    }

    /**
     * Builds a masked modal for unbinding. Confirm calls socialUnbind before dismissing, and
     * cancel only dismisses; both check isShowing so a repeated tap does not dismiss twice.
     */
    public void showUnbindConfirmDialog(final int snsType) {
        // Create custom Dialog
        final Dialog dialog = new Dialog(activity, ResourceUtils.getResourceID(activity, "R.style.playfun_dialog_with_mask"));
        View dialogView = LayoutInflater.from(activity).inflate(
                ResourceUtils.getResourceID(activity, "R.layout.playfun_layout_passport_unbind_dialog"), null);

        Button cancelBtn = dialogView.findViewById(ResourceUtils.getResourceID(activity, "R.id.playfun_passport_unbind_cancel"));
        Button confirmBtn = dialogView.findViewById(ResourceUtils.getResourceID(activity, "R.id.playfun_passport_unbind_confirm"));

        cancelBtn.setOnClickListener(view -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });

        confirmBtn.setOnClickListener(v -> {
            socialUnbind(snsType);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialogView);
        // Touching outside does not close the dialog, but the back key still cancels it because it
        // stays cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        // Set the Dialog window size
        Window window = dialog.getWindow();
        // getWindow can return null, so sizing is skipped then. The transparent background lets
        // the layout's own background show, the width comes from a dimension resource and the
        // height wraps the content.
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = (int) activity.getResources().getDimension(ResourceUtils.getResourceID(activity, "R.dimen.playfun_dialog_width"));
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }

        dialog.show();
    }

    /**
     * Handle switch account logic:
     * 1. Check if game activity is available
     * 2. Notify flow callback
     * 3. Execute logout and login
     */
    private void doSwitchAccount() {
        // Needs a live game activity, because the logout and login below run against it; if there
        // is none, nothing happens, and the panel stays open.
        Activity gameActivity = GASDKManager.getInstance().getGameMainActivity();
        if (gameActivity == null || gameActivity.isFinishing()) {
            Log.e("PLAYFUNSDK", "PassportFragment", "doSwitchAccount failed: game activity is null or finishing");
            return;
        }

        if (this.flowCallback != null) {
            // The panel is closed before logout so it is not left over the new login flow.
            this.flowCallback.onClosePassport();
        }

        // Logout runs before login so the login starts with no current session.
        GASDKManager.getInstance().logout(gameActivity);
        GASDKManager.getInstance().login(gameActivity);
    }

    /**
     * Initialize the landscape GridView for created accounts
     */
    private void setupLandscapeGridView(View contentView) {
        // Builds the landscape button list from config and the bind flags. The item types 1 to 5
        // are keys for the click switch below and are separate from the platform types 3 and 4
        // passed to the login manager.
        passportGridView = contentView.findViewById(ResourceUtils.getResourceID(activity, "R.id.playfun_passport_gridview"));
        passportButtonAdapter = new PassportButtonAdapter(activity);

        // Initialize button list
        List<PassportButtonAdapter.ButtonItem> buttonList = new ArrayList<>();

        // Only add buttons when login is enabled
        if (GAGlobalConfig.getInstance().isGoogleLoginOpen()) {
            // If Google account is bound, add the bound button, otherwise the bind button
            // If Facebook account is bound, hide the Google button
            if (isGoogleBind) {
                String boundText = ResourceUtils.getString(activity, "R.string.playfun_bound") + "Google";
                int iconRes = ResourceUtils.getResourceID(activity, "R.drawable.playfun_icon_google");
                buttonList.add(new PassportButtonAdapter.ButtonItem(
                        1, boundText, iconRes));
            } else if (!isFacebookBind) {
                String bindText = ResourceUtils.getString(activity, "R.string.playfun_bind_btn_google");
                int iconRes = ResourceUtils.getResourceID(activity, "R.drawable.playfun_icon_google");
                buttonList.add(new PassportButtonAdapter.ButtonItem(
                        1, bindText, iconRes));
            }
        }

        // If both accounts are bound, both bound buttons are added here, unlike portrait, where
        // only Facebook stays visible.
        if (GAGlobalConfig.getInstance().isFacebookLoginOpen()) {
            // If Facebook account is bound, add the bound button, otherwise the bind button
            // If Google account is bound, hide the Facebook button
            if (isFacebookBind) {
                String boundText = ResourceUtils.getString(activity, "R.string.playfun_bound") + "Facebook";
                int iconRes = ResourceUtils.getResourceID(activity, "R.drawable.playfun_icon_facebook");
                buttonList.add(new PassportButtonAdapter.ButtonItem(
                        2, boundText, iconRes));
            } else if (!isGoogleBind) {
                String bindText = ResourceUtils.getString(activity, "R.string.playfun_bind_btn_fb");
                int iconRes = ResourceUtils.getResourceID(activity, "R.drawable.playfun_icon_facebook");
                buttonList.add(new PassportButtonAdapter.ButtonItem(
                        2, bindText, iconRes));
            }
        }

        // Add the switch account button
        String switchText = ResourceUtils.getString(activity, "R.string.playfun_visitor_btn_switch");
        int switchIconRes = ResourceUtils.getResourceID(activity, "R.drawable.playfun_icon_login_visitor");
        // The switch button is always added, so the grid is never empty even when every optional
        // entry is off.
        buttonList.add(new PassportButtonAdapter.ButtonItem(
                3, switchText, switchIconRes));

        // Add the delete account button
        if (GAGlobalConfig.getInstance().isAccountRemoveStateOpen()) {
            String delText = ResourceUtils.getString(activity, "R.string.playfun_account_center_delete_lbl");
            int delIconRes = ResourceUtils.getResourceID(activity, "R.drawable.playfun_icon_del");
            buttonList.add(new PassportButtonAdapter.ButtonItem(
                    4, delText, delIconRes));
        }

        // Add the privacy settings button (GDPR) - only show if plugin is configured and consent is required
        if (GAAd.getInstance().isPluginConfigured() && GAAd.getInstance().isPrivacyOptionsRequired()) {
            String privacyText = ResourceUtils.getString(activity, "R.string.playfun_privacy_settings");
            int privacyIconRes = ResourceUtils.getResourceID(activity, "R.drawable.playfun_icon_guest");
            buttonList.add(new PassportButtonAdapter.ButtonItem(
                    5, privacyText, privacyIconRes));
        }

        // The list is set before the adapter is attached to the grid, so the first layout already
        // shows the full button set.
        passportButtonAdapter.setButtonList(buttonList);
        passportGridView.setAdapter(passportButtonAdapter);

        // Set the button click listener
        passportButtonAdapter.setOnButtonClickListener(buttonType -> {
            switch (buttonType) {
                case 1:
                    GAAnalytics.getInstance().onAccountUpgradeBegin(3);
                    GALoginManager.getInstance().loginForSocialPlatform(activity, 3, this);
                    break;

                case 2:
                    GAAnalytics.getInstance().onAccountUpgradeBegin(4);
                    GALoginManager.getInstance().loginForSocialPlatform(activity, 4, this);
                    break;

                case 3:
                    if (!GAGlobalConfig.getInstance().isLocalProtocolOpen()) {

                        doSwitchAccount();
                    } else {
                        Activity gameActivity = GASDKManager.getInstance().getGameMainActivity();
                        if (gameActivity == null || gameActivity.isFinishing()) {
                            Log.e("PLAYFUNSDK", "PassportFragment", "Cannot show protocol dialog: game activity is null or finishing");
                            // This return, and the one after a stored agreement, only exit the
                            // click lambda, so no other button handling is affected.
                            return;
                        }
                        if (StoreUtils.getBoolean(gameActivity, "ga.agreement", false)) {
                            doSwitchAccount();
                            return;
                        }
                        ProtocolDialog dialog = new ProtocolDialog(gameActivity, new IApiListener() {
                            @Override
                            public void onSuccess(Object o) {
                                doSwitchAccount();
                            }

                            @Override
                            public void onFailed(int code, String msg) {
                                Log.e("PLAYFUNSDK", "PassportFragment",
                                        "ProtocolDialog show fail. code:" + code + "\nmsg:" + msg);
                            }
                        });
                        dialog.showDialog();
                    }
                    break;

                case 4:
                    // Same delete choice as in portrait; the success callbacks use the outer
                    // instance's flowCallback, so they read its value when the dialog finishes,
                    // not when the button was built.
                    if (GAGlobalConfig.getInstance().isDelAccountDirectly()) {
                        if (GAGlobalConfig.getInstance().isAccountRemoveBufferOpen()) {
                            AccountCancelConfirmDialog accountCancelConfirmDialog = new AccountCancelConfirmDialog(activity, new IApiListener() {
                                @Override
                                public void onSuccess(Object jsonData) {
                                    if (PassportFragment.this.flowCallback != null) {
                                        PassportFragment.this.flowCallback.onClosePassport();
                                    }
                                }

                                @Override
                                public void onFailed(int errorCode, String errorMessage) {
                                    Log.e("PLAYFUNSDK", "PassportFragment", "AccountCancelConfirmDialog fail. code:" + errorCode + "\nmsg:" + errorMessage);
                                }
                            });
                            accountCancelConfirmDialog.showDialog();
                        } else {
                            AccountCancelDialog accountCancelDialog = new AccountCancelDialog(activity, new IApiListener() {
                                @Override
                                public void onSuccess(Object jsonData) {
                                    if (PassportFragment.this.flowCallback != null) {
                                        PassportFragment.this.flowCallback.onClosePassport();
                                    }
                                }

                                @Override
                                public void onFailed(int errorCode, String errorMessage) {
                                    Log.e("PLAYFUNSDK", "PassportFragment", "AccountCancelDialog fail. code:" + errorCode + "\nmsg:" + errorMessage);
                                }
                            });
                            accountCancelDialog.showDialog();
                        }
                    } else if (this.flowCallback != null) {
                        this.flowCallback.onIntentCustomer();
                    }
                    break;

                case 5:
                    // The GDPR dialog opens on this fragment's activity, not on the game main
                    // activity used by the switch flow.
                    GASDKManager.getInstance().showGDPRConsentSecondDialog(activity);
                    break;
            }
        });
    }

}
