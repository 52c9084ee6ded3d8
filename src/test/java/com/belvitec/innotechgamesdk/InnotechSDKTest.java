/*
 * Launches the game through GameHarness and checks what InnotechSDK.init leaves behind: the
 * googleUser, googlePay and facebookUser fields, CommonModel's game id, package, platform and
 * screen, and the start_count counter. It then re-runs init under different InnotechMethod
 * switches, changes the game id, toggles debug logging and switches language. The login window's
 * Guest label shows that each language took effect.
 */
package com.belvitec.innotechgamesdk;

import android.widget.TextView;

import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.model.CommonModel;
import com.belvitec.innotechgamesdk.util.L;
import com.belvitec.innotechgamesdk.util.SPUtils;
import com.quadelor.GameHarness;
import com.quadelor.QuadeLor;

import org.cocos2dx.plugin.UltraHandWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** InnotechSDK.init with its switches and settings. */
@RunWith(RobolectricTestRunner.class)
public class InnotechSDKTest {

    @Test
    public void initFollowsTheSwitchesAndSettings() throws Exception {
        QuadeLor game = GameHarness.launch();
        assertNotNull(InnotechSDK.googleUser);
        assertNotNull(InnotechSDK.googlePay);
        assertNotNull(InnotechSDK.facebookUser);
        CommonModel common = CommonModel.getInstance();
        assertEquals(game.getString(R.string.game_id), common.getGameid());
        assertEquals(game.getPackageName(), common.getPackname());
        assertEquals("google", common.getPlatform());
        android.util.DisplayMetrics dm = game.getResources().getDisplayMetrics();
        assertEquals(dm.widthPixels + "x" + dm.heightPixels, common.getScreen());
        // The launch ran init once, so the Integer under "start_count" reads 1; the Integer
        // default 0 makes SPUtils read it as an int.
        assertEquals(1, SPUtils.get(game, "start_count", 0));

        // Nulling the fields first makes each re-init's assignments visible: a field still null
        // afterwards means init skipped it because its switch was off.
        InnotechSDK.googleUser = null;
        InnotechSDK.googlePay = null;
        InnotechSDK.facebookUser = null;
        InnotechMethod.setGoogleUserOpen(false);
        InnotechMethod.setGooglePayOpen(true);
        InnotechMethod.setFacebookUserOpen(false);
        InnotechSDK.getInstance().init(game);
        assertNull(InnotechSDK.googleUser);
        assertNotNull(InnotechSDK.googlePay);
        assertNull(InnotechSDK.facebookUser);
        // The second init raises start_count to 2, so each init call counts one start.
        assertEquals(2, SPUtils.get(game, "start_count", 0));
        InnotechMethod.setGooglePayOpen(false);
        InnotechMethod.setGoogleUserOpen(true);
        InnotechSDK.googlePay = null;
        InnotechSDK.getInstance().init(game);
        assertNull(InnotechSDK.googlePay);
        assertNotNull(InnotechSDK.googleUser);
        // All three switches end up on again; googleUser was already turned back on above.
        InnotechMethod.setGooglePayOpen(true);
        InnotechMethod.setFacebookUserOpen(true);

        InnotechSDK.getInstance().setGameId("scrgame13");
        assertEquals("scrgame13", CommonModel.getInstance().getGameid());

        // L.e output is expected under the "InnotechSDK" tag only while debug is enabled, so the
        // message logged after disabling must not appear.
        InnotechSDK.enabledDebug(true);
        L.e("scr debug on");
        InnotechSDK.enabledDebug(false);
        L.e("scr debug off");
        assertTrue(GameHarness.logs("InnotechSDK").contains("scr debug on"));
        assertFalse(GameHarness.logs("InnotechSDK").contains("scr debug off"));

        InnotechMethod.switchLanguage(game, "zh");
        assertEquals(Locale.SIMPLIFIED_CHINESE, game.getResources().getConfiguration().locale);
        assertEquals("游客", guestLabel());
        // Per this test, "zh" selects Simplified Chinese while "zh-CN" is expected to fall back to
        // English.
        InnotechMethod.switchLanguage(game, "zh-CN");
        assertEquals(Locale.ENGLISH, game.getResources().getConfiguration().locale);
        assertEquals("Guest", guestLabel());
    }

    /** The Guest label of the login window the game side's login() opens. */
    private static String guestLabel() throws Exception {
        // The adapter's login() opens the login window; the test waits until InnotechMethod
        // reports it showing before reading the label.
        UltraHandWrapper.mAdapter.login();
        GameHarness.waitFor("the login window", InnotechMethod::loginWindowIsShowing);
        String label = ((TextView) GameHarness.view(R.id.tv_tourists)).getText().toString();
        // Dismissing the dialog lets the next call open a fresh window in the new language.
        ConstantsValues.loginDialog.dismiss();
        return label;
    }
}
