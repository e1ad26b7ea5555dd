/* Stand-in for Google Mobile Ads (an ad service, not rebuilt here): no network and no real ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A plain banner that shows the word "Ad" once a request is loaded.
 */
public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only sets the text, where the real loadAd fetches and displays an ad.
     */
    public void loadAd(AdRequest adRequest) {
        setText("Ad");
    }
}
