/*
 * Payment screen where the user can offset the order price with coins before paying with a chosen
 * method. onCreateView binds the views with a zero balance and the coin switch off, then calls
 * fetchPayInfo. onPayInfoFetched stores the info, runs refreshCoin and selects the first method.
 * refreshCoin is the only place that sets costCoinNum and costPrice from the balance, the switch
 * and the order price, and createOrder sends those two values with the order. onOrderChanged
 * reruns refreshCoin, so the offset and the total follow a new price.
 */
package com.game.sdk.ui.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.PayApi;
import com.game.sdk.common.log.Log;
import com.game.sdk.common.utils.ResourceUtils;
import com.game.sdk.data.PayInfo;
import com.game.sdk.data.PayMethod;
import com.game.sdk.data.UOrderResult;
import com.game.sdk.data.UUser;
import com.game.sdk.service.login.LoginManager;
import com.game.sdk.ui.activities.dialog.PayListDialog;
import com.game.sdk.utils.DeviceUtils;

import java.text.DecimalFormat;

/**
 * 使用U币购买页面。
 *
 */
public class PayWithCoinFragment extends CommonPayFragment {
    private PayInfo payInfo;
    private PayMethod currPayMethod;
    /**
     * Coin count sent with the order; 0 when the switch is off or the balance is zero or less.
     */
    private long costCoinNum; // 消耗的星币数量。
    /**
     * Price covered by the coins, in the same units as the order price; the total shown is the
     * order price minus this.
     */
    private long costPrice; // 消耗的星币等额的价格。

    TextView txtPayPrice;
    TextView txtTotalPayPrice;
    ImageView imgPayMethodIcon;
    TextView txtPayMethodName;
    TextView txtCoinLeft;
    TextView txtCoinCost;
    /**
     * Starts off, and refreshCoin disables it while the balance is zero or less.
     */
    Switch btnCoinSwitch;

    private DecimalFormat df = new DecimalFormat("0.00");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_pay_view_with_coin"),
                container, false);
        LinearLayout closeBtn = (LinearLayout) ResourceUtils.getViewByParent(view, "R.id.ug_btn_close");
        closeBtn.setClickable(true);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onPayCancel();
                }
            }
        });
        TextView helpBtn = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_pay_help");
        helpBtn.setClickable(true);
        helpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flowCallback != null) {
                    flowCallback.onPayNeedHelp();
                }
            }
        });

        txtPayPrice = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_pay_price");
        txtTotalPayPrice = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_pay_total_price");
        if (order != null) {
            // Both labels show the full price until refreshCoin applies an offset to the total.
            txtPayPrice.setText("¥ " + df.format(order.getPrice() / 100.0));
            txtTotalPayPrice.setText("¥ " + df.format(order.getPrice() / 100.0));
        }
        imgPayMethodIcon = (ImageView) ResourceUtils.getViewByParent(view, "R.id.ug_pay_icon");
        txtPayMethodName = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_pay_curr_method");
        txtCoinLeft = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_coin_left");
        txtCoinCost = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_coin_cost");
        btnCoinSwitch = (Switch) ResourceUtils.getViewByParent(view, "R.id.ug_coin_cost_switch");
        // The state is set before the listener is attached, so refreshCoin cannot run here before
        // payInfo exists.
        btnCoinSwitch.setChecked(false);
        txtCoinCost.setVisibility(View.GONE);
        txtCoinLeft.setVisibility(View.VISIBLE);
        // Placeholder balance of "0" until the pay info arrives.
        txtCoinLeft.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_pay_coin_left"), "0"));
        btnCoinSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle recomputes the offset and the total.
                refreshCoin();
            }
        });

        LinearLayout payBtn = (LinearLayout) ResourceUtils.getViewByParent(view, "R.id.ug_pay_ok");
        payBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the pay type last set by refreshCurrPayMethod together with the coin
                // values from the last refreshCoin.
                createOrder();
            }
        });

        LinearLayout switchPayMethodView = (LinearLayout) ResourceUtils.getViewByParent(view,
                "R.id.ug_pay_method_switch");
        switchPayMethodView.setClickable(true);
        switchPayMethodView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPayList();
            }
        });

        fetchPayInfo();

        return view;
    }

    @Override
    public void onPayInfoFetched(PayInfo payInfo) {
        if (payInfo == null) {
            return;
        }
        this.payInfo = payInfo;
        // Runs even when there are no methods, so the coin display still updates.
        refreshCoin();
        if (payInfo.getMethods() != null && payInfo.getMethods().size() > 0) {
            refreshCurrPayMethod(payInfo.getMethods().get(0));
        } else { // 没有可用的支付方式。
            // No method is selected, so currPayMethod stays null and showPayList will not open the
            // dialog.
            imgPayMethodIcon.setVisibility(View.GONE);
            txtPayMethodName.setText(ResourceUtils.getString(activity, "R.string.ug_no_pay_methods"));
        }
    }

    /**
     * 显示星币信息：星币数量不大于0时，禁用开关。
     */
    private void refreshCoin() {
        // A null info counts as a zero balance.
        long totalCoin = payInfo == null ? 0 : payInfo.getCoin();
        // Resets the cost values so that createOrder sends no offset, even if the switch was left
        // on.
        if (totalCoin <= 0) { // 无法抵用，
            costPrice = 0;
            costCoinNum = 0;
            btnCoinSwitch.setEnabled(false);
            txtCoinCost.setVisibility(View.GONE);
            txtCoinLeft.setVisibility(View.VISIBLE);
            txtCoinLeft.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_pay_coin_left"),
                    totalCoin));
            return;
        }
        btnCoinSwitch.setEnabled(true);
        if (btnCoinSwitch.isChecked()) { // 使用星币
            txtCoinLeft.setVisibility(View.GONE);
            txtCoinCost.setVisibility(View.VISIBLE);
            // One coin covers 10 price units, so 50 coins can cover 500, shown as 5.00.
            long canOffPrice = totalCoin * 10;
            // Partial cover: price 1990 with 50 coins gives an offset of 500 and a total of 1490,
            // shown as 14.90, with all 50 coins spent.
            if (canOffPrice < order.getPrice()) { // 只能使用部分星币
                txtCoinCost.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_pay_coin_cost"),
                        totalCoin, df.format(canOffPrice / 100.0)));
                txtTotalPayPrice.setText("¥ " + df.format((order.getPrice() - canOffPrice) / 100.0));
                costCoinNum = totalCoin;
                costPrice = canOffPrice;
            } else {
                // Full cover, rounded up: price 1995 needs ceil(199.5) = 200 coins, costPrice
                // becomes 1995 and the total is 0.00.
                long needCoin = (long) Math.ceil(order.getPrice() / 10.0);
                txtCoinCost.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_pay_coin_cost"),
                        needCoin, df.format(order.getPrice() / 100.0)));
                txtTotalPayPrice.setText("¥ 0.00");
                costCoinNum = needCoin;
                costPrice = order.getPrice();
            }
        } else {
            // With the switch off there is no offset, and the total goes back to the full order
            // price.
            costPrice = 0;
            costCoinNum = 0;
            txtCoinCost.setVisibility(View.GONE);
            txtCoinLeft.setVisibility(View.VISIBLE);
            txtCoinLeft.setText(String.format(ResourceUtils.getString(activity, "R.string.ug_pay_coin_left"),
                    payInfo.getCoin()));
            txtTotalPayPrice.setText("¥ " + df.format(order.getPrice() / 100.0));
        }
    }

    private void refreshCurrPayMethod(PayMethod payMethod) {
        this.currPayMethod = payMethod;
        // Made visible again in case the no-methods path hid it earlier.
        imgPayMethodIcon.setVisibility(View.VISIBLE);
        imgPayMethodIcon.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_"
                + currPayMethod.getMethod()));
        txtPayMethodName.setText(currPayMethod.getName());
        if (order != null) {
            // The pay type is written into the shared order, which createOrder sends.
            order.setPayType(currPayMethod.getId());
        }
    }

    private void showPayList() {
        // A null currPayMethod means no methods have arrived, so the dialog is not opened.
        if (currPayMethod == null) {
            Log.e("XSDK", "there is no valid pay methods");
            return;
        }
        PayListDialog.show(activity, payInfo.getMethods(), new PayListDialog.PayMethodChangedListener() {
            @Override
            public void onPayMethodChanged(PayMethod payMethod) {
                refreshCurrPayMethod(payMethod);
            }
        });
    }

    private void createOrder() {
        final UUser user = LoginManager.getInstance().getCurrLoginUser();
        if (user == null) {
            Log.e("XSDK", "createOrder failed. the user is null. user not login?");
            return;
        }
        // Loading is shown before the request and hidden in both callbacks.
        showLoading();
        PayApi.createOrder(order, user.getUid(), DeviceUtils.getDeviceID(activity), costCoinNum, costPrice,
                new IApiListener<UOrderResult>() {
                    public void onSuccess(final UOrderResult result) {
                        // The work is posted to the UI thread whichever thread delivers the
                        // result, because it touches views.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                Log.d("XSDK", "create order success. begin call pay plugin");
                                callPayPlugin(order, result);
                            }
                        });
                    }

                    public void onFailed(final int code, final String msg) {
                        Log.e("XSDK", "pay failed. createOrder failed. code:" + code + ";msg:" + msg);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                // R_CODE_FAIL text is shown to the user as is. Other codes get
                                // the generic text.
                                if (code == ApiRequest.R_CODE_FAIL) {
                                    ResourceUtils.showTip(activity, msg);
                                } else {
                                    ResourceUtils.showTip(activity, "R.string.ug_create_order_failed");
                                }
                                // The failure goes to the flow after the tip has been shown.
                                if (flowCallback != null) {
                                    flowCallback.onPayFailed("create order failed");
                                }
                            }
                        });
                    }
                });
    }

    // 如果其他地方有更改订单信息，需要刷新。
    @Override
    public void onOrderChanged() {
        // Null until onCreateView has run. Both fields show the full price, then refreshCoin
        // recomputes the coin offset and the total for the new price.
        if (txtPayPrice != null) {
            txtPayPrice.setText("¥ " + df.format(order.getPrice() / 100.0));
        }
        if (txtTotalPayPrice != null) {
            txtTotalPayPrice.setText("¥ " + df.format(order.getPrice() / 100.0));
            refreshCoin();
        }
    }

}
