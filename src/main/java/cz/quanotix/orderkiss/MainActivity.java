package cz.quanotix.orderkiss;

import android.app.Activity;
import android.content.Intent;

import cz.quanotix.orderkiss.background.APIService;
import cz.quanotix.orderkiss.other.BridgeConn;

// vstupní bod aplikace (dlaždice na ploše terminálu): spustí APIService a otevře hlavní menu
public class MainActivity extends Activity {

    //Indikátor toho, zda je aktivita zobrazena
    public static boolean isShowing;

    @Override
    protected void onPause() {
        super.onPause();
        isShowing = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;

        BridgeConn.runService(MainActivity.this, APIService.class);

        //Přechod do hlavního menu
        startActivity(new Intent(MainActivity.this, MenuHlaseni.class));
        finish();
    }
}
