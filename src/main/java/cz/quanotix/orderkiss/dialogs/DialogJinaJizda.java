/*
 * Runs a two-screen flow in one window. Step1 stores the drive type in typ, and Step2 asks for the
 * drive number with texts chosen by typ. start then records the drive in preferences, sends the
 * start event through BridgeConn and asks APIService to refresh the order panel before finishing.
 * Each step replaces the content view and binds fresh listeners. No result is set for a caller, so
 * every effect happens inside start.
 */
package cz.quanotix.orderkiss.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.background.APIService;
import cz.quanotix.orderkiss.objects.WebFleetMessage;
import cz.quanotix.orderkiss.other.BridgeConn;
import cz.quanotix.orderkiss.other.PreferencesAsistent;

/**
 * Starts an "other drive": a service drive (type 0, event "SJ") or an unplanned transport
 * (type 1, event "NP"). The start is the counterpart of the end that MenuHlaseni sends: the same
 * event with ZACATEK and p = the drive number. Nothing is sent or stored before the number is
 * confirmed, so a storno only closes the window.
 */
public class DialogJinaJizda extends Activity {

    /**
     * Read by BridgeConn.isAnyActivityRunning. True from onStart until the next onPause.
     */
    public static boolean isShowing;

    /**
     * Created once in onCreate and used only by start.
     */
    PreferencesAsistent preferencesAsistent;

    /**
     * 0 service drive, 1 unplanned transport, as in other_order_type.
     */
    int typ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flow ends only through its buttons, so a stray touch outside cannot drop a number
        // being typed.
        setFinishOnTouchOutside(false);

        preferencesAsistent = new PreferencesAsistent(this);

        Step1();
    }

    private void Step1() {
        setContentView(R.layout.uni_dialog_2but);
        getWindow().setLayout(921, 475);

        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button servisni = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button neplanovana = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.JINA_JIZDA_NADPIS));
        subtitle.setText(getString(R.string.JINA_JIZDA_VYBERTE_TYP));
        servisni.setText(getString(R.string.SERVISNI_JIZDA));
        neplanovana.setText(getString(R.string.NEPLANOVANA_PREPRAVA));

        servisni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // typ is fixed here. Step2 reads it for its texts, and start reads it for the
                // event code and the stored type.
                typ = 0;
                Step2();
            }
        });

        neplanovana.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                typ = 1;
                Step2();
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    /**
     * Number of the drive. Only fully empty text is refused.
     */
    private void Step2() {
        setContentView(R.layout.uni_dialog_smalltext);
        getWindow().setLayout(921, 475);

        TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

        // Picked once from typ and used for both the subtitle and the empty-input toast, so the
        // hint and the warning always match.
        final String zadejteCislo = getString(typ == 0 ? R.string.JINA_JIZDA_CISLO_SERVISNI : R.string.JINA_JIZDA_CISLO_NEPLANOVANE);

        title.setText(getString(typ == 0 ? R.string.SERVISNI_JIZDA : R.string.NEPLANOVANA_PREPRAVA));
        subtitle.setText(zadejteCislo);
        // Relabelled because this button ends the flow instead of leading to another screen.
        next.setText(getString(R.string.JINA_JIZDA_ZAHAJIT));
        // Limits the drive number to 20 characters; that same text is sent as parameter p.
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        requestShowKeyboard(text);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    start(text.getText().toString());
                } else {
                    Toast.makeText(DialogJinaJizda.this, zadejteCislo, Toast.LENGTH_SHORT).show();
                }
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    /**
     * Stores the other drive, reports its start and refreshes the order panels. MenuHlaseni's
     * end of the drive reads the same three preferences.
     */
    private void start(String cislo) {
        // Example: typ 1 and number "A12" store true, 1 and "A12", then send event "NP" as ZACATEK
        // with p = "A12".
        preferencesAsistent.setOtherOrder(true);
        preferencesAsistent.setOtherOrderType(typ);
        preferencesAsistent.setOtherOrderNumber(cislo);

        WebFleetMessage webFleetMessage = new WebFleetMessage((typ == 0 ? "SJ" : "NP"), WebFleetMessage.EndType.ZACATEK);
        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", cislo));
        BridgeConn.sendWebfleetMessage(this, webFleetMessage);

        // The refresh is requested before finish, and the window closes without setting any
        // result.
        APIService.externalUpdateGUI(APIService.GUI.ORDER);
        finish();
    }

    /**
     * "Ano" closes the window with nothing sent. "Ne" only closes the question.
     */
    private void stornoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Unlike the payment dialog, the question text is this class's own string, not an extra
        // from the caller.
        builder.setMessage(getString(R.string.JINA_JIZDA_OPRAVDU_ZRUSIT));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ANO), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // finish alone is enough: nothing has been stored or sent yet, so there is nothing
                // to undo.
                finish();
            }
        });
        builder.setNegativeButton(getString(R.string.NE), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    private void requestShowKeyboard(EditText text) {
        text.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Raised on every resume, because onPause lowers it even when the window only went to the
        // background briefly.
        isShowing = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isShowing = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isShowing = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lowered at the first of onPause, onStop and onDestroy, so the flag drops as soon as the
        // window leaves the foreground.
        isShowing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }
}
