/*
 * Robolectric tests that drive the SDK's Google Play payment path against the harness server,
 * checking both the plugin's buyStoreItem route and the SDK's own pay window. billing() installs a
 * fake in-app billing binder with a left-over purchase, and it has to run before launch(). paid()
 * then plays Play's purchase screen by feeding a paid result into the game's onActivityResult.
 * pay() opens the pay window with a listener that appends every result to the harness answers
 * list. Each test reads back the server's order, its logs and the tokens the fake billing saw
 * consumed.
 */
package com.belvitec.innotechgamesdk.plugin;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.belvitec.innotechgamesdk.InnotechSDK;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.BaseService;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.apiservice.UserPaymentService;
import com.belvitec.innotechgamesdk.apiservice.UserPaymentServiceImpl;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.model.PayParamsModel;
import com.quadelor.QuadeLor;

import org.cocos2dx.plugin.UltraHandWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Observable;
import sdkserver.SdkServer;

import static com.quadelor.GameHarness.SERVER;
import static com.quadelor.GameHarness.SKU;
import static com.quadelor.GameHarness.answer;
import static com.quadelor.GameHarness.answers;
import static com.quadelor.GameHarness.lastOrder;
import static com.quadelor.GameHarness.launch;
import static com.quadelor.GameHarness.logs;
import static com.quadelor.GameHarness.register;
import static com.quadelor.GameHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Google Pay: the pay window with the server's MOL switch off goes straight to Play billing. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest {

    /**
     * Tokens passed to the fake consumePurchase, in call order; paidPurchaseFromThePlugin expects
     * exactly "left" from setup followed by "t2" from the purchase.
     */
    private final List<String> consumed = new ArrayList<>();
    /**
     * Set by each test from launch(); paid() reads this activity's last IntentSender request and
     * calls onActivityResult on it.
     */
    private QuadeLor game;

    /**
     * Builds Play's purchase JSON from one token, e.g. purchase("t2") gives orderId "GPA.t2" and
     * purchaseToken "t2", which the paid test expects as the order's partner_orderid and
     * purchase_data.
     */
    static String purchase(String token) {
        return "{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + SKU + "\",\"purchaseState\":0,"
                + "\"developerPayload\":\"\",\"purchaseToken\":\"" + token + "\"}";
    }

    /** Play billing that takes payments and holds one purchase left over; GooglePay binds it at SDK init, so before launch(). */
    private void billing() {
        final Application app = RuntimeEnvironment.getApplication();
        // Returning 0 from isBillingSupported and consumePurchase is Play billing's OK response,
        // so the SDK sees billing as available and every consumption as successful.
        IInAppBillingService.Stub service = new IInAppBillingService.Stub() {
            public int isBillingSupported(int v, String pkg, String type) {
                return 0;
            }

            public Bundle getBuyIntent(int v, String pkg, String sku, String type, String payload) {
                Bundle b = new Bundle();
                // The SDK starts this PendingIntent for a result, which is what
                // getLastIntentSenderRequest picks up in paid(); FLAG_IMMUTABLE is required by
                // newer API levels.
                b.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
                return b;
            }

            public Bundle getPurchases(int v, String pkg, String type, String token) {
                Bundle b = new Bundle();
                // The three lists are parallel, one entry each: a single left-over purchase with
                // token "left", which the SDK consumes during setup.
                b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(Arrays.asList(SKU)));
                b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList(purchase("left"))));
                b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(Arrays.asList("sig")));
                return b;
            }

            public int consumePurchase(int v, String pkg, String token) {
                consumed.add(token);
                return 0;
            }
        };
        // The BIND intent, restricted to the com.android.vending package, has to resolve to this
        // component, and binding to it must then hand back the stub binder.
        ComponentName name = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = name.getPackageName();
        info.serviceInfo.name = name.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), info);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service);
    }

    /** Play's purchase screen answers paid: its result comes back to the game's onActivityResult. */
    private void paid(String token) throws Exception {
        // The buy flow reaches the purchase screen asynchronously, so the request is only read
        // once it exists.
        waitFor("the Play purchase screen", () -> shadowOf(game).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest request = shadowOf(game).getLastIntentSenderRequest();
        // getDeclaredMethod finds the method only because QuadeLor declares it; setAccessible is
        // needed because onActivityResult is protected.
        Method result = QuadeLor.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        result.setAccessible(true);
        // Echoing the request's own code lets the SDK match this result to its purchase; the
        // extras use Play's result keys and carry the same JSON the server is later expected to
        // store.
        result.invoke(game, request.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("INAPP_PURCHASE_DATA", purchase(token)).putExtra("INAPP_DATA_SIGNATURE", "sig"));
    }

    /** The SDK's own pay window with a listener of the test's. */
    private void pay(String productId) {
        // The order values travel to the server unchanged: 0.99 USD for a count of 60 of the
        // product.
        PayParamsModel model = new PayParamsModel();
        model.setProductId(productId);
        model.setProductCount(60);
        model.setProductUnit(1);
        model.setCurrency("USD");
        model.setAmount(0.99f);
        // Each result is stored as a {code, msg, result} triple in the harness answers list, which
        // answer() and answers.get(...) read back.
        InnotechMethod.showPayWindow(game, model, (code, msg, result) -> answers.add(new Object[]{code, msg, result}), false);
    }

    @Test
    public void unpaidPurchaseFromThePlugin() throws Exception {
        // billing() is not called here, so no billing service is bound and the purchase fails with
        // action result 8.
        game = launch();
        register("gpay01", "secret1");
        // The plugin route creates the server order before billing runs, so the order exists even
        // though the payment fails.
        UltraHandWrapper.mAdapter.buyStoreItem(SKU, "60 diamonds", "cp1", 0.99f);
        waitFor("Purchase Failed", () -> logs("UserWrapper").contains("onActionResult 8 Purchase Failed"));
        SdkServer.Order order = lastOrder("gpay01");
        assertEquals(Arrays.asList("2", SKU, "0.99", "USD", "60"), Arrays.asList(order.pay_type,
                order.order_product_id, order.order_amount, order.order_currency, order.product_count));
        assertFalse(order.paid);
        // The billing failure is reported to the server as a log with logtype "google_pay" whose
        // content starts with "Error purchasing".
        waitFor("the billing error logged to the server", () -> SERVER.getLogs().stream().anyMatch(l ->
                "google_pay".equals(l.get("logtype")) && l.get("logcontent").startsWith("Error purchasing")));
    }

    @Test
    public void paidPurchaseFromThePlugin() throws Exception {
        billing();
        game = launch();
        register("gpay02", "secret1");
        // SDK setup finds the left-over purchase from getPurchases and consumes it before any new
        // purchase is made.
        waitFor("the left-over purchase consumed at setup", () -> consumed.contains("left"));
        // Judging by the expected verifyPayResult line, 1001 and Hero from this string reach
        // cpPlayerId and playerName, and setZoneId supplies cpZoneid=7.
        UltraHandWrapper.mAdapter.setSdkStringParam("a_b_1001_Hero_x_7_Zone7", 1);
        UltraHandWrapper.mAdapter.setZoneId(7);
        UltraHandWrapper.mAdapter.buyStoreItem(SKU, "60 diamonds", "cp2", 0.99f);
        paid("t2");
        waitFor("Purchase Success", () -> logs("UserWrapper").contains("onActionResult 7 Purchase Success"));
        SdkServer.Order order = lastOrder("gpay02");
        // The order is read first so its server-side orderid and the player's uid can be spliced
        // into the exact line the game logs.
        waitFor("verifyPayResult", () -> logs("libgame").contains("verifyPayResult sign=324 cpOrder=cp2 playerName=Hero"
                + " orderId=" + order.orderid + " cpUid=" + SERVER.getUser("gpay02").uid + " itemKey=" + SKU
                + " money=0.99 cpPlayerId=1001 cpZoneid=7"));
        assertTrue(logs("libgame").contains("revenueTracking eventToken=w3f97t productId=USD price=0.99"));
        assertEquals(Arrays.asList("left", "t2"), consumed);
        assertTrue(order.paid);
        assertEquals(Arrays.asList("google", "GPA.t2", purchase("t2"), "sig"),
                Arrays.asList(order.paidBy, order.partner_orderid, order.purchase_data, order.data_signature));
        // express_state turns to 1 only once delivery is reported, which happens after
        // verification, so it is polled.
        waitFor("the delivery reported", () -> Integer.valueOf(1).equals(SERVER.getOrder(order.orderid).express_state));
    }

    @Test
    public void orderErrors() throws Exception {
        game = launch();
        register("gpay03", "secret1");
        // The real token is saved so it can be restored; an "expired" token makes order creation
        // fail with 10400 and the refresh-token message.
        String token = ConstantsValues.userModel.getToken();
        ConstantsValues.userModel.setToken("expired");
        pay(SKU);
        assertArrayEquals(new Object[]{10400, game.getString(R.string.invalidate_refresh_token), null}, answer());
        ConstantsValues.userModel.setToken(token);
        // With a valid token again, an empty product id fails order creation with 400002, and
        // neither attempt leaves an order on the server.
        pay("");
        assertArrayEquals(new Object[]{400002, game.getString(R.string.error_create_order), null}, answer());
        assertNull(lastOrder("gpay03"));
    }

    @Test
    public void paymentRetriedOnError() throws Exception {
        billing();
        game = launch();
        register("gpay04", "secret1");
        // the server can't be reached when the payment is sent
        Field field = BaseService.class.getDeclaredField("userPaymentService");
        field.setAccessible(true);
        final UserPaymentService real = (UserPaymentService) field.get(UserPaymentServiceImpl.getInstance());
        final int[] sent = {0};
        field.set(UserPaymentServiceImpl.getInstance(), Proxy.newProxyInstance(UserPaymentService.class.getClassLoader(),
                new Class<?>[]{UserPaymentService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("payment")) {
                        sent[0]++;
                        return Observable.error(new IOException("unreachable"));
                    }
                    return method.invoke(real, args);
                }));
        // paymentNumber is static (read with getInt(null)); the payment counts as given up once
        // five sends have been made and this counter is back at 0.
        Field tries = GooglePay.class.getDeclaredField("paymentNumber");
        tries.setAccessible(true);
        try {
            pay(SKU);
            paid("t4");
            waitFor("the payment given up", () -> sent[0] == 5 && tries.getInt(null) == 0);
        } finally {
            // The real service is put back in finally because the singleton outlives this test.
            field.set(UserPaymentServiceImpl.getInstance(), real);
        }
        // The final answer after the retries is 400002 with the payment-error message, and the
        // order stays unpaid.
        assertArrayEquals(new Object[]{400002, game.getString(R.string.error_payment), null}, answers.get(answers.size() - 1));
        assertFalse(lastOrder("gpay04").paid);
    }

    @Test
    public void orderLostWhenNoOrderIsKnown() throws Exception {
        billing();
        game = launch();
        register("gpay05", "secret1");
        pay(SKU);
        waitFor("the Play purchase screen", () -> shadowOf(game).getLastIntentSenderRequest() != null);
        // Clearing orderModel on the SDK's GooglePay instance after the purchase screen opens
        // leaves the paid result with no order to attach to.
        Field order = GooglePay.class.getDeclaredField("orderModel");
        order.setAccessible(true);
        order.set(InnotechSDK.googlePay, null);
        paid("t5");
        // The listener still hears 200 success; the lost order shows up only as a server log
        // naming the Play order id "GPA.t5", and the server order stays unpaid.
        assertArrayEquals(new Object[]{200, game.getString(R.string.success_purchase), null}, answer());
        waitFor("掉单 logged to the server", () -> SERVER.getLogs().stream().anyMatch(l ->
                "掉单了，单号: GPA.t5".equals(l.get("logcontent"))));
        assertFalse(lastOrder("gpay05").paid);
    }
}
