/*
 * Robolectric tests that drive InnotechMethod against the in-process SdkServer behind
 * GameHarness.SERVER and check the codes and messages reported to a listener. Each test launches
 * the game and usually registers a fresh user, which leaves a token in ConstantsValues.userModel.
 * Results are recorded as "code message" strings in arrival order and consumed one at a time by
 * next(), so each assertion must match the next callback. paidOrder sets up orders by calling the
 * payment service directly, and broadcasts and started services are read from Robolectric's shadow
 * of the application.
 */
package com.belvitec.innotechgamesdk.apiservice;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKListener;
import com.belvitec.innotechgamesdk.model.CommonModel;
import com.belvitec.innotechgamesdk.model.HttpResultModel;
import com.belvitec.innotechgamesdk.model.ITOrderModel;
import com.belvitec.innotechgamesdk.model.UserModel;
import com.belvitec.innotechgamesdk.service.AlarmService;
import com.belvitec.innotechgamesdk.subscribers.NoProgressSubscriber;
import com.belvitec.innotechgamesdk.subscribers.SubscriberNextErrorListener;
import com.belvitec.innotechgamesdk.util.ParamsUtils;
import com.quadelor.GameHarness;
import com.quadelor.QuadeLor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import rx.Subscriber;
import sdkserver.SdkServer;

import static com.quadelor.GameHarness.SERVER;
import static com.quadelor.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Token refresh and the heartbeat, and the SDK's server calls with their result codes. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    private QuadeLor game;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the listener and drained by next(); every expected result must be consumed so that
     * later assertions line up with later calls.
     */
    private final List<String> results = new ArrayList<>();
    private final IInnotechSDKListener listener = (code, msg) -> results.add(code + " " + msg);

    @Test
    public void initRefreshesTokenRepairsOrdersAndStartsHeartbeat() throws Exception {
        game = GameHarness.launch();
        GameHarness.register("scinit01", "secret1");
        // The order is paid but not yet delivered before init runs, and that is the state init's
        // repair step reports.
        String order = paidOrder();
        String token = ConstantsValues.userModel.getToken();

        InnotechMethod.init(game, listener);

        // init refreshes the token: it reports 200 with the refresh message, and userModel then
        // holds a different token.
        assertEquals("200 " + game.getString(R.string.success_refresh_token), next());
        assertNotEquals(token, ConstantsValues.userModel.getToken());
        // The repair broadcast uses the action "<package>.broadcast" and lists the undelivered
        // order ids under "order_repair", here exactly the one from paidOrder.
        Intent repair = broadcasts(app.getPackageName() + ".broadcast").get(0);
        assertEquals(Collections.singletonList(order), repair.getStringArrayListExtra("order_repair"));
        // After the refresh, init starts AlarmService.
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void heartbeatServiceAndReceiverBeat() throws Exception {
        game = GameHarness.launch();
        GameHarness.register("scbeat01", "secret1");
        InnotechMethod.createOrLoginRole(game, "7", "Zone 7", "", "beater", listener);
        assertEquals("200 " + game.getString(R.string.success_create_role), next());
        // the role's token refresh (init) starts the heartbeat; no order to repair, no broadcast
        waitFor("the heartbeat service", () -> shadowOf(app).peekNextStartedService() != null);
        assertTrue(broadcasts(app.getPackageName() + ".broadcast").isEmpty());

        // Starting the service directly schedules the next beat; the alarm must be a wakeup alarm
        // on the elapsed-realtime clock exactly HEART_INTERVAL ahead, so no clock time may pass
        // between scheduling and this check.
        Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(SystemClock.elapsedRealtime() + AlarmService.HEART_INTERVAL, alarm.triggerAtTime);

        UserModel user = ConstantsValues.userModel;
        // The sentinel time lets the wait below detect when the heart response has overwritten the
        // user's time.
        user.setTime("before the beat");
        // Cleared so the check at the end sees only a service start caused by this beat.
        shadowOf(app).clearStartedServices();
        // The server's pay switch is on only around the beat; the finally restores it even if the
        // wait fails, so the other tests see it off.
        SERVER.setMolPaySwitch(true);
        try {
            // Sending the alarm's PendingIntent does what a real alarm firing would do and
            // triggers the heart call.
            alarm.operation.send();
            waitFor("the heart", () -> !"before the beat".equals(user.getTime()));
        } finally {
            SERVER.setMolPaySwitch(false);
        }
        // The counter is expected to read 1 after this single beat.
        assertEquals(1, ConstantsValues.heartbeatsNumber);
        // heart copies uid, username, time and token only: the pay switch stays as init left it
        assertFalse(user.isMol_pay_switch());
        // The beat starts AlarmService again, so the heartbeat keeps rescheduling itself.
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void serverCalls() throws Exception {
        game = GameHarness.launch();
        // Right after launch no user is logged in, so getUid is null.
        assertNull(InnotechMethod.getUid());
        GameHarness.register("scalls01", "secret1");
        assertEquals(SERVER.getUser("scalls01").uid, InnotechMethod.getUid());
        assertFalse(InnotechMethod.loginWindowIsShowing());

        InnotechMethod.createOrLoginRole(game, "3", "Zone 3", "42", "hero", listener);
        assertEquals("200 " + game.getString(R.string.success_create_role), next());
        // The roleid string "42" is stored in CommonModel as the int 42.
        assertEquals(42, CommonModel.getInstance().getRoleid());
        InnotechMethod.updateLevel(game, 5, "hero", listener);
        assertEquals("200 " + game.getString(R.string.success_update_level), next());
        // Finds the server's role row for this uid; the joined string checks server id, server
        // name, role id, name and the level set above all at once.
        SdkServer.Role role = SERVER.getRoles().stream().filter(r -> r.uid.equals(InnotechMethod.getUid())).findFirst().get();
        assertEquals("3 Zone 3 42 hero 5", role.serverid + " " + role.servername + " " + role.roleid + " " + role.rolename + " " + role.level);

        InnotechMethod.queryBind(game, (code, msg, bind) -> results.add(code + " " + bind.isGoogle() + bind.isFacebook()));
        // A freshly registered account has neither binding, so both flags print false.
        assertEquals("200 falsefalse", next());

        String order = paidOrder();
        // After express reports 200, the server must mark the paid order as delivered.
        InnotechMethod.express(game, "hero", order, "GPA.1", 1, listener);
        assertEquals("200 " + game.getString(R.string.success_express), next());
        assertTrue(SERVER.getOrder(order).delivered);

        InnotechMethod.appstart(game, "sc-channel");
        // appstart and sdklog report nothing to a listener, so the test waits on the server's
        // records instead; the channel must arrive with a count of "1".
        waitFor("appstart", () -> SERVER.getAppStarts().stream().anyMatch(a -> "sc-channel".equals(a.channel) && "1".equals(a.count)));
        InnotechMethod.sdklog(game, "2", "sc-log");
        // The sdklog entry must carry the log type, the content and the logged-in username.
        waitFor("sdklog", () -> SERVER.getLogs().stream().anyMatch(l -> "sc-log".equals(l.get("logcontent"))
                && "2".equals(l.get("logtype")) && "scalls01".equals(l.get("username"))));
    }

    @Test
    public void roleNeedsNameAndUser() throws Exception {
        game = GameHarness.launch();
        // No user is registered here; the first call fails on the empty role name, and the second,
        // which has a name, fails the token check, both with code 400000.
        InnotechMethod.createOrLoginRole(game, "1", "Zone 1", "", "", listener);
        InnotechMethod.createOrLoginRole(game, "1", "Zone 1", "", "hero", listener);
        // results is read without waiting, so both results must already be delivered when the
        // second call returns.
        assertEquals("400000 " + game.getString(R.string.error_rolename_empty), results.get(0));
        assertEquals("400000 " + game.getString(R.string.error_token), results.get(1));
    }

    @Test
    public void badTokenGives10400() throws Exception {
        game = GameHarness.launch();
        GameHarness.register("scbad01", "secret1");
        // A token the server does not know makes every server call below fail with 10400 and the
        // invalidate message.
        ConstantsValues.userModel.setToken("expired");
        String invalid = "10400 " + game.getString(R.string.invalidate_refresh_token);

        InnotechMethod.init(game, listener);
        assertEquals(invalid, next());
        InnotechMethod.createOrLoginRole(game, "1", "Zone 1", "", "hero", listener);
        assertEquals(invalid, next());
        InnotechMethod.updateLevel(game, 2, "hero", listener);
        assertEquals(invalid, next());
        InnotechMethod.express(game, "hero", "IT1", "GPA.1", 1, listener);
        assertEquals(invalid, next());
        InnotechMethod.queryBind(game, (code, msg, bind) -> results.add(code + " " + msg + bind));
        // On this failure queryBind passes a null bind object, which appends as "null".
        assertEquals(invalid + "null", next());
    }

    private String next() throws Exception {
        // Blocks until a result arrives, then removes the oldest one so the next call returns the
        // following result.
        waitFor("a result", () -> !results.isEmpty());
        return results.remove(0);
    }

    private List<Intent> broadcasts(String action) {
        List<Intent> sent = new ArrayList<>();
        // Robolectric records every broadcast the app sent; only those with exactly this action
        // are kept, in send order.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }

    /** An order of the player logged in now, paid but not yet delivered (what a pay flow leaves before express). */
    private String paidOrder() throws Exception {
        Map<String, String> order = new HashMap<>();
        order.put("order_amount", "0.99");
        order.put("order_currency", "USD");
        order.put("pay_type", "1");
        order.put("order_product_id", "com.quadatia.zgjj.m350");
        // The order call returns the new order id inside an ITOrderModel; the payment call then
        // marks that order paid with partner order "GPA.1" and leaves it undelivered.
        String orderid = ((ITOrderModel) call(s -> UserPaymentServiceImpl.getInstance().order(s, order, ParamsUtils.getSign(order)), order)).getOrderid();
        Map<String, String> payment = new HashMap<>();
        payment.put("orderid", orderid);
        payment.put("partner_orderid", "GPA.1");
        call(s -> UserPaymentServiceImpl.getInstance().payment(s, payment, ParamsUtils.getSign(payment)), payment);
        return orderid;
    }

    private Object call(Consumer<Subscriber> request, Map<String, String> params) throws Exception {
        // User params are added before the request runs, and each lambda calls ParamsUtils.getSign
        // only inside accept, so the signature covers the map after those additions.
        ParamsUtils.setUserParams(params);
        List<HttpResultModel> got = new ArrayList<>();
        // onError adds nothing, so the wait below succeeds only on a response; a response with any
        // code other than 200 fails the assertion after it.
        request.accept(new NoProgressSubscriber<HttpResultModel>(new SubscriberNextErrorListener<HttpResultModel>() {
            @Override
            public void onNext(HttpResultModel result) {
                got.add(result);
            }

            @Override
            public void onError() {
            }
        }, game));
        waitFor("the server", () -> !got.isEmpty());
        assertEquals(200, got.get(0).code);
        // data is returned untyped; paidOrder casts it to ITOrderModel for the order call and
        // ignores it for the payment call.
        return got.get(0).data;
    }
}
