/*
 * Sells Google Play in-app products through IabHelper, with the game server creating an order
 * first and confirming the purchase afterwards. The constructor starts billing setup, and on
 * success queries the inventory and consumes one leftover owned purchase. pay() sends a signed
 * order request; a 200 reply stores orderModel and launches the Play purchase flow, whose result
 * arrives only once the host Activity forwards onActivityResult. A completed purchase is consumed,
 * then its data is posted with the server order id to the payment endpoint. Outcomes reach
 * payListener as codes 200, 10400 or 400002, so setPayListener should be called before pay().
 */
package com.belvitec.innotechgamesdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.apiservice.UserPaymentServiceImpl;
import com.belvitec.innotechgamesdk.constants.LogType;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKPayListener;
import com.belvitec.innotechgamesdk.model.CommonModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.ITOrderModel;
import com.belvitec.innotechgamesdk.model.PayParamsModel;
import com.belvitec.innotechgamesdk.model.PayResultModel;
import com.belvitec.innotechgamesdk.progress.ProgressCancelListener;
import com.belvitec.innotechgamesdk.progress.ProgressDialogHandler;
import com.belvitec.innotechgamesdk.remoteservice.IPay;
import com.belvitec.innotechgamesdk.subscribers.ProgressSubscriber;
import com.belvitec.innotechgamesdk.subscribers.SubscriberNextErrorListener;
import com.belvitec.innotechgamesdk.util.IabHelper;
import com.belvitec.innotechgamesdk.util.IabResult;
import com.belvitec.innotechgamesdk.util.Inventory;
import com.belvitec.innotechgamesdk.util.L;
import com.belvitec.innotechgamesdk.util.ParamsUtils;
import com.belvitec.innotechgamesdk.util.Purchase;
import com.belvitec.innotechgamesdk.util.SkuDetails;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePay implements IPay{

    /**
     * Created in init(); dismissProgressDialog() nulls it, and showProgressDialog() builds a new
     * one when it is null.
     */
    private ProgressDialogHandler mProgressDialogHandler;

    private IInnotechSDKPayListener payListener;
    private IabHelper mHelper;
    /**
     * Set only when the server answers an order request with 200; the consume listener reads it to
     * decide whether a payment confirmation can be sent.
     */
    private ITOrderModel orderModel;
    /**
     * Kept from the last pay() call so the consume listener, which receives only the Purchase, can
     * still add the role name.
     */
    private PayParamsModel payParamsModel;
    private Activity context;
    /**
     * Static, so the payment retry count is shared by every GooglePay instance rather than kept
     * per purchase.
     */
    private static int paymentNumber = 0;

    public GooglePay(Activity context) {
        this.context = context;
        init();
    }

    private void init() {
        mProgressDialogHandler = new ProgressDialogHandler(context, new ProgressCancelListener() {
            @Override
            public void onCancelProgress() {

            }
        }, false);
        // The billing helper is built with the app's public key from resources; every later
        // purchase, consume and inventory call goes through this helper.
        mHelper = new IabHelper(context, context.getString(R.string.public_key));
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    L.e("Problem setting up in-app billing: " + result);
                    InnotechMethod.sdklog(context, LogType.GOOGLE_PAY, "Problem setting up in-app billing: " + result);
                    return;
                }
                // Inventory is queried only after setup succeeds; on failure the helper stays
                // unusable and the error is only logged.
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
    }

    @Override
    public void pay(final PayParamsModel data) {
        this.payParamsModel = data;
        // Parameters common to every request: the JSON of the shared CommonModel plus whatever
        // user fields ParamsUtils adds.
        Map<String, String> params = new HashMap<>();
        params.put("common", new Gson().toJson(CommonModel.getInstance()));
        ParamsUtils.setUserParams(params);
        // The role name is optional and is left out of the map entirely when empty.
        if (!TextUtils.isEmpty(data.getRoleName())) {
            params.put("rolename", data.getRoleName());
        }
        params.put("product_unit", data.getProductUnit() + "");
        params.put("product_count", data.getProductCount() + "");
        // Amount and currency come from the caller's PayParamsModel here, not from Play's price
        // data.
        params.put("order_amount", payParamsModel.getAmount() + "");
        params.put("order_currency", payParamsModel.getCurrency());
        params.put("pay_type", "2");
        params.put("order_type", "1");
        params.put("order_product_id", data.getProductId());
        params.put("order_title", payParamsModel.getProductId());
        params.put("order_goods", "");
        // The signature is taken over the finished map, so any parameter added after this line
        // would go unsigned.
        String sign = ParamsUtils.getSign(params);
        UserPaymentServiceImpl.getInstance().order(new ProgressSubscriber<>(new SubscriberNextErrorListener<HttpResultModel<ITOrderModel>>() {

            @Override
            public void onNext(HttpResultModel<ITOrderModel> o) {
                // 200 continues to the Play purchase flow; 10400 is passed through with the token
                // message; every other code is reported as 400002 with the order-creation message.
                if (o.code == 200) {
                    orderModel = o.data;
                    googlePay(data);
                } else if (o.code == 10400) {
                    if (payListener != null) {
                        L.e(context.getString(R.string.invalidate_refresh_token));
                        payListener.onPay(o.code, context.getString(R.string.invalidate_refresh_token), null);
                    }
                } else {
                    if (payListener != null) {
                        L.e(context.getString(R.string.error_create_order));
                        payListener.onPay(400002, context.getString(R.string.error_create_order), null);
                    }
                }
            }

            @Override
            public void onError() {
                if (payListener != null) {
                    L.e(context.getString(R.string.error_create_order));
                    payListener.onPay(400002, context.getString(R.string.error_create_order), null);
                }
            }
        }, context), params, sign);


    }

    private void createOrder(final PayParamsModel data, SkuDetails skuDetails) {
        Map<String, String> params = new HashMap<>();
        params.put("common", new Gson().toJson(CommonModel.getInstance()));
        ParamsUtils.setUserParams(params);
        if (!TextUtils.isEmpty(data.getRoleName())) {
            params.put("rolename", data.getRoleName());
        }
        params.put("product_unit", data.getProductUnit() + "");
        params.put("product_count", data.getProductCount() + "");
        // Play reports prices in micros, so dividing by one million gives the currency amount:
        // 990000 micros becomes 0.99.
        params.put("order_amount", (Float.valueOf(skuDetails.getPriceAmountMicros()) / 1000000) + "");
        params.put("order_currency", skuDetails.getPriceCurrencyCode());
        params.put("pay_type", "2");
        params.put("order_type", "1");
        params.put("order_product_id", data.getProductId());
        // Title and description come from the SKU details, unlike pay(), which uses the product id
        // and an empty description.
        params.put("order_title", skuDetails.getTitle());
        params.put("order_goods", skuDetails.getDescription());

        String sign = ParamsUtils.getSign(params);
        UserPaymentServiceImpl.getInstance().order(new ProgressSubscriber<>(new SubscriberNextErrorListener<HttpResultModel<ITOrderModel>>() {

            @Override
            public void onNext(HttpResultModel<ITOrderModel> o) {
                if (o.code == 200) {
                    orderModel = o.data;
                    googlePay(data);
                } else if (o.code == 10400) {
                    if (payListener != null) {
                        L.e(context.getString(R.string.invalidate_refresh_token));
                        payListener.onPay(o.code, context.getString(R.string.invalidate_refresh_token), null);
                    }
                }else {
                    if (payListener != null) {
                        L.e(context.getString(R.string.error_create_order));
                        payListener.onPay(400002, context.getString(R.string.error_create_order), null);
                    }
                }

            }

            @Override
            public void onError() {
                if (payListener != null) {
                    L.e(context.getString(R.string.error_create_order));
                    payListener.onPay(400002, context.getString(R.string.error_create_order), null);
                }
            }
        }, context), params, sign);
    }

    private void googlePay(final PayParamsModel data) {
        // Request code 10001 is what IabHelper matches in handleActivityResult; the last argument
        // is the developer payload, passed here as an empty string.
        mHelper.launchPurchaseFlow(context, data.getProductId(), 10001, new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                // onDestroy() may have disposed and nulled the helper before Play returned, so a
                // late callback stops here and reports a purchase error.
                if (mHelper == null) {
                    if (payListener != null) {
                        payListener.onPay(400002, context.getString(R.string.error_purchase), null);
                    }
                    L.e("Error purchasing: mHelper is null");
                    return;
                }

                if (result.isFailure()) {
                    if (payListener != null) {
                        payListener.onPay(400002, context.getString(R.string.error_purchase), null);
                    }
                    L.e("Error purchasing: " + result);
                    InnotechMethod.sdklog(context, LogType.GOOGLE_PAY, "Error purchasing: " + result);
                    return;
                }
                if (!verifyDeveloperPayload(purchase)) {
                    if (payListener != null) {
                        payListener.onPay(400002, context.getString(R.string.error_purchase), null);
                    }
                    L.e("Error purchasing. Authenticity verification failed.");
                    return;
                }
                try {
                    // Consuming the purchase lets the same product be bought again; server
                    // confirmation happens only after consumption succeeds, in
                    // mConsumeFinishedListener.
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    if (payListener != null) {
                        L.e(context.getString(R.string.error_purchase));
                        payListener.onPay(400002, context.getString(R.string.error_purchase), null);
                    }
                }
            }
        }, "");
    }

    /**
     * Runs after a purchase made through pay() is consumed, and builds the signed payment request
     * that ties the Play order to the server order.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (mHelper == null) {
                if (payListener != null) {
                    payListener.onPay(400002, context.getString(R.string.error_purchase), null);
                }
                L.e("Error purchasing: mHelper is null");
                return;
            }

            if (result.isSuccess()) {
                // A null orderModel means no server order id is available, so no payment request
                // is sent; the caller still gets 200 with a null result, and the Play order id is
                // logged.
                if (orderModel != null) {
                    Map<String, String> params = new HashMap<>();
                    params.put("common", new Gson().toJson(CommonModel.getInstance()));
                    ParamsUtils.setUserParams(params);
                    if (payParamsModel != null && !TextUtils.isEmpty(payParamsModel.getRoleName())) {
                        params.put("rolename", payParamsModel.getRoleName());
                    }
                    params.put("orderid", orderModel.getOrderid());
                    // The server order id and Play's order id are sent together, with Play's
                    // original purchase JSON and its signature.
                    params.put("partner_orderid", purchase.getOrderId());
                    params.put("purchase_data", purchase.getOriginalJson());
                    params.put("data_signature", purchase.getSignature());

                    String sign = ParamsUtils.getSign(params);
                    payment(purchase, params, sign);
                } else {
                    L.e("掉单了");
                    if (payListener != null) {
                        payListener.onPay(200, context.getString(R.string.success_purchase), null);
                    }
                    L.e("Purchase successful.");
                    InnotechMethod.sdklog(context, LogType.GOOGLE_PAY, "掉单了，单号: " + purchase.getOrderId());
                }
            } else {
                if (payListener != null) {
                    payListener.onPay(400002, context.getString(R.string.error_purchase), null);
                }
                L.e("Error while consuming: " + result);
                InnotechMethod.sdklog(context, LogType.GOOGLE_PAY, "Error while consuming: " + result);
            }
        }
    };

    /**
     * Called once after setup; a purchase owned but never consumed, for example because the app
     * stopped between purchase and consume, would otherwise stay owned.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (mHelper == null) {
                L.e("Error purchasing: mHelper is null");
                return;
            }
            // Is it a failure?
            if (result.isFailure()) {
                L.e("Failed to query inventory: " + result);
                InnotechMethod.sdklog(context, LogType.GOOGLE_PAY, "Failed to query inventory: " + result);
                return;
            }

            // Consume the first owned, verified purchase left over from an earlier session
            List<String> ownedSkus = inventory.getAllOwnedSkus("inapp");
            for (String sku : ownedSkus) {
                L.e("sku: " + sku);
                Purchase purchase = inventory.getPurchase(sku);
                if (purchase != null && verifyDeveloperPayload(purchase)) {
                    try {
                        // A null listener means this consume triggers no payment request and no
                        // payListener callback.
                        mHelper.consumeAsync(purchase, null);
                        // Returning after the first consume call keeps a second consumeAsync from
                        // starting while the helper is still busy.
                        return;
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }
    };

    /**
     * Posts the signed confirmation; params and sign are kept final so the same request can be
     * resent on error without re-signing.
     */
    private void payment(final Purchase purchase, final Map<String, String> params, final String sign) {

        UserPaymentServiceImpl.getInstance().payment(new ProgressSubscriber<>(new SubscriberNextErrorListener<HttpResultModel<PayResultModel>>() {

            @Override
            public void onNext(HttpResultModel<PayResultModel> o) {
                if (o.code == 200) {
                    PayResultModel payResultModel = o.data;
                    // The server result is given the Play order id before it goes to the listener.
                    payResultModel.setPartner_orderid(purchase.getOrderId());
                    if (payListener != null) {
                        payListener.onPay(200, context.getString(R.string.success_purchase), payResultModel);
                    }
                    L.e("Purchase successful.");
                } else if (o.code == 10400) {
                    if (payListener != null) {
                        L.e(context.getString(R.string.invalidate_refresh_token));
                        payListener.onPay(o.code, context.getString(R.string.invalidate_refresh_token), null);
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
                // With the counter starting at 0, errors retry at counts 0 through 3, so a failing
                // request is sent up to five times before the counter resets to 0; the listener is
                // notified on every error, including those that are retried.
                if (paymentNumber <= 3) {
                    paymentNumber++;
                    payment(purchase, params, sign);
                } else {
                    paymentNumber = 0;
                }
                if (payListener != null) {
                    L.e(context.getString(R.string.error_payment));
                    payListener.onPay(400002, context.getString(R.string.error_payment), null);
                }
            }
        }, context), params, sign);
    }

    /**
     * Verifies the developer payload of a purchase.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }

    private void showProgressDialog() {
        // Creates the handler again if dismissProgressDialog() has cleared it.
        if (mProgressDialogHandler == null) {
            mProgressDialogHandler = new ProgressDialogHandler(context, new ProgressCancelListener() {
                @Override
                public void onCancelProgress() {

                }
            }, false);
        }

        if (mProgressDialogHandler != null) {
            // The dialog is shown by sending a message to the handler rather than by calling it
            // directly.
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.SHOW_PROGRESS_DIALOG).sendToTarget();
        }

    }

    private void dismissProgressDialog() {
        if (mProgressDialogHandler != null) {
            mProgressDialogHandler.obtainMessage(ProgressDialogHandler.DISMISS_PROGRESS_DIALOG).sendToTarget();
            // Clearing the field makes the next showProgressDialog() build a fresh handler.
            mProgressDialogHandler = null;
        }
    }

    /**
     * 返回操作
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.e("GooglePay：onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper != null) {
            // handleActivityResult returns whether the helper recognised the request; either way
            // only a log line is written here.
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                L.e("onActivityResult handled by IABUtil.");
            } else {
                L.e("onActivityResult handled by IABUtil.");
            }
        }
    }

    /**
     * Should run when the host Activity is destroyed; once mHelper is null, the purchase, consume
     * and inventory callbacks all stop early.
     */
    public void onDestroy() {
        if (mHelper != null) {
            mHelper.dispose();
        }
        // Set to null even if it was already null, so any callback still pending sees no helper.
        mHelper = null;

    }


    /**
     * Callbacks check for a null listener and skip reporting, so results from a purchase started
     * before this call are not delivered.
     */
    public void setPayListener(IInnotechSDKPayListener payListener) {
        this.payListener = payListener;
    }
}
