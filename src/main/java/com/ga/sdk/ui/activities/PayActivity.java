/*
 * Shows one payment fragment for an order and its list of pay channels, both taken from the
 * launching intent's serializable extras, and closes when that fragment reports that payment has
 * finished. Back presses go through GAActivityHelper.backStacks, and only when it returns true is
 * the payment reported to GAPay as canceled with code 1.
 */
package com.ga.sdk.ui.activities;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ga.sdk.common.log.Log;
import com.ga.sdk.data.GAOrder;
import com.ga.sdk.plugin.pay.GAPay;
import com.ga.sdk.ui.activities.fragments.PayFragment;
import com.ga.sdk.ui.base.BaseFragmentActivity;
import com.ga.sdk.ui.utils.GAActivityHelper;

import java.util.List;

/*
   支付 Activity
 */
public class PayActivity extends BaseFragmentActivity implements PayFragment.IPayFlowCallback {

    //创建
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 支付订单
        GAOrder order = (GAOrder) getIntent().getSerializableExtra("order");
        // 支付列表
        List payChannels = (List) getIntent().getSerializableExtra("payChannels");
        //创建支付实例
        PayFragment payFragment = findOrCreateFragment(PayFragment.class);
        // Order and channels are set on every creation, recreation included, because they come
        // from the intent, while the fragment is pushed only on a fresh start. If an extra is
        // missing, null is passed on.
        payFragment.setOrder(order);
        payFragment.setPayChannels(payChannels);
        if (savedInstanceState == null) {
            push(payFragment);
        }
    }

    //设置Fragment回调
    @Override
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
        if (fragment instanceof PayFragment) {
            ((PayFragment) fragment).setFlowCallback(this);
        }
    }

    @Override
    //支付完成
    public void onPayFinished() {
        finish();
    }

    @Override
    //支付界面点返回键关闭支付界面
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed; a cancel is reported only when backStacks returns true, and
            // a false result sends nothing to GAPay.
            if (GAActivityHelper.backStacks(this, fragmentManager)) {
                GAPay.getInstance().onPayCanceled(1, "sdk pay canceled");
                Log.e("PLAYFUNSDK", "PayActivity", "The user clicks the return button to cancel the payment");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
