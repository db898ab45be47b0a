package cz.quanotix.orderkiss.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.other.PreferencesAsistent;

/**
 * Reminder APIService shows when the truck drives off while a stationary activity (loading,
 * refuelling, trailer...) is still open. It names the blocked activity and closes through its OK
 * button or a touch outside. Nothing is sent or stored.
 */
public class DialogDokonceteAktivitu extends Activity {

    /**
     * Read by APIService so that only one reminder is started. Set in onResume, cleared in
     * onDestroy.
     */
    public static boolean isShowing;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_stop);
        setFinishOnTouchOutside(true);

        TextView title = (TextView) findViewById(R.id.uni_dialog_warning_title);
        Button okay = (Button) findViewById(R.id.uni_dialog_warning_ok);

        title.setText(getString(R.string.DOKONCETE_AKTIVITU_TEXT) + ": " + new PreferencesAsistent(this).getBlockedActivity());

        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getWindow().setLayout(500, 240);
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
