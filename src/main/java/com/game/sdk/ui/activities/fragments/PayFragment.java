/*
 * Runs the payment screen: it shows the order price, the chosen payment method and, for pay type
 * 4, a coin hint, then creates the order on the server and passes the result to the pay plugin.
 * onCreateView binds the views and calls fetchPayInfo. onPayInfoFetched stores the info and method
 * list, adds a QR-code method in front on emulators, and selects the first method.
 * refreshCurrPayMethod is the one path used for the first selection, for picks from PayListDialog
 * and for order changes; it writes the pay type into the shared order, applies the discount and
 * sets whether the pay button is enabled. createOrder reads that pay type, and both server
 * callbacks switch to the UI thread before touching views.
 */
package com.game.sdk.ui.activities.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.api.ApiRequest;
import com.game.sdk.api.IApiListener;
import com.game.sdk.api.impl.PayApi;
import com.game.sdk.app.UGApplicationWrapper;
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
import java.util.List;

/**
 * payFragment。支付流程页面。
 *
 */
public class PayFragment extends CommonPayFragment {

    /**
     * Method list taken from the last PayInfo; checkSimulator inserts into this same list, and
     * PayListDialog shows it.
     */
    private List<PayMethod> payMethods;
    /**
     * Last method passed to refreshCurrPayMethod. createOrder uses its id when the order has no
     * pay type, and onOrderChanged applies it again to a new price.
     */
    private PayMethod currPayMethod;
    /**
     * Source of the discount and the coin balance; null until the pay info arrives, which
     * refreshCurrPayMethod treats as no discount and zero coins.
     */
    private PayInfo currPayInfo;

    LinearLayout coinDescWrapper; // U币抵扣提示。仅在支付方式为u币支付时显示。
    TextView txtCoinDesc; // u币抵扣提示。
    Button btnPay; // 确认支付。
    TextView txtPayPrice; // 实际需要支付的价格。支付商品金额在这里，如果有打折，则显示打折后的金额。
    ImageView imgPayMethodIcon;
    TextView txtPayMethodName;

    /**
     * Integer prices are divided by 100.0 and shown with two decimals, so 1990 shows as 19.90.
     */
    DecimalFormat df = new DecimalFormat("0.00"); // 用于规范金额小数位格式。

    /**
     *
     * 初始化布局文件。
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the view is returned and the container attaches it.
        View view = inflater.inflate(ResourceUtils.getResourceID(activity, "R.layout.ug_pay_view"), container, false);
        LinearLayout closeBtn = (LinearLayout) ResourceUtils.getViewByParent(view, "R.id.ug_btn_close");
        closeBtn.setClickable(true);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler checks flowCallback when clicked, so a click before the callback is
                // set does nothing.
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

        /**
         * 设置支付金额。
         */
        txtPayPrice = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_pay_price");
        // With no order the price label keeps its layout text; refreshCurrPayMethod later replaces
        // it with the discounted price.
        if (order != null) {
            txtPayPrice.setText(df.format(order.getPrice() / 100.0));
        }
        /**
         * 设置支付方式字样，等支付信息返回后再显示。
         */
        imgPayMethodIcon = (ImageView) ResourceUtils.getViewByParent(view, "R.id.ug_pay_icon");
        txtPayMethodName = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_pay_curr_method");

        coinDescWrapper = (LinearLayout) ResourceUtils.getViewByParent(view, "R.id.ug_coin_desc_wrapper");
        // Hidden until a method with pay type 4 is selected.
        coinDescWrapper.setVisibility(View.GONE);
        txtCoinDesc = (TextView) ResourceUtils.getViewByParent(view, "R.id.ug_coin_desc");
        txtCoinDesc.setTextColor(Color.RED);
        btnPay = (Button) ResourceUtils.getViewByParent(view, "R.id.ug_pay_ok");
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder();
            }
        });

        LinearLayout switchPayMethodView = (LinearLayout) ResourceUtils.getViewByParent(view, "R.id.ug_pay_method_switch");
        switchPayMethodView.setClickable(true);
        switchPayMethodView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPayList();
            }
        });

        // 获取支付相关信息。
        fetchPayInfo();

        return view;
    }

    /**
     * 显示支付方式。
     */
    private void refreshCurrPayMethod(PayMethod payMethod) {
        // onOrderChanged passes null when no method has been selected yet; the screen then stays
        // as it is.
        if (payMethod == null) {
            return;
        }
        this.currPayMethod = payMethod;
        // The icon name is built from the method string, e.g. "qrcode" gives
        // R.drawable.ug_icon_qrcode.
        imgPayMethodIcon.setImageResource(ResourceUtils.getResourceID(activity, "R.drawable.ug_icon_"
                + this.currPayMethod.getMethod()));
        txtPayMethodName.setText(this.currPayMethod.getName());

        // Re-enabled on every selection because the coin branch below may have disabled it for an
        // earlier method.
        btnPay.setEnabled(true);

        // Stays 1 when the discounted price rounds down to 0. Price 1 at discount 5 gives 0.5,
        // floored to 0, so 0.01 is shown.
        int confirmPriceNum = 1; // 打折后的金额，最少为1。
        if (order != null) {
            order.setPayType(this.currPayMethod.getId());
            int price = order.getPrice();
            // 打折。
            if (currPayInfo != null && currPayInfo.getDiscount() < 10.0f) {
                int discountedPrice = (int) Math.floor(order.getPrice() * currPayInfo.getDiscount() / 10.0f);
                if (discountedPrice > 0) {
                    confirmPriceNum = discountedPrice;
                }
                txtPayPrice.setText(df.format(confirmPriceNum / 100.0));
                // The coin check below uses the discounted price, not the order's stored price.
                price = confirmPriceNum;
            }
            // 修改U币提示字样。
            if (order.getPayType() == 4) { // U币抵扣。
                coinDescWrapper.setVisibility(View.VISIBLE);
                // One coin covers 10 price units, rounded up: price 1691 needs ceil(169.1) = 170
                // coins.
                long needCoin = (long) Math.ceil(price / 10.0f);
                long totalCoin = currPayInfo == null ? 0 : currPayInfo.getCoin();
                // The balance is shown as coins divided by 10, so 170 coins shows as 17.00.
                String totalCoinYuan = new DecimalFormat("0.00").format(totalCoin / 10.0);

                // When the balance is too low the pay button stays disabled until another method
                // is chosen.
                if (needCoin > totalCoin) { // 说明余额不足
                    txtCoinDesc.setText(String.format(
                            ResourceUtils.getString(activity, "R.string.ug_pay_coin_desc_not"),
                            currPayInfo.getCoin(), totalCoinYuan));
                    btnPay.setEnabled(false);
                } else {
                    txtCoinDesc.setText(String.format(
                            ResourceUtils.getString(activity, "R.string.ug_pay_coin_desc_normal"),
                            currPayInfo.getCoin(), totalCoinYuan, needCoin));
                }
            } else {
                coinDescWrapper.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 显示付款方式列表弹窗dialog。
     */
    private void showPayList() {
        // A method picked in the dialog goes through refreshCurrPayMethod like the first selection
        // does.
        PayListDialog.show(activity, payMethods, new PayListDialog.PayMethodChangedListener() {
            @Override
            public void onPayMethodChanged(PayMethod payMethod) {
                refreshCurrPayMethod(payMethod);
            }
        });
    }

    /**
     * 支付信息获取回调。
     */
    @Override
    public void onPayInfoFetched(PayInfo payInfo) {
        // A null info is ignored and the screen keeps its earlier state.
        if (payInfo == null) {
            return;
        }
        this.currPayInfo = payInfo;
        this.payMethods = payInfo.getMethods();
        if (payMethods != null && payMethods.size() > 0) {
            // Runs before the first method is selected, so on an emulator the QR-code entry at
            // index 0 becomes the default.
            checkSimulator();
            refreshCurrPayMethod(payMethods.get(0));
        } else {
            // No method is selected here; createOrder later shows the same tip unless the order
            // already carries a pay type.
            ResourceUtils.showTip(activity, "R.string.ug_no_pay_methods");
        }
    }

    private void checkSimulator() {
        // On a real device the method list is left unchanged.
        if (!DeviceUtils.isEmulator(UGApplicationWrapper.getCurrApplication())) {
            Log.d("XSDK", "curr device is not simulator. no qrcode support.");
            return;
        }

        PayMethod qrcodePay = new PayMethod();
        // Id 8 becomes the order's pay type when this entry is selected.
        qrcodePay.setId(8); // 模拟器扫码支付。
        qrcodePay.setBalance(0);
        qrcodePay.setDiscount(0);
        qrcodePay.setMethod("qrcode");
        qrcodePay.setName(ResourceUtils.getString(activity, "R.string.ug_pay_type_qrcode"));

        payMethods.add(0, qrcodePay);
    }

    /**
     * 创建订单。
     */
    private void createOrder() {
        // Returns before showLoading, so no loading state is left open.
        final UUser user = LoginManager.getInstance().getCurrLoginUser();
        if (user == null) {
            Log.e("XSDK", "createOrder failed. the user is null. user not login?");
            return;
        }
        // A pay type already on the order takes precedence; the current method's id is only a
        // fallback.
        if (order.getPayType() <= 0 && currPayMethod != null) {
            order.setPayType(currPayMethod.getId());
        }
        // A pay type of zero or less means no method, so no request is sent.
        if (order.getPayType() <= 0) {
            ResourceUtils.showTip(activity, "R.string.ug_no_pay_methods");
            return;
        }
        showLoading();
        // The two zeros are the coin count and coin price. This screen never sends a coin offset,
        // unlike PayWithCoinFragment.
        PayApi.createOrder(order, user.getUid(), DeviceUtils.getDeviceID(activity), 0, 0, new IApiListener<UOrderResult>() {
            public void onSuccess(final UOrderResult result) {
                // The work is posted to the UI thread whichever thread delivers the callback,
                // because it touches views.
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
                        // R_CODE_FAIL carries the server's message for the user and is shown as
                        // is. Other codes get the generic text.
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
        // Null until onCreateView has run. This shows the full price again, then the selected
        // method applies its discount to the new price.
        if (txtPayPrice != null) {
            txtPayPrice.setText(df.format(order.getPrice() / 100.0));
            refreshCurrPayMethod(currPayMethod);
        }
    }
}
