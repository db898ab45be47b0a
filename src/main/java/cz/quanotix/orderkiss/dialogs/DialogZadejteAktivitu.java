/*
 * Shows a small dialog-styled activity that closes on its OK button or on an outside touch. Static
 * fields record whether it is showing and its latest instance, so requestHide can close it from
 * other code.
 */
package cz.quanotix.orderkiss.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import cz.quanotix.orderkiss.R;

public class DialogZadejteAktivitu extends Activity {

    public static boolean isShowing;
    /**
     * Holds the most recently created instance and is overwritten by each onCreate.
     */
    private static Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_stop);
        setFinishOnTouchOutside(true);
        context = this;
        //            initialize_btn
        Button okay = (Button)findViewById(R.id.uni_dialog_warning_ok);
        okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogZadejteAktivitu.this.finish();
            }
        });
        getWindow().setLayout(500,240);
    }


    /**
     * Finishes the stored instance only while isShowing is true and context is set. Any exception
     * is swallowed.
     */
    public static void requestHide() {
        try {
            if (isShowing) {
                if (context != null) {
                    ((Activity) context).finish();
                }
            }
        }catch (Exception ignored){}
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
