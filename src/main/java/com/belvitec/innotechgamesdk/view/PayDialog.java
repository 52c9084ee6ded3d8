/*
 * Presents a payment picker with three options and carries each one through to a single
 * IInnotechSDKPayListener. The Google option hands the parameters to InnotechSDK.googlePay. The
 * wallet option creates a server order for the caller's amount, runs a MOL payment for that
 * amount, then sends the returned paymentId back to the server for verification. The point-card
 * option creates an order with no amount, runs a MOL payment without an amount, and verifies it
 * through molPayment. The orderModel field carries the created order from the order callback to
 * the verification step, so verification only has an order id after a successful order call.
 * Construct the dialog, optionally call setPointCard, then call show.
 */
package com.belvitec.innotechgamesdk.view;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.InnotechSDK;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.UserPaymentServiceImpl;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKPayListener;
import com.belvitec.innotechgamesdk.model.CommonModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.ITOrderModel;
import com.belvitec.innotechgamesdk.model.MolResultModel;
import com.belvitec.innotechgamesdk.model.PayParamsModel;
import com.belvitec.innotechgamesdk.model.PayResultModel;
import com.belvitec.innotechgamesdk.subscribers.ProgressSubscriber;
import com.belvitec.innotechgamesdk.subscribers.SubscriberNextErrorListener;
import com.belvitec.innotechgamesdk.util.L;
import com.belvitec.innotechgamesdk.util.ParamsUtils;
import com.mol.payment.MOLPayment;
import com.mol.payment.PaymentListener;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * 支付选择框：谷歌支付、MOL钱包支付和MOL点卡支付
 */
public class PayDialog implements View.OnClickListener {

    /**
     * Request codes for needPermission, one per MOL flow; Android passes the chosen code back to
     * the activity's permission result callback.
     */
    private static final int MOLPAY_PERMISSIONS_REQUEST = 1001;
    private static final int MOLPAY_WITHOUT_AMOUNT_PERMISSIONS_REQUEST = 1002;
    private static final int MOLQUERY_PERMISSIONS_REQUEST = 1003;
    private Dialog dialog;

    /**
     * MOL credentials read from string resources in the constructor and handed to every MOLPayment
     * created by the two MOL flows.
     */
    private String Secret_Key;
    private String Application_Code;

    private Context context;
    private View rootView;
    private ImageView google_payView,walletView;
    private TextView tipView;
    private View lineView;
    private ImageView pointCardView;
    /**
     * Decides whether the point-card button, divider and tip text are visible; it stays false
     * until setPointCard is called.
     */
    private boolean hasPointCard;
    /**
     * Order returned by the server's order call, set on a 200 reply just before the MOL payment
     * starts and read when the MOL receipt is submitted; if it is null at that point, the listener
     * gets 200 with a null result.
     */
    private ITOrderModel orderModel;
    private PayParamsModel payParamsModel;
    private IInnotechSDKPayListener payListener;

    /**
     * 构造方法
     * @param context
     * @param payParamsModel 支付参数
     * @param payListener 支付回调
     */
    public PayDialog(Context context, PayParamsModel payParamsModel,IInnotechSDKPayListener payListener) {
        this.context = context;
        this.payParamsModel = payParamsModel;
        this.payListener = payListener;
        this.Secret_Key=context.getResources().getString(R.string.mol_secret_key);
        this.Application_Code=context.getResources().getString(R.string.mol_application_code);
        init();
    }

    private void init() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_pay, null);
        google_payView = (ImageView) rootView.findViewById(R.id.iv_google_pay);
        walletView=(ImageView)rootView.findViewById(R.id.iv_wallet);
        pointCardView = (ImageView) rootView.findViewById(R.id.iv_point_card);
        tipView = (TextView) rootView.findViewById(R.id.tv_tip);
        lineView = rootView.findViewById(R.id.v_line);
        google_payView.setOnClickListener(this);
        walletView.setOnClickListener(this);
        pointCardView.setOnClickListener(this);
        // init runs from the constructor before any setPointCard call, so hasPointCard is always
        // false here and the point-card row starts hidden; setPointCard repeats this toggle later.
        if (hasPointCard) {
            pointCardView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
        } else {
            pointCardView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
        }

        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(rootView);
        // Back press and outside touches close the dialog without any call to payListener, because
        // only the click branches start a flow.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        dialogWindow.setAttributes(lp);
    }

    /**
     * 展示弹窗
     */
    public Dialog show() {
        dialog.show();
        return dialog;
    }

    /**
     * 按钮点击监听器
     */
    @Override
    public void onClick(View v) {
        // The listener is set on the shared googlePay object before pay, so the result goes to
        // this caller's listener. Each branch dismisses the dialog right after starting its flow;
        // the network and MOL callbacks still run afterwards because they hold this object, not
        // the dialog.
        if (v.getId() == R.id.iv_google_pay) {
            InnotechSDK.googlePay.setPayListener(payListener);
            InnotechSDK.googlePay.pay(payParamsModel);
            dialog.dismiss();
        }else if (v.getId()==R.id.iv_wallet){
            onMOLPay();
            dialog.dismiss();
        } else if (v.getId() == R.id.iv_point_card) {
            createMOLPayWithOutAmountOrder();
            dialog.dismiss();
        }
    }

    /**
     * MOL支付，分为创建订单，完成订单两个步骤
     */
    private void onMOLPay() {
        // Order request for the wallet flow. Gson serializes the common block, ParamsUtils adds
        // the user fields, and rolename is added only when non-empty. pay_type 3 and order_type 1
        // are fixed codes, and the product id is used as both order_product_id and order_title.
        Map<String, String> params = new HashMap<String, String>();
        params.put("common", new Gson().toJson(CommonModel.getInstance()));
        ParamsUtils.setUserParams(params);
        if (!TextUtils.isEmpty(payParamsModel.getRoleName())) {
            params.put("rolename", payParamsModel.getRoleName());
        }
        params.put("product_unit", "" + payParamsModel.getProductUnit());
        params.put("product_count", "" + payParamsModel.getProductCount());
        params.put("order_amount", "" + payParamsModel.getAmount());
        params.put("order_currency", payParamsModel.getCurrency());
        params.put("pay_type", "3");
        params.put("order_type", "1");
        params.put("order_product_id", payParamsModel.getProductId());
        params.put("order_title", payParamsModel.getProductId());
        params.put("order_goods", "");
        // The signature is computed from the map as it stands here, after every field is in place,
        // so a field added after this line would be sent without being part of what getSign saw.
        String sign = ParamsUtils.getSign(params);
        UserPaymentServiceImpl.getInstance().order(new ProgressSubscriber<HttpResultModel<ITOrderModel>>(
                new SubscriberNextErrorListener<HttpResultModel<ITOrderModel>>() {
                    @Override
                    public void onError() {
                        if (payListener != null) {
                            L.e(context.getString(R.string.error_create_order));
                            payListener.onPay(400002, context.getString(R.string.error_create_order), null);
                        }
                    }

                    @Override
                    public void onNext(HttpResultModel<ITOrderModel> resultModel) {
                        // 200 stores the order and moves on to molPay; 10400 passes that code
                        // through with the refresh-token message; any other code, like a failure
                        // in onError, becomes 400002 with the order-creation message. When
                        // payListener is null, both the report and its log line are skipped.
                        if (resultModel.code == 200) {
                            orderModel = resultModel.data;
                            molPay();
                        } else if (resultModel.code == 10400) {
                            if (payListener != null) {
                                L.e(context.getString(R.string.invalidate_refresh_token));
                                payListener.onPay(resultModel.code,
                                        context.getString(R.string.invalidate_refresh_token), null);
                            }
                        } else {
                            if (payListener != null) {
                                L.e(context.getString(R.string.error_create_order));
                                payListener.onPay(400002,
                                        context.getString(R.string.error_create_order), null);
                            }
                        }
                    }
                }, context), params, sign);
    }


    private void molPay() {
        MOLPayment molPayment = new MOLPayment(context,Secret_Key,Application_Code);
        Bundle inputBundle = new Bundle();
        inputBundle.putString("referenceId",makeReferenceId()); //商戶自訂義
        // MOL takes the amount in hundredths, rounded to the nearest unit: an amount of 4.99 gives
        // 499.0, which rounds to 499.
        inputBundle.putLong("amount", Math.round(payParamsModel.getAmount() * 100.0));
        inputBundle.putString("currencyCode", payParamsModel.getCurrency());
        inputBundle.putString("customerId", payParamsModel.getProductId());//商戶自訂義
        // The description is chosen by substring, tested in this order, so an id such as
        // "pack_m700" gets "Super monthly package". Any other id falls back to the product count,
        // so a count of 60 gives "60 Diamonds".
        if(payParamsModel.getProductId().contains("m350")){
            inputBundle.putString("description","monthly package");
        }else if(payParamsModel.getProductId().contains("m700")){
            inputBundle.putString("description","Super monthly package");
        }else if(payParamsModel.getProductId().contains("f1400")){
            inputBundle.putString("description","Forever package");
        }else{
            inputBundle.putString("description",payParamsModel.getProductCount()+" Diamonds");
        }

        // If pay throws, the catch reports 400002 with the payment-error message, the same outcome
        // as a non-success result in the callback.
        try {
            molPayment.pay(context, inputBundle, new PaymentListener() {
                @Override
                public void onBack(int statusCode, Bundle result) {
                    //支付回调，成功后交后台验证当前支付result
                    L.e(result.toString());
                    String code =result.getString("result");
                    if("A10000".equals(code)){
                        String paymentId = result.getString("paymentId");
                        MolResultModel molResultModel = new MolResultModel();
                        molResultModel.setPaymentId(paymentId);
                        // Same request and reply handling as molPayment, built inline for the
                        // wallet flow.
                        if (orderModel != null) {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("common", new Gson().toJson(CommonModel.getInstance()));
                            ParamsUtils.setUserParams(params);
                            if (payParamsModel != null && !TextUtils.isEmpty(payParamsModel.getRoleName())) {
                                params.put("rolename", payParamsModel.getRoleName());
                            }
                            params.put("orderid", orderModel.getOrderid());
                            params.put("partner_orderid", paymentId);
                            params.put("receipt_mol_data", new Gson().toJson(molResultModel));
                            String sign = ParamsUtils.getSign(params);
                            UserPaymentServiceImpl.getInstance().molPayment(new ProgressSubscriber<HttpResultModel<PayResultModel>>
                                    (new SubscriberNextErrorListener<HttpResultModel<PayResultModel>>() {
                                @Override
                                public void onNext(HttpResultModel<PayResultModel> payResultHttpResultModel) {
                                    if (payResultHttpResultModel.code == 200) {
                                        final PayResultModel payResultModel = payResultHttpResultModel.data;
                                        // The MOL paymentId is copied onto the server's result so
                                        // the listener receives it as the partner order id.
                                        payResultModel.setPartner_orderid(paymentId);
                                        if (payListener != null) {
                                            payListener.onPay(200, "购买成功！",payResultModel);
                                        }
                                        L.e("Purchase successful.");
                                    } else if (payResultHttpResultModel.code == 10400) {
                                        if (payListener != null) {
                                            L.e(context.getString(R.string.invalidate_refresh_token));
                                            payListener.onPay(payResultHttpResultModel.code,
                                                    context.getString(R.string.invalidate_refresh_token), null);
                                        }
                                    } else {
                                        if (payListener != null) {
                                            L.e(context.getString(R.string.error_payment));
                                            payListener.onPay(400002, context.getString(R.string.error_payment), null);
                                        }
                                    }
                                }

                                @Override
                                public void onError() {
                                    if (payListener != null) {
                                        L.e(context.getString(R.string.error_payment));
                                        payListener.onPay(400002, context.getString(R.string.error_payment), null);
                                    }
                                }
                            }, context), params, sign);
                        } else{
                            // No saved order means no verification request is made, and the
                            // listener is told 200 with a null result.
                            L.e("掉单了");
                            if (payListener != null) {
                                payListener.onPay(200, "购买成功！",null);
                            }
                            L.e("Purchase successful.");
                        }
                    }else{
                        if (payListener != null) {
                            L.e(context.getString(R.string.error_payment));
                            payListener.onPay(400002, context.getString(R.string.error_payment), null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            L.e(e.getMessage());
            if (payListener != null) {
                payListener.onPay(400002, context.getString(R.string.error_payment), null);
            }
        }
    }

    /**
     * MOL点卡支付：先创建不带金额的订单，成功后再发起支付
     */
    private void createMOLPayWithOutAmountOrder() {
        // One reference id is used twice: as order_product_id in the order request and as
        // referenceId in the later MOL call, so both carry the same value.
        final String referenceId = makeReferenceId();
        Map<String, String> params = new HashMap<String, String>();
        params.put("common", new Gson().toJson(CommonModel.getInstance()));
        ParamsUtils.setUserParams(params);
        if (!TextUtils.isEmpty(payParamsModel.getRoleName())) {
            params.put("rolename", payParamsModel.getRoleName());
        }
        // The point-card order is created without a preset price: unit 1, count 0, amount -1,
        // currency USD and pay_type 4.
        params.put("product_unit", "1");
        params.put("product_count", "0");
        params.put("order_amount","-1");
        params.put("order_currency","USD");
        params.put("pay_type", "4");
        params.put("order_type", "1");
        params.put("order_product_id",referenceId);
        params.put("order_title","mol points pay");
        params.put("order_goods","");
        String sign = ParamsUtils.getSign(params);
        UserPaymentServiceImpl.getInstance().order(new ProgressSubscriber<HttpResultModel<ITOrderModel>>(
                new SubscriberNextErrorListener<HttpResultModel<ITOrderModel>>() {
                    @Override
                    public void onError() {
                        if (payListener != null) {
                            L.e(context.getString(R.string.error_create_order));
                            payListener.onPay(400002, context.getString(R.string.error_create_order), null);
                        }
                    }

                    @Override
                    public void onNext(HttpResultModel<ITOrderModel> resultModel) {
                        // Same reply handling as the wallet order, except that success continues
                        // to the amount-less MOL payment with the saved reference id.
                        if (resultModel.code == 200) {
                            orderModel = resultModel.data;
                            //point card pay
                            onMOLPayWithOutAmount(referenceId);
                        } else if (resultModel.code == 10400) {
                            if (payListener != null) {
                                L.e(context.getString(R.string.invalidate_refresh_token));
                                payListener.onPay(resultModel.code,
                                        context.getString(R.string.invalidate_refresh_token), null);
                            }
                        } else {
                            if (payListener != null) {
                                L.e(context.getString(R.string.error_create_order));
                                payListener.onPay(400002,
                                        context.getString(R.string.error_create_order), null);
                            }
                        }
                    }
                }, context), params, sign);
    }

    /**
     * 发起不带金额的MOL点卡支付
     * @param referenceId
     */
    private void onMOLPayWithOutAmount(final String referenceId) {
        MOLPayment molPayment = new MOLPayment(context,Secret_Key,Application_Code);
        Bundle inputBundle = new Bundle();
        // Unlike molPay, the bundle has no amount or currency; the referenceId is the one already
        // sent with the order.
        inputBundle.putString("referenceId",referenceId); //商戶自訂義
        inputBundle.putString("customerId", payParamsModel.getProductId());//商戶自訂義
        inputBundle.putString("description","corresponding Diamonds");
        try {
            molPayment.pay(context, inputBundle, new PaymentListener() {
                @Override
                public void onBack(int statusCode, Bundle result) {
                    //支付回调，成功后交后台验证当前支付result
                    L.e(result.toString());
                    String code =result.getString("result");
                    // Only "A10000" proceeds, to molPayment with the paymentId; every other result
                    // reports 400002 with the payment-error message.
                    if("A10000".equals(code)){
                        String paymentId = result.getString("paymentId");
                        // MOL reports the amount in hundredths, and integer division drops the
                        // remainder, so 499 becomes 4.
                        long amount = result.getLong("amount")/100;//mol 传的时候 *100
                        String currencyCode = result.getString("currencyCode");
                        // Reads 0 when the key is absent from the result bundle.
                        double virtualCurrencyAmount = result.getDouble("virtualCurrencyAmount", 0);
                        BigDecimal virtualCurrency = new BigDecimal(virtualCurrencyAmount);
                        virtualCurrency.setScale(0, BigDecimal.ROUND_UP);
                        MolResultModel molResultModel = new MolResultModel();
                        molResultModel.setPaymentId(paymentId);
                        molPayment(paymentId,molResultModel);
                    }else{
                        if (payListener != null) {
                            L.e(context.getString(R.string.error_payment));
                            payListener.onPay(400002, context.getString(R.string.error_payment), null);
                        }
                    }
                }
            });
        } catch (Exception e) {
            L.e(e.getMessage());
            if (payListener != null) {
                payListener.onPay(400002, context.getString(R.string.error_payment), null);
            }
        }
    }

    /**
     * android 支付需加权限
     * @param requestCode
     * @return
     */
    private boolean needPermission(int requestCode) {
        // Returns false when READ_PHONE_STATE is already granted. Otherwise it asks the user for
        // it and returns true, and Android passes requestCode back to the activity's result
        // callback. The cast means context must be an Activity.
        boolean need = false;
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    requestCode);
            need = true;
        }
        return need;
    }

    /**
     * 用时间戳生成referenceId
     * @return
     */
    public String makeReferenceId() {
        // Keeps only the low 32 bits of the current millisecond time, so the number is between 0
        // and 4294967295; a time of 4294967297 would give "RID1". Two calls within the same
        // millisecond return the same id.
        String cid = "RID" + (System.currentTimeMillis() & 0xffffffffL);
        return cid;

    }

    /**
     * Sends the MOL receipt for the point-card flow and maps the reply. 200 passes the server
     * result with paymentId attached; 10400 passes through with the refresh-token message; any
     * other code, or an error, gives 400002 with the payment-error message. It depends on
     * orderModel having been set by the preceding order call.
     */
    private void molPayment(final String paymentId, final MolResultModel molResultModel) {
        if (orderModel != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("common", new Gson().toJson(CommonModel.getInstance()));
            ParamsUtils.setUserParams(params);
            if (payParamsModel != null && !TextUtils.isEmpty(payParamsModel.getRoleName())) {
                params.put("rolename", payParamsModel.getRoleName());
            }
            params.put("orderid", orderModel.getOrderid());
            params.put("partner_orderid", paymentId);
            params.put("receipt_mol_data", new Gson().toJson(molResultModel));
            String sign = ParamsUtils.getSign(params);
            UserPaymentServiceImpl.getInstance().molPayment(new ProgressSubscriber<HttpResultModel<PayResultModel>>
                    (new SubscriberNextErrorListener<HttpResultModel<PayResultModel>>() {
                        @Override
                        public void onNext(HttpResultModel<PayResultModel> payResultHttpResultModel) {
                            if (payResultHttpResultModel.code == 200) {
                                final PayResultModel payResultModel = payResultHttpResultModel.data;
                                payResultModel.setPartner_orderid(paymentId);
                                if (payListener != null) {
                                    payListener.onPay(200, "购买成功！",payResultModel);
                                }
                                L.e("Purchase successful.");
                            } else if (payResultHttpResultModel.code == 10400) {
                                if (payListener != null) {
                                    L.e(context.getString(R.string.invalidate_refresh_token));
                                    payListener.onPay(payResultHttpResultModel.code,
                                            context.getString(R.string.invalidate_refresh_token), null);
                                }
                            } else {
                                if (payListener != null) {
                                    L.e(context.getString(R.string.error_payment));
                                    payListener.onPay(400002, context.getString(R.string.error_payment), null);
                                }
                            }
                        }

                        @Override
                        public void onError() {
                            if (payListener != null) {
                                L.e(context.getString(R.string.error_payment));
                                payListener.onPay(400002, context.getString(R.string.error_payment), null);
                            }
                        }
                    }, context), params, sign);
        } else{
            // Without an order to verify against, no request is sent and the listener is told 200
            // with a null result.
            L.e("掉单了");
            if (payListener != null) {
                payListener.onPay(200, "购买成功！",null);
            }
            L.e("Purchase successful.");
        }
    }

    /**
     * 设置点卡支付框
     * @param hasPointCard
     * @return
     */
    public PayDialog setPointCard(boolean hasPointCard) {
        // Changes view visibility directly, so it works before or after show; it returns this so
        // it can be chained with show.
        this.hasPointCard = hasPointCard;
        if (hasPointCard) {
            pointCardView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            tipView.setVisibility(View.VISIBLE);
        } else {
            pointCardView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            tipView.setVisibility(View.GONE);
        }
        return this;
    }
}
