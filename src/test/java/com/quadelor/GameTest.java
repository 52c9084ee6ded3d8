/*
 * Robolectric tests that launch the game activity through GameHarness and check what it sets up
 * and how it reacts. They cover the content view and fullscreen flag on start, plugin hooks on
 * each lifecycle callback, the back-key and native quit dialogs, the movie screen, and the
 * version, OBB and screen-lock helpers. Results are read through log lines collected per tag, the
 * shared SERVER's recorded requests, Robolectric shadows and reflection into SDK fields.
 * Off-thread work is awaited with waitFor, and main-looper work is run by idling the shadow
 * looper.
 */
package com.quadelor;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;


import com.belvitec.innotechgamesdk.InnotechSDK;
import com.google.android.gms.common.api.GoogleApiClient;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.UltraHandWrapper;
import org.cocos2dx.plugin.UserUltraHand;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.time.Duration;

import static com.quadelor.GameHarness.SERVER;
import static com.quadelor.GameHarness.logs;
import static com.quadelor.GameHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game app: start, lifecycle, quit, movie, game info. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Reads a field by name from the object's own class through reflection, so it reaches private
     * fields declared there but not inherited ones; an absent name throws NoSuchFieldException and
     * fails the test.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void startsGame() throws Exception {
        // SERVER is shared across tests, so the number of app starts already recorded is taken
        // before launching, and the new report is read at that index rather than at zero.
        int starts = SERVER.getAppStarts().size();
        QuadeLor game = GameHarness.launch();
        View content = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof Cocos2dxGLSurfaceView);
        // Masking with SYSTEM_UI_FLAG_FULLSCREEN tests only that bit, so any other visibility
        // flags the game sets do not affect the check.
        assertTrue((game.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertTrue(logs("TalkingDataGA").contains("init appId=YOUR_TDGA_APP_ID channel=google platform=1"));
        assertTrue(UltraHandWrapper.mAdapter instanceof UserUltraHand);
        // The app-start report reaches the server asynchronously, so the test polls until the list
        // grows past the earlier count.
        waitFor("the app-start report", () -> SERVER.getAppStarts().size() > starts);
        assertEquals("google", SERVER.getAppStarts().get(starts).channel);
    }

    @Test
    public void lifecycleReachesThePlugins() throws Exception {
        QuadeLor game = GameHarness.launch();
        Instrumentation host = new Instrumentation();
        // Takes the wake lock first so the pause below has a held lock whose release can be
        // checked, and the resume can then be seen taking it again.
        QuadeLor.DisableAutoLockScreen();
        host.callActivityOnPause(game);
        assertTrue(logs("TalkingDataGA").contains("onPause com.quadelor.QuadeLor"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        host.callActivityOnResume(game);
        assertTrue(logs("TalkingDataGA").contains("onResume com.quadelor.QuadeLor"));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The client is read out of the SDK's googleUser object before stopping, so the same
        // instance can be checked for a disconnect on stop and a reconnect on start.
        GoogleApiClient client = (GoogleApiClient) field(InnotechSDK.googleUser, "mGoogleApiClient");
        host.callActivityOnStop(game);
        assertFalse(client.isConnected());
        host.callActivityOnStart(game);
        assertTrue(client.isConnected());

        host.callActivityOnDestroy(game);
        assertNull(field(InnotechSDK.googlePay, "mHelper"));
    }

    @Test
    public void quitDialogCancelKeepsTheGame() throws Exception {
        QuadeLor game = GameHarness.launch();
        // A true return shows the back key was consumed instead of finishing the activity.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit game", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the dismissal queued by the click before the dialog's state
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        // exitGame must open a fresh dialog, so the check compares identity with the one just
        // cancelled as well as requiring it to be showing.
        QuadeLor.exitGame();
        AlertDialog fromNative = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(fromNative != dialog && fromNative.isShowing());
        assertEquals("Quit game", shadowOf(fromNative).getTitle().toString());
    }

    @Test
    public void movieScreenReturnsToTheGame() throws Exception {
        // the host's decoder gives the shipped movie its length
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // The media info provider is set before launch, so every player the movie screen makes
        // reports a 2000 ms duration; idleFor(3 s) below relies on that to reach completion.
        QuadeLor game = GameHarness.launch();
        // Each way the movie ends logs this line under libgame, so counts of 1 and then 2 show the
        // skip and the full play each report exactly once.
        String over = "MediaPlayerActivity.nativeInit: movie over, back to the game";

        MediaPlayerActivity skipped = playMovie(game);
        assertTrue(skipped.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("退出游戏", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Clicking the play view skips the movie: the screen finishes and its player is left
        // STOPPED.
        skipped.findViewById(com.quadatia.battlefield.google.R.id.play).performClick();
        assertTrue(skipped.isFinishing());
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(skipped.player).getState());
        assertEquals(1, logs("libgame").stream().filter(over::equals).count());

        MediaPlayerActivity played = playMovie(game);
        // Advancing the main looper 3 seconds passes the 2000 ms duration, so the shadow player
        // reaches PLAYBACK_COMPLETED and the screen finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(played.player).getState());
        assertTrue(played.isFinishing());
        assertEquals(2, logs("libgame").stream().filter(over::equals).count());

        // skipped before the screen's 500 ms delay is over: no player is made for the closed screen
        MediaPlayerActivity early = openMovie(game);
        early.findViewById(com.quadatia.battlefield.google.R.id.play).performClick();
        // Thread.sleep waits in real time without advancing the main looper; the player must still
        // be null afterwards.
        Thread.sleep(1000);
        assertNull(early.player);
    }

    /** The game side plays the shipped movie; the movie screen opens and starts it. */
    private static MediaPlayerActivity playMovie(QuadeLor game) throws Exception {
        // The player is created after the screen's delay, so the helper waits until it exists and
        // its shadow reports STARTED before returning the screen.
        MediaPlayerActivity movie = openMovie(game);
        waitFor("the movie playing", () -> movie.player != null
                && shadowOf(movie.player).getState() == ShadowMediaPlayer.State.STARTED);
        return movie;
    }

    private static MediaPlayerActivity openMovie(QuadeLor game) {
        // PlayMovieByFile must return true; idling the looper lets any work it posted run before
        // the started intent is read.
        assertTrue(QuadeLor.PlayMovieByFile("intro.mp4"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the started intent, so the intent is fed to buildActivity and
        // taken through setup to create, start and resume the movie screen.
        return Robolectric.buildActivity(MediaPlayerActivity.class, started).setup().get();
    }

    @Test
    public void gameInfo() throws Exception {
        QuadeLor game = GameHarness.launch();
        ShadowEnvironment.addExternalDir("sdcard"); // the device's shared storage, where OBB files live
        assertEquals("1.0.0", QuadeLor.getVersion());
        // The name follows the Android OBB pattern main.<version code>.<package>.obb, here version
        // code 1 and the game's package.
        assertEquals("main.1.com.quadatia.battlefield.google.obb", game.getObbFileName());
        assertEquals(game.getObbDir().getPath() + "/main.1.com.quadatia.battlefield.google.obb",
                game.getVirtualObbFileFullpath());
        QuadeLor.DisableAutoLockScreen();
        // The latest wake lock is the one DisableAutoLockScreen just took; the same object is
        // checked again after EnableAutoLockScreen releases it.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        QuadeLor.EnableAutoLockScreen();
        assertFalse(lock.isHeld());
    }
}
