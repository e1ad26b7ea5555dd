/*
 * Robolectric tests of the settings dialog opened from the temple screen: the repeat spinner and
 * its saved choice, wallpaper setting, and saving tones with their storage and write-settings
 * permission steps. Helpers open the dialog from DarshanActivity and tap inside it, and background
 * work is awaited by polling for a toast. A WallpaperManager shadow that blocks until released and
 * a small media store provider play the device's part.
 */
package com.drarera.navratri;

import static com.drarera.navratri.DarshanActivityTest.idle;
import static com.drarera.navratri.DarshanActivityTest.openAarti;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWallpaperManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import config.Prefs;

@RunWith(RobolectricTestRunner.class)
public class SettingDialogTest {
    private DarshanActivity darshan;
    private Dialog dialog;

    @Before
    public void setUp() {
        DarshanActivityTest.host();
    }

    /**
     * Idle lets the fragment transaction commit before the lookup by tag; requireDialog throws if
     * the fragment has no dialog.
     */
    private void openSettings() {
        darshan.findViewById(R.id.ivSetting).performClick();
        idle();
        dialog = ((DialogFragment) darshan.getSupportFragmentManager().findFragmentByTag("setting_fragment")).requireDialog();
    }

    private void tap(int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    /**
     * Polls for up to about 5 seconds of real time, sleeping 10 ms and then idling each round. The
     * wallpaper work finishes off the main thread, and the main looper must still run for the
     * toast to show.
     */
    private void waitForToast() throws InterruptedException {
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Opens the dialog on the temple screen and taps a tone without storage permission. */
    private ShadowActivity.PermissionsRequest toneWithoutStorage(int tone) throws Exception {
        darshan = openAarti(0);
        openSettings();
        tap(tone);
        return shadowOf(darshan).getLastRequestedPermission();
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    @Test
    public void repeatChoiceIsMirroredAndSavedFromANinetyPercentWideDialog() throws Exception {
        darshan = openAarti(0);
        Prefs.getInstance().putInt("noOfTimesCompleted", 5);
        openSettings();
        Point size = new Point();
        darshan.getWindowManager().getDefaultDisplay().getSize(size);
        // The dialog window's width is 90% of the display width, truncated to int.
        assertEquals((int) (size.x * 0.9), dialog.getWindow().getAttributes().width);

        ((Spinner) dialog.findViewById(R.id.spinnerRepeat)).setSelection(3);
        // After idle the selection is mirrored into tvSelectedRepeat, where position 3 reads "21
        // times".
        idle();
        assertEquals("21 times", ((TextView) dialog.findViewById(R.id.tvSelectedRepeat)).getText().toString());
        // Saving a changed choice dismisses the dialog, stores position 3 and resets
        // noOfTimesCompleted from 5 to 0.
        tap(R.id.tvSave);
        assertFalse(dialog.isShowing());
        assertEquals(3, Prefs.getInstance().getInt("currentRepeatCountPos", 0));
        assertEquals(0, Prefs.getInstance().getInt("noOfTimesCompleted", -1));
    }

    @Test
    public void savingTheSameChoiceKeepsTheCountAndCancelStoresNothing() throws Exception {
        darshan = openAarti(0);
        Prefs.getInstance().putInt("currentRepeatCountPos", 2);
        Prefs.getInstance().putInt("noOfTimesCompleted", 4);
        openSettings();
        // The spinner opens on the saved choice.
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.spinnerRepeat)).getSelectedItemPosition());
        tap(R.id.tvSave);
        // Saving the unchanged choice 2 leaves the count at 4.
        assertEquals(4, Prefs.getInstance().getInt("noOfTimesCompleted", -1));

        openSettings();
        ((Spinner) dialog.findViewById(R.id.spinnerRepeat)).setSelection(5);
        // Cancel dismisses the dialog without storing the newly selected 5.
        tap(R.id.tvCancel);
        assertFalse(dialog.isShowing());
        assertEquals(2, Prefs.getInstance().getInt("currentRepeatCountPos", 0));
    }

    @Test
    public void wallpaperIsTheTemplesImageAndTheFirstPastTheEnd() throws Exception {
        // Row 4 sets imageIds[4], god05.
        darshan = openAarti(4);
        openSettings();
        tap(R.id.tvWallpaper);
        waitForToast();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        assertTrue(WallpaperManager.getInstance(darshan).hasResourceWallpaper(R.drawable.god05));

        // Clears the previous toast so waitForToast waits for the second one.
        ShadowToast.reset();
        // Position 40 is past the 28 images, and the wallpaper falls back to the first, god01.
        darshan.startPosition = 40;
        openSettings();
        tap(R.id.tvWallpaper);
        waitForToast();
        assertTrue(WallpaperManager.getInstance(darshan).hasResourceWallpaper(R.drawable.god01));
    }

    /** The device's part: setting the wallpaper takes until the test lets it finish. */
    @Implements(WallpaperManager.class)
    public static class SlowWallpaperManager extends ShadowWallpaperManager {
        /**
         * The latch makes setResource block until the test counts it down, so the dialog can be
         * closed while the wallpaper is still being set. It is static and single-use: once counted
         * down, it stays open for the rest of the run.
         */
        static final CountDownLatch finish = new CountDownLatch(1);

        /**
         * Blocks the calling thread until released, then does the normal shadow work, which
         * records the resource for hasResourceWallpaper.
         */
        @Implementation
        protected int setResource(int resId, int which) {
            try {
                finish.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return super.setResource(resId, which);
        }
    }

    @Test
    @Config(shadows = SlowWallpaperManager.class)
    public void wallpaperIsSetAfterTheDialogIsClosed() throws Exception {
        darshan = openAarti(4);
        openSettings();
        tap(R.id.tvWallpaper);
        // Cancel closes the dialog while setResource is still blocked. Because this tap returns,
        // the wallpaper work cannot be on the main thread.
        tap(R.id.tvCancel);
        // Releasing the latch lets the set finish, and the success toast still appears after the
        // dialog is gone.
        SlowWallpaperManager.finish.countDown();
        waitForToast();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toneAsksForStorageAndADenialShowsAToast() throws Exception {
        ShadowActivity.PermissionsRequest request = toneWithoutStorage(R.id.tvRingtone);
        // 112 is BaseActivity.STORAGE_PERMISSION_REQUEST_CODE.
        assertEquals(112, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // The result is delivered to the activity, as the system would deliver it, since the
        // activity made the request.
        darshan.onRequestPermissionsResult(112, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Storage permission denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantedToneOpensTheWriteSettingsScreenWhenNotAllowed() throws Exception {
        ShadowActivity.PermissionsRequest request = toneWithoutStorage(R.id.tvAlarmTone);
        // Clears the earlier started intents so the next one read is the settings screen.
        shadowOf(darshan).clearNextStartedActivities();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An errored write-settings app-op leaves the app unable to change system settings. A
        // granted tone therefore opens the manage-write-settings screen for this package.
        shadowOf(darshan.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), darshan.getPackageName(), AppOpsManager.MODE_ERRORED);
        darshan.onRequestPermissionsResult(112, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(darshan).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.getAction());
        assertEquals("package:com.drarera.navratri", started.getDataString());
    }

    /** The device's media store, as far as a tone needs it: audio rows get an id and an audio type. */
    public static class MediaStoreProvider extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        public Uri insert(Uri uri, ContentValues values) {
            // Every insert gets id 1, so the inserted tone row is always EXTERNAL_CONTENT_URI with
            // id 1, the uri the test wires an output stream to.
            return ContentUris.withAppendedId(uri, 1);
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void toneIsSavedAndMadeTheDefaultOfItsType() throws Exception {
        // Routes MediaStore uris to the small provider above, whose query finds nothing and whose
        // type is always audio/mpeg.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreProvider());
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        Uri row = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1);
        // Bytes the app writes into the new row's uri land in stored, to compare with the saved
        // file's length.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(row, stored);
        // Storage is granted up front, so the tone is saved without a permission request. The
        // write-settings app-op keeps its default here.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        darshan = openAarti(2);
        openSettings();
        tap(R.id.tvNotificationTone);
        // Exactly one file lands in the public Ringtones directory, named with the
        // notificationRingtone_ prefix.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().startsWith("notificationRingtone_"));
        ShadowContentResolver resolver = shadowOf(darshan.getContentResolver());
        ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(0);
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        // The system notification sound now points at the inserted media row, and the row received
        // every byte of the saved file.
        String tone = Settings.System.getString(darshan.getContentResolver(), Settings.System.NOTIFICATION_SOUND);
        assertEquals(row.toString(), tone);
        assertEquals(saved[0].length(), stored.size());
        assertEquals("Notification tone set successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pickedContactGetsTheSavedTone() throws Exception {
        darshan = openAarti(0);
        openSettings();
        // The contact tone is a file the test creates at AartiTone/alarmRingtone.mp3 under
        // external storage. Both mkdirs and createNewFile must succeed on the fresh storage.
        File tone = new File(Environment.getExternalStorageDirectory(), "AartiTone/alarmRingtone.mp3");
        assertTrue(tone.getParentFile().mkdirs() && tone.createNewFile());
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        RoboCursor cursor = new RoboCursor();
        // The contact uri resolves to one row with _id 7 and lookup key key7.
        cursor.setColumnNames(Arrays.asList("_id", "lookup"));
        cursor.setResults(new Object[][]{{7L, "key7"}});
        shadowOf(darshan.getContentResolver()).setCursor(contact, cursor);

        // Delivers a picked-contact result with request code 4399 straight to the dialog fragment,
        // without opening any picker.
        darshan.getSupportFragmentManager().findFragmentByTag("setting_fragment")
                .onActivityResult(4399, Activity.RESULT_OK, new Intent().setData(contact));
        idle();
        ShadowContentResolver.UpdateStatement update = shadowOf(darshan.getContentResolver()).getUpdateStatements().get(0);
        // The update goes to the contact's lookup uri built from 7 and key7 and sets
        // custom_ringtone to the file's uri. The dialog is then dismissed and a toast confirms.
        assertEquals(ContactsContract.Contacts.getLookupUri(7, "key7"), update.getUri());
        assertEquals(Uri.fromFile(tone).toString(), update.getContentValues().getAsString("custom_ringtone"));
        assertFalse(dialog.isShowing());
        assertEquals("Contact ringtone set successfully", ShadowToast.getTextOfLatestToast());
    }
}
