/*
 * Tests MainActivity by launching the activity the manifest names as launcher, then clicking
 * views, sending back keys and pressing dialog buttons. The screens step from splash to
 * instructions to choose, then to undo or boost, and back retraces them until an exit dialog
 * finishes the activity. Boost and undo start the worker thread mThread while a progress dialog
 * advances. runToEnd alternates idling the paused main looper with real sleeps until that thread
 * ends. The tests then read stream volumes, MediaPlayer shadows and the latest dialog.
 */
package com.cyvoto.volume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The seven streams whose volumes boost and undo must both set.
     */
    private static final int[] STREAMS = {AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING,
            AudioManager.STREAM_ALARM, AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_DTMF,
            AudioManager.STREAM_SYSTEM, AudioManager.STREAM_VOICE_CALL};

    /** Starts the activity that the manifest names for MAIN and LAUNCHER, as a launcher does. */
    static MainActivity launch() throws Exception {
        // setPackage limits the query to this app, and get(0) throws if the manifest declares no
        // launcher activity.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.cyvoto.volume");
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0);
        // The class comes from the manifest, so the cast below fails if the launcher entry is not
        // MainActivity.
        Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        return (MainActivity) Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the shown view whose text is the given word. */
    private static void tap(Activity activity, String word) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches text that contains the word, ignoring case, and only descends
        // into visible children. An empty result throws on get(0).
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        // performClick returns true only when a click listener ran.
        assertTrue(found.get(0).performClick());
    }

    /** Presses a dialog's positive button and lets its click run. */
    private static void pressPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button's click is handled through a message on the main looper, so the paused
        // looper must be idled before its effect shows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(Activity activity) {
        // Only a key-down is dispatched and no key-up follows, so the navigation checks rely on
        // the activity reacting to the down event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static void assertShown(Activity activity, int screen) {
        assertEquals(View.VISIBLE, activity.findViewById(screen).getVisibility());
    }

    /** Opens the boost or undo screen, taps its button and idles the main looper until the run ends. */
    private static MainActivity runToEnd(String choice, int button) throws Exception {
        MainActivity activity = launch();
        // The licence dialog is accepted first. Otherwise it stays on top of every screen that
        // follows.
        pressPositive(ShadowAlertDialog.getLatestAlertDialog());
        activity.findViewById(R.id.rl_splash).performClick();
        activity.findViewById(R.id.rl_ins).performClick();
        tap(activity, choice);
        ImageView onButton = activity.findViewById(button);
        assertTrue(onButton.performClick());
        assertEquals(R.drawable.off_button, shadowOf(onButton.getDrawable()).getCreatedFromResId());
        // The worker thread runs in real time while the main looper runs on Robolectric's fake
        // clock. Both are advanced in turn until the thread ends, so the progress it posts gets
        // handled.
        while (activity.mThread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Two more seconds of fake time run what the thread posted last, including any delayed
        // messages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(100, activity.mProgressDialog.getProgress());
        assertFalse(activity.mProgressDialog.isShowing());
        return activity;
    }

    @Test
    public void launcherStartsAtTheSplashWithItsTapPrompt() throws Exception {
        MainActivity activity = launch();
        // Application here is the class in this package, not android.app.Application, so this
        // checks which application class the manifest names.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
        assertShown(activity, R.id.rl_splash);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_ins).getVisibility());
        TextView tap = activity.findViewById(R.id.splash_taptext);
        assertTrue(tap.isShown());
        assertEquals("Tap to start", tap.getText().toString());
    }

    @Test
    public void screensStepForwardAndBackThenExit() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.rl_splash).performClick();
        assertShown(activity, R.id.rl_ins);
        activity.findViewById(R.id.rl_ins).performClick();
        assertShown(activity, R.id.rl_choose);
        tap(activity, "Undo");
        assertShown(activity, R.id.rl_undo);
        back(activity);
        tap(activity, "Boost");
        assertShown(activity, R.id.rl_boost);
        back(activity);
        assertShown(activity, R.id.rl_choose);
        back(activity);
        assertShown(activity, R.id.rl_ins);
        back(activity);
        assertShown(activity, R.id.rl_splash);
        // Going back to the splash hides the instructions again.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_ins).getVisibility());
        // A back press on the splash opens the exit dialog instead of leaving at once.
        back(activity);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        pressPositive(exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void licenceAcceptedOnceIsNotAskedAgain() throws Exception {
        MainActivity activity = launch();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(eula.isShowing());
        assertEquals(activity.getString(R.string.eula_text), shadowOf(eula).getMessage().toString());
        pressPositive(eula);
        assertTrue(activity.getSharedPreferences("MisPreferencias", 0).getBoolean("eula_accepted", false));
        // Clearing the recorded dialogs makes the null on the relaunch prove no licence dialog
        // appeared. Preferences persist within the test, so the stored acceptance is what
        // suppresses it.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void licenceUnderAnEuLocaleShowsTheEuTextWithItsLink() throws Exception {
        MainActivity activity = launch();
        // The EU licence is shown as a custom TextView rather than a plain dialog message.
        // LinkMovementMethod and the single URL span make its one link clickable.
        TextView text = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals(activity.getText(R.string.eula_text_eu).toString(), text.getText().toString());
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        assertEquals(1, text.getUrls().length);
    }

    @Test
    public void boostSetsEveryStreamToItsMaximumChimesOnceAndAsksForARating() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every data source gets a 300 ms duration with no preparation delay, so the chime can
        // play through. Without a provider, ShadowMediaPlayer rejects unknown sources.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity activity = runToEnd("Boost", R.id.boost_onbutton);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        for (int stream : STREAMS) {
            assertEquals(audio.getStreamMaxVolume(stream), audio.getStreamVolume(stream));
        }
        assertEquals(1, players.size());
        // Exactly one player is created, and END means it was released.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is itself an AlertDialog, so this makes sure the latest dialog is a new
        // rating prompt and not the progress dialog.
        assertNotSame(activity.mProgressDialog, rate);
        assertTrue(rate.isShowing());
    }

    @Test
    public void undoSetsEveryStreamToSixtyPercentWithoutAChime() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity activity = runToEnd("Undo", R.id.undo_onbutton);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        for (int stream : STREAMS) {
            // The expected value truncates toward zero. For example, a maximum of 7 gives 7 × 0.6
            // = 4.2, which becomes 4.
            assertEquals((int) (audio.getStreamMaxVolume(stream) * 0.6), audio.getStreamVolume(stream));
        }
        // No player is created at all on undo.
        assertEquals(0, players.size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void shareOpensAChooserWithTheStoreAddress() throws Exception {
        MainActivity activity = launch();
        activity.findViewById(R.id.rl_splash).performClick();
        activity.findViewById(R.id.rl_ins).performClick();
        tap(activity, "Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent under EXTRA_INTENT, and its text must carry the
        // store link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=com.cyvoto.volume"));
    }

    @Test
    public void progressMessagesFollowTheirRangesAndGapsKeepThePrevious() throws Exception {
        MainActivity activity = launch();
        // A fresh horizontal dialog lets changeDialogMsg be checked directly, without running a
        // boost.
        activity.mProgressDialog = new ProgressDialog(activity);
        activity.mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        activity.mProgressDialog.show();
        // Each pair is a progress value and its expected message. The values are checked in rising
        // order, so each step also changes the message.
        int[][] cases = {{0, R.string.msg1}, {10, R.string.msg1}, {30, R.string.msg2},
                {41, R.string.msg3}, {50, R.string.msg3}, {60, R.string.msg4}, {75, R.string.msg4},
                {80, R.string.msg5}, {91, R.string.msg6}, {100, R.string.msg6}};
        for (int[] c : cases) {
            activity.mProgressDialog.setProgress(c[0]);
            activity.changeDialogMsg(c[0]);
            assertEquals(activity.getString(c[1]), shadowOf(activity.mProgressDialog).getMessage().toString());
        }
        // A progress of 20 falls between the cases for 10 and 30, and the message stays msg6 from
        // the last case.
        activity.mProgressDialog.setProgress(20);
        activity.changeDialogMsg(20);
        assertEquals(activity.getString(R.string.msg6), shadowOf(activity.mProgressDialog).getMessage().toString());
    }
}
