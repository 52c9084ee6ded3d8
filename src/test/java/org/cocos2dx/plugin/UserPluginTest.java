/*
 * Robolectric tests for the user plugin that call UltraHandWrapper.mAdapter as native code would.
 * Results are checked through the UserWrapper and libgame log tags and the records the shared
 * SERVER keeps. The tests cover login before init and when already logged in, the login dialog's
 * failure and register paths, and logout. They also cover role string parameters of types 0, 1 and
 * 2, and the order-repair broadcast and singleSupplement calls that end in a verifyPayResult log
 * line. Accounts come from GameHarness.register, and server-side results are awaited with waitFor
 * because they arrive asynchronously.
 */
package org.cocos2dx.plugin;

import android.content.Intent;
import android.widget.EditText;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.quadelor.GameHarness;
import com.quadelor.QuadeLor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import sdkserver.SdkServer;

import static com.quadelor.GameHarness.SERVER;
import static com.quadelor.GameHarness.logs;
import static com.quadelor.GameHarness.view;
import static com.quadelor.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The user plugin, driven as the game's native side drives UltraHandWrapper.mAdapter. */
@RunWith(RobolectricTestRunner.class)
public class UserPluginTest {

    /**
     * Collects the verifyPayResult lines from libgame in logged order, so tests can count
     * verifications and read them by index.
     */
    private static List<String> verifies() {
        return logs("libgame").stream().filter(m -> m.startsWith("verifyPayResult")).collect(Collectors.toList());
    }

    /**
     * Finds the first role the server recorded for the uid, or null while none has arrived, which
     * is what the waitFor conditions poll on.
     */
    private static SdkServer.Role role(String uid) {
        return SERVER.getRoles().stream().filter(r -> r.uid.equals(uid)).findFirst().orElse(null);
    }

    @Test
    public void loginBeforeInitAndWhenLoggedIn() throws Exception {
        GameHarness.launch();
        // Forcing isInited to false through reflection makes login take the not-initialised
        // branch, which reports action code 2 and opens no window.
        GameHarness.setStatic(UltraHandWrapper.class, "isInited", false);
        UltraHandWrapper.mAdapter.login();
        assertTrue(logs("UserWrapper").contains("onActionResult 2 SDK init failed"));
        assertFalse(InnotechMethod.loginWindowIsShowing());

        // A second launch restores the plugin state; register leaves an account logged in, so
        // login answers code 1 at once.
        GameHarness.launch();
        GameHarness.register("upLogin7", "secret1");
        UltraHandWrapper.mAdapter.login();
        assertTrue(logs("UserWrapper").contains("onActionResult 1 Already logined!"));
        assertFalse(InnotechMethod.loginWindowIsShowing());
    }

    @Test
    public void loginSucceedsOrFails() throws Exception {
        GameHarness.launch();
        InterfaceUser user = UltraHandWrapper.mAdapter;
        assertFalse(user.isLogined());
        user.login();
        waitFor("the login window", InnotechMethod::loginWindowIsShowing);
        // The account tab must be chosen first so the username and password fields exist;
        // upNobody7 has no account, so the login is rejected with code 2.
        view(R.id.tv_account).performClick();
        ((EditText) view(R.id.et_username)).setText("upNobody7");
        ((EditText) view(R.id.et_userpass)).setText("secret1");
        view(R.id.btn_login).performClick();
        waitFor("Login Faile", () -> logs("UserWrapper").contains("onActionResult 2 Login Faile"));
        assertFalse(user.isLogined());

        // The register form reuses the same field ids; confirming creates the account and logs it
        // in, reported as code 1.
        view(R.id.btn_reg).performClick();
        ((EditText) view(R.id.et_username)).setText("upLogin07");
        ((EditText) view(R.id.et_userpass)).setText("secret1");
        view(R.id.btn_confirm).performClick();
        waitFor("Login Success", () -> logs("UserWrapper").contains("onActionResult 1 Login Success"));
        String uid = SERVER.getUser("upLogin07").uid;
        assertTrue(user.isLogined());
        assertEquals(uid, user.getUserId());
        // The session id is the SDK token, an underscore and the uid, so token t and uid 42 would
        // give t_42.
        assertEquals(ConstantsValues.userModel.getToken() + "_" + uid, user.getSessionID());
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        GameHarness.launch();
        GameHarness.register("upLogout8", "secret1");
        // Logout reports code 3 and leaves the session id as an empty string, not null.
        UltraHandWrapper.mAdapter.logout();
        waitFor("Logout Success", () -> logs("UserWrapper").contains("onActionResult 3 Logout Success"));
        assertFalse(UltraHandWrapper.mAdapter.isLogined());
        assertEquals("", UltraHandWrapper.mAdapter.getSessionID());
    }

    @Test
    public void roleLoginReachesTheServer() throws Exception {
        GameHarness.launch();
        GameHarness.register("upRole9", "secret1");
        String uid = SERVER.getUser("upRole9").uid;
        // With type 1 the string is split on underscores: the third part is the role id 1001, the
        // fourth the name Hero, the sixth the server id 7 and the seventh the server name Zone7;
        // a, b and x are not checked.
        UltraHandWrapper.mAdapter.setSdkStringParam("a_b_1001_Hero_x_7_Zone7", 1);
        waitFor("the role on the server", () -> role(uid) != null);
        assertEquals("Hero", role(uid).rolename);
        assertEquals("7", role(uid).serverid);
        assertEquals("Zone7", role(uid).servername);
        assertEquals(1001, role(uid).roleid);
        assertTrue(logs("libgame").contains("eventTracking eventToken=2e3hhk"));
    }

    @Test
    public void roleParamsCreateAndLevel() throws Exception {
        GameHarness.launch();
        GameHarness.register("upLevel9", "secret1");
        String uid = SERVER.getUser("upLevel9").uid;
        InterfaceUser user = UltraHandWrapper.mAdapter;
        // Type 0 logs a tracking event at once but sends no role to the server, as the last
        // assertion confirms.
        user.setSdkStringParam("a_Hero_1001", 0);
        assertTrue(logs("libgame").contains("eventTracking eventToken=kdgukj"));
        // Type 2 sends a level record built from the third part, so 12 gives 12 and x gives 1;
        // both are sent asynchronously, hence the wait for two records.
        user.setSdkStringParam("a_Hero_12", 2);
        user.setSdkStringParam("a_Hero_x", 2); // a level that is no number counts as 1
        waitFor("both levels", () -> SERVER.getLevels().stream().filter(l -> l.uid.equals(uid)).count() == 2);
        List<Integer> levels = SERVER.getLevels().stream().filter(l -> l.uid.equals(uid) && l.rolename.equals("Hero"))
                .map(l -> l.level).collect(Collectors.toList());
        assertTrue(levels.containsAll(Arrays.asList(12, 1)));
        assertTrue(SERVER.getRoles().stream().noneMatch(r -> r.uid.equals(uid)));
    }

    @Test
    public void repairBroadcastVerifiesTheJoinedOrders() throws Exception {
        QuadeLor game = GameHarness.launch();
        GameHarness.register("upRepair11", "secret1");
        UltraHandWrapper.mAdapter.setSdkStringParam("a_b_1001_Hero_x_7_Zone7", 1);
        // The zone set here, 7, appears as cpZoneid in the verification line.
        UltraHandWrapper.mAdapter.setZoneId(7);
        ArrayList<String> orders = new ArrayList<>(Arrays.asList("IT901", "IT902"));
        // The action is the package name plus .broadcast, and the order_repair extra holds the
        // ids; the two are joined by a colon into one orderId, IT901:IT902.
        game.sendBroadcast(new Intent(game.getPackageName() + ".broadcast").putExtra("order_repair", orders));
        waitFor("verifyPayResult", () -> !verifies().isEmpty());
        String uid = SERVER.getUser("upRepair11").uid;
        assertEquals(Arrays.asList("verifyPayResult sign=补单 cpOrder=unknown playerName=Hero orderId=IT901:IT902 cpUid="
                + uid + " itemKey=unknown money=0.0 cpPlayerId=1001 cpZoneid=7"), verifies());
    }

    @Test
    public void repairJoinsIdsOnlyWhenAllArrived() throws Exception {
        GameHarness.launch();
        InterfaceUser user = UltraHandWrapper.mAdapter;
        user.setSdkStringParam("a_b_1001_Hero_x_7_Zone7", 1);
        user.setZoneId(9);
        // The second argument is the expected number of ids: A1 and A2 with count 2 yield one
        // verification, and B1 with count 1 yields a second whose orderId is B1 alone.
        UserUltraHand.singleSupplement("A1", 2);
        UserUltraHand.singleSupplement("A2", 2);
        waitFor("the first verification", () -> verifies().size() == 1);
        UserUltraHand.singleSupplement("B1", 1); // the next repair starts afresh
        waitFor("the second verification", () -> verifies().size() == 2);
        // The line itself is the failure message, so a mismatch shows what was logged; the
        // surrounding spaces keep B1 from matching inside a longer id.
        assertTrue(verifies().get(1), verifies().get(1).contains(" orderId=B1 "));
    }
}
