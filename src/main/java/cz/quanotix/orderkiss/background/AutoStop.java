/*
 * Records the current wall-clock time in milliseconds under the last_shutdown key of the default
 * shared preferences each time this receiver gets a broadcast, whatever the intent.
 */
package cz.quanotix.orderkiss.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AutoStop extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Readers of last_shutdown must use these same default preferences; apply saves
        // asynchronously.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // remember last shutdown
        preferences.edit().putLong("last_shutdown", System.currentTimeMillis()).apply();
    }
}
