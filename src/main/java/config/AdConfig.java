/*
 * Holds the per-aarti image and tone tables, a subsampling bitmap loader, and the app-open ad
 * limit and counters kept in Prefs. Index i of imageIds and ringtoneResources is aarti i, which is
 * the same as MainActivity's row i.
 */
package config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drarera.navratri.R;

import appopen.RawResources;

/**
 * Per-aarti images and tones, indexed like DarshanActivity's trimmed song list, and the ad
 * settings and counters.
 */
public class AdConfig {
    public static final int[] imageIds = {
            R.drawable.god01, R.drawable.god02, R.drawable.god03, R.drawable.god04, R.drawable.god05,
            R.drawable.god06, R.drawable.god07, R.drawable.god08, R.drawable.god09, R.drawable.god10,
            R.drawable.god11, R.drawable.god12, R.drawable.god13, R.drawable.god14, R.drawable.god15,
            R.drawable.god16, R.drawable.god17, R.drawable.god18, R.drawable.god19, R.drawable.god20,
            R.drawable.god21, R.drawable.god22, R.drawable.god23, R.drawable.god24, R.drawable.god25,
            R.drawable.god26, R.drawable.god27, R.drawable.god28};
    /**
     * This is the same array object as imageIds, not a copy, so both names read the same entries.
     */
    public static final int[] wallpaperResources = imageIds;
    /**
     * One slot per raw id from nda01 through nsh28. The loop below fills slot i with nda01 + i,
     * which relies on those ids being consecutive.
     */
    public static final int[] ringtoneResources = new int[RawResources.nsh28 - RawResources.nda01 + 1];

    static {
        for (int i = 0; i < ringtoneResources.length; i++) {
            ringtoneResources[i] = RawResources.nda01 + i;
        }
    }

    /**
     * Decodes the resource subsampled by a power of two, keeping it at least w by h.
     */
    public static Bitmap loadScaledBitmap(Context context, int resId, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        int sampleSize = 1;
        // For example, a 100 by 120 image asked for 50 by 50: 50 and 60 pass, so sampleSize
        // becomes 2. Then 25 fails, so it stops and decodes 50 by 60.
        while (options.outWidth / (sampleSize * 2) >= w && options.outHeight / (sampleSize * 2) >= h) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }

    /**
     * Nothing in the app turns ads off.
     */
    public static boolean isAdsDisabled() {
        return false;
    }

    public static int getAppOpenLimit() {
        return 3;
    }

    public static int getAppOpenAttemptCount() {
        // The counters default to 0 and need Prefs.init to have run, because getInstance is null
        // before that.
        return Prefs.getInstance().getInt("appOpenAttemptCount", 0);
    }

    public static void setAppOpenAttemptCount(int count) {
        Prefs.getInstance().putInt("appOpenAttemptCount", count);
    }

    public static int getAppOpenShownCount() {
        return Prefs.getInstance().getInt("appOpenShownCount", 0);
    }

    public static void setAppOpenShownCount(int count) {
        Prefs.getInstance().putInt("appOpenShownCount", count);
    }
}
