/*
 * Walks the driver through four screens in one window: method, document number, amount and
 * currency. Each step replaces the whole content view with one of two shared layouts and binds
 * fresh listeners, so only the current step's buttons are live. The answers collect in the fields
 * method, document and price, and end hands them on with the currency to build the result. Every
 * step's storno button goes through the same stornoDialog, and the lifecycle hooks keep isShowing
 * in step with the window.
 */
package cz.quanotix.orderkiss.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.objects.PaymentDetail;
import cz.quanotix.orderkiss.other.DecimalDigitsInputFilter;

/**
 * Payment detail for refuelling, fees and service, started for a result with "stornoText".
 * Asks card (VISA) or cash, the document number, the amount and the currency, then returns
 * RESULT_OK with the PaymentDetail in "data". A confirmed storno returns RESULT_CANCELED; the
 * parent then cancels its whole report. Nothing is sent from here.
 */
public class DialogDetailPlatby extends Activity {

    /**
     * Read by BridgeConn.isAnyActivityDialogShowing. True from onStart until the next onPause.
     */
    public static boolean isShowing;

    /**
     * Question shown by stornoDialog. It comes from the intent, so it is null if the caller left
     * the extra out.
     */
    String stornoText;

    /**
     * Answers of steps 1 to 3. Each is set before the next step is shown, and end reads all three
     * together.
     */
    PaymentDetail.Method method;
    String document;
    double price;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A touch outside would finish with RESULT_CANCELED, which cancels the parent's report
        // without the storno question.
        setFinishOnTouchOutside(false);

        stornoText = getIntent().getStringExtra("stornoText");

        Step1();
    }

    private void Step1() {
        setContentView(R.layout.uni_dialog_2but);
        // Each step sets the size again after setContentView, so all four screens keep the same
        // fixed window size.
        getWindow().setLayout(921, 475);

        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button visa = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button hotove = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.PLATBA_DETAIL));
        subtitle.setText(getString(R.string.PLATBA_ZPUSOB));
        visa.setText(getString(R.string.PLATBA_KARTOU_VISA));
        hotove.setText(getString(R.string.HOTOVE));

        // The positive and negative buttons of the shared two-button layout mean card and cash
        // here. Step4 reuses them for CZK and EUR.
        visa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method = PaymentDetail.Method.KARTOU_VISA;
                Step2();
            }
        });

        hotove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                method = PaymentDetail.Method.HOTOVE;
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
     * Document number. Only fully empty text is refused.
     */
    private void Step2() {
        setContentView(R.layout.uni_dialog_smalltext);
        getWindow().setLayout(921, 475);

        TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

        title.setText(getString(R.string.PLATBA_DETAIL));
        subtitle.setText(getString(R.string.PLATBA_CISLO_DOKLADU));
        // Caps the document number at 30 characters as it is typed.
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});

        requestShowKeyboard(text);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    document = text.getText().toString();
                    Step3();
                } else {
                    Toast.makeText(DialogDetailPlatby.this, getString(R.string.PLATBA_ZADEJTE_CISLO_DOKLADU), Toast.LENGTH_SHORT).show();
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
     * Amount. The filter lets through only text Double.valueOf can parse.
     */
    private void Step3() {
        // The layout is inflated afresh, so the filter and input type set below apply only to this
        // step's field, not to Step2's.
        setContentView(R.layout.uni_dialog_smalltext);
        getWindow().setLayout(921, 475);

        TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

        title.setText(getString(R.string.PLATBA_DETAIL));
        subtitle.setText(getString(R.string.PLATBA_CASTKA));
        text.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(6, 2)});
        text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        requestShowKeyboard(text);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The points are removed first, so text with no digits counts as empty. For
                // example, "." becomes "" and gets the toast, while "12.5" becomes "125" and
                // passes; the unchanged "12.5" is then parsed to 12.5.
                if (!text.getText().toString().replace(".", "").equalsIgnoreCase("")) {
                    price = Double.valueOf(text.getText().toString());
                    Step4();
                } else {
                    Toast.makeText(DialogDetailPlatby.this, getString(R.string.PLATBA_ZADEJTE_CASTKU), Toast.LENGTH_SHORT).show();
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
     * Currency. Either button ends the dialog with the finished detail.
     */
    private void Step4() {
        // Same two-button layout as Step1, with the buttons relabelled by the enum constant names.
        setContentView(R.layout.uni_dialog_2but);
        getWindow().setLayout(921, 475);

        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button czk = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button eur = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.PLATBA_DETAIL));
        subtitle.setText(getString(R.string.PLATBA_MENA));
        czk.setText(PaymentDetail.Currency.CZK.name());
        eur.setText(PaymentDetail.Currency.EUR.name());

        czk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                end(PaymentDetail.Currency.CZK);
            }
        });

        eur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                end(PaymentDetail.Currency.EUR);
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    private void end(PaymentDetail.Currency currency) {
        Intent data = new Intent();
        data.putExtra("data", new PaymentDetail(method, document, price, currency));
        // The result is set before finish so that the caller's onActivityResult receives it.
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * "Ano" returns RESULT_CANCELED. "Ne" only closes the question.
     */
    private void stornoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(stornoText);
        // Back dismisses the question like "Ne", leaving the current step and its answers as they
        // were.
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ANO), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The question is closed before finish, so the alert does not outlive the
                // activity's window.
                dialog.cancel();
                // No data intent is attached. The caller sees RESULT_CANCELED alone and cancels
                // its report.
                setResult(RESULT_CANCELED);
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

    /**
     * Shared by Step2 and Step3. SHOW_IMPLICIT only asks, so the system may still leave the
     * keyboard hidden.
     */
    private void requestShowKeyboard(EditText text) {
        text.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Raised again on resume because onPause clears it, and a return from the paused state does
     * not pass through onStart.
     */
    @Override
    protected void onResume() {
        super.onResume();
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
        // Cleared as soon as the window leaves the foreground, ahead of onStop and onDestroy.
        isShowing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }
}
