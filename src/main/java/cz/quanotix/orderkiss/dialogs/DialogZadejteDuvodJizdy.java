/*
 * Shows one of two dialog-styled screens, picked in onCreate by the boolean intent extra
 * isAnyActivityDialogShowing: when it is true, a one-button notice; otherwise, a three-button
 * choice. In the full variant, two of the buttons each start another activity and then finish this
 * one, and the third only finishes it. The public static isShowing flag is raised in onResume and
 * cleared in onDestroy, so other code can read it without holding a reference to the instance.
 */
package cz.quanotix.orderkiss.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.ZacatekPrepravy;

public class DialogZadejteDuvodJizdy extends Activity {

    /**
     * Shared by all instances, it stays true while the screen is paused or stopped and drops only
     * when the activity is destroyed.
     */
    public static boolean isShowing = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside the window finishes the activity.
        setFinishOnTouchOutside(true);

        Log.d("OrderKISSShowDialog", "AAA - SHOWING");

        // A missing extra defaults to false, which selects the full dialog.
        boolean isAnyActivityDialogShowing = getIntent().getBooleanExtra("isAnyActivityDialogShowing", false);
        if (isAnyActivityDialogShowing) {
            smallDialog();
        } else {
            fullDialog();
        }
    }

    private void fullDialog() {
        Log.d("OrderKISSShowDialog", "AAA - FULL");

        setContentView(R.layout.dialog_vystraha_preprava);

        // The sizes are raw pixels, so the window keeps the same pixel size on every screen
        // density.
        getWindow().setLayout(921, 475);

        Button buttonPreprava = (Button) findViewById(R.id.dialog_vystraha_preprava);
        Button buttonJinaJizda = (Button) findViewById(R.id.dialog_vystraha_jina_jizda);
        Button buttonStorno = (Button) findViewById(R.id.dialog_vystraha_preprava_storno);

        buttonPreprava.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DialogZadejteDuvodJizdy.this, ZacatekPrepravy.class);
                // Calling finish() after starting the next activity removes this dialog from the
                // back stack, so Back does not return to it.
                startActivity(intent);
                finish();
            }
        });

        buttonJinaJizda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DialogZadejteDuvodJizdy.this, DialogJinaJizda.class);
                startActivity(intent);
                finish();
            }
        });

        buttonStorno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void smallDialog() {
        Log.d("OrderKISSShowDialog", "AAA - SMALL");

        setContentView(R.layout.dialog_confirm_stop);

        getWindow().setLayout(500, 240);

        TextView titleView = (TextView) findViewById(R.id.uni_dialog_warning_title);
        Button buttonOk = (Button) findViewById(R.id.uni_dialog_warning_ok);

        titleView.setText(getString(R.string.PO_UKONCENI_DIALOGU_NASTAVTE));

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }
}
