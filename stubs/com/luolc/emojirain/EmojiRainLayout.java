/* Stand-in for the EmojiRain library's layout, which no registry here serves: a small working replacement. */
package com.luolc.emojirain;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Random;

/**
 * Every drop frequency ms, for the duration, drops `per` of the added images from random places
 * at the top to the bottom over the drop duration, then removes them.
 */
public class EmojiRainLayout extends FrameLayout {
    private final ArrayList<Integer> emojis = new ArrayList<>();
    private final Random random = new Random();
    private int per;
    private int duration;
    private int dropDuration;
    private int dropFrequency;

    /**
     * Unlike the library, the per, duration, dropDuration and dropFrequency XML attributes are not
     * read, so the setters must be called before startDropping.
     */
    public EmojiRainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addEmoji(int drawable) {
        emojis.add(drawable);
    }

    public void setPer(int per) {
        this.per = per;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDropDuration(int dropDuration) {
        this.dropDuration = dropDuration;
    }

    public void setDropFrequency(int dropFrequency) {
        this.dropFrequency = dropFrequency;
    }

    /**
     * The library's stopDropping and clearEmojis are absent here, so a started rain cannot be cut
     * short.
     */
    public void startDropping() {
        final int drops = duration / dropFrequency;
        post(new Runnable() {
            int dropped = 0;

            @Override
            public void run() {
                for (int i = 0; i < per; i++) {
                    drop();
                }
                if (++dropped < drops) {
                    postDelayed(this, dropFrequency);
                }
            }
        });
    }

    private void drop() {
        final ImageView emoji = new ImageView(getContext());
        emoji.setImageResource(emojis.get(random.nextInt(emojis.size())));
        addView(emoji, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        emoji.setTranslationX(random.nextFloat() * getWidth());
        emoji.setTranslationY(-emoji.getDrawable().getIntrinsicHeight());
        emoji.animate().translationY(getHeight()).setDuration(dropDuration).withEndAction(new Runnable() {
            @Override
            public void run() {
                removeView(emoji);
            }
        });
    }
}
