/*
 * Checks two groups of SDK dialogs on a launched game. The first is the three notice dialogs, each
 * sized from the display metrics and filled with notice text. The second is ShowInfoDialog, which
 * shows a new account's details and hands the login result to a listener when the player enters
 * the game. That second test reuses LoginScreensTest.Rec as the listener and sets
 * ConstantsValues.userModel directly in place of a login.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.UserModel;
import com.belvitec.innotechgamesdk.util.Utils;
import com.quadelor.GameHarness;
import com.quadelor.QuadeLor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The notice dialogs and the account-info dialog. */
@RunWith(RobolectricTestRunner.class)
public class NoticeDialogsTest {

    @Test
    public void noticesTakeEightyPercentOfTheScreen() throws Exception {
        QuadeLor game = GameHarness.launch();
        Dialog[] notices = {new PreStartUpNoticeDialog(game).show(), new InterceptNoticeDialog(game).show(),
                new ForcedUpdateNoticeDialog(game).show()};
        DisplayMetrics dm = game.getResources().getDisplayMetrics();
        for (Dialog notice : notices) {
            assertTrue(notice.isShowing());
            WindowManager.LayoutParams lp = notice.getWindow().getAttributes();
            // The expected size is 80 percent of each display dimension, truncated by the int
            // cast; for example, 480 x 800 pixels gives 384 x 640.
            assertEquals((int) (dm.widthPixels * 0.8), lp.width);
            assertEquals((int) (dm.heightPixels * 0.8), lp.height);
            // Each notice's text view must contain the same test notice string.
            assertTrue(((TextView) notice.findViewById(R.id.tv_notice)).getText().toString().contains("我是测试！"));
        }
    }

    @Test
    public void enterGameGivesTheLoginResultAndSavesTheAccount() throws Exception {
        QuadeLor game = GameHarness.launch();
        UserModel user = new UserModel();
        user.setUid("10042");
        user.setUsername("scrinfo01");
        user.setToken("scrtoken");
        // The result's uid and token come from ConstantsValues.userModel rather than from the
        // dialog's setters, so the model is set before show().
        ConstantsValues.userModel = user;
        LoginScreensTest.Rec rec = new LoginScreensTest.Rec();
        ShowInfoDialog info = new ShowInfoDialog(game, rec);
        info.setUsername("scrinfo01");
        info.setUserpass("123456");
        info.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Account：scrinfo01", ((TextView) shown.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("Password：123456", ((TextView) shown.findViewById(R.id.tv_userpass)).getText().toString());
        shown.findViewById(R.id.btn_enter_game).performClick();
        // Enter game closes the dialog, reports 200 with the enter_game text, and stores the
        // account locally with the MD5 form of the password it showed.
        assertFalse(shown.isShowing());
        assertEquals(200, rec.code);
        assertEquals(game.getString(R.string.enter_game), rec.msg);
        assertEquals("10042", rec.result.getUid());
        assertEquals("scrtoken", rec.result.getToken());
        assertEquals(Utils.md5pass("123456"), AccountModel.find(AccountModel.class, "username = ?", "scrinfo01").get(0).getUserpass());
    }
}
