/*
 * Shows a settings dialog over a DarshanActivity for choosing a repeat count, setting the current
 * item's image as wallpaper, or installing its raw sound as the ringtone, alarm or notification
 * tone. The repeat choice is stored in Prefs under currentRepeatCountPos, and changing it resets
 * noOfTimesCompleted. A tone request records its kind in pendingToneType and checks storage
 * permission; if the permission is missing, it asks for it and resumes from
 * onRequestPermissionsResult. ensureWriteSettingsThenSet then checks the system write-settings
 * permission, saveRawAsRingtone copies the sound into the public Ringtones folder, and
 * setAsRingtone registers the copy with MediaStore and makes it the default. The host activity's
 * startPosition selects the entry in AdConfig's wallpaper and ringtone arrays.
 */
package appopen;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.drarera.navratri.BaseActivity;
import com.drarera.navratri.DarshanActivity;
import com.drarera.navratri.R;

import config.AdConfig;
import config.Prefs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class SettingDialogFragment extends DialogFragment implements View.OnClickListener {

    AppCompatTextView selectedRepeatText;
    Spinner spinnerRepeat;
    /**
     * Labels from the arrRepeatCount array. A spinner position indexes this list, and that
     * position is what gets saved in Prefs.
     */
    List repeatCounts;
    /**
     * Only a permission result carrying this code continues a pending tone request.
     */
    private int permissionRequestCode = BaseActivity.STORAGE_PERMISSION_REQUEST_CODE;
    int ringtoneRequestCode = 4399;
    /**
     * onActivityResult treats a successful result with this code as a picked contact.
     */
    int contactRequestCode = 4399;
    /**
     * Holds ringtone, alarm or notification from the last tone click. While it is still empty, a
     * granted permission starts nothing.
     */
    private String pendingToneType = "";

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_setting_dialog, viewGroup);
        this.selectedRepeatText = (AppCompatTextView) inflate.findViewById(R.id.tvSelectedRepeat);
        this.selectedRepeatText.setOnClickListener(this);
        inflate.findViewById(R.id.tvCancel).setOnClickListener(this);
        inflate.findViewById(R.id.tvSave).setOnClickListener(this);
        inflate.findViewById(R.id.tvWallpaper).setOnClickListener(this);
        inflate.findViewById(R.id.tvRingtone).setOnClickListener(this);
        inflate.findViewById(R.id.tvAlarmTone).setOnClickListener(this);
        inflate.findViewById(R.id.tvNotificationTone).setOnClickListener(this);
        this.spinnerRepeat = (Spinner) inflate.findViewById(R.id.spinnerRepeat);
        // The copy is a resizable ArrayList, whereas Arrays.asList alone gives a fixed-size view
        // of the array.
        this.repeatCounts = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.arrRepeatCount)));
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, this.repeatCounts);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinnerRepeat.setAdapter(arrayAdapter);
        // Restores the saved position, falling back to 0 when nothing has been stored yet.
        this.spinnerRepeat.setSelection(Prefs.getInstance().getInt("currentRepeatCountPos", 0));
        this.spinnerRepeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onNothingSelected(AdapterView adapterView) {
            }

            // Mirrors the chosen label into selectedRepeatText. Nothing is saved until tvSave is
            // clicked.
            public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
                SettingDialogFragment.this.selectedRepeatText.setText((CharSequence) SettingDialogFragment.this.repeatCounts.get(position));
            }
        });
        return inflate;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick or a missing Intent is ignored; failures while setting the contact
        // tone are only logged.
        if (requestCode == this.contactRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            try {
                setContactRingtone(data.getData());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.permissionRequestCode) {
            // Counts as granted only if there is at least one result and every result is
            // PERMISSION_GRANTED; an empty array counts as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                Log.e("AppStartFrom", "onRequestPermissionResult in PermissionActivity");
                // The tone codes are 0 for ringtone, 1 for alarm and 2 for notification, the same
                // codes saveRawAsRingtone reads.
                if (Objects.equals(this.pendingToneType, "ringtone")) {
                    ensureWriteSettingsThenSet(0);
                } else if (Objects.equals(this.pendingToneType, "alarm")) {
                    ensureWriteSettingsThenSet(1);
                } else if (Objects.equals(this.pendingToneType, "notification")) {
                    ensureWriteSettingsThenSet(2);
                }
            } else {
                Toast.makeText(requireActivity(), getString(R.string.storage_permission_denied), Toast.LENGTH_LONG).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * Writes the tone only when the app may already change system settings. Otherwise it opens the
     * write-settings screen for this package and stops, and nothing here resumes the request after
     * the user grants the permission.
     */
    private void ensureWriteSettingsThenSet(int toneType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (Settings.System.canWrite(getActivity())) {
                saveRawAsRingtone(toneType);
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    public void onStart() {
        super.onStart();
        // requireDialog throws if the fragment has no dialog, so this sizing only works when the
        // fragment is shown as a dialog.
        Window window = requireDialog().getWindow();
        Point point = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(point);
        // Width is 90% of the display, e.g. 1080 px gives 972.
        window.setLayout((int) (point.x * 0.9d), ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            // Each tone option follows the same path: it remembers the kind, then either carries
            // on at once or asks for storage permission and lets onRequestPermissionsResult pick
            // the request up.
            case R.id.tvAlarmTone:
                pendingToneType = "alarm";
                if (BaseActivity.hasStoragePermission(requireActivity())) {
                    ensureWriteSettingsThenSet(1);
                    return;
                } else
                    BaseActivity.requestStoragePermission(requireActivity());
                return;
            case R.id.tvCancel:
                dismiss();
                return;
            case R.id.tvNotificationTone:
                pendingToneType = "notification";
                if (BaseActivity.hasStoragePermission(requireActivity())) {
                    ensureWriteSettingsThenSet(2);
                    return;
                } else
                    BaseActivity.requestStoragePermission(requireActivity());
                return;
            case R.id.tvRingtone:
                pendingToneType = "ringtone";
                if (BaseActivity.hasStoragePermission(requireActivity())) {
                    ensureWriteSettingsThenSet(0);
                    return;
                } else
                    BaseActivity.requestStoragePermission(requireActivity());
                return;
            case R.id.tvSave:
                // Saving only touches Prefs when the position changed. Moving from 0 to 2 stores 2
                // and resets noOfTimesCompleted to 0, while saving the same position keeps the
                // progress.
                if (Prefs.getInstance().getInt("currentRepeatCountPos", 0) != spinnerRepeat.getSelectedItemPosition()) {
                    Prefs.getInstance().putInt("currentRepeatCountPos", spinnerRepeat.getSelectedItemPosition());
                    Prefs.getInstance().putInt("noOfTimesCompleted", 0);
                }
                dismiss();
                return;
            case R.id.tvSelectedRepeat:
                // The text view stands in for the spinner and opens its drop-down list.
                spinnerRepeat.performClick();
                return;
            case R.id.tvWallpaper:
                setWallpaper();
                return;
            default:
                return;
        }
    }

    private void setWallpaper() {
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(getActivity());
        // The wallpaper is set off the UI thread, and each toast is posted back to it. The
        // activity is kept here, as the dialog may be closed and detached before the thread ends.
        final DarshanActivity activity = (DarshanActivity) getActivity();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Falls back to the first wallpaper when startPosition is not below the array
                    // length. For example, a length of 5 with startPosition 7 uses index 0.
                    int position = 0;
                    if (AdConfig.wallpaperResources.length > activity.startPosition) {
                        position = activity.startPosition;
                    }
                    // setResource can throw IOException, which is caught below and reported with
                    // the failure toast.
                    wallpaperManager.setResource(AdConfig.wallpaperResources[position]);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, activity.getString(R.string.wallpaper_set_successfully), Toast.LENGTH_LONG).show();

                        }
                    });
                    dismiss();
                } catch (IOException e) {
                    e.printStackTrace();
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, activity.getString(R.string.wallpaper_set_failed), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
    }

    private void saveRawAsRingtone(int type) {
        // Reads the raw sound chosen by the host's startPosition into a single array sized by
        // available(), then closes the stream.
        InputStream input = getActivity().getResources().openRawResource(AdConfig.ringtoneResources[((DarshanActivity) getActivity()).startPosition]);
        byte[] bytes = null;
        try {
            bytes = new byte[input.available()];
            input.read(bytes);
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        String absolutePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES).getAbsolutePath();
        String prefix = "";
        // Type 1 gives the prefix alarmRingtone_, type 2 gives notificationRingtone_, and any
        // other value gives callRingtone_.
        if (type == 1) {
            prefix = "alarmRingtone_";
        } else if (type == 2) {
            prefix = "notificationRingtone_";
        } else {
            prefix = "callRingtone_";
        }
        // The millisecond timestamp gives each call a new name, such as callRingtone_<millis>.mp3,
        // so earlier copies are not overwritten.
        String fileName = prefix + System.currentTimeMillis() + ".mp3";
        // The shared Ringtones directory is created, with any missing parents, before the write.
        if (!new File(absolutePath).exists()) {
            new File(absolutePath).mkdirs();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(absolutePath + "/" + fileName);
            fileOutputStream.write(bytes);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        File file = new File(absolutePath + "/" + fileName);
        // Success is judged by whether the file exists, so a write that left no file ends in the
        // not-found toast. When setAsRingtone returns false, the success toast is skipped.
        if (file.exists()) {
            if (type == 0) {
                if (!setAsRingtone(file, RingtoneManager.TYPE_RINGTONE)) return;
                Toast.makeText(getActivity(), getString(R.string.ring_tone_set_successfully), Toast.LENGTH_LONG).show();
            } else if (type == 1) {
                if (!setAsRingtone(file, RingtoneManager.TYPE_ALARM)) return;
                Toast.makeText(getActivity(), getString(R.string.ring_tone_set_successfully), Toast.LENGTH_LONG).show();
            } else if (type == 2) {
                if (!setAsRingtone(file, RingtoneManager.TYPE_NOTIFICATION)) return;
                Toast.makeText(getActivity(), getString(R.string.notification_tone_set_successfully), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.wallpaper_file_not_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Takes the extension from the path and asks Android's MimeTypeMap for its type. The result is
     * null when the map has no entry for that extension.
     */
    public static String getMimeTypeFromPath(String path) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        if (extension != null) {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return null;
    }

    /**
     * Registers the file as an audio entry and makes it the default for ringtoneType, one of
     * RingtoneManager's TYPE constants. The is_ringtone column is true for every type. It returns
     * false only when copying into MediaStore fails on Android 10 and later; otherwise it
     * dismisses the dialog and returns true.
     */
    private boolean setAsRingtone(File file, int ringtoneType) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", file.getName());
        contentValues.put("mime_type", getMimeTypeFromPath(file.getAbsolutePath()));
        contentValues.put("artist", "default_tone");
        contentValues.put("is_ringtone", Boolean.valueOf(true));
        contentValues.put("is_notification", Boolean.valueOf(false));
        contentValues.put("is_alarm", Boolean.valueOf(false));
        contentValues.put("is_music", Boolean.valueOf(false));
        // From Android 10, the bytes are streamed into the new MediaStore row through the content
        // resolver. Older versions point the row at the file through the _data column instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri uri = getActivity().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
            try {
                OutputStream openOutputStream = getActivity().getContentResolver().openOutputStream(uri);
                try {
                    byte[] bytes = new byte[((int) file.length())];
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(Files.newInputStream(Paths.get(file.getAbsolutePath())));
                    bufferedInputStream.read(bytes, 0, bytes.length);
                    bufferedInputStream.close();
                    openOutputStream.write(bytes);
                    openOutputStream.close();
                    openOutputStream.flush();
                    if (openOutputStream != null) {
                        openOutputStream.close();
                    }
                } catch (IOException e) {
                    if (openOutputStream != null) {
                        openOutputStream.close();
                    }
                    return false;
                } catch (Throwable th) {
                    if (openOutputStream != null) {
                        try {
                            openOutputStream.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                    }
                    throw th;
                }
            } catch (Exception unused) {
                return false;
            }
            // This runs only after the bytes are written, so the default points at an entry that
            // holds the whole file.
            RingtoneManager.setActualDefaultRingtoneUri(getActivity(), ringtoneType, uri);
        } else {
            contentValues.put("_data", file.getAbsolutePath());
            Uri contentUriForPath = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
            // Deleting any row already tied to this path first keeps the insert from adding a
            // second row for the same file.
            getActivity().getContentResolver().delete(contentUriForPath, "_data=\"" + file.getAbsolutePath() + "\"", null);
            Uri uri = getActivity().getContentResolver().insert(contentUriForPath, contentValues);
            RingtoneManager.setActualDefaultRingtoneUri(getActivity(), ringtoneType, uri);
            getActivity().getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), contentValues);
        }
        dismiss();
        return true;
    }

    /**
     * Reads the picked contact's id and lookup key. If the tone file AartiTone/alarmRingtone.mp3
     * exists under external storage, it stores that file's URI as the contact's custom_ringtone. A
     * null lookup URI returns early; otherwise the method dismisses the dialog and shows the
     * success toast.
     */
    private void setContactRingtone(Uri uri) {
        String[] projection = {"_id", "lookup"};
        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
        cursor.moveToFirst();
        try {
            Uri lookupUri = ContactsContract.Contacts.getLookupUri(cursor.getLong(0), cursor.getString(1));
            if (lookupUri == null) {
                return;
            }
            String directory = Environment.getExternalStorageDirectory().getPath() + "/AartiTone";
            File file = new File(directory, "alarmRingtone.mp3");
            String toneUri = Uri.fromFile(file).toString();
            if (file.exists()) {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put("custom_ringtone", toneUri);
                getActivity().getContentResolver().update(lookupUri, contentValues, null, null);
            }
        } finally {
            cursor.close();
        }
        dismiss();
        Toast.makeText(getActivity(), getString(R.string.contact_ringtone_set_successfully), Toast.LENGTH_LONG).show();
    }
}
