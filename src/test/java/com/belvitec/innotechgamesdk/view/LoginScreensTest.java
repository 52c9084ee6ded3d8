/*
 * Drives the SDK login window as a player would, clicking its Robolectric-rendered dialogs and
 * checking three things: what the game's listener receives, which AccountModel rows are stored
 * locally, and what the shared SERVER records. Each test starts with GameHarness.launch(), which
 * resets static state, then calls open() to show the window. The click, type and text helpers all
 * reach views through GameHarness.view, so they act on whatever dialog ConstantsValues.loginDialog
 * holds at that moment. Rec keeps only the last onLogin call. click() zeroes its code so
 * waitCode() can tell a fresh result from an old one, which means every awaited result must follow
 * a click.
 */
package com.belvitec.innotechgamesdk.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.model.LoginResultModel;
import com.belvitec.innotechgamesdk.util.DialogUtils;
import com.belvitec.innotechgamesdk.util.SPUtils;
import com.belvitec.innotechgamesdk.util.Utils;
import com.quadelor.GameHarness;

import org.cocos2dx.plugin.UltraHandWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.quadelor.GameHarness.SERVER;
import static com.quadelor.GameHarness.view;
import static com.quadelor.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login window's dialogs clicked as a player does, against the SDK server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /** The game's listener: the last result it was given. */
    static class Rec implements IInnotechSDKLoginListener {
        /**
         * Stays 0 until onLogin runs; waitCode treats any nonzero value as a delivered result, so
         * a listener call that carried code 0 would look like no call at all.
         */
        int code;
        String msg;
        LoginResultModel result;

        @Override
        public void onLogin(int code, String msg, LoginResultModel result) {
            this.code = code;
            this.msg = msg;
            this.result = result;
        }
    }

    /**
     * Assigned by each test from GameHarness.launch(); str() reads strings through it, so it must
     * be set before str is used.
     */
    private Activity game;
    /**
     * One recorder for the whole test, so every window that open() shows within a test reports to
     * the same object.
     */
    private final Rec rec = new Rec();

    /**
     * Clears ConstantsValues.loginDialog before showing the window, so view() afterwards does not
     * reach a dialog left from an earlier open(). The result tells the two first screens apart by
     * whether R.id.ll_username is present: "quick" if it is, "choose" if not.
     */
    private String open() throws Exception {
        ConstantsValues.loginDialog = null;
        InnotechMethod.showLoginWindow(game, rec);
        waitFor("the login window", InnotechMethod::loginWindowIsShowing);
        return view(R.id.ll_username) != null ? "quick" : "choose";
    }

    /**
     * Casts without checking, so the id must name an EditText on the screen shown now; an id that
     * is not on that screen fails with a NullPointerException.
     */
    private static void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private static String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Zeroes rec.code before clicking, so a following waitCode() waits for a result this click
     * produced rather than one left over.
     */
    private void click(int id) throws Exception {
        rec.code = 0;
        view(id).performClick();
    }

    /**
     * Runs the main looper until onLogin has given a nonzero code, or fails once
     * GameHarness.waitFor's 10 s deadline passes.
     */
    private void waitCode() throws Exception {
        waitFor("a login result", () -> rec.code != 0);
    }

    /**
     * Looks up the local row by exact username and returns the first match, or null when no row is
     * stored.
     */
    private static AccountModel saved(String username) {
        List<AccountModel> list = AccountModel.find(AccountModel.class, "username = ?", username);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Resolves a string resource, so toasts and messages are compared against the app's own text
     * rather than a literal copy.
     */
    private String str(int id) {
        return game.getString(id);
    }

    @Test
    public void newPlayerRegistersThenQuickLogins() throws Exception {
        // A fresh launch has no stored accounts, so open() must show the choose screen with the
        // guest option and without a back arrow.
        game = GameHarness.launch();
        assertEquals("choose", open());
        assertEquals(View.VISIBLE, view(R.id.tv_tourists).getVisibility());
        assertEquals(View.GONE, view(R.id.iv_back).getVisibility());
        // The Google and Facebook buttons only start activities for result here; the test checks
        // the intent action and the request code 7001 without completing either flow.
        click(R.id.tv_google);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", shadowOf(game).getNextStartedActivityForResult().intent.getAction());
        click(R.id.tv_facebook);
        assertEquals(7001, shadowOf(game).getNextStartedActivityForResult().requestCode);
        click(R.id.tv_account);
        // Pressing login with empty fields is refused before any request is made, and the refusal
        // shows as the empty-username toast.
        click(R.id.btn_login);
        assertEquals(str(R.string.empty_username), ShadowToast.getTextOfLatestToast());
        // The register screen reuses the et_username and et_userpass ids; confirming both
        // registers and logs in, which gives code 200.
        click(R.id.btn_reg);
        type(R.id.et_username, "player01");
        type(R.id.et_userpass, "secret1");
        click(R.id.btn_confirm);
        waitCode();
        assertEquals(200, rec.code);
        assertEquals("player01", rec.result.getUsername());
        // Both the local row and the server hold the Utils.md5pass form rather than the typed
        // password, and a successful login closes the window.
        assertEquals(Utils.md5pass("secret1"), saved("player01").getUserpass());
        assertEquals(Utils.md5pass("secret1"), SERVER.getUser("player01").userpass);
        assertFalse(InnotechMethod.loginWindowIsShowing());

        // With player01 now stored, open() shows the quick screen with that account selected;
        // pressing login reuses the stored credentials and must return the server's uid.
        assertEquals("quick", open());
        assertEquals("player01", text(R.id.tv_username));
        click(R.id.btn_login);
        waitCode();
        assertEquals(200, rec.code);
        assertEquals(SERVER.getUser("player01").uid, rec.result.getUid());

        AccountModel old = saved("player01"); // as an earlier version saved it, with the password itself
        // Writing the typed password into the stored row checks that quick login still succeeds
        // when the row holds the password unhashed.
        old.setUserpass("secret1");
        old.update();
        open();
        click(R.id.btn_login);
        waitCode();
        assertEquals(200, rec.code);
    }

    @Test
    public void wrongPasswordThenChangePassword() throws Exception {
        game = GameHarness.launch();
        // register() goes through the SDK screens, so scrpass01 is stored locally and open() lands
        // on the quick screen.
        GameHarness.register("scrpass01", "secret1");
        assertEquals("quick", open());
        // Leaving the quick screen for the other login methods shows the back arrow, unlike the
        // choose screen a fresh launch opens.
        click(R.id.tv_other_login);
        assertEquals(View.VISIBLE, view(R.id.iv_back).getVisibility());
        click(R.id.tv_account);
        type(R.id.et_username, "scrpass01");
        type(R.id.et_userpass, "wrong12");
        click(R.id.btn_login);
        waitCode();
        // A wrong password gives code 10400, with the error_4043 text both as the listener message
        // and as a toast.
        assertEquals(10400, rec.code);
        assertEquals(str(R.string.error_4043), rec.msg);
        assertEquals(str(R.string.error_4043), ShadowToast.getTextOfLatestToast());

        // Change-password with a wrong old password reports 400000 and a toast. The username field
        // keeps its text, so the second attempt retypes only the two passwords.
        click(R.id.tv_change_password);
        type(R.id.et_username, "scrpass01");
        type(R.id.et_oldpass, "wrong12");
        type(R.id.et_newpass, "newpass2");
        click(R.id.btn_confirm);
        waitCode();
        assertEquals(400000, rec.code);
        assertEquals(str(R.string.error_change_password), ShadowToast.getTextOfLatestToast());
        type(R.id.et_oldpass, "secret1");
        type(R.id.et_newpass, "newpass2");
        click(R.id.btn_confirm);
        // After a successful change the test waits for the login screen, recognised by its
        // change-password link, instead of waiting for a listener result.
        waitFor("the login screen back", () -> view(R.id.tv_change_password) != null);
        // After the change the local row for the account is gone while the server holds the new
        // hash; logging in with the new password stores the account again with that hash.
        assertNull(saved("scrpass01"));
        assertEquals(Utils.md5pass("newpass2"), SERVER.getUser("scrpass01").userpass);
        type(R.id.et_username, "scrpass01");
        type(R.id.et_userpass, "newpass2");
        click(R.id.btn_login);
        waitCode();
        assertEquals(200, rec.code);
        assertEquals(Utils.md5pass("newpass2"), saved("scrpass01").getUserpass());
    }

    @Test
    public void guestThroughThePluginThenBindPromptOnceADay() throws Exception {
        game = GameHarness.launch();
        // Login starts from the game side through the cocos2dx plugin adapter; rec is not attached
        // to this window, so success is read from the UserWrapper log.
        UltraHandWrapper.mAdapter.login();
        waitFor("the login window", InnotechMethod::loginWindowIsShowing);
        view(R.id.tv_tourists).performClick();
        waitFor("Login Success", () -> GameHarness.logs("UserWrapper").contains("onActionResult 1 Login Success"));
        AccountModel guest = AccountModel.listAll(AccountModel.class, null).get(0);
        // A guest name is "lc" followed by 13 digits; the local row is marked visitor 1 and the
        // server marks the user as a visitor.
        assertTrue(guest.getUsername().matches("lc[0-9]{13}"));
        assertEquals(1, guest.getVisitor());
        assertTrue(SERVER.getUser(guest.getUsername()).visitor);

        assertEquals("quick", open());
        click(R.id.tv_other_login);
        // On the other-login screen the guest button is hidden here; going back shows the quick
        // screen, where the guest account appears with a "Guest-" prefix.
        assertEquals(View.GONE, view(R.id.tv_tourists).getVisibility());
        click(R.id.iv_back);
        assertEquals("Guest-" + guest.getUsername(), text(R.id.tv_username));
        // The first quick login as this guest brings up a bind prompt instead of a result, so
        // rec.code stays 0 while the prompt shows.
        click(R.id.btn_login);
        waitFor("the bind prompt", () -> DialogUtils.dialog != null && DialogUtils.dialog.isShowing());
        assertEquals(0, rec.code);
        // The positive button opens the bind screen, recognised by a Google button without the
        // account button; backing out returns to the quick screen.
        DialogUtils.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the bind screen", () -> view(R.id.tv_google) != null && view(R.id.tv_account) == null);
        click(R.id.iv_back);
        assertEquals("Guest-" + guest.getUsername(), text(R.id.tv_username));
        // Clearing DialogUtils.dialog lets the later assertNull show that the second login on the
        // same day created no prompt and returned 200 directly.
        DialogUtils.dialog = null;
        click(R.id.btn_login);
        waitCode();
        assertEquals(200, rec.code);
        assertNull(DialogUtils.dialog);

        // Moving showed_bind to a past date makes the prompt due again; its negative button
        // dismisses it, completes the guest login and closes the window.
        SPUtils.put(game, "showed_bind", "2000-01-01"); // another day
        open();
        click(R.id.btn_login);
        waitFor("the bind prompt", () -> DialogUtils.dialog != null && DialogUtils.dialog.isShowing());
        DialogUtils.dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitCode();
        assertEquals(200, rec.code);
        assertEquals(guest.getUsername(), rec.result.getUsername());
        assertFalse(InnotechMethod.loginWindowIsShowing());
    }

    @Test
    public void badInputIsRefusedOnEachScreen() throws Exception {
        game = GameHarness.launch();
        open();
        click(R.id.tv_account);
        int[] login = {R.id.et_username, R.id.et_userpass};
        // Each row holds a username, a password and the expected toast resource: empty fields, and
        // a username or password the validation rejects. The same table is run on the login screen
        // and on the register screen.
        Object[][] cases = {{"", "secret1", R.string.empty_username}, {"1scrbad", "secret1", R.string.error_username},
                {"scrbad01", "", R.string.empty_userpass}, {"scrbad01", "bad!!1", R.string.error_userpass}};
        refuses(R.id.btn_login, login, cases);
        click(R.id.btn_reg);
        refuses(R.id.btn_confirm, login, cases);
        click(R.id.iv_back);
        click(R.id.tv_change_password);
        // Change-password has three fields and separate messages for an empty old password and an
        // empty new one; error_userpass covers a bad value in either.
        refuses(R.id.btn_confirm, new int[]{R.id.et_username, R.id.et_oldpass, R.id.et_newpass}, new Object[][]{
                {"", "secret1", "secret2", R.string.empty_username}, {"1scrbad", "secret1", "secret2", R.string.error_username},
                {"scrbad01", "", "secret2", R.string.empty_oldpass}, {"scrbad01", "secret1", "", R.string.empty_newpass},
                {"scrbad01", "bad!!1", "secret2", R.string.error_userpass}, {"scrbad01", "secret1", "bad!!2", R.string.error_userpass}});
        // Two back presses return to the choose screen; no case reached the listener or created
        // scrbad01 on the server.
        click(R.id.iv_back);
        click(R.id.iv_back);
        assertNotNull(view(R.id.tv_tourists));
        assertEquals(0, rec.code);
        assertNull(SERVER.getUser("scrbad01"));
    }

    /**
     * Types each row's values into the fields in order, clicks, and expects the row's last element
     * (a string resource id) as the newest toast. ShadowToast.reset() runs first so a toast left
     * from an earlier row cannot satisfy the check. The loop stops at the first row whose toast
     * differs, and a row shorter than fields.length + 1 throws.
     */
    private void refuses(int button, int[] fields, Object[][] cases) {
        for (Object[] c : cases) {
            for (int i = 0; i < fields.length; i++) {
                type(fields[i], (String) c[i]);
            }
            ShadowToast.reset();
            view(button).performClick();
            assertEquals(str((Integer) c[fields.length]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void savedAccountsNewestFirstAtMostThree() throws Exception {
        game = GameHarness.launch();
        // The last argument is the create time the list is ordered by. Saving scrold01 again with
        // 5000 updates its row instead of adding one, so four rows remain and scrold01 becomes the
        // newest.
        Utils.saveOrUpdateUser(new AccountModel("scrold01", "scrold01", "secret1", 1, null, 0, 1000));
        Utils.saveOrUpdateUser(new AccountModel("scrmid01", "scrmid01", "secret1", 1, null, 0, 2000));
        Utils.saveOrUpdateUser(new AccountModel("scrnew01", "scrnew01", "secret1", 1, null, 0, 3000));
        Utils.saveOrUpdateUser(new AccountModel("scrgoo01", "Goo Gle", null, 2, "{\"id_token\":\"scrgoo01\"}", 0, 4000));
        Utils.saveOrUpdateUser(new AccountModel("scrold01", "scrold01", "secret1", 1, null, 0, 5000));
        assertEquals(4, AccountModel.count(AccountModel.class));

        // Three accounts are listed, newest first: scrold01 (5000), Goo Gle (4000) and scrnew01
        // (3000), which leaves out scrmid01 (2000). Separator lines sit between the rows, so the
        // accounts are children 0, 2 and 4, and child 2 is Goo Gle.
        assertEquals("quick", open());
        assertEquals("scrold01", text(R.id.tv_username));
        ViewGroup accounts = (ViewGroup) view(R.id.ll_accounts);
        assertEquals(5, accounts.getChildCount()); // 3 accounts and 2 lines between them
        assertEquals("Goo Gle", ((TextView) ((ViewGroup) accounts.getChildAt(2)).getChildAt(1)).getText().toString());
        // Tapping the username row opens the list; picking an entry closes it and selects that
        // account.
        click(R.id.ll_username);
        assertEquals(View.VISIBLE, accounts.getVisibility());
        accounts.getChildAt(2).performClick();
        assertEquals(View.GONE, accounts.getVisibility());
        assertEquals("Goo Gle", text(R.id.tv_username));
        // Logging in with the Google entry gives a username starting with google_ and raises its
        // stored create time above 5000, so it stays first on the next open().
        click(R.id.btn_login);
        waitCode();
        assertEquals(200, rec.code);
        assertTrue(rec.result.getUsername().startsWith("google_"));
        assertTrue(saved("scrgoo01").getCreatetime() > 5000);

        assertEquals("quick", open());
        accounts = (ViewGroup) view(R.id.ll_accounts);
        assertEquals("Goo Gle", text(R.id.tv_username));
        // Each pass deletes the top entry through its third child and confirms the dialog; once
        // scrgoo01 is gone, scrold01 moves to the top. With all three listed accounts removed, the
        // window stays open on the choose screen with no back arrow.
        for (String name : new String[]{"scrgoo01", "scrold01", "scrnew01"}) {
            ((ViewGroup) accounts.getChildAt(0)).getChildAt(2).performClick();
            DialogUtils.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("deleted " + name, () -> saved(name) == null);
            if (name.equals("scrgoo01")) {
                assertEquals("scrold01", text(R.id.tv_username));
            }
        }
        assertTrue(InnotechMethod.loginWindowIsShowing());
        assertNotNull(view(R.id.tv_account));
        assertEquals(View.GONE, view(R.id.iv_back).getVisibility());
    }
}
