/*
 * Collects a repair request across up to three screens inside one Activity and sends it as a
 * WebFleet message. Step1 asks whether the vehicle or the trailer is affected and stores typ. The
 * vehicle path then goes through Step2 for a fault code, while the trailer path jumps straight to
 * Step3 for the description. Each step replaces the whole content view and wires its own buttons,
 * so only the three fields carry state between screens. send builds the message from those fields
 * and closes the Activity, and every storno button first asks for confirmation through
 * stornoDialog.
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
import cz.quanotix.orderkiss.objects.WebFleetMessage;
import cz.quanotix.orderkiss.other.BridgeConn;

public class DialogPozadavekNaOpravu extends Activity {

    /**
     * Static, so other code can check it without an instance. It is set true in onStart and
     * onResume and false in onPause, onStop and onDestroy, so it reads false while the Activity is
     * paused even if it is still partly visible.
     */
    public static boolean isShowing = false;

    /**
     * Either "VO" or "NA", set in Step1. send writes it as parameter "m" and adds the fault code
     * only when it is "VO".
     */
    String typ;
    /**
     * Stays null on the trailer path, which never visits Step2. send reads it only for "VO", so
     * the null is never sent.
     */
    String kodZavady = null;
    /**
     * Filled from Step3 just before send, and always non-empty by then.
     */
    String popisZavady;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Step1();
    }


    private void Step1() {
        setContentView(R.layout.uni_dialog_2but);
        // Window size is set each time a layout is built in Step1 and Step2; Step3 does not set
        // it.
        getWindow().setLayout(921, 475);

        TextView title = findViewById(R.id.uni_dialog_2but_title);
        TextView subTitle = findViewById(R.id.uni_dialog_2but_subtitle);
        Button firstButton = findViewById(R.id.uni_dialog_2but_positive_button);
        Button secondButton = findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.POZADAVEK_NA_OPRAVU));
        // The positive button is relabelled for the vehicle and the negative one for the trailer;
        // subTitle keeps the text from the layout.
        firstButton.setText(getString(R.string.VOZIDLO));
        secondButton.setText(getString(R.string.NAVES_PRIVES));

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typ = "VO";
                Step2();
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                typ = "NA";
                // The trailer path skips the fault-code screen, so kodZavady keeps its null
                // default.
                Step3();
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stornoDialog();
            }
        });
    }

    private void Step2() {
        setContentView(R.layout.uni_dialog_smalltext);
        getWindow().setLayout(921, 475);

        TextView title = findViewById(R.id.uni_dialog_smalltext_title);
        TextView subTitle = findViewById(R.id.uni_dialog_smalltext_subtitle);
        final EditText text = findViewById(R.id.uni_dialog_smalltext_text);
        Button storno = findViewById(R.id.uni_dialog_smalltext_storno);
        Button next = findViewById(R.id.uni_dialog_smalltext_next);

        title.setText(getResources().getString(R.string.POZADAVEK_NA_OPRAVU));
        subTitle.setText(getResources().getString(R.string.KOD_ZAVADY));

        // Caps the fault code at 15 characters, including pasted text, since the filter applies to
        // every edit.
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});

        requestShowKeyboard(text);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is refused. Comparing with "" this way acts like isEmpty, so
                // a code made only of spaces passes.
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    Step3();
                    // Stored after Step3 has swapped the layout; the captured EditText still holds
                    // the typed text. send can only run later from Step3's button, so the code is
                    // always in place by then.
                    kodZavady = text.getText().toString();
                } else {
                    Toast.makeText(DialogPozadavekNaOpravu.this, getString(R.string.ZADEJTE_KOD_ZAVADY), Toast.LENGTH_SHORT).show();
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

    private void Step3() {
        setContentView(R.layout.uni_dialog_bigdescription);

        TextView title = findViewById(R.id.uni_dialog_bigdescription_title);
        TextView subTitle = findViewById(R.id.uni_dialog_bigdescription_subtitle);
        final EditText description = findViewById(R.id.uni_dialog_bigdescription_text);
        Button storno = findViewById(R.id.uni_dialog_bigdescription_storno);
        Button next = findViewById(R.id.uni_dialog_bigdescription_next);

        title.setText(getResources().getString(R.string.POZADAVEK_NA_OPRAVU));
        subTitle.setText(getResources().getString(R.string.POPIS_ZAVADY));

        // The description is capped at 250 characters.
        description.setFilters(new InputFilter[]{new InputFilter.LengthFilter(250)});

        requestShowKeyboard(description);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!description.getText().toString().equalsIgnoreCase("")) {
                    popisZavady = description.getText().toString();
                    send();
                } else {
                    Toast.makeText(DialogPozadavekNaOpravu.this, getResources().getString(R.string.ZADEJTE_POPIS_ZAVADY), Toast.LENGTH_SHORT).show();
                }
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stornoDialog();
            }
        });

    }

    private void send() {
        // The message type is "PO" with end type BEZ_VYZNAMU, and parameters are added in the
        // order m, optional z, P. Example: vehicle, code "A12", text "brakes" gives m=VO, z=A12,
        // P=brakes; a trailer gives only m=NA and P.
        WebFleetMessage message = new WebFleetMessage("PO", WebFleetMessage.EndType.BEZ_VYZNAMU);
        message.parameters.add(new WebFleetMessage.Parameter("m", typ));
        if (typ.equalsIgnoreCase("VO")) {
            message.parameters.add(new WebFleetMessage.Parameter("z", kodZavady));
        }
        message.parameters.add(new WebFleetMessage.Parameter("P", popisZavady));
        // The Activity finishes right after handing the message to BridgeConn; nothing here waits
        // for or checks delivery.
        BridgeConn.sendWebfleetMessage(this, message);
        finish();
    }

    private void stornoDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.ZRUSIT_HLASENI_POZADAVKU_NA_OPRAVU));
        // Cancelable, so back or a touch outside closes only this question and leaves the current
        // step on screen.
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ANO), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Confirming only finishes the Activity; nothing is sent for a cancelled repair
                // request.
                finallyStorno();
            }
        });
        builder.setNegativeButton(getString(R.string.NE), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void finallyStorno() {
        finish();
    }

    private void requestShowKeyboard(EditText text) {
        // Focus goes to the field first so that it becomes the keyboard's target; SHOW_IMPLICIT
        // only asks for the keyboard and may be ignored.
        text.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
    }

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
        isShowing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }
}
