/*
 * Robolectric tests of Google and Facebook sign-in and binding through the SDK's login window and
 * BindDialog, plus Facebook share, invite and logout, checked against the local AccountModel table
 * and the harness server. Each SDK screen opened for a result is answered by answer(), which takes
 * the next started request, checks its request code (9001 Google sign-in, 7001 Facebook login,
 * 7002 share, 7003 invite) and delivers OK with data, or CANCELED for null. google() and
 * facebook() build the result data. Result codes land in the codes queue through the shared
 * listener, and next() waits for them and removes them oldest first, so every produced code must
 * be consumed in order.
 */
package com.belvitec.innotechgamesdk.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.belvitec.innotechgamesdk.InnotechSDK;
import com.belvitec.innotechgamesdk.R;
import com.belvitec.innotechgamesdk.apiservice.InnotechMethod;
import com.belvitec.innotechgamesdk.constants.ConstantsValues;
import com.belvitec.innotechgamesdk.listeners.IInnotechSDKLoginListener;
import com.belvitec.innotechgamesdk.model.AccountModel;
import com.belvitec.innotechgamesdk.view.BindDialog;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.quadelor.GameHarness;
import com.quadelor.QuadeLor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdkserver.SdkServer;

import static com.quadelor.GameHarness.SERVER;
import static com.quadelor.GameHarness.view;
import static com.quadelor.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Google and Facebook sign-in, binding, Facebook share/invite/logout; results come back as activity results. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private QuadeLor game;
    /**
     * FIFO of result codes fed by the login, share and invite listeners and drained by next(); a
     * code left unconsumed would shift every later assertion in the same test.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final IInnotechSDKLoginListener listener = (code, msg, result) -> codes.add(code);

    @Test
    public void googleLoginFromChooseScreen() throws Exception {
        openLoginWindow();
        view(R.id.tv_google).performClick();
        answer(9001, google("g-1", "SignInTest-g-1"));

        assertEquals(200, next());
        // The server user is found by its Google id, which here is the idToken, while the local
        // account is stored under the id "g-1"; usertype 2 marks a Google account.
        SdkServer.User user = serverUser("SignInTest-g-1", null);
        assertEquals(user.uid, ConstantsValues.userModel.getUid());
        assertEquals(2, account("g-1").getUsertype());
        assertFalse(InnotechMethod.loginWindowIsShowing());
    }

    @Test
    public void facebookLoginFromChooseScreen() throws Exception {
        openLoginWindow();
        view(R.id.tv_facebook).performClick();
        answer(7001, facebook("SignInTest-f-1"));

        assertEquals(200, next());
        SdkServer.User user = serverUser(null, "SignInTest-f-1");
        assertEquals(user.uid, ConstantsValues.userModel.getUid());
        // Facebook accounts get usertype 3 and are stored locally under the Facebook user_id.
        assertEquals(3, account("SignInTest-f-1").getUsertype());
        assertFalse(InnotechMethod.loginWindowIsShowing());
    }

    @Test
    public void guestBindsGoogle() throws Exception {
        openLoginWindow();
        view(R.id.tv_tourists).performClick();
        assertEquals(200, next());
        // The guest is taken as the newest local account, ordered by createtime descending.
        AccountModel guest = AccountModel.listAll(AccountModel.class, "createtime desc").get(0);

        Dialog bind = bindScreen(guest, R.id.tv_google);
        answer(9001, google("g-2", "SignInTest-g-2"));

        // Binding moves the guest's server user onto the Google id, deletes the guest's local row
        // and creates a Google row in its place, then closes the bind dialog.
        assertEquals(200, next());
        assertEquals("SignInTest-g-2", SERVER.getUser(guest.getUsername()).googleId);
        assertTrue(AccountModel.find(AccountModel.class, "username = ?", guest.getUsername()).isEmpty());
        assertEquals(2, account("g-2").getUsertype());
        assertFalse(bind.isShowing());
    }

    @Test
    public void bindResultCodes() throws Exception {
        game = GameHarness.launch();
        GameHarness.register("sitbind01", "secret1");
        AccountModel player = account("sitbind01");
        bindScreen(player, R.id.tv_facebook);
        answer(7001, facebook("SignInTest-f-2"));
        assertEquals(200, next());
        assertEquals("SignInTest-f-2", SERVER.getUser("sitbind01").facebookId);
        assertEquals(3, account("SignInTest-f-2").getUsertype());
        bindScreen(player, R.id.tv_google);
        answer(9001, google("g-3", "SignInTest-g-3"));
        assertEquals(200, next());

        // A second Google bind on a player that already has one is refused with 104049 and its
        // toast.
        bindScreen(player, R.id.tv_google);
        answer(9001, google("g-4", "SignInTest-g-4"));
        assertRefused(104049, R.string.error_4049);

        // after the binds a plain sign-in logs in again: another player, who tries the identities bound above
        InnotechSDK.googleUser.setLoginListener(listener);
        InnotechSDK.googleUser.login();
        answer(9001, google("g-5", "SignInTest-g-5"));
        assertEquals(200, next());
        AccountModel other = account("g-5");
        // Another player trying identities already bound to sitbind01 gets 104047 for Google and
        // 104048 for Facebook, and sitbind01 keeps its Google id.
        bindScreen(other, R.id.tv_google);
        answer(9001, google("g-3", "SignInTest-g-3"));
        assertRefused(104047, R.string.error_4047);
        bindScreen(other, R.id.tv_facebook);
        answer(7001, facebook("SignInTest-f-2"));
        assertRefused(104048, R.string.error_4048);
        assertEquals("SignInTest-g-3", SERVER.getUser("sitbind01").googleId);
    }

    @Test
    public void cancelledBindEndsTheBind() throws Exception {
        game = GameHarness.launch();
        GameHarness.register("sitbind02", "secret1");
        AccountModel player = account("sitbind02");
        // Bind results go to the BindDialog's listener in codes, so this separate list shows that
        // cancelled binds never reach the login listeners.
        List<Integer> logins = new ArrayList<>();
        InnotechSDK.googleUser.setLoginListener((code, msg, result) -> logins.add(code));
        InnotechSDK.facebookUser.setLoginListener((code, msg, result) -> logins.add(code));
        bindScreen(player, R.id.tv_google);
        // Null data means cancelled: a cancelled Google bind gives 400000 and a cancelled Facebook
        // bind 400004, each with its toast.
        answer(9001, null);
        assertRefused(400000, R.string.error_bind_google);
        bindScreen(player, R.id.tv_facebook);
        answer(7001, null);
        assertRefused(400004, R.string.error_bind_facebook);
        assertTrue(logins.isEmpty());

        // the next sign-ins are plain logins again
        InnotechSDK.googleUser.login();
        answer(9001, google("g-6", "SignInTest-g-6"));
        InnotechSDK.facebookUser.login();
        answer(7001, facebook("SignInTest-f-6"));
        waitFor("both logins", () -> logins.size() == 2);
        assertEquals(Arrays.asList(200, 200), logins);
        // The later plain logins create their own users and bind nothing to sitbind02.
        assertNull(SERVER.getUser("sitbind02").googleId);
        assertNull(SERVER.getUser("sitbind02").facebookId);
    }

    @Test
    public void signInCancelAndError() throws Exception {
        openLoginWindow();
        view(R.id.tv_google).performClick();
        // Google cancel gives 400000, Facebook cancel 400004, and a Facebook result carrying an
        // "error" extra gives 400000.
        answer(9001, null);
        assertEquals(400000, next());
        view(R.id.tv_facebook).performClick();
        answer(7001, null);
        assertEquals(400004, next());
        view(R.id.tv_facebook).performClick();
        answer(7001, new Intent().putExtra("error", "network"));
        assertEquals(400000, next());
        view(R.id.tv_facebook).performClick();
        answer(7001, facebook("SignInTest-f-4"));
        // Logging out before the profile request is answered also ends in 400000, leaving the
        // login window open and no local account saved.
        LoginManager.getInstance().logOut(); // the session ends before the profile request is answered
        assertEquals(400000, next());
        assertTrue(InnotechMethod.loginWindowIsShowing());
        assertEquals(0, AccountModel.count(AccountModel.class));
    }

    @Test
    public void facebookShareInviteAndLogout() throws Exception {
        game = GameHarness.launch();
        FacebookUser facebook = InnotechSDK.facebookUser;
        facebook.setShareListener((code, msg) -> codes.add(code));
        facebook.setInviteListener((code, msg) -> codes.add(code));

        // An empty description is left out of the share request instead of being sent as an empty
        // extra.
        facebook.share("Title", "", "http://game.example/", null);
        Intent link = answer(7002, new Intent().putExtra("post_id", "p-1"));
        assertEquals("Title", link.getStringExtra("title"));
        assertFalse(link.hasExtra("description"));
        assertEquals(200, next());

        // A 4x4 PNG is written to the cache so the photo share has a real file to load into the
        // request's "photos" list; the share is then cancelled, giving 400004.
        File png = new File(game.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        facebook.share(png.getPath(), "http://game.example/");
        Intent photo = answer(7002, null);
        assertNotNull(photo.<Bitmap>getParcelableArrayListExtra("photos").get(0));
        assertEquals(400004, next());

        // The invite carries the first argument as applink_url; an "error" extra in the result
        // gives 400000.
        facebook.invite("http://app.example/", "http://app.example/p.png");
        assertEquals("http://app.example/", answer(7003, new Intent().putExtra("error", "no network"))
                .getStringExtra("applink_url"));
        assertEquals(400000, next());

        facebook.setLoginListener(listener);
        facebook.login();
        answer(7001, facebook("SignInTest-f-3"));
        assertEquals(200, next());
        // Logout asks first in a dialog built from the profile name, "F " plus the user id; only
        // the positive button clears the Facebook access token.
        facebook.logout();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Logged in as: F SignInTest-f-3",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the log-out", () -> AccessToken.getCurrentAccessToken() == null);
    }

    private void openLoginWindow() throws Exception {
        game = GameHarness.launch();
        InnotechMethod.showLoginWindow(game, listener);
        waitFor("the login window", InnotechMethod::loginWindowIsShowing);
    }

    /**
     * Opens a BindDialog for the given account with the shared listener and presses the Google or
     * Facebook button; the dialog is returned so tests can check it closed.
     */
    private Dialog bindScreen(AccountModel current, int button) {
        Dialog dialog = new BindDialog(game, listener).setCurrentModel(current).show();
        dialog.findViewById(button).performClick();
        return dialog;
    }

    /** The screen the SDK opened for result answers as the host does; null data = cancelled. Returns the request. */
    private Intent answer(int requestCode, Intent data) {
        // Taking the next started activity removes it from the queue, so consecutive calls handle
        // requests in the order the SDK made them, and the code check catches a wrong screen.
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        shadowOf(game).receiveResult(request.intent, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        return request.intent;
    }

    /**
     * Waits because results arrive asynchronously, then removes the oldest code so the next call
     * sees the following one.
     */
    private int next() throws Exception {
        waitFor("a result", () -> !codes.isEmpty());
        return codes.remove(0);
    }

    /**
     * A refusal is checked both by its code and by the toast showing the matching string resource.
     */
    private void assertRefused(int code, int message) throws Exception {
        assertEquals(code, next());
        assertEquals(game.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The server's googleId comes from idToken and the local username from id, e.g. google("g-1",
     * "SignInTest-g-1") gives local account "g-1" and server googleId "SignInTest-g-1".
     */
    private static Intent google(String id, String idToken) {
        return new Intent().putExtra("id", id).putExtra("displayName", "G " + id).putExtra("idToken", idToken);
    }

    /**
     * user_id becomes both the local username and the server facebookId; name becomes "F " plus
     * the id, which the logout dialog shows.
     */
    private static Intent facebook(String userId) {
        return new Intent().putExtra("access_token", "at-" + userId).putExtra("user_id", userId)
                .putExtra("name", "F " + userId).putExtra("email", userId + "@mail.example");
    }

    /**
     * Returns the first matching row and throws IndexOutOfBoundsException if there is none.
     */
    private static AccountModel account(String username) {
        return AccountModel.find(AccountModel.class, "username = ?", username).get(0);
    }

    /**
     * Matches on googleId when it is given, otherwise on facebookId, so facebookId must be
     * non-null whenever googleId is null; no match throws AssertionError.
     */
    private static SdkServer.User serverUser(String googleId, String facebookId) {
        for (SdkServer.User u : SERVER.getUsers()) {
            if (googleId != null ? googleId.equals(u.googleId) : facebookId.equals(u.facebookId)) {
                return u;
            }
        }
        throw new AssertionError("no server user");
    }
}
