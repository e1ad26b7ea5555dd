/*
 * Gives activities banner loading and a check and request for write-external-storage permission
 * under request code 112. It then passes every permission result on to the attached fragments, so
 * a fragment can act on a request that its activity made.
 */
package com.drarera.navratri;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class BaseActivity extends AppCompatActivity {
    public static final int STORAGE_PERMISSION_REQUEST_CODE = 112;

    public void loadBannerAd(AdView adView) {
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static boolean hasStoragePermission(Activity activity) {
        // Compares the result with PERMISSION_GRANTED, so both denied and never-asked read as
        // false.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestStoragePermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST_CODE);
    }

    /**
     * The request was made by the activity, so the result is handed on to its fragments, such as
     * the settings dialog waiting for it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every fragment sees every result, so each one must check requestCode itself.
        // getFragments lists only the fragments added to this activity's manager, not their child
        // fragments.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
