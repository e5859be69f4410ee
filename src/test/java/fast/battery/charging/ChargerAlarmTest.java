/*
 * Robolectric tests that drive the charger flow with real broadcasts and lifecycle controllers:
 * plugging in and unplugging start or stop ChargeStatus, a full battery opens AlarmActivity once,
 * the launcher options change what plugging in does, and the alarm screen keeps playing until its
 * button is pressed. Each getNext call removes an entry from the ShadowApplication queues, so
 * every check sees only what the broadcast just before it produced.
 */
package fast.battery.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.view.KeyEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import fast.battery.charging.receivers.AlarmActivity;

@RunWith(RobolectricTestRunner.class)
public class ChargerAlarmTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    /**
     * Broadcasts are delivered on the main looper, so idling it runs the receivers before the
     * caller's assertions.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only works on explicit intents; an intent with no component throws here.
     */
    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void chargerConnectStartsChargeStatusUnlessTheAlarmScreenExists() {
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(ChargeStatus.class.getName(), className(shadowApp.getNextStartedService()));
        assertNull(shadowApp.getNextStartedActivity());

        // AlarmActivity.activity is a static shared by every test, so the finally block resets it.
        // Otherwise later plug-in tests would see an alarm screen and start no service.
        AlarmActivity.activity = Robolectric.buildActivity(AlarmActivity.class).get();
        try {
            send(new Intent(Intent.ACTION_POWER_CONNECTED));
            assertNull(shadowApp.getNextStartedService());
        } finally {
            AlarmActivity.activity = null;
        }
    }

    @Test
    public void chargerDisconnectStopsChargeStatus() {
        send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertEquals(ChargeStatus.class.getName(), className(shadowApp.getNextStoppedService()));
    }

    @Test
    public void fullBatteryOpensTheAlarmOnceAndStops() {
        ServiceController<ChargeStatus> service =
                Robolectric.buildService(ChargeStatus.class).create();
        // One intent object is reused, and putExtra overwrites the level. At 40/100 nothing opens,
        // at 100/100 the alarm opens, and the send after destroy repeats 100/100.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_SCALE, 100);
        send(battery.putExtra(BatteryManager.EXTRA_LEVEL, 40));
        assertNull(shadowApp.getNextStartedActivity());

        send(battery.putExtra(BatteryManager.EXTRA_LEVEL, 100));
        Intent alarm = shadowApp.getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), className(alarm));
        assertTrue((alarm.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // stopSelf is only recorded here, so destroy is called explicitly to unregister the
        // receiver. The repeated full reading must then open nothing.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        service.destroy();
        send(battery);
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void launcherOpensSplashWhoseOptionsTheReceiverReads() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Splash.class.getName(), className(launch));
        Splash splash = Robolectric.buildActivity(Splash.class, launch).setup().get();
        CheckBoxPreference openApp =
                (CheckBoxPreference) splash.findPreference("openAppAtChargeConnect");
        CheckBoxPreference alarm = (CheckBoxPreference) splash.findPreference("alarmCheck");
        // These are the defaults: opening the app on plug-in is off and the alarm is on.
        assertFalse(openApp.isChecked());
        assertTrue(alarm.isChecked());

        // Each click flips one box, giving open-app on and alarm off. Plugging in must then bring
        // up Splash in a new task and start no ChargeStatus.
        openApp.performClick(splash.getPreferenceScreen());
        alarm.performClick(splash.getPreferenceScreen());
        send(new Intent(Intent.ACTION_POWER_CONNECTED));
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(Splash.class.getName(), className(started));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void alarmScreenLoopsUntilDismissed() {
        // Gives every data source an empty MediaInfo, so the shadow player accepts whatever
        // AlarmActivity loads instead of failing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ActivityController<AlarmActivity> controller =
                Robolectric.buildActivity(AlarmActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        AlarmActivity alarm = controller.get();
        ImageView icon = alarm.getWindow().findViewById(com.android.internal.R.id.left_icon);
        assertNotNull(icon.getDrawable());
        AnimationDrawable animation =
                (AnimationDrawable) alarm.findViewById(R.id.clockImage).getBackground();
        assertEquals(3, animation.getNumberOfFrames());
        assertTrue(animation.isRunning());
        // Reads the private field mPlayer by reflection, so renaming that field breaks this test.
        MediaPlayer player = ReflectionHelpers.getField(alarm, "mPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        // A full back press must leave the screen open; only the dismiss button may close it.
        alarm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        alarm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(alarm.isFinishing());

        // Dismissing must release the player, reaching state END, and finish the activity.
        // Destroying it must then clear the static activity reference.
        alarm.findViewById(R.id.dismissButton).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(alarm.isFinishing());
        controller.destroy();
        assertNull(AlarmActivity.activity);

        // A second alarm screen destroyed without pressing dismiss must still release its player.
        controller = Robolectric.buildActivity(AlarmActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        player = ReflectionHelpers.getField(controller.get(), "mPlayer");
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
