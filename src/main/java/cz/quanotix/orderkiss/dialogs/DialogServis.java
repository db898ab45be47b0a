/*
 * Walks a driver through reporting a service visit and reports its start, end or cancellation as
 * "SR" WebFleet messages. onCreate sends the start message and blocks the app through BridgeConn
 * unless PreferencesAsistent already reports a block, then Step1 asks for the service name. Step2
 * asks whether the service is finished, looping through Step2Wait until it is, and Step3 picks the
 * payment. Two payment choices send at once, while cash or card opens DialogDetailPlatby and waits
 * for it in onActivityResult. Both closing paths, send and finallyStorno, send a final message and
 * unblock before finishing.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.objects.PaymentDetail;
import cz.quanotix.orderkiss.objects.WebFleetMessage;
import cz.quanotix.orderkiss.other.BridgeConn;
import cz.quanotix.orderkiss.other.PreferencesAsistent;

public class DialogServis extends Activity {

    /**
     * Static and kept by the lifecycle methods: true after onStart and onResume, false after
     * onPause, onStop and onDestroy.
     */
    public static boolean isShowing = false;

    PreferencesAsistent preferencesAsistent;

    /**
     * Empty until Step1 accepts a non-empty name, which send writes as parameter "S".
     */
    String nazevServisu = "";
    /**
     * Null until a Step3 button sets it. send switches on it, and Step3 sets it before every path
     * that reaches send.
     */
    Platba platba;

    /**
     * Filled only from DialogDetailPlatby's result. send reads it only for HOTOVE_VISA, the one
     * choice that opens that dialog.
     */
    PaymentDetail paymentDetail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Touches outside the window do not close it, so leaving has to go through send or the
        // storno question.
        setFinishOnTouchOutside(false);

        preferencesAsistent = new PreferencesAsistent(this);

        // When a block is already recorded, the start message and the block call are both skipped,
        // so a second start is not sent while blocked. The form is shown either way.
        if (!preferencesAsistent.isBlocked()) {
            BridgeConn.sendWebfleetMessage(this, new WebFleetMessage("SR", WebFleetMessage.EndType.ZACATEK));
            BridgeConn.blockActivity(this, getString(R.string.SERVIS), "SERVIS");
        }

        Step1();
    }

    private void Step1() {
        setContentView(R.layout.uni_dialog_bigdescription);
        getWindow().setLayout(921, 475);

        TextView title = findViewById(R.id.uni_dialog_bigdescription_title);
        TextView subTitle = findViewById(R.id.uni_dialog_bigdescription_subtitle);
        final EditText text = findViewById(R.id.uni_dialog_bigdescription_text);
        Button storno = findViewById(R.id.uni_dialog_bigdescription_storno);
        Button next = findViewById(R.id.uni_dialog_bigdescription_next);

        title.setText(getString(R.string.SERVIS));
        subTitle.setText(getString(R.string.NAZEV_SERVISU));

        // The service name is capped at 100 characters.
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

        requestShowKeyboard(text);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty name is refused; whitespace alone passes.
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    nazevServisu = text.getText().toString();
                    Step2();
                } else {
                    Toast.makeText(DialogServis.this, getString(R.string.ZADEJTE_NAZEV_SERVISU), Toast.LENGTH_SHORT).show();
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

    private void Step2() {
        setContentView(R.layout.uni_dialog_2but);
        getWindow().setLayout(921, 475);

        TextView title = findViewById(R.id.uni_dialog_2but_title);
        TextView subTitle = findViewById(R.id.uni_dialog_2but_subtitle);
        Button firstButton = findViewById(R.id.uni_dialog_2but_positive_button);
        Button secondButton = findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.SERVIS));
        // Both answer buttons keep their labels from the layout. The first leads to payment in
        // Step3, the second to the waiting screen.
        subTitle.setText(getString(R.string.SERVIS_DOKONCEN));

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Step3();
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Step2Wait();
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stornoDialog();
            }
        });
    }

    private void Step2Wait() {
        setContentView(R.layout.uni_dialog_2but);
        getWindow().setLayout(921, 475);

        TextView title = findViewById(R.id.uni_dialog_2but_title);
        TextView subTitle = findViewById(R.id.uni_dialog_2but_subtitle);
        Button firstButton = findViewById(R.id.uni_dialog_2but_positive_button);
        Button secondButton = findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.SERVIS));
        subTitle.setText(getString(R.string.DOKONCI_SERVIS));
        firstButton.setText(getString(R.string.OK));
        // The second button is hidden but keeps its space. OK only returns to the Step2 question,
        // so the flow loops until the first button there is chosen.
        secondButton.setVisibility(View.INVISIBLE);

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Step2();
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stornoDialog();
            }
        });
    }

    private void Step3() {
        setContentView(R.layout.uni_dialog_3but);

        TextView title = findViewById(R.id.uni_dialog_3but_title);
        TextView subTitle = findViewById(R.id.uni_dialog_3but_subtitle);
        Button firstButton = findViewById(R.id.uni_dialog_3but_first);
        Button secondButton = findViewById(R.id.uni_dialog_3but_second);
        Button thirdButton = findViewById(R.id.uni_dialog_3but_third);
        Button storno = findViewById(R.id.uni_dialog_3but_storno);

        title.setText(getString(R.string.SERVIS));
        subTitle.setText(getString(R.string.PLATBA_ZA_SERVIS));

        firstButton.setText(getString(R.string.CSADUH));
        secondButton.setText(getString(R.string.FAKTUROU));
        thirdButton.setText(getString(R.string.HOTOVE_VISA));

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Company and invoice payments need no further detail and send at once.
                platba = Platba.CSAD_UHERSKE_HRADISTE;
                send();
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                platba = Platba.FAKTURA;
                send();
            }
        });

        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cash or card needs document, amount and currency, so Step4 collects them before
                // send.
                platba = Platba.HOTOVE_VISA;
                Step4();
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    private void Step4() {
        Intent in = new Intent(this, DialogDetailPlatby.class);
        // Passes the cancel question text so the child dialog can show it. The request code 0 is
        // not compared later; onActivityResult acts on the result code alone.
        in.putExtra("stornoText", getString(R.string.OPRAVDU_ZRUSIT_HLASENI_SERVIS));
        startActivityForResult(in, 0);

        // Replaces the payment buttons with an empty layout while the child Activity is open.
        setContentView(R.layout.uni_dialog_null);
    }

    private void send() {
        // End type KONEC, with the name as "S" and a payment code as "j". Example: name
        // "Autoservis" paid by invoice gives S=Autoservis and j=JinaFA only.
        WebFleetMessage message = new WebFleetMessage("SR", WebFleetMessage.EndType.KONEC);
        message.parameters.add(new WebFleetMessage.Parameter("S", nazevServisu));
        switch (platba) {
            case CSAD_UHERSKE_HRADISTE:
                message.parameters.add(new WebFleetMessage.Parameter("j", "CSADUH"));
                break;
            case FAKTURA:
                message.parameters.add(new WebFleetMessage.Parameter("j", "JinaFA"));
                break;
            case HOTOVE_VISA:
                message.parameters.add(new WebFleetMessage.Parameter("j", "HoKa"));
                break;
        }

        // "J" separates card from cash: only KARTOU_VISA gives "VI", and any other method gives
        // "HO". The amount goes out as String.valueOf of getPrice and the currency as its enum
        // constant's name.
        if (platba == Platba.HOTOVE_VISA) {
            if (paymentDetail.getMethod() == PaymentDetail.Method.KARTOU_VISA)
                message.parameters.add(new WebFleetMessage.Parameter("J", "VI"));
            else
                message.parameters.add(new WebFleetMessage.Parameter("J", "HO"));

            message.parameters.add(new WebFleetMessage.Parameter("D", paymentDetail.getDocument()));
            message.parameters.add(new WebFleetMessage.Parameter("A", String.valueOf(paymentDetail.getPrice())));
            message.parameters.add(new WebFleetMessage.Parameter("C", paymentDetail.getCurrency().name()));
        }

        BridgeConn.sendWebfleetMessage(this, message);

        // Releases the block taken in onCreate once the end message has been handed over.
        BridgeConn.unblockActivity(this);

        finish();
    }

    private void stornoDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.OPRAVDU_ZRUSIT_HLASENI_SERVIS));
        // Cancelable, so back or a touch outside closes only this question and keeps the current
        // step.
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ANO), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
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

    // The back key asks the same question as the storno buttons.
    @Override
    public void onBackPressed() {
        // Back is routed into the confirmation rather than closing the Activity directly, which
        // would skip the cancel message and the unblock.
        stornoDialog();
    }

    private void finallyStorno() {
        // Cancelling sends end type ZRUSENI for "SR" and then releases the block, in the same
        // order as send.
        BridgeConn.sendWebfleetMessage(this, new WebFleetMessage("SR", WebFleetMessage.EndType.ZRUSENI));

        BridgeConn.unblockActivity(this);

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including the child finishing without setting one,
        // cancels the whole service report instead of returning to Step3.
        if (resultCode == Activity.RESULT_OK) {
            // The child returns the collected PaymentDetail as a Serializable under the key
            // "data".
            paymentDetail = (PaymentDetail) data.getSerializableExtra("data");
            send();
        } else {
            finallyStorno();
        }
    }

    private void requestShowKeyboard(EditText text) {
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

    /**
     * send maps these to the "j" codes CSADUH, JinaFA and HoKa. Only HOTOVE_VISA also adds the
     * payment detail parameters.
     */
    private enum Platba {
        CSAD_UHERSKE_HRADISTE,
        FAKTURA,
        HOTOVE_VISA;
    }
}
