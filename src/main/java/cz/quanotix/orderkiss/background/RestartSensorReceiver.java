package cz.quanotix.orderkiss.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * APIService broadcasts this receiver's name from onDestroy; the service is started again here,
 * so it keeps running after it was stopped.
 */
public class RestartSensorReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("QuanoTixDBG", "RestartSensorReceiver: restarting APIService");
        context.startService(new Intent(context, APIService.class));
    }
}
