/*
 * Talks to the Play in-app billing AIDL service for one-time products. startSetup binds the
 * service and sets mSetupDone once isBillingSupported answers OK. launchPurchaseFlow needs that
 * flag and stores the request code and listener that handleActivityResult later matches and
 * clears. queryInventoryAsync and consumeAsync each run on a new thread, share the single
 * mAsyncOperation slot so only one runs at a time, and post results through a main-thread handler.
 * dispose unbinds and resets the setup state.
 */
package com.belvitec.innotechgamesdk.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Play 内购帮助类：绑定 Play 商店的结算服务，查询已购商品、发起购买、消耗商品。
 * 购买数据和签名交给 SDK 服务器校验，这里不做本地签名校验。
 */
public class IabHelper {

    // 结算 API 版本
    private static final int API_VERSION = 3;
    /**
     * Every call passes this type, so subscriptions are never queried or bought.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";

    // Play 结算服务的响应码
    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_USER_CANCELED = 1;
    private static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    /**
     * Also used for local failures, such as remote exceptions, bad JSON or missing fields, and not
     * only for codes the service returns.
     */
    private static final int RESPONSE_ERROR = 6;

    private Context mContext;
    /**
     * Delivers the background threads' results on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set in onServiceConnected and cleared on disconnect or dispose; the async methods copy it
     * into a local before starting their thread.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Becomes true only after isBillingSupported returns OK; launchPurchaseFlow will not start
     * without it.
     */
    private boolean mSetupDone = false;

    // 正在进行的异步操作，null = 没有
    private String mAsyncOperation;

    // 等待结果的购买
    private int mRequestCode;
    /**
     * Non-null only while a purchase screen is pending; handleActivityResult clears it before
     * calling back, so a result is delivered at most once.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Thrown by consumeAsync when another async operation holds the slot; queryInventoryAsync
     * reports the same case through its listener.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * 绑定结算服务，并检查是否支持内购
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The explicit package limits the bind to the Play Store's billing service.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // If no service resolves, unavailability is reported at once, without a bind that could
        // never connect.
        List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services == null || services.isEmpty()) {
            listener.onIabSetupFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            return;
        }
        // These callbacks arrive later on the main thread; setup finishes only when
        // onServiceConnected has asked isBillingSupported.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    // Any non-OK code, e.g. 3 (billing unavailable), goes to the listener
                    // unchanged and mSetupDone stays false.
                    if (response != RESPONSE_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "In-app billing not supported."));
                        return;
                    }
                    mSetupDone = true;
                    listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(RESPONSE_ERROR, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // After a disconnect, launchPurchaseFlow reports billing unavailable until setup
                // runs again.
                mService = null;
                mSetupDone = false;
            }
        };
        // A false return means no connection will ever arrive, so the connection is dropped and
        // failure is reported at once.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * 后台查询已拥有（未消耗）的商品，结果在主线程回调
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        // Fails at once through the listener when a consume or another query holds the slot; the
        // message names the running operation.
        if (!startAsync("refresh inventory")) {
            listener.onQueryInventoryFinished(new IabResult(RESPONSE_ERROR,
                    "Another async operation (" + mAsyncOperation + ") is in progress."), null);
            return;
        }
        // Copied on the calling thread, so the worker keeps the binder from call time even if
        // dispose clears the field.
        final IInAppBillingService service = mService;
        final String packageName = mContext.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                Inventory inventory = new Inventory();
                try {
                    result = queryPurchases(service, packageName, inventory);
                } catch (RemoteException e) {
                    result = new IabResult(RESPONSE_ERROR, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(RESPONSE_ERROR, "Error parsing JSON response while refreshing inventory.");
                }
                // The slot is freed before posting, so a listener may start a new async operation
                // from its callback.
                endAsync();
                final IabResult finalResult = result;
                // A failed query passes null, not a partly filled inventory.
                final Inventory finalInventory = result.isSuccess() ? inventory : null;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    /**
     * 发起购买：打开 Play 的购买界面，结果由 handleActivityResult 交给 listener
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (!mSetupDone) {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable on device."), null);
            return;
        }
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            // Any non-OK code is passed to the listener unchanged, and no purchase screen opens.
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != RESPONSE_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Kept so handleActivityResult can tell this purchase's result apart from other
            // activity results.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The result comes back through the Activity's onActivityResult, which must forward it
            // to handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_ERROR, "Failed to send intent."), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_ERROR, "Remote exception while starting purchase flow."), null);
        }
    }

    /**
     * 处理购买界面的返回结果；不是等待中的购买时返回 false
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets the caller handle results that are not for the pending purchase.
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any callback, so the same result cannot be delivered twice.
        mPurchaseListener = null;
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_ERROR, "Null data in IAB activity result."), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as OK.
        int response = data.getIntExtra("RESPONSE_CODE", RESPONSE_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Success needs RESULT_OK from the Activity and an OK code from Play; the purchase JSON
        // and signature are then parsed into a Purchase.
        if (resultCode == Activity.RESULT_OK && response == RESPONSE_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(RESPONSE_ERROR, "IAB returned null purchaseData or dataSignature."), null);
                return true;
            }
            try {
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                listener.onIabPurchaseFinished(new IabResult(RESPONSE_OK, "Success"), purchase);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(RESPONSE_ERROR, "Failed to parse purchase data."), null);
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // RESULT_CANCELED always reports a user cancel, whatever code Play put in the data.
            listener.onIabPurchaseFinished(new IabResult(RESPONSE_USER_CANCELED, "User canceled."), null);
        } else {
            // Example: RESULT_OK with response 6 reports 6; any other result code with response 0
            // reports RESPONSE_ERROR.
            listener.onIabPurchaseFinished(new IabResult(response != RESPONSE_OK ? response : RESPONSE_ERROR,
                    "Problem purchasing item (result code " + resultCode + ")."), null);
        }
        return true;
    }

    /**
     * 后台消耗一个商品，结果在主线程回调（listener 可为 null）
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        // Unlike queryInventoryAsync, a busy slot is reported by throwing, before any thread
        // starts.
        if (!startAsync("consume")) {
            throw new IabAsyncInProgressException("Can't start async operation (consume) because another async operation ("
                    + mAsyncOperation + ") is in progress.");
        }
        final IInAppBillingService service = mService;
        final String packageName = mContext.getPackageName();
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // Consumption is keyed by the purchase token; once it succeeds, the item can
                    // be bought again.
                    int response = service.consumePurchase(API_VERSION, packageName, purchase.getToken());
                    if (response == RESPONSE_OK) {
                        result = new IabResult(RESPONSE_OK, "Successful consume of sku " + purchase.getSku());
                    } else {
                        result = new IabResult(response, "Error consuming sku " + purchase.getSku());
                    }
                } catch (RemoteException e) {
                    result = new IabResult(RESPONSE_ERROR, "Remote exception while consuming. " + purchase);
                }
                endAsync();
                final IabResult finalResult = result;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null listener is allowed; the result is then dropped.
                        if (listener != null) {
                            listener.onConsumeFinished(purchase, finalResult);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 解绑结算服务
     */
    public void dispose() {
        // Unbinds only after a bind was made; when setup never ran or the bind failed,
        // mServiceConn is null.
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
        mSetupDone = false;
        // With the pending listener gone, a purchase result that arrives after dispose makes
        // handleActivityResult return false.
        mPurchaseListener = null;
    }

    // 逐页读取已购商品（跟随 continuation token）放进 inventory
    private IabResult queryPurchases(IInAppBillingService service, String packageName, Inventory inventory)
            throws RemoteException, JSONException {
        String continuationToken = null;
        // Reads one page per call; while the service returns a continuation token, the next call
        // fetches the following page.
        do {
            Bundle owned = service.getPurchases(API_VERSION, packageName, ITEM_TYPE_INAPP, continuationToken);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != RESPONSE_OK) {
                return new IabResult(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (items == null || dataList == null || signatures == null) {
                return new IabResult(RESPONSE_ERROR, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            // The data and signature lists run in parallel: entry i of each belongs to the same
            // purchase.
            for (int i = 0; i < dataList.size(); i++) {
                // A malformed entry throws JSONException, which ends the whole query;
                // queryInventoryAsync turns it into an error result.
                inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatures.get(i)));
            }
            // A null or empty token ends the loop.
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuationToken));
        return new IabResult(RESPONSE_OK, "Inventory refresh successful.");
    }

    /**
     * Synchronized because worker threads call endAsync while the main thread may call startAsync;
     * the test and the set happen as one step.
     */
    private synchronized boolean startAsync(String operation) {
        if (mAsyncOperation != null) {
            return false;
        }
        mAsyncOperation = operation;
        return true;
    }

    private synchronized void endAsync() {
        mAsyncOperation = null;
    }
}
