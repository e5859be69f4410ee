/*
 * Stops the ChargeStatus service on each broadcast it receives, whatever the intent holds;
 * stopping a service that is not running has no effect.
 */
package fast.battery.charging.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import fast.battery.charging.ChargeStatus;

public class PlugOutControlReceiver extends BroadcastReceiver {
    Context context;
    SharedPreferences Pref;
    SharedPreferences.Editor editor;

    @Override
    public void onReceive(Context context, Intent intent) {
        context.stopService(new Intent(context, ChargeStatus.class));
    }
}
