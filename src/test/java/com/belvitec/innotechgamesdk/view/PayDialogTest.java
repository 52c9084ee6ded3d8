/*
 * Exercises the pay dialog end to end with the server's MOL pay switch on. Each test logs in with
 * login(), opens the dialog through the cocos2dx adapter's buyStoreItem with buy(), and clicks a
 * payment icon. The outcome is read from UserWrapper action codes and from SERVER's orders.
 * MOLPayment.wallet is a static hook the tests replace to answer a MOL payment; when it is left
 * null, as molSwitchOff resets it, the wallet and point-card purchases end in Purchase Failed with
 * an unpaid order.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.model.PayParamsModel;
import com.mol.payment.MOLPayment;
import com.quadelor.QuadeLor;

import org.cocos2dx.plugin.UltraHandWrapper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

/** The pay dialog: the server's MOL switch on → Google Pay, MOL wallet and MOL point card. */
@RunWith(RobolectricTestRunner.class)
public class PayDialogTest {

    /**
     * Set by login(); orderErrorsAndLostOrder passes it to showPayWindow.
     */
    private QuadeLor game;

    @Before
    public void molSwitchOn() throws Exception {
        // The switch must be on before login(), because the login answer carries it.
        SERVER.setMolPaySwitch(true);
    }

    @After
    public void molSwitchOff() {
        // Restoring both static values keeps later tests on the same SERVER from inheriting this
        // class's MOL setup.
        SERVER.setMolPaySwitch(false);
        MOLPayment.wallet = null;
    }

    /** Logs in (the switch comes with the login answer) with the role, zone and player name sent by the game side. */
    private void login(String username) throws Exception {
        game = launch();
        register(username, "secret1");
        // The values the game side sends here reach the orders and the native verify line: role
        // name Hero, zone 7 and player id 1001, as molPaid checks.
        UltraHandWrapper.mAdapter.setSdkStringParam("a_b_1001_Hero_x_7_Zone7", 1);
        UltraHandWrapper.mAdapter.setZoneId(7);
        UltraHandWrapper.mAdapter.setPlayerName("Hero");
    }

    /** The game side buys; the pay dialog shows. */
    private Dialog buy(String item, String cpOrder, float price) throws Exception {
        // Clears payDialog so the wait sees only the dialog this purchase opens.
        ConstantsValues.payDialog = null;
        UltraHandWrapper.mAdapter.buyStoreItem(item, "desc", cpOrder, price);
        waitFor("the pay dialog", () -> ConstantsValues.payDialog != null && ConstantsValues.payDialog.isShowing());
        return ConstantsValues.payDialog;
    }

    /**
     * Every payment icon must close the dialog as soon as it is clicked, before any result
     * arrives.
     */
    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Counts the UserWrapper lines for one action code: these tests wait for 7 as Purchase Success
     * and 8 as Purchase Failed. Counting rather than a contains check lets molPaid wait for a
     * second success.
     */
    private static long results(int code) {
        return logs("UserWrapper").stream().filter(s -> s.startsWith("onActionResult " + code + " ")).count();
    }

    @Test
    public void googlePayFromTheDialog() throws Exception {
        login("pdlg01");
        // Google Pay creates a pay_type 2 order that stays unpaid, and the game side sees Purchase
        // Failed.
        click(buy(SKU, "cp1", 0.99f), R.id.iv_google_pay);
        waitFor("Purchase Failed", () -> results(8) == 1);
        assertEquals("2", lastOrder("pdlg01").pay_type);
        assertFalse(lastOrder("pdlg01").paid);
    }

    @Test
    public void walletUnpaid() throws Exception {
        login("pdlg02");
        click(buy(SKU, "cp1", 0.99f), R.id.iv_wallet);
        waitFor("Purchase Failed", () -> results(8) == 1);
        SdkServer.Order order = lastOrder("pdlg02");
        // An unpaid wallet order is pay_type 3 and records the SKU, the price as the text 0.99,
        // USD, a count of 60 and the role Hero.
        assertEquals(Arrays.asList("3", SKU, "0.99", "USD", "60", "Hero"), Arrays.asList(order.pay_type,
                order.order_product_id, order.order_amount, order.order_currency, order.product_count, order.rolename));
        assertFalse(order.paid);
    }

    @Test
    public void pointCardUnpaidAndShownOnlyWhenAsked() throws Exception {
        login("pdlg03");
        Dialog month = buy("com.quadatia.zgjj.m350", "cp1", 0.99f);
        // For the m350 item, the point-card icon, its line and its tip are hidden; cancel() closes
        // that dialog so buy() can wait for the next one.
        for (int id : new int[]{R.id.iv_point_card, R.id.v_line, R.id.tv_tip}) {
            assertEquals(View.GONE, month.findViewById(id).getVisibility());
        }
        month.cancel();
        Dialog diamonds = buy(SKU, "cp2", 0.99f);
        for (int id : new int[]{R.id.iv_point_card, R.id.v_line, R.id.tv_tip}) {
            assertEquals(View.VISIBLE, diamonds.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, diamonds.findViewById(R.id.iv_google_pay).getVisibility());
        assertEquals(View.VISIBLE, diamonds.findViewById(R.id.iv_wallet).getVisibility());
        click(diamonds, R.id.iv_point_card);
        waitFor("Purchase Failed", () -> results(8) == 1);
        SdkServer.Order order = lastOrder("pdlg03");
        // A point-card order uses pay_type 4, amount -1, count 0 and a fixed title, with a product
        // id starting with RID instead of the SKU.
        assertEquals(Arrays.asList("4", "-1", "USD", "0", "mol points pay"), Arrays.asList(order.pay_type,
                order.order_amount, order.order_currency, order.product_count, order.order_title));
        assertTrue(order.order_product_id.startsWith("RID"));
        assertFalse(order.paid);
    }

    @Test
    public void molPaid() throws Exception {
        login("pdlg04");
        final List<Bundle> inputs = new ArrayList<>();
        // The hook records each input and answers A10000 with paymentId MOL1, MOL2 and so on,
        // numbered by call, so the two purchases can be told apart.
        MOLPayment.wallet = input -> {
            inputs.add(input);
            Bundle result = new Bundle();
            result.putString("result", "A10000");
            result.putString("paymentId", "MOL" + inputs.size());
            return result;
        };
        click(buy(SKU, "cp1", 9.99f), R.id.iv_wallet);
        waitFor("Purchase Success", () -> results(7) == 1);
        SdkServer.Order wallet = lastOrder("pdlg04");
        // A price of 9.99 reaches the wallet as 999 in hundredths, with the SKU as customerId and
        // "60 Diamonds" as the description.
        assertEquals(999L, inputs.get(0).getLong("amount"));
        assertEquals(Arrays.asList("USD", SKU, "60 Diamonds"), Arrays.asList(inputs.get(0).getString("currencyCode"),
                inputs.get(0).getString("customerId"), inputs.get(0).getString("description")));
        // The server records the order as paid by mol, with the payment id as partner order id and
        // a JSON receipt holding it.
        assertEquals(Arrays.asList("mol", "MOL1", "{\"paymentId\":\"MOL1\"}"),
                Arrays.asList(wallet.paidBy, wallet.partner_orderid, wallet.receipt_mol_data));
        // The native side logs revenue tracking, then a verify line built from the cpOrder, the
        // server order id and uid, and the values sent in login(); afterwards the delivery is
        // reported to the server as express_state 1.
        assertTrue(logs("libgame").contains("revenueTracking eventToken=w3f97t productId=USD price=9.99"));
        waitFor("verifyPayResult", () -> logs("libgame").contains("verifyPayResult sign=324 cpOrder=cp1 playerName=Hero"
                + " orderId=" + wallet.orderid + " cpUid=" + SERVER.getUser("pdlg04").uid + " itemKey=" + SKU
                + " money=9.99 cpPlayerId=1001 cpZoneid=7"));
        waitFor("the delivery reported", () -> Integer.valueOf(1).equals(SERVER.getOrder(wallet.orderid).express_state));

        click(buy(SKU, "cp2", 0.99f), R.id.iv_point_card);
        waitFor("Purchase Success", () -> results(7) == 2);
        SdkServer.Order card = lastOrder("pdlg04");
        // The point-card purchase passes the order's RID product id to the wallet as referenceId
        // and is recorded as pay_type 4, paid by mol with MOL2.
        assertEquals(card.order_product_id, inputs.get(1).getString("referenceId"));
        assertEquals(Arrays.asList("4", "mol", "MOL2"), Arrays.asList(card.pay_type, card.paidBy, card.partner_orderid));
        waitFor("the delivery reported", () -> Integer.valueOf(1).equals(SERVER.getOrder(card.orderid).express_state));
    }

    @Test
    public void orderErrorsAndLostOrder() throws Exception {
        login("pdlg05");
        PayParamsModel model = new PayParamsModel();
        model.setProductId(SKU);
        model.setCurrency("USD");
        model.setAmount(0.99f);
        String token = ConstantsValues.userModel.getToken();
        // With an expired token both MOL icons report 10400 with the invalidate_refresh_token text
        // and no result; the real token is then restored.
        ConstantsValues.userModel.setToken("expired");
        for (int id : new int[]{R.id.iv_wallet, R.id.iv_point_card}) {
            InnotechMethod.showPayWindow(game, model, (code, msg, result) -> answers.add(new Object[]{code, msg, result}), true);
            click(ConstantsValues.payDialog, id);
            assertArrayEquals(new Object[]{10400, game.getString(R.string.invalidate_refresh_token), null}, answer());
        }
        ConstantsValues.userModel.setToken(token);
        // An empty product id makes order creation fail with 400002 and error_create_order, and no
        // order is stored for the user.
        model.setProductId("");
        InnotechMethod.showPayWindow(game, model, (code, msg, result) -> answers.add(new Object[]{code, msg, result}), true);
        click(ConstantsValues.payDialog, R.id.iv_wallet);
        assertArrayEquals(new Object[]{400002, game.getString(R.string.error_create_order), null}, answer());
        assertNull(lastOrder("pdlg05"));

        // paid, but the order is no longer known: 掉单, success without a result and no payment sent
        model.setProductId(SKU);
        InnotechMethod.showPayWindow(game, model, (code, msg, result) -> answers.add(new Object[]{code, msg, result}), true);
        // The wallet icon's click listener is the PayDialog itself, so the hook can null its
        // orderModel field through reflection while the payment is in progress.
        final Object payDialog = shadowOf((View) ConstantsValues.payDialog.findViewById(R.id.iv_wallet)).getOnClickListener();
        final Field order = PayDialog.class.getDeclaredField("orderModel");
        order.setAccessible(true);
        MOLPayment.wallet = input -> {
            try {
                order.set(payDialog, null);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            Bundle result = new Bundle();
            result.putString("result", "A10000");
            result.putString("paymentId", "MOL9");
            return result;
        };
        click(ConstantsValues.payDialog, R.id.iv_wallet);
        // With the order cleared mid-payment, the listener still gets 200 and the success text
        // with no result, and the server's order stays unpaid.
        assertArrayEquals(new Object[]{200, "购买成功！", null}, answer());
        assertFalse(lastOrder("pdlg05").paid);
    }
}
