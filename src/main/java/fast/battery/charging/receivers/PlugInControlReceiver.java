/*
 * Reacts to a broadcast by reading two default SharedPreferences flags. It can open Splash in a
 * new task and can start the ChargeStatus service. The service start is skipped while an
 * AlarmActivity is registered in its static field.
 */
package fast.battery.charging.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import fast.battery.charging.ChargeStatus;
import fast.battery.charging.Splash;

public class PlugInControlReceiver extends BroadcastReceiver {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    private boolean showAlarm;

    @Override
    public void onReceive(final Context context, Intent intent) {
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean powercon = pref.getBoolean("openAppAtChargeConnect",false);
        if (powercon){
            Intent i = new Intent(context, Splash.class);
            // A receiver's context is not an Activity, so starting an activity from it needs a new
            // task.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
        // Defaults to true, so the service starts unless the flag was saved as false.
        showAlarm = pref.getBoolean("alarmCheck", true);
        if (showAlarm && AlarmActivity.activity==null)
            context.startService(new Intent(context, ChargeStatus.class));
    }
}
