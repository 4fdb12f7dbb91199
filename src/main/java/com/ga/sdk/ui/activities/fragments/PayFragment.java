/*
 * Shows a payment screen for one order: the price, the first supplied pay channel, and an OK
 * button that starts payment through GAPay with this fragment as the result listener. setOrder and
 * setPayChannels feed the data. setOrder works before or after the view exists, but the channel
 * list is read only when the view is created. Every exit ends in finishPay, which hands control
 * back through the flow callback: the close button, payment success, failure and cancel.
 */
package com.ga.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ga.sdk.common.utils.ResourceUtils;
import com.ga.sdk.data.GAOrder;
import com.ga.sdk.data.GAPayChannel;
import com.ga.sdk.plugin.pay.GAPay;
import com.ga.sdk.service.pay.IPayResultListener;
import com.ga.sdk.ui.base.BaseFragment;

import java.text.DecimalFormat;
import java.util.List;

public class PayFragment extends BaseFragment implements IPayResultListener {

    public interface IPayFlowCallback {
        void onPayFinished();
    }

    protected IPayFlowCallback flowCallback;
    public void setFlowCallback(IPayFlowCallback callback) {
        this.flowCallback = callback;
    }

    protected GAOrder order;
    /**
     * A null order is ignored and the current one kept. A non-null order is stored, and the price
     * label is refreshed only if the view already exists.
     */
    public void setOrder(GAOrder order) {
        if (order == null) {
            return;
        }
        this.order = order;
        this.onOrderChanged();
    }

    private List<GAPayChannel> payChannels;
    /**
     * Read only in onCreateView, so it must be set before the view is built for a channel to be
     * preselected.
     */
    public void setPayChannels(List<GAPayChannel> channels) { this.payChannels = channels; }

    DecimalFormat df = new DecimalFormat("0.00");
    ImageView imgPayMethodIcon;
    TextView txtPayMethodName;
    TextView txtPayPrice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.playfun_layout_pay"), container, false);

        LinearLayout btnClose = ResourceUtils.getViewByParent(view, "R.id.playfun_btn_close");
        btnClose.setClickable(true);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPay();
            }
        });

        txtPayPrice = ResourceUtils.getViewByParent(view, "R.id.playfun_pay_price");
        if (this.order != null) {
            // The price is held in hundredths and formatted with two decimals: 1999 shows as 19.99
            // and 500 shows as 5.00.
            txtPayPrice.setText(df.format(order.getPrice().intValue() / 100.0));
        }

        imgPayMethodIcon = ResourceUtils.getViewByParent(view, "R.id.playfun_pay_icon");
        txtPayMethodName = ResourceUtils.getViewByParent(view, "R.id.playfun_pay_curr_channel");

        if (this.payChannels != null && this.payChannels.size() > 0) {
            // Only the first channel is ever selected, since no other path calls
            // refreshCurrPayChannel.
            refreshCurrPayChannel(this.payChannels.get(0));
        }

        Button btnOk = ResourceUtils.getViewByParent(view, "R.id.playfun_pay_ok");
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currPayChannel stays null when the channel list was null or empty at view
                // creation, so the tip is shown instead of a payment call.
                if (currPayChannel == null) {
                    ResourceUtils.showTip(activity, "R.string.playfun_pay_channel_need");
                    return;
                }
                // This fragment is the listener, so each result reaches one of the onPay callbacks
                // below.
                GAPay.getInstance().pay(activity, currPayChannel.getChannelCode(), order, PayFragment.this);
            }
        });

        LinearLayout methodSwitchButton = ResourceUtils.getViewByParent(view, "R.id.playfun_pay_method_switch");
        methodSwitchButton.setClickable(true);
        methodSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return view;
    }

    private GAPayChannel currPayChannel;
    private void refreshCurrPayChannel(GAPayChannel channel) {
        if (channel == null) {
            return;
        }

        this.currPayChannel = channel;
        // Icon and label resource names are built from the channel code: code "abc" looks up
        // R.drawable.playfun_icon_abc and R.string.playfun_pay_channel_abc.
        imgPayMethodIcon.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.playfun_icon_" + channel.getChannelCode()));
        String payMethodDesc = ResourceUtils.getString(activity, "R.string.playfun_pay_channel_" + channel.getChannelCode());
        // 如果没有查询到可翻译的字符串，就显示默认的
        if (TextUtils.isEmpty(payMethodDesc)) {
            payMethodDesc = channel.getChannelCode();
        }
        txtPayMethodName.setText(payMethodDesc);
    }

    public void onOrderChanged() {
        // Before onCreateView the label is still null, so only the field changes and onCreateView
        // shows the price itself.
        if (txtPayPrice != null) {
            txtPayPrice.setText(df.format(order.getPrice().intValue() / 100.0));
        }
    }

    @Override
    public void onPaySuccess(GAOrder order) {
        finishPay();
    }

    @Override
    public void onPayFailed(int code, String msg) {
        finishPay();
    }

    @Override
    public void onPayCanceled(int code, String msg) {
        finishPay();
    }

    private void finishPay() {
        // With no callback set, closing or finishing a payment has no further effect.
        if (this.flowCallback != null) {
            this.flowCallback.onPayFinished();
        }
    }
}
