/*
 * Robolectric tests that start the app from its launcher intent, open the temple screen from a
 * list row, and check playback, controls, animations, ad gating, repeat modes and exit. The static
 * helpers are shared with the other test classes. host must run before each test, and because the
 * frame clock is paused, nothing animates or falls due until pass or idle moves the main looper's
 * clock.
 */
package com.drarera.navratri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

import config.AdConfig;
import config.Prefs;

@RunWith(RobolectricTestRunner.class)
public class DarshanActivityTest {

    /**
     * Every test starts with the same media durations and a paused frame clock.
     */
    @Before
    public void setUp() {
        host();
    }

    /**
     * This is static so SettingDialogTest shares it. MediaInfo(60000, 0) gives every source a 60
     * second duration and no preparation delay, which is why the total label reads 1:00.
     */
    static void host() {
        // The host's part: the media framework tells each source's duration.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Frames come only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
    }

    /** Starts the app from its launcher intent, as the launcher does. */
    static MainActivity launch() throws Exception {
        // Resolving the launcher intent through the package manager checks the manifest's launcher
        // entry instead of naming MainActivity. The cast fails if the launcher is any other class.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return (MainActivity) Robolectric.buildActivity(type, launcher).setup().get();
    }

    static ListView list(Activity main) {
        // MainActivity sets a bare ListView as its content view, so the list is the content
        // frame's first child.
        return (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps a row of the launcher's list and opens the temple screen that it starts. */
    static DarshanActivity openAarti(int row) throws Exception {
        return templeOf(row).get();
    }

    /**
     * Returns the controller rather than the activity, so a test can drive the lifecycle further,
     * as the destroy check does.
     */
    static ActivityController<DarshanActivity> templeOf(int row) throws Exception {
        MainActivity main = launch();
        // The row click makes MainActivity start DarshanActivity. The shadow records that intent
        // instead of launching it, so the test builds the activity from the recorded intent.
        shadowOf(list(main)).performItemClick(row);
        Intent started = shadowOf(main).getNextStartedActivity();
        // setup takes the activity through create, start and resume, and idle then runs what those
        // steps posted.
        ActivityController<DarshanActivity> temple = Robolectric.buildActivity(DarshanActivity.class, started).setup();
        idle();
        return temple;
    }

    /** Moves the clock in small steps, running what falls due on the way. */
    static void pass(long ms) {
        // Steps of 20 ms round the total up to a multiple of 20: pass(50) moves 60 ms and pass(0)
        // moves nothing.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static void idle() {
        pass(60);
    }

    /**
     * Clicks and then settles, so a gated tap that shows an interstitial has also finished it.
     * Call performClick directly to see the ad while it is up.
     */
    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static boolean plays(MediaPlayer player, String raw) {
        // True only when the player was given this package's android.resource URI for that raw
        // name; any other kind of source does not match.
        return DataSource.toDataSource("android.resource://com.drarera.navratri/raw/" + raw).equals(shadowOf(player).getDataSource());
    }

    static int drawableOf(Activity activity, int id) {
        // Reads which resource the ImageView's current drawable was created from, so icon swaps
        // can be checked by id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static MediaPlayer player(DarshanActivity activity, String name) throws Exception {
        // Reads a private field by name, so renaming the player fields breaks these tests with
        // NoSuchFieldException.
        Field field = DarshanActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return (MediaPlayer) field.get(activity);
    }

    @Test
    public void appStartsOnTheListOfAartis() throws Exception {
        MainActivity main = launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // 28 rows: the three sound effects at the head of the catalog are left out, so the first
        // row is nda01.
        assertEquals(28, list(main).getAdapter().getCount());
        assertEquals("nda01", list(main).getAdapter().getItem(0));
        assertEquals("nsh28", list(main).getAdapter().getItem(27));
    }

    @Test
    public void rowTapPlaysThatAartiAndPlayButtonToggles() throws Exception {
        // Row 4 passes POSITION 4, which picks the fifth aarti, nda05, and starts it at once.
        DarshanActivity darshan = openAarti(4);
        assertEquals(4, darshan.startPosition);
        assertTrue(plays(darshan.mediaPlayer, "nda05"));
        assertTrue(darshan.mediaPlayer.isPlaying());
        assertNotNull(((ImageView) darshan.findViewById(R.id.ivGod)).getDrawable());
        // While playing, the button shows pause, and each tap flips both the player and the icon.
        assertEquals(R.drawable.btn_pause, drawableOf(darshan, R.id.ivPlay));

        tap(darshan, R.id.ivPlay);
        assertFalse(darshan.mediaPlayer.isPlaying());
        assertEquals(R.drawable.btn_play, drawableOf(darshan, R.id.ivPlay));
        tap(darshan, R.id.ivPlay);
        assertTrue(darshan.mediaPlayer.isPlaying());
        assertEquals(R.drawable.btn_pause, drawableOf(darshan, R.id.ivPlay));
    }

    @Test
    public void nextAndPreviousWrapAndEveryThirdTapShowsTheInterstitial() throws Exception {
        // From the last row, Next wraps to row 0 and Previous wraps back to row 27.
        DarshanActivity darshan = openAarti(27);
        tap(darshan, R.id.ivNext);
        assertTrue(plays(darshan.mediaPlayer, "nda01"));
        tap(darshan, R.id.ivPrevious);
        assertTrue(plays(darshan.mediaPlayer, "nsh28"));

        // This is the third navigation tap, so it shows the interstitial. performClick without
        // idle keeps the ad on screen and the song unchanged until the ad closes.
        darshan.findViewById(R.id.ivNext).performClick();
        assertTrue(MyApplication.isAdShowing);
        assertTrue(plays(darshan.mediaPlayer, "nsh28"));
        // Idling lets the ad close, and the dismissal runs the held-back step to nda01.
        idle();
        assertFalse(MyApplication.isAdShowing);
        assertTrue(plays(darshan.mediaPlayer, "nda01"));
    }

    @Test
    public void progressFollowsPlaybackAndDraggingSeeks() throws Exception {
        DarshanActivity darshan = openAarti(0);
        SeekBar seekBar = darshan.findViewById(R.id.songProgressBar);
        // 50 of 100 seeks to 30000 of the 60000 ms. onStopTrackingTouch is called by hand because
        // setProgress alone does not fire it.
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);

        // After 15 more seconds the position is 30000 + 15000 = 45000 ms, shown as 0:45, and 45000
        // * 100 / 60000 = 75 on the bar.
        pass(15000);
        assertEquals("1:00", ((TextView) darshan.findViewById(R.id.songTotalDurationLabel)).getText().toString());
        assertEquals("0:45", ((TextView) darshan.findViewById(R.id.songCurrentDurationLabel)).getText().toString());
        assertEquals(75, seekBar.getProgress());
    }

    @Test
    public void bellRingsAndSwings() throws Exception {
        DarshanActivity darshan = openAarti(0);
        darshan.findViewById(R.id.ivBellCenter).performClick();
        assertTrue(player(darshan, "bellPlayer").isPlaying());
        assertNotNull(darshan.findViewById(R.id.ivBellCenter).getAnimation());
    }

    @Test
    public void conchSoundsAndBounces() throws Exception {
        DarshanActivity darshan = openAarti(0);
        darshan.findViewById(R.id.linShankh).performClick();
        assertTrue(player(darshan, "conchPlayer").isPlaying());
        assertTrue(darshan.findViewById(R.id.ivConch).getAnimation().getInterpolator() instanceof DampedSineInterpolator);
    }

    @Test
    public void flowersBounceFallAndAreRemoved() throws Exception {
        DarshanActivity darshan = openAarti(0);
        darshan.findViewById(R.id.linFlower).performClick();
        assertNotNull(darshan.findViewById(R.id.ivFlower).getAnimation());
        ViewGroup rain = darshan.findViewById(R.id.group_emoji_container);
        // After one idle five flowers are falling. The container fills further over the next
        // second and is empty once every flower's animation has ended and removed it.
        idle();
        assertEquals(5, rain.getChildCount());
        pass(1000);
        assertTrue(rain.getChildCount() > 5);
        pass(10000);
        assertEquals(0, rain.getChildCount());
    }

    @Test
    public void lampTogglesTheCirclingAarti() throws Exception {
        DarshanActivity darshan = openAarti(0);
        View aarti = darshan.findViewById(R.id.linAarti);
        assertEquals(View.GONE, aarti.getVisibility());
        // Lighting the lamp shows the circling aarti and swaps in the lit lamp icon. After a
        // second the path animation has moved its translation off zero.
        tap(darshan, R.id.ivLamp);
        assertEquals(View.VISIBLE, aarti.getVisibility());
        assertEquals(R.drawable.img_lamp2, drawableOf(darshan, R.id.ivLamp));
        pass(1000);
        assertTrue(aarti.getTranslationX() != 0 || aarti.getTranslationY() != 0);
        tap(darshan, R.id.ivLamp);
        assertEquals(View.GONE, aarti.getVisibility());
        assertEquals(R.drawable.img_lamp, drawableOf(darshan, R.id.ivLamp));
    }

    @Test
    public void ringingBellShakesAndLoopsUntilToggledOffOrTheScreenIsDestroyed() throws Exception {
        ActivityController<DarshanActivity> temple = templeOf(0);
        DarshanActivity darshan = temple.get();
        tap(darshan, R.id.ivTrrin);
        assertEquals(View.VISIBLE, darshan.findViewById(R.id.linTrinAnimated).getVisibility());
        assertNotNull(darshan.findViewById(R.id.ivTrrinAnimated).getAnimation());
        assertTrue(player(darshan, "bellRingPlayer").isPlaying());
        // The ringing bell loops, so it stops only when toggled off or released.
        assertTrue(player(darshan, "bellRingPlayer").isLooping());
        assertEquals(R.drawable.img_s_bell_p, drawableOf(darshan, R.id.ivTrrin));

        tap(darshan, R.id.ivTrrin); // the third gated tap passes the interstitial first
        assertEquals(View.GONE, darshan.findViewById(R.id.linTrinAnimated).getVisibility());
        assertFalse(player(darshan, "bellRingPlayer").isPlaying());
        assertEquals(R.drawable.img_s_bell, drawableOf(darshan, R.id.ivTrrin));

        // Turned on again so the destroy below is seen releasing a playing loop, which reaches the
        // player's END state.
        tap(darshan, R.id.ivTrrin);
        temple.pause().stop().destroy(); // as on rotation, without the exit dialog
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player(darshan, "bellRingPlayer")).getState());
    }

    @Test
    public void repeatModesAtSongEnd() throws Exception {
        DarshanActivity darshan = openAarti(0);
        // invokeCompletionListener fakes the song ending. With the default choice 0, nda01 ends
        // and the next aarti, nda02, starts.
        shadowOf(darshan.mediaPlayer).invokeCompletionListener();
        assertTrue(plays(darshan.mediaPlayer, "nda02"));

        // With choice 1, the first end replays nda02 once and the second end moves on to nda03.
        Prefs.getInstance().putInt("currentRepeatCountPos", 1);
        shadowOf(darshan.mediaPlayer).invokeCompletionListener();
        assertTrue(plays(darshan.mediaPlayer, "nda02"));
        shadowOf(darshan.mediaPlayer).invokeCompletionListener();
        assertTrue(plays(darshan.mediaPlayer, "nda03"));

        // With choice 2, each of eleven ends replays nda03 and raises noOfTimesCompleted to match.
        // The twelfth end moves on to nda04 and resets the count to 0.
        Prefs.getInstance().putInt("currentRepeatCountPos", 2);
        for (int i = 1; i <= 11; i++) {
            shadowOf(darshan.mediaPlayer).invokeCompletionListener();
            assertTrue(plays(darshan.mediaPlayer, "nda03"));
            assertEquals(i, Prefs.getInstance().getInt("noOfTimesCompleted", -1));
        }
        shadowOf(darshan.mediaPlayer).invokeCompletionListener();
        assertTrue(plays(darshan.mediaPlayer, "nda04"));
        assertEquals(0, Prefs.getInstance().getInt("noOfTimesCompleted", -1));
    }

    @Test
    public void listButtonPicksAnotherAartiAndCancelKeepsThePlayingOne() throws Exception {
        DarshanActivity darshan = openAarti(0);
        // The lamp is lit first so the reset for the picked song can be seen hiding the circling
        // aarti.
        tap(darshan, R.id.ivLamp);
        tap(darshan, R.id.ivList);
        Intent request = shadowOf(darshan).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), request.getComponent().getClassName());
        // The request must carry openFromTemple, since the picker finishes with a result instead
        // of starting a new temple screen.
        MainActivity picker = Robolectric.buildActivity(MainActivity.class, request).setup().get();
        shadowOf(list(picker)).performItemClick(9);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // A cancelled pick changes nothing, and nda01 keeps playing.
        shadowOf(darshan).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertTrue(plays(darshan.mediaPlayer, "nda01"));
        MediaPlayer idleBell = player(darshan, "bellPlayer");
        // An OK result with row 9 releases the earlier bell player, sets startPosition to 9, plays
        // nsh10 and puts the lamp's aarti away.
        shadowOf(darshan).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(idleBell).getState());
        assertEquals(9, darshan.startPosition);
        assertTrue(plays(darshan.mediaPlayer, "nsh10"));
        assertEquals(View.GONE, darshan.findViewById(R.id.linAarti).getVisibility());
    }

    @Test
    public void backAsksBeforeStoppingTheAarti() throws Exception {
        DarshanActivity darshan = openAarti(0);
        // Back opens a confirm dialog. Its negative button closes the dialog and playback goes on.
        darshan.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(darshan.isFinishing());
        assertTrue(darshan.mediaPlayer.isPlaying());

        // The positive button finishes the screen and drops the player, leaving mediaPlayer null.
        darshan.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(darshan.isFinishing());
        assertNull(darshan.mediaPlayer);
    }

    @Test
    public void bannerAdIsRequestedUnderTheTemple() throws Exception {
        DarshanActivity darshan = openAarti(0);
        TextView banner = darshan.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Ad", banner.getText().toString());
    }

    @Test
    public void conchBounceStartsAtRestAndSettlesAtFullSize() {
        DampedSineInterpolator bounce = new DampedSineInterpolator(0.2, 20);
        // At t=0 the curve is 1 - 1 * cos(0) = 0 exactly. At t=1, e^-5 * cos(20) is about 0.003,
        // well inside the 0.01 tolerance.
        assertEquals(0f, bounce.getInterpolation(0f), 1e-6);
        assertEquals(1f, bounce.getInterpolation(1f), 0.01);
    }

    @Test
    public void scaledImagesKeepAtLeastTheAskedSize() {
        // 50 by 60 is the strongest power-of-two reduction that keeps both sides at least 50: the
        // width is exactly 50, so one more halving would fall short.
        Bitmap god = AdConfig.loadScaledBitmap(RuntimeEnvironment.getApplication(), R.drawable.god01, 50, 50);
        assertEquals(50, god.getWidth());
        assertEquals(60, god.getHeight());
    }
}
