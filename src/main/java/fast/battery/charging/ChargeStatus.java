/*
 * Keeps a battery-change receiver registered from onCreate to onDestroy and checks each update for
 * level reaching scale. The first full reading launches AlarmActivity and calls stopSelf, which
 * leads to onDestroy unregistering the receiver, so later updates launch nothing.
 */
package fast.battery.charging;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import fast.battery.charging.receivers.AlarmActivity;

/**
 * Runs while the charger is plugged in. When the battery is full it opens AlarmActivity once,
 * then stops itself.
 */
public class ChargeStatus extends Service {
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing level defaults to 0, so it never counts as full; with scale 100, level 40
            // does nothing and level 100 fires.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (level >= scale) {
                Intent i = new Intent(context, AlarmActivity.class);
                // The activity is started from a Service context, not an Activity, so it needs its
                // own task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs while started.
        return null;
    }
}
