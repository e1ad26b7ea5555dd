/*
 * Plays a list of bundled audio tracks in a full-screen scene with tap-triggered effects: a bell,
 * a conch, falling flowers, a circling lamp and a looping small bell. onCreate binds views, wires
 * listeners and calls setupPlayers, which builds the four MediaPlayers, loads the song list and
 * calls playSong at the index passed in the intent. Tracks change through the next and previous
 * taps, the list screen's result and onCompletion, which applies a repeat mode read from Prefs. A
 * replay counter in Prefs is shared by playAfterRepeats, playNext and playPrevious. Most effect
 * taps first pass through an interstitial ad gate from MyApplication.
 */
package com.drarera.navratri;

import config.AdConfig;
import a2.PathAnimator;
import config.Prefs;
import b2.AdGateCallback;
import c2.SongCatalog;
import c2.TimeFormatter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdView;
import com.luolc.emojirain.EmojiRainLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import appopen.SettingDialogFragment;

/**
 * The activity is its own completion, seek bar and click listener, so a single onClick tells taps
 * apart by comparing the view with the bound fields.
 */
public class DarshanActivity extends BaseActivity implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    /**
     * The main track player; setupPlayers replaces it, and the Yes branch of confirmExit releases
     * it and sets it to null, which the null checks elsewhere depend on.
     */
    public MediaPlayer mediaPlayer;
    AnimationDrawable fireAnimation;
    ObjectAnimator rotateAnimator;
    //Controls
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView previousButton;
    private SeekBar seekBar;
    private TextView songTitle;
    private TextView currentDurationLabel;
    private TextView totalDurationLabel;
    /**
     * Effect players made with MediaPlayer.create in setupPlayers; when one is still playing on a
     * tap, it is released and recreated rather than restarted.
     */
    private MediaPlayer bellPlayer;
    private MediaPlayer conchPlayer;
    private MediaPlayer bellRingPlayer;
    private ImageView settingButton;
    private ImageView listButton;
    private ImageView bellButton;

    private ImageView lampButton;
    private ImageView trrinButton;
    private ImageView trrinAnimatedView;
    private ImageView centerRaysImage;
    private ImageView wallImage, frameImage, gaddiImage;
    LinearLayout footerLayout;
    /**
     * Song index taken from the "POSITION" intent extra or from the list screen's result, then
     * passed to playSong by setupPlayers.
     */
    public int startPosition = 0;

    private EmojiRainLayout emojiRain;
    /**
     * Request code shared by the list tap's startActivityForResult and the check in
     * onActivityResult.
     */
    int listRequestCode = 4398;
    /**
     * Set to the control that was tapped before the ad gate runs.
     */
    ClickedControl lastClick = ClickedControl.NONE;
    ImageView fireImage;
    /**
     * Alternates in repeat mode 1, so every track plays exactly twice before moving on.
     */
    boolean replayed = false;
    // Handler to update UI timer, progress bar etc,.
    private Handler handler = new Handler();
    /**
     * Index into songs of the playing track; every path that changes tracks keeps it within 0 to
     * songs.size() - 1 by wrapping at both ends.
     */
    private int currentIndex = 0;
    private SongCatalog songCatalog;
    private TimeFormatter timeFormatter;
    private LinearLayout aartiLayout;
    private LinearLayout trrinLayout;
    private LinearLayout flowerLayout;
    private LinearLayout conchLayout;
    /**
     * Raw list of HashMap entries whose "songPath" value names a raw audio resource; filled in
     * setupPlayers.
     */
    private ArrayList songs = new ArrayList();
    /**
     * Set in onPause only when it paused a playing track, so that onResume restarts playback only
     * in that case.
     */
    private boolean pausedInBackground;

    /**
     * Self-reposting UI loop that refreshes both time labels and the seek bar from the main
     * player.
     */
    private Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            // Once mediaPlayer is null the loop stops, because nothing reposts it.
            if (mediaPlayer != null) {
                try {
                    long totalDuration = mediaPlayer.getDuration();
                    long currentDuration = mediaPlayer.getCurrentPosition();
                    // Displaying Total Duration time
                    totalDurationLabel.setText(timeFormatter.format(totalDuration));
                    // Displaying time completed playing
                    currentDurationLabel.setText(timeFormatter.format(currentDuration));

                    // Updating progress bar
                    int progress = timeFormatter.progressOf(currentDuration, totalDuration);
                    // The seek bar's max is set to 100 in playSong, and the value from progressOf
                    // is written against that scale.
                    seekBar.setProgress(progress);
                    //repeat yourself that again in 100 miliseconds
                    handler.postDelayed(this, 100);
                } catch (Exception e) {
                    // The repost sits inside the try block, so an exception here, for example from
                    // a released player, also ends the loop.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Shows or hides the circling lamp layout and swaps the button image to match its state.
     */
    private void toggleAarti() {
        if (aartiLayout.getVisibility() == View.VISIBLE) {
            aartiLayout.setVisibility(View.GONE);
            lampButton.setImageResource(R.drawable.img_lamp);
        } else {
            aartiLayout.setVisibility(View.VISIBLE);
            lampButton.setImageResource(R.drawable.img_lamp2);
        }
    }

    /**
     * Plays the bell sound and swings the bell image; the swing runs even if starting the sound
     * fails.
     */
    private void playBell() {
        try {
            // A stopped MediaPlayer cannot start again without preparing, so a bell that is still
            // ringing is released and recreated, making each tap start from the beginning.
            if (bellPlayer != null && bellPlayer.isPlaying()) {
                bellPlayer.stop();
                bellPlayer.release();
                bellPlayer = MediaPlayer.create(DarshanActivity.this, R.raw.bell);
            }

            // A bell that has already finished is restarted from the start by start() on the same
            // instance.
            bellPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Animation swing = AnimationUtils.loadAnimation(this, R.anim.bell_anim);
        bellButton.startAnimation(swing);
    }

    /**
     * Resets the Prefs replay counter so a new track's repeat count starts at zero, then moves
     * forward, wrapping from the last index to 0.
     */
    private void playNext() {
        Prefs.getInstance().putInt("noOfTimesCompleted", 0);
        if (currentIndex < (songs.size() - 1)) {
            playSong(currentIndex + 1);
            currentIndex += 1;
        } else {
            // play first song
            playSong(0);
            currentIndex = 0;
        }
    }

    /**
     * Same counter reset as playNext, then moves back, wrapping from index 0 to the last track.
     */
    private void playPrevious() {
        Prefs.getInstance().putInt("noOfTimesCompleted", 0);
        if (currentIndex > 0) {
            playSong(currentIndex - 1);
            currentIndex -= 1;
        } else {
            // play last song
            playSong(songs.size() - 1);
            currentIndex = songs.size() - 1;
        }
    }

    /**
     * Bounces the conch image and plays the conch sound, recreating the player if it is still
     * sounding, as playBell does.
     */
    private void playConch() {
        try {
            final Animation anim = AnimationUtils.loadAnimation(this, R.anim.bounce_animation);
            DampedSineInterpolator dampedSineInterpolator = new DampedSineInterpolator(0.2, 20);
            anim.setInterpolator(dampedSineInterpolator);
            findViewById(R.id.ivConch).startAnimation(anim);

            if (conchPlayer != null && conchPlayer.isPlaying()) {
                conchPlayer.stop();
                conchPlayer.release();
                conchPlayer = MediaPlayer.create(DarshanActivity.this, R.raw.conch_sound);
            }

            conchPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the looping small-bell effect: showing it starts an endlessly repeating shake and
     * looping sound, and hiding it clears the animation.
     */
    private void toggleTrrin() {
        try {
            // While the effect is visible its looping sound is always playing, so this branch is
            // what silences it on the hiding tap; recreating the player leaves it ready for the
            // next show.
            if (bellRingPlayer.isPlaying()) {
                bellRingPlayer.stop();
                bellRingPlayer.release();
                bellRingPlayer = MediaPlayer.create(this, R.raw.bell_ring);
            }

            if (trrinLayout.getVisibility() == View.VISIBLE) {
                trrinAnimatedView.clearAnimation();
                trrinLayout.setVisibility(View.GONE);
                trrinButton.setImageResource(R.drawable.img_s_bell);
            } else {
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.shaking_bell);
                anim.setRepeatCount(Animation.INFINITE);
                trrinAnimatedView.startAnimation(anim);
                bellRingPlayer.setLooping(true);
                bellRingPlayer.start();

                trrinLayout.setVisibility(View.VISIBLE);
                trrinButton.setImageResource(R.drawable.img_s_bell_p);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replays the current track until the Prefs counter reaches times, then resets the counter and
     * advances. With times 11 the counter goes 0 to 11 over eleven completions, each of which
     * replays, so the track plays 12 times before the next one starts.
     */
    private void playAfterRepeats(int times) {
        int counter = Prefs.getInstance().getInt("noOfTimesCompleted", 0);

        // The counter is kept in Prefs, not a field, and only playNext, playPrevious and this
        // method reset it.
        if (counter < times) {
            counter++;
            Prefs.getInstance().putInt("noOfTimesCompleted", counter);
            playSong(currentIndex);
            return;
        } else {
            Prefs.getInstance().putInt("noOfTimesCompleted", 0);
        }

        if (currentIndex < (songs.size() - 1)) {
            currentIndex += 1;
            playSong(currentIndex);
        } else {
            // play first song
            playSong(0);
            currentIndex = 0;
        }
    }

    /**
     * Stops the player only if it is playing, then releases it. It does not clear the caller's
     * field, so callers must reassign it, as setupPlayers does right after each call.
     */
    private void releasePlayer(MediaPlayer player) {
        try {
            if (player != null && player.isPlaying()) {
                player.stop();
            }
            if (player != null) {
                player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for confirmation on back press; only Yes finishes the activity.
     */
    private void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.stop_current_aarti_alert_msg));
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    // The players are released and set to null here, so the later onDestroy skips
                    // them through its null checks instead of releasing them twice.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        DarshanActivity.this.finish();
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        if (bellPlayer != null) {
                            bellPlayer.release();
                            bellPlayer = null;
                        }
                        if (conchPlayer != null) {
                            conchPlayer.release();
                            conchPlayer = null;
                        }
                        if (bellRingPlayer != null) {
                            bellRingPlayer.release();
                            bellRingPlayer = null;
                        }
                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Bounces the flower image and starts the flower rain configured in setupPlayers.
     */
    private void animateFlower() {
        final Animation anim = AnimationUtils.loadAnimation(DarshanActivity.this, R.anim.bounce_animation);
        DampedSineInterpolator dampedSineInterpolator = new DampedSineInterpolator(0.2, 20);
        anim.setInterpolator(dampedSineInterpolator);
        findViewById(R.id.ivFlower).startAnimation(anim);
        emojiRain.startDropping();
    }

    /**
     * Depends on bindViews having set every field first; a null view here would throw.
     */
    public void setClickListeners() {
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        bellButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        listButton.setOnClickListener(this);
        flowerLayout.setOnClickListener(this);
        conchLayout.setOnClickListener(this);
        lampButton.setOnClickListener(this);
        trrinButton.setOnClickListener(this);
    }

    /**
     * Rebuilds all players and animations. It runs from onCreate and again from onActivityResult
     * when a track is picked from the list, so each player is released before it is replaced.
     */
    public void setupPlayers() {
        releasePlayer(bellPlayer);
        bellPlayer = MediaPlayer.create(DarshanActivity.this, R.raw.bell);
        releasePlayer(conchPlayer);
        conchPlayer = MediaPlayer.create(DarshanActivity.this, R.raw.conch_sound);
        releasePlayer(bellRingPlayer);
        bellRingPlayer = MediaPlayer.create(DarshanActivity.this, R.raw.bell_ring);
        // releasePlayer does not clear the field, but the next line replaces it.
        releasePlayer(mediaPlayer);

        // Created empty rather than with create(), because playSong calls reset, setDataSource and
        // prepare for each track.
        mediaPlayer = new MediaPlayer();
        songCatalog = new SongCatalog();

        timeFormatter = new TimeFormatter();

        seekBar.setOnSeekBarChangeListener(this); // Important
        mediaPlayer.setOnCompletionListener(this); // Important

        songs = songCatalog.getSongs();
        // Drops the first three catalog entries, so index 0 here is the catalog's fourth entry;
        // playSong indexes AdConfig.imageIds with the same index.
        songs.remove(0);
        songs.remove(0);
        songs.remove(0);

        // flowers for the rain animation
        emojiRain.addEmoji(R.drawable.fl06);
        emojiRain.addEmoji(R.drawable.fl07);
        emojiRain.addEmoji(R.drawable.fl08);
        emojiRain.addEmoji(R.drawable.fl09);
        emojiRain.addEmoji(R.drawable.fl10);

        // Rain settings for EmojiRainLayout; the duration values are in milliseconds.
        emojiRain.setPer(5);
        emojiRain.setDuration(7200);
        emojiRain.setDropDuration(2400);
        emojiRain.setDropFrequency(200);

        // play the selected song
        playSong(startPosition);
        // A clockwise circle of radius 200 around the origin, handed to PathAnimator to move the
        // lamp layout.
        Path circle = new Path();
        circle.addCircle(0, 0, 200, Path.Direction.CW);
        PathAnimator.animateAlongPath(aartiLayout, circle);

        // One full turn every 8000 ms at a constant rate, which is 45 degrees per second,
        // repeating without end.
        rotateAnimator = ObjectAnimator.ofFloat(centerRaysImage, "rotation", 0f, 360f);
        rotateAnimator.setDuration(8000);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.start();
    }

    /**
     * Function to play a song
     *
     * @param songIndex - index of song
     */
    public void playSong(int songIndex) {
        ((ImageView) findViewById(R.id.ivGod)).setImageBitmap(
                AdConfig.loadScaledBitmap(this, AdConfig.imageIds[songIndex], 500, 500));
        // Play song
        String data = "android.resource://" + getPackageName() + "/raw/" + ((HashMap) songs.get(songIndex)).get("songPath");
        // The sequence reset, setDataSource, prepare, start is needed for each track; a
        // setDataSource failure is caught on its own, so prepare then throws and lands in the
        // outer catch.
        try {
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(this, Uri.parse(data));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // prepare() is synchronous, so the track is ready when start() runs on the next line.
            mediaPlayer.prepare();
            mediaPlayer.start();
            // Displaying Song title
            String songTitleText = "Test";
            songTitle.setText(songTitleText);

            // Changing Button Image to pause image
            playButton.setImageResource(R.drawable.btn_pause);

            // set progress bar values
            seekBar.setProgress(0);
            // Fixes the scale used by progressUpdater and by positionOf in onStopTrackingTouch.
            seekBar.setMax(100);

            // Updating progress bar
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // In the shown code, the progress loop is started only from this listener and from
                // onStopTrackingTouch.
                public void onPrepared(MediaPlayer mp) {
                    startProgressUpdates();
                }
            });
        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to updating player Progress
     */
    public void startProgressUpdates() {
        // The first tick comes 500 ms after the call, and later ticks come every 100 ms from
        // progressUpdater itself.
        handler.postDelayed(progressUpdater, 500);
    }

    /**
     * Bind all views
     */
    public void bindViews() {

        // All of these lookups must finish before setClickListeners and setupPlayers run, since
        // both use the fields.
        playButton = findViewById(R.id.ivPlay);
        nextButton = findViewById(R.id.ivNext);
        previousButton = findViewById(R.id.ivPrevious);
        settingButton = findViewById(R.id.ivSetting);
        listButton = findViewById(R.id.ivList);
        seekBar = findViewById(R.id.songProgressBar);
        songTitle = findViewById(R.id.songTitle);
        currentDurationLabel = findViewById(R.id.songCurrentDurationLabel);
        totalDurationLabel = findViewById(R.id.songTotalDurationLabel);

        fireImage = findViewById(R.id.ivFire);
        // The fire frames are set as the background so the AnimationDrawable can be read back and
        // started in onWindowFocusChanged.
        fireImage.setBackgroundResource(R.drawable.animation_list);
        fireAnimation = (AnimationDrawable) fireImage.getBackground();
        emojiRain = findViewById(R.id.group_emoji_container);
        bellButton = findViewById(R.id.ivBellCenter);
        flowerLayout = findViewById(R.id.linFlower);
        conchLayout = findViewById(R.id.linShankh);
        lampButton = findViewById(R.id.ivLamp);
        trrinButton = findViewById(R.id.ivTrrin);
        trrinAnimatedView = findViewById(R.id.ivTrrinAnimated);
        centerRaysImage = findViewById(R.id.ivCenterBackRays);
        wallImage = findViewById(R.id.iv_wall);
        frameImage = findViewById(R.id.iv_frame);
        gaddiImage = findViewById(R.id.iv_gaddi);
        footerLayout = findViewById(R.id.player_footer_bg);

        // Each large image is decoded through AdConfig.loadScaledBitmap with 500 by 500 passed as
        // the size arguments.
        centerRaysImage.setImageBitmap(AdConfig.loadScaledBitmap(this, R.drawable.god_back_rays, 500, 500));
        wallImage.setImageBitmap(AdConfig.loadScaledBitmap(this, R.drawable.img_back_wall, 500, 500));
        frameImage.setImageBitmap(AdConfig.loadScaledBitmap(this, R.drawable.img_frame, 500, 500));
        gaddiImage.setImageBitmap(AdConfig.loadScaledBitmap(this, R.drawable.img_god_bottom_gaddi, 500, 500));

        Bitmap bmFooter = AdConfig.loadScaledBitmap(this, R.drawable.bottom_floor_back_yellow, 500, 500);

        footerLayout.setBackground(new BitmapDrawable(getResources(), bmFooter));

        aartiLayout = findViewById(R.id.linAarti);
        trrinLayout = findViewById(R.id.linTrinAnimated);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK reply that carries an intent is used; cancelling the list screen leaves
        // playback as it was.
        if (requestCode == listRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The lamp and small-bell effects are reset to hidden before setupPlayers, which
                // releases and recreates the small-bell player, so its looping sound also stops.
                aartiLayout.setVisibility(View.GONE);
                trrinLayout.setVisibility(View.GONE);
                lampButton.setImageResource(R.drawable.img_lamp);
                trrinButton.setImageResource(R.drawable.img_s_bell);
                startPosition = data.getIntExtra("POSITION", 0);
                // currentIndex has to match startPosition before setupPlayers plays that index, or
                // next and previous would move from the old track.
                currentIndex = startPosition;
                setupPlayers();
            }
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onClick(View view) {
        // Play and pause toggle the existing player in place, and the button image follows the new
        // state.
        if (view == playButton) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playButton.setImageResource(R.drawable.btn_play);
                } else {
                    mediaPlayer.start();
                    playButton.setImageResource(R.drawable.btn_pause);
                }
            }
        } else if (view == settingButton) {
            FragmentManager manager = getSupportFragmentManager();
            SettingDialogFragment dialog = new SettingDialogFragment();
            dialog.show(manager, "setting_fragment");
        } else if (view == listButton) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("openFromTemple", true);
            // The list screen gets the extra "openFromTemple" and answers through onActivityResult
            // with the same request code.
            startActivityForResult(intent, listRequestCode);
        } else if (view == nextButton) {
            lastClick = ClickedControl.NEXT_CLICKED;
            // When shouldShowAd(3) is false the action runs at once; otherwise it runs in the ad
            // callback's proceed(). The same pattern repeats for each effect control below.
            if (!MyApplication.getInstance().shouldShowAd(3)) {
                playNext();
                return;
            }
            MyApplication.getInstance().showInterstitialAd(this, new AdGateCallback() {
                @Override
                public void proceed() {
                    playNext();
                }
            });
        } else if (view == previousButton) {
            lastClick = ClickedControl.PREVIOUS_CLICKED;
            if (!MyApplication.getInstance().shouldShowAd(3)) {
                playPrevious();
                return;
            }
            MyApplication.getInstance().showInterstitialAd(this, new AdGateCallback() {
                @Override
                public void proceed() {
                    playPrevious();
                }
            });
        } else if (view == bellButton) {
            lastClick = ClickedControl.BELL_CLICKED;

            if (!MyApplication.getInstance().shouldShowAd(3)) {
                playBell();
                return;
            }
            MyApplication.getInstance().showInterstitialAd(this, new AdGateCallback() {
                @Override
                public void proceed() {
                    playBell();
                }
            });
        } else if (view == conchLayout) {
            lastClick = ClickedControl.CONCH_CLICKED;
            if (!MyApplication.getInstance().shouldShowAd(3)) {
                playConch();
                return;
            }
            MyApplication.getInstance().showInterstitialAd(this, new AdGateCallback() {
                @Override
                public void proceed() {
                    playConch();
                }
            });
        } else if (view == flowerLayout) {
            lastClick = ClickedControl.FLOWER_CLICKED;
            if (!MyApplication.getInstance().shouldShowAd(3)) {
                animateFlower();
                return;
            }
            MyApplication.getInstance().showInterstitialAd(this, new AdGateCallback() {
                @Override
                public void proceed() {
                    animateFlower();
                }
            });
        } else if (view == lampButton) {
            lastClick = ClickedControl.AARTI_CLICKED;
            if (!MyApplication.getInstance().shouldShowAd(3)) {
                toggleAarti();
                return;
            }
            MyApplication.getInstance().showInterstitialAd(this, new AdGateCallback() {
                @Override
                public void proceed() {
                    toggleAarti();
                }
            });
        } else if (view == trrinButton) {
            lastClick = ClickedControl.TRRIN_CLICKED;
            if (!MyApplication.getInstance().shouldShowAd(3)) {
                toggleTrrin();
                return;
            }
            MyApplication.getInstance().showInterstitialAd(this, new AdGateCallback() {
                @Override
                public void proceed() {
                    toggleTrrin();
                }
            });
        }
    }

    /**
     * On Song Playing completed
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Repeat mode from Prefs: 1 plays each track twice, 2 to 5 call playAfterRepeats with 11,
        // 21, 51 or 108 replays, and any other value moves to the next track.
        int repeatCount = Prefs.getInstance().getInt("currentRepeatCountPos", 0);
        // check for repeat is ON or OFF

        if (repeatCount == 1) {
            // repeat song
            if (!replayed) {
                // First completion in mode 1: mark it and replay; the next completion clears the
                // flag and advances.
                replayed = true;
                playSong(currentIndex);
                return;
            }
            replayed = false;
            // no repeat - play next song
            if (currentIndex < (songs.size() - 1)) {
                currentIndex = currentIndex + 1;
                playSong(currentIndex);
            } else {
                // play first song
                playSong(0);
                currentIndex = 0;
            }
        } else if (repeatCount == 2) {
            playAfterRepeats(11);
        } else if (repeatCount == 3) {
            playAfterRepeats(21);
        } else if (repeatCount == 4) {
            playAfterRepeats(51);
        } else if (repeatCount == 5) {
            playAfterRepeats(108);
        } else {
            // no repeat - play next song
            if (currentIndex < (songs.size() - 1)) {
                currentIndex = currentIndex + 1;
                playSong(currentIndex);
            } else {
                // play first song
                playSong(0);
                currentIndex = 0;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, so these window settings precede
        // the layout.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_darshan);
        Log.d("TAG", "onPause: called");

        AdView mAdView = findViewById(R.id.adView);
        loadBannerAd(mAdView);
        mAdView.setVisibility(View.VISIBLE);

        // getting intent data
        Intent intent = getIntent();

        // Get song index
        startPosition = intent.getIntExtra("POSITION", 0);
        // Set before setupPlayers so currentIndex matches the track playSong starts.
        currentIndex = startPosition;
        bindViews();
        setClickListeners();
        setupPlayers();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("TAG", "onDestroy: called");
        // mediaPlayer is released directly, while the effect players go through releasePlayer;
        // after the Yes branch of confirmExit all four are null and nothing is released here.
        if (mediaPlayer != null)
            mediaPlayer.release();
        releasePlayer(bellPlayer);
        releasePlayer(conchPlayer);
        releasePlayer(bellRingPlayer);
    }

    /**
     * When user starts moving the progress handler
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        handler.removeCallbacks(progressUpdater);
    }

    /**
     * When user stops moving the progress hanlder
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Stops the loop again so a tick cannot overwrite the seek bar between the seek and the
        // restart below.
        handler.removeCallbacks(progressUpdater);
        int totalDuration = mediaPlayer.getDuration();
        // Turns the 0 to 100 bar value back into a player position using the track's duration.
        int currentPosition = timeFormatter.positionOf(seekBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        mediaPlayer.seekTo(currentPosition);

        // update timer progress again
        startProgressUpdates();
    }

    /**
     * On SeekBar Value change
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The fire frames run only while this window has focus, so they stop when a dialog such as
        // the exit prompt or the settings dialog takes it.
        if (hasFocus) {
            fireAnimation.start();
        } else
            fireAnimation.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("TAG", "onResume: called");
        // Resumes the main player only if onPause paused it, so a song the user paused stays paused.
        if (mediaPlayer != null && pausedInBackground) {
            mediaPlayer.start();
        }   // ok to resume
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Recorded before pausing, because after pause() isPlaying would report false.
        pausedInBackground = mediaPlayer != null && mediaPlayer.isPlaying();
        if (pausedInBackground)
            mediaPlayer.pause();
        Log.d("TAG", "onPause: called");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("TAG", "onStop: called");
    }

    /**
     * Values stored in lastClick, one for each gated control, plus NONE before any tap.
     */
    enum ClickedControl {
        NONE,
        FLOWER_CLICKED,
        CONCH_CLICKED,
        BELL_CLICKED,
        NEXT_CLICKED,
        PREVIOUS_CLICKED,
        TRRIN_CLICKED,
        AARTI_CLICKED
    }
}
