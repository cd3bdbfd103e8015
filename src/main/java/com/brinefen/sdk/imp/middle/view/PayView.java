/*
 * Shows a payment-method picker for one order and dispatches payment for the chosen method. The
 * constructor reads the order id, a PayInfo and a sandbox flag from the bundle. It wires the
 * radios to onClick, which keeps the chosen method in payType for the pay button to read. Alipay
 * requests the order through LittleApiImp.alipay and then posts a message to mHandler, which
 * reports success through the pay callback when the result status is "9000". WeChat and sandbox
 * payments hand the order id to WebPayView and close this screen, while the close button and any
 * key press report failure code 0.
 */
package com.brinefen.sdk.imp.middle.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinefen.sdk.activity.ContainerActivity;
import com.brinefen.sdk.activity.WebPayView;
import com.brinefen.sdk.imp.middle.YoFiSdkImp;
import com.brinefen.sdk.imp.middle.common.Constants;
import com.brinefen.sdk.imp.middle.data.PayInfo;
import com.brinefen.sdk.imp.middle.dialog.LoadingDialog;
import com.brinefen.sdk.imp.middle.manager.LittleApiImp;
import com.brinefen.sdk.interfaces.IContainerView;
import com.brinefen.sdk.utils.ToastUtils;
import com.brinefen.sdk.web.PayResult;
import com.brinefen.sdk.web.WebAPICallback;
import com.brinefen.sdk.widget.WidgetUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayView implements IContainerView, View.OnClickListener {
    /**
     * Owning activity: every view is looked up from its content view, and finishing it ends this
     * screen.
     */
    private ContainerActivity activity;
    /**
     * Order id from the bundle, passed both to LittleApiImp.alipay and to WebPayView.
     */
    private String orderId = "";
    private PayInfo payInfo;
    RadioButton radioAli, radioWechat, radioSandBox;
    RelativeLayout layoutAli, layoutWechat, layoutSandBox;
    /**
     * Value of a Constants.PAY_TYPE entry. It starts as ALI, is changed only by onClick, and is
     * read by the pay button.
     */
    private int payType;
    /**
     * Empty when the preference is missing. checkTimeInWeek reads a string in this form as epoch
     * milliseconds.
     */
    private String registerTime;
    private Button btnClose;

    public PayView(ContainerActivity activity, Bundle bundle) {
        this.activity = activity;
        // Reads key "time" from the private "REGISTER_TIME" preferences, with "" as the default.
        SharedPreferences sp = activity.getSharedPreferences("REGISTER_TIME", Context.MODE_PRIVATE);
        this.registerTime = sp.getString("time", "");
        // Bundle.getInt gives 0 when the key is absent, so the sandbox row is shown only for an
        // explicit 1.
        int sandBox = bundle.getInt(Constants.SANDBOX);
        payType = Constants.PAY_TYPE.ALI.getValue();

        // The content view must be set before any findViewById below. Ids are resolved by name at
        // runtime, and getIdentifier returns 0 for an unknown name.
        activity.setContentView(activity.getResources().getIdentifier("payview", "layout", activity.getPackageName()));
        btnClose = activity.findViewById(activity.getResources().getIdentifier("wypay_bt_close", "id", activity.getPackageName()));
        layoutAli = activity.findViewById(activity.getResources().getIdentifier("layout_ali", "id", activity.getPackageName()));
        layoutWechat = activity.findViewById(activity.getResources().getIdentifier("layout_wechat", "id", activity.getPackageName()));
        layoutSandBox = activity.findViewById(activity.getResources().getIdentifier("layout_sandbox", "id", activity.getPackageName()));

        // Any value other than 1 leaves the sandbox row with the visibility given in the layout.
        if (sandBox == 1) {
            layoutSandBox.setVisibility(View.VISIBLE);
        }

        radioAli = activity.findViewById(activity.getResources().getIdentifier("radio_ali", "id", activity.getPackageName()));
        // All three radios share this object as listener, and onClick tells them apart by view id.
        radioAli.setOnClickListener(this);

        radioWechat = activity.findViewById(activity.getResources().getIdentifier("radio_wechat", "id", activity.getPackageName()));
        radioWechat.setOnClickListener(this);

        radioSandBox = activity.findViewById(activity.getResources().getIdentifier("radio_sandbox", "id", activity.getPackageName()));
        radioSandBox.setOnClickListener(this);

        orderId = bundle.getString(Constants.APP_ORDER_ID);
        payInfo = bundle.getParcelable(Constants.PAY_INFO);

        TextView tvProductName = activity.findViewById(activity.getResources().getIdentifier("tx_product_name", "id", activity.getPackageName()));
        TextView tvAmount = activity.findViewById(activity.getResources().getIdentifier("tx_amount", "id", activity.getPackageName()));

        tvProductName.setText(payInfo.getProductName());
        // Shows the amount as the raw string, which mHandler later parses as a float.
        tvAmount.setText(payInfo.getAmount());

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing counts as a failed payment with code 0, reported before the activity
                // finishes.
                YoFiSdkImp.instance().getPayCallback().onFailed(0);
                activity.finish();
            }
        });

        Button btnPay = activity.findViewById(activity.getResources().getIdentifier("btn_pay", "id", activity.getPackageName()));

        WidgetUtil.setButtonStateChangeListener(btnPay);

        btnPay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any payType outside the three known values makes the pay button do nothing.
                if (payType == Constants.PAY_TYPE.ALI.getValue()) {
                    doAlipay();
                }else if(payType == Constants.PAY_TYPE.WECHAT.getValue()) {
                    doWechatPay();
                }else if(payType == Constants.PAY_TYPE.SANDBOX.getValue()) {
                    doSandBoxPay();
                }
            }
        });

    }

    /**
     * payment type radio click
     */
    @Override
    public void onClick(View v) {
        // Ids are re-resolved by name on every click. Each branch checks exactly one radio,
        // highlights only its row, and clears the other two backgrounds with resource 0.
        if (v.getId() == activity.getResources().getIdentifier("radio_ali", "id", activity.getPackageName())) {
            radioAli.setChecked(true);
            radioWechat.setChecked(false);
            radioSandBox.setChecked(false);
            payType = Constants.PAY_TYPE.ALI.getValue();
            layoutAli.setBackgroundResource(activity.getResources().getIdentifier("img_bg_light_blue_2x", "drawable", activity.getPackageName()));
            layoutWechat.setBackgroundResource(0);
            layoutSandBox.setBackgroundResource(0);
        } else if (v.getId() == activity.getResources().getIdentifier("radio_wechat", "id", activity.getPackageName())) {
            radioAli.setChecked(false);
            radioWechat.setChecked(true);
            radioSandBox.setChecked(false);
            payType = Constants.PAY_TYPE.WECHAT.getValue();
            layoutAli.setBackgroundResource(0);
            layoutWechat.setBackgroundResource(activity.getResources().getIdentifier("img_bg_light_blue_2x", "drawable", activity.getPackageName()));
            layoutSandBox.setBackgroundResource(0);
        } else if (v.getId() == activity.getResources().getIdentifier("radio_sandbox", "id", activity.getPackageName())) {
            radioAli.setChecked(false);
            radioWechat.setChecked(false);
            radioSandBox.setChecked(true);
            payType = Constants.PAY_TYPE.SANDBOX.getValue();
            layoutAli.setBackgroundResource(0);
            layoutWechat.setBackgroundResource(0);
            layoutSandBox.setBackgroundResource(activity.getResources().getIdentifier("img_bg_light_blue_2x", "drawable", activity.getPackageName()));
        }
    }

    /**
     * alipay
     */
    private void doAlipay() {
        if (checkAppInstalled(activity, "alipays://")) {
            // The loading dialog stays up for the request and is dismissed in both onSuccess and
            // onFailure.
            LoadingDialog dialog = new LoadingDialog(activity, activity.getResources().getString(activity.getResources().getIdentifier("paying", "string", activity.getPackageName())));
            dialog.show();

            LittleApiImp.alipay(orderId, new WebAPICallback() {
                @Override
                public void onSuccess(JSONObject result) {

                    // Starts at 0. If "code" is missing or not an int, the JSONException is
                    // caught, code stays 0, and the success branch runs.
                    int code = 0;

                    try {
                        code = result.getInt("code");
                        result.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    dialog.dismiss();

                    // The worker thread only posts a message with what = 1, so mHandler's work
                    // runs on the handler's own thread.
                    if (code == 0) {
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 1;
                                mHandler.sendMessage(msg);
                            }
                        };
                        Thread mAlipayThread = new Thread(payRunnable);
                        mAlipayThread.start();

                    } else {
                        // A non-zero code shows the server's "msg". If "msg" is missing, the
                        // exception is printed and no toast appears.
                        try {
                            ToastUtils.show(activity, result.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorResponse) {
                    dialog.dismiss();
                    ToastUtils.show(activity, errorResponse);
                }
            });
        } else {
            Log.d(Constants.TAG, "zhifubao not installed");
            ToastUtils.show(activity, activity.getResources().getString(activity.getResources().getIdentifier("alipay_app_install", "string", activity.getPackageName())));
        }
    }

    /**
     * wechat
     */
    private void doWechatPay() {
        // Hands payment to WebPayView with the order id, BOTH_H5 false and pay type WECHAT. This
        // screen finishes without calling the pay callback itself.
        Intent intent = new Intent();
        Bundle bundle_intent = new Bundle();

        intent.setClass(activity, WebPayView.class);
        bundle_intent.putString(Constants.APP_ORDER_ID, orderId);
        bundle_intent.putBoolean(Constants.BOTH_H5, false);
        bundle_intent.putInt(Constants.PAY_TYPE_KEY, Constants.PAY_TYPE.WECHAT.getValue());
        intent.putExtras(bundle_intent);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Same hand-off as doWechatPay, differing only in pay type SANDBOX.
     */
    private void doSandBoxPay() {
        Intent intent = new Intent();
        Bundle bundle_intent = new Bundle();

        intent.setClass(activity, WebPayView.class);
        bundle_intent.putString(Constants.APP_ORDER_ID, orderId);
        bundle_intent.putBoolean(Constants.BOTH_H5, false);
        bundle_intent.putInt(Constants.PAY_TYPE_KEY, Constants.PAY_TYPE.SANDBOX.getValue());
        intent.putExtras(bundle_intent);
        activity.startActivity(intent);
        activity.finish();
    }


    /**
     * Detect whether the application is installed through the link scheme
     */
    public static boolean checkAppInstalled(Context context, String pkgUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(pkgUrl));
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * key press, reported as a failed payment
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key event. The activity is not finished here, so the screen
        // stays open after reporting the failure.
        YoFiSdkImp.instance().getPayCallback().onFailed(0);
        return true;
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestory() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * logs the request code
     */
    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        Log.d(Constants.TAG, "requestCode = " + requestCode);
    }

    /**
     * A Handler built with no arguments uses the Looper of the thread that creates this PayView.
     * It reads msg.obj as a String map for PayResult, and acts only on status "9000".
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            @SuppressWarnings("unchecked")
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                Bundle params = new Bundle();
                // The amount string is parsed as a float and truncated toward zero, so "6.99"
                // gives 6. A non-numeric amount throws NumberFormatException.
                int amount = (int) Float.parseFloat(payInfo.getAmount());
                params.putInt("amount", amount);
                // The Purchase event is recorded before the success callback and before the
                // activity finishes.
                YoFiSdkImp.instance().eventRecord(Constants.YoFiEventName.Purchase, params);
                YoFiSdkImp.instance().getPayCallback().onSuccess("pay success");
                activity.finish();
            }
        }
    };


    /**
     * Returns true when the URL contains "platformapi/startapp", or both substrings anywhere. For
     * example, "platformapi/x/startapp" also matches. A null url throws.
     */
    public boolean parseScheme(String url) {
        boolean result = false;
        if (url.contains("platformapi/startapp")) {
            result = true;
        } else {
            if (url.contains("platformapi") && url.contains("startapp")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * An empty string returns false. Otherwise it counts whole elapsed days, dividing by
     * 86,400,000 ms with truncation, so 6.9 days gives 6 (true) and 7.0 gives 7 (false). A start
     * time in the future gives a negative count and returns true, and a non-numeric string throws
     * NumberFormatException.
     */
    private boolean checkTimeInWeek(String startTime) {
        if (startTime.equals("")) {
            return false;
        }
        long start = Long.parseLong(startTime);
        long currentTime = System.currentTimeMillis();
        long spendTime = currentTime - start;
        int days = (int) (spendTime / (1000 * 60 * 60 * 24));
        Log.e("kuaishou", "days = " + days);
        return days < 7;
    }

    private void toBindView(){

    }

    /**
     * 触摸事件
     *
     * @param event MotionEvent
     * @return boolean
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Never consumes touch events.
        return false;
    }
}
