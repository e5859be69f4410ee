/*
 * Shows an alarm screen that animates a clock image and loops a raw sound until the user taps
 * dismiss or the screen is destroyed. onCreate sets up the window and views, records itself in the
 * static activity field and queues playAlarm on a main-thread Handler, so the alarm starts only
 * after onCreate returns. playAlarm builds the frame animation and calls playSound. The dismiss
 * click and onDestroy both call stopSound and remove any still-queued playAlarm.
 */
package fast.battery.charging.receivers;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import fast.battery.charging.R;

/**
 * Alarm screen that loops an animation and a sound until dismissed. The static activity field is
 * read by PlugInControlReceiver, which skips starting ChargeStatus while it is non-null; it is
 * cleared when the screen is destroyed.
 */
public class AlarmActivity extends Activity {
    private Handler mHandler;
    private AnimationDrawable animationDrawable;
    private BitmapDrawable[] bitmapDrawables;
    public static Activity activity;
    private Context context;
    private int ringResId;
    /**
     * Holds at most one player: playSound releases any earlier one before creating the next, and
     * stopSound sets it to null so the same player is not released twice.
     */
    private MediaPlayer mPlayer;
    private ImageView clockImage;
    private Button dismissButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView; the icon drawable for this
        // feature is set just after the content view.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.activity_alarm);

        getWindow().setFeatureDrawableResource(
                Window.FEATURE_LEFT_ICON,
                R.drawable.appicon);
        context = this;
        activity = this;

        mHandler = new Handler();
        clockImage = (ImageView) findViewById(R.id.clockImage);
        dismissButton = (Button) findViewById(R.id.dismissButton);
        clockImage.setAnimation(null);
        // Posting rather than calling directly defers the animation and sound until the current
        // main-thread message, this onCreate, has finished.
        mHandler.post(playAlarm);

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    stopSound();
                    clockImage.setAnimation(null);
                    // Drops playAlarm if it is still queued, for example when dismissed at once.
                    mHandler.removeCallbacks(playAlarm);
                    finish();
                } catch (Exception e) {
                    Log.e("", "" + e.getMessage());
                }
            }
        });

        try {
            // Stops touches outside the window from closing it, so the button is the way to end
            // the alarm.
            setFinishOnTouchOutside(false);
        } catch (Exception e) {
            Log.e("", "" + e.getMessage());
        }
    }

    final Runnable playAlarm = new Runnable() {
        @Override
        public void run() {
            try {
                Log.e("playAlarm","playAlarm");
                animationDrawable = new AnimationDrawable();
                bitmapDrawables = new BitmapDrawable[3];
                bitmapDrawables[0] = (BitmapDrawable) getResources().getDrawable(R.drawable.alarm1);
                bitmapDrawables[1] = (BitmapDrawable) getResources().getDrawable(R.drawable.alarm2);
                bitmapDrawables[2] = (BitmapDrawable) getResources().getDrawable(R.drawable.alarm3);

                for (int i = 0; i < bitmapDrawables.length; i++) {
                    // Three frames at 100 ms each give a 300 ms cycle, repeated without end
                    // because one-shot is turned off below.
                    animationDrawable.addFrame(bitmapDrawables[i], 100);
                }
                clockImage.setBackgroundDrawable(animationDrawable);
                animationDrawable.setOneShot(false);
                animationDrawable.start();

                playSound(R.raw.alarm);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public void playSound(int sound) {
        try {
            // Releasing first means a second call, such as a different sound, does not leave an
            // earlier player running.
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }

            ringResId = sound;
            mPlayer = MediaPlayer.create(context, ringResId);
            mPlayer.setLooping(true);
            mPlayer.setVolume(100, 100);
            // A freshly created player has not started yet, so start is queued on the UI thread
            // here.
            if (!mPlayer.isPlaying()) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mPlayer.start();
                    }
                });
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Restarts playback from the beginning whenever completion is reported, on top of the
        // looping flag.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
            }
        });
    }

    public void stopSound() {
        try {
            // The null check makes a second call do nothing, as happens when dismiss calls
            // stopSound and finish later leads to onDestroy.
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e("back key pressed", "Back key pressed");
        }
        // Only logs Back, without calling super, and returns false to report every key as
        // unhandled.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopSound();
        mHandler.removeCallbacks(playAlarm);
        // Done last, after the sound and any queued playAlarm are stopped.
        activity = null;
    }


}
