/*
 * Shows the preference screen inflated from R.xml.options; the preference framework saves each
 * toggle as the user changes it.
 */
package fast.battery.charging;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Launcher screen, also opened on charger connect. Holds the options that PlugInControlReceiver
 * reads from the default shared preferences.
 */
public class Splash extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.options);
    }
}
