/*
 * Runs a driver through a sequence of full-screen steps for the "NK" activity and reports the
 * outcome as WebFleet status messages. onCreate sends a ZACATEK message, blocks the activity
 * through BridgeConn and, unless preferences select another order, asks the ProConnect SDK to move
 * the active order to STARTED_WORK. Each StepN replaces the content view and wires its buttons to
 * the next step, and DialogVyberKomodity and DialogFoto results come back through
 * onActivityResult, keyed by request code, into the record held in soucasnaVyhrada. Step10 and
 * Step11 append that record to vyhrady. send() turns status, weight, customer name and every
 * record into a KONEC message and copies photos for upload, while finallyStorno() sends ZRUSENI
 * and resets the order to STARTED. Both then unblock and finish.
 */
package cz.quanotix.orderkiss.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;
import com.obsatro.telematics.proconnectsdk.api.ProConnectTask;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetFunctionalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

import cz.quanotix.orderkiss.PlanPrepravy;
import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.objects.WebFleetMessage;
import cz.quanotix.orderkiss.other.AuxiliaryClass;
import cz.quanotix.orderkiss.other.BridgeConn;
import cz.quanotix.orderkiss.other.DecimalDigitsInputFilter;
import cz.quanotix.orderkiss.other.PreferencesAsistent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DialogNakladka extends Activity {
    /**
     * Record currently being filled. Step4 and Step7 replace it with a fresh instance, the click
     * handlers and onActivityResult write into it, and Step10 or Step11 append it to vyhrady. Code
     * that adds a new path into the result cases must make sure one of those two steps ran first,
     * so it does not write into an already appended record.
     */
    private Vyhrada soucasnaVyhrada;

    /**
     * Completed records in the order they were confirmed. send() walks this list twice, once to
     * add message parameters and once to copy photos. It stays empty when the first Step3 button
     * sends straight away.
     */
    private ArrayList<Vyhrada> vyhrady = new ArrayList<>();

    /**
     * Taken from the ORDER_NUMBER extra and replaced by an empty string when that extra is
     * missing. send() and finallyStorno() use it as the "p" parameter only outside other-order
     * mode, but the photo file names built in send() always contain it.
     */
    String orderNumber;
    PreferencesAsistent preferencesAsistent;
    /**
     * The default only lasts until onCreate, which overwrites it with the SPZ extra whatever that
     * extra holds. Its only use is as a segment of the copied photo file names in send().
     */
    String spz = "UNKWNOWN";
    /**
     * Filled only by Step0, which runs only in other-order mode. send() adds the "Z" parameter
     * only when this is non-empty, so outside that mode no "Z" is ever sent.
     */
    String jmenoZakaznika = "";
    /**
     * Every path into send() goes through Step3, which sets this field before moving on, so NULL
     * only holds before that choice. send() maps it to an "m" parameter.
     */
    Status status = Status.NULL;
    /**
     * -1.0 marks that no weight was entered. Only the usecase "M" branch of Step2A replaces it.
     * send() compares against -1 and, for an entry of 12.5, adds "t" with the text "12.5".
     */
    Double vaha = -1.0;

    /**
     * Static, so it is shared by every instance of this activity. It is set true in onStart and
     * onResume and false in onPause, onStop and onDestroy, so it reads true only while the
     * activity is started and not paused.
     */
    public static boolean isShowing = false;

    /**
     * Created in onCreate with this activity as its context. Every order-state change in this
     * class goes through executeTask on this instance.
     */
    ProConnectSdk proConnectSdk;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Together with the onBackPressed override, this keeps an outside tap from silently
        // closing the wizard. Leaving goes through send() or finallyStorno(), which both unblock
        // and send a closing message.
        this.setFinishOnTouchOutside(false);

        proConnectSdk = new ProConnectSdk(this);

        preferencesAsistent = new PreferencesAsistent(this);

        orderNumber = getIntent().getStringExtra("ORDER_NUMBER");

        spz = getIntent().getStringExtra("SPZ");

        // Normalised to an empty string so that later string concatenation and the "p" parameter
        // never carry a null order number.
        if (orderNumber == null) orderNumber = "";

        // When preferences report a block already in place, no start message, block or order-state
        // change is issued here, yet the step screens still start below. A repeated launch
        // therefore does not send a second ZACATEK.
        if (!preferencesAsistent.isBlocked()) {
            WebFleetMessage webFleetMessage = new WebFleetMessage("NK", WebFleetMessage.EndType.ZACATEK);
            webFleetMessage.setSendType(WebFleetMessage.SendType.COMMAND_STATUS);
            // In other-order mode the order number stored in preferences is reported instead of
            // the intent's number. send() and finallyStorno() make the same choice, so all three
            // messages for one run carry the same "p".
            if (preferencesAsistent.isOtherOrder())
                webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", preferencesAsistent.getOtherOrderNumber()));
            else webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", orderNumber));
            BridgeConn.sendWebfleetMessage(this, webFleetMessage);

            // Pairs with unblockActivity in send() and finallyStorno(). Any new exit path from the
            // wizard must call it too, or the block stays in place.
            BridgeConn.blockActivity(this, getString(R.string.NAKLADKA), "NAKLADKA");

            // The SDK order is touched only for the intent's own order. In other-order mode there
            // is no matching SDK order, and send() and finallyStorno() skip the SDK for the same
            // reason.
            if (!preferencesAsistent.isOtherOrder()) {
                proConnectSdk.executeTask(new ProConnectTask() {
                    @Override
                    protected Object doInProConnectSdk(ProConnectSdk sdk) {
                        // The "51" marker with a millisecond timestamp lets the STARTING, FINISH
                        // and FAILURE log lines of this task be matched up in logcat.
                        Log.d("proConnectOrderKISS", "[51 (" + String.valueOf(System.currentTimeMillis()) + ")]" + "STARTING");
                        Order order = sdk.getOrderClient().getActiveOrder();
                        if (order != null) {
                            // The state is set only when the SDK lists STARTED_WORK as allowed,
                            // and the request is skipped when the order is already in that state.
                            // An allowed order that is already started therefore produces no
                            // request and no error.
                            if (order.allowedFunctionalOrderStates.contains(FunctionalOrderState.STARTED_WORK)) {
                                if (order.orderState.functionalOrderState != FunctionalOrderState.STARTED_WORK) {
                                    SetFunctionalOrderStateRequest request = new SetFunctionalOrderStateRequest(order.id, FunctionalOrderState.STARTED_WORK);
                                    sdk.getOrderClient().setFunctionalOrderState(request);
                                }
                            } else {
                                // The toast is posted through runOnUiThread so it is shown on the
                                // UI thread whichever thread runs the task body. The two
                                // BridgeConn reports after it are sent directly from the task.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DialogNakladka.this, getString(R.string.NELZE_NASTAVIT_STAV_PRIKAZU), Toast.LENGTH_LONG).show();
                                    }
                                });
                                // The E007 code marks the "state not allowed" case, in contrast to
                                // F008 in onFailure, so the administrator message and the status
                                // report can tell a refused transition from a failed call.
                                BridgeConn.sendMessage(DialogNakladka.this, "Pro správce systému: ACTIVITIES-E007-NOT_ALLOWED - Nelze změnit stav jízdního příkazu na hodnotu FunctionalOrderState.STARTED_WORK.", BridgeConn.ReportingType.Administrator);

                                BridgeConn.sendStatusMessage(DialogNakladka.this, BridgeConn.ReportingChannel.Error, new String[]{"ERROR", "ACTIVITIES-E007-NOT_ALLOWED", "Nelze změnit stav jízdního příkazu na hodnotu FunctionalOrderState.STARTED_WORK."}, BridgeConn.ReportingType.Always);
                            }
                        }
                        // When there is no active order, the task does nothing but log STARTING
                        // and FINISH. No error is shown or reported.
                        Log.d("proConnectOrderKISS", "[51 (" + String.valueOf(System.currentTimeMillis()) + ")]" + "FINISH");
                        return null;
                    }

                    @Override
                    protected void onFailure(ErrorInfo errorInfo) {
                        super.onFailure(errorInfo);
                        Log.d("proConnectOrderKISS", "[51 (" + String.valueOf(System.currentTimeMillis()) + ")]" + "FAILURE " + errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DialogNakladka.this, getString(R.string.NEPODARILO_NASTAVIT_STAV_PRIKAZU), Toast.LENGTH_LONG).show();
                            }
                        });
                        BridgeConn.sendMessage(DialogNakladka.this, "Pro správce systému: ACTIVITIES-F008-FAILURE - Nelze změnit stav jízdního příkazu na hodnotu FunctionalOrderState.STARTED_WORK.", BridgeConn.ReportingType.Administrator);

                        BridgeConn.sendStatusMessage(DialogNakladka.this, BridgeConn.ReportingChannel.Error, new String[]{"ERROR", "ACTIVITIES-F008-FAILURE", "Nelze změnit stav jízdního příkazu na hodnotu FunctionalOrderState.STARTED_WORK."}, BridgeConn.ReportingType.Always);
                    }
                });
            }
        }

        // Only other-order mode asks for a customer name first. Both paths then join at Step1.
        if (preferencesAsistent.isOtherOrder()) Step0();
        else Step1();
    }

    private void Step0() {
        //počáteční text
        setContentView(R.layout.uni_dialog_smalltext);

        // The window is sized to 90% of a 1024 x 528 area, and the casts truncate, so it becomes
        // 921 x 475 pixels (921.6 and 475.2 rounded down). Step1 and Step2 use the same size.
        getWindow().setLayout((int) (1024 * 0.9), (int) (528 * 0.9));

        TextView uni_dialog_smalltext_title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
        TextView uni_dialog_smalltext_subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
        final EditText uni_dialog_smalltext_text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
        Button uni_dialog_smalltext_storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
        Button uni_dialog_smalltext_next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

        uni_dialog_smalltext_title.setText(getString(R.string.NAKLADKA));
        uni_dialog_smalltext_subtitle.setText(getString(R.string.JMENO_ZAKAZNIKA));

        // Caps the customer name at 50 characters. The same cap is used for the free-text reasons
        // in Step5 and Step8.
        uni_dialog_smalltext_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});

        // Focus and keyboard are requested as soon as the screen is built, so the driver can type
        // without tapping the field.
        requestShowKeyboard(uni_dialog_smalltext_text);

        uni_dialog_smalltext_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // equalsIgnoreCase("") only matches an empty string, so a name made of spaces is
                // accepted and later sent as "Z".
                if (!uni_dialog_smalltext_text.getText().toString().equalsIgnoreCase("")) {
                    jmenoZakaznika = uni_dialog_smalltext_text.getText().toString();
                    Step1();
                } else {
                    Toast.makeText(DialogNakladka.this, getString(R.string.ZADEJTE_JMENO_ZAKAZNIKA), Toast.LENGTH_SHORT).show();
                }
            }
        });
        uni_dialog_smalltext_storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    /**
     * Entry question for both modes. The positive answer leads through the optional weight step to
     * the outcome choice, and the negative answer shows Step2, which only loops back here.
     */
    private void Step1() {
        //Je dokončeno? ANO NE
        setContentView(R.layout.uni_dialog_2but);

        getWindow().setLayout((int) (1024 * 0.9), (int) (528 * 0.9));

        TextView uni_dialog_2but_title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView uni_dialog_2but_subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button uni_dialog_2but_positive_button = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button uni_dialog_2but_negative_button = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button uni_dialog_2but_storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        uni_dialog_2but_title.setText(getString(R.string.NAKLADKA));
        uni_dialog_2but_subtitle.setText(getString(R.string.UZ_JSI_DOKONCIL) + " " + getString(R.string.NAKLADKU) + "?");

        uni_dialog_2but_positive_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Step2A();
            }
        });
        uni_dialog_2but_negative_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Step2();
            }
        });
        uni_dialog_2but_storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    private void Step2() {
        //Vyřešte nakládku
        setContentView(R.layout.uni_dialog_2but);

        getWindow().setLayout((int) (1024 * 0.9), (int) (528 * 0.9));

        TextView uni_dialog_2but_title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView uni_dialog_2but_subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button uni_dialog_2but_positive_button = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button uni_dialog_2but_negative_button = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button uni_dialog_2but_storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        uni_dialog_2but_title.setText(getString(R.string.NAKLADKA));
        uni_dialog_2but_subtitle.setText(getString(R.string.TAK_DOKONCETE) + " " + getString(R.string.NAKLADKU));

        uni_dialog_2but_positive_button.setText(getString(R.string.OK));

        // INVISIBLE rather than GONE keeps the hidden button's space, so the shared two-button
        // layout keeps its shape with one visible button.
        uni_dialog_2but_negative_button.setVisibility(View.INVISIBLE);

        uni_dialog_2but_positive_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK returns to the question in Step1. This screen has no way forward of its own,
                // so the driver cannot reach the outcome without first answering Step1 positively.
                Step1();
            }
        });
        uni_dialog_2but_storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    private void Step2A() {
        // Only usecase "M" asks for a weight. In every other case vaha stays -1.0 and send() adds
        // no "t" parameter.
        if (preferencesAsistent.getUsecase().equalsIgnoreCase("M")) {
            //hmotnost
            setContentView(R.layout.uni_dialog_smalltext);

            TextView uni_dialog_smalltext_title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
            TextView uni_dialog_smalltext_subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
            final EditText uni_dialog_smalltext_text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
            Button uni_dialog_smalltext_storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
            Button uni_dialog_smalltext_next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

            uni_dialog_smalltext_title.setText(getResources().getString(R.string.NAKLADKA));
            uni_dialog_smalltext_subtitle.setText(getResources().getString(R.string.KOLIK_JSI_NALOZIL_TUN));

            uni_dialog_smalltext_text.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2, 1)});
            // A numeric keyboard with the decimal flag, combined with the filter above, limits
            // what can reach the Double.valueOf call below.
            uni_dialog_smalltext_text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            requestShowKeyboard(uni_dialog_smalltext_text);

            uni_dialog_smalltext_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing dots before the emptiness test catches a lone "." but lets "12."
                    // and ".5" through. Double.valueOf parses those as 12.0 and 0.5.
                    if (!uni_dialog_smalltext_text.getText().toString().replace(".", "").equalsIgnoreCase("")) {
                        // The field is filtered by DecimalDigitsInputFilter and a numeric
                        // keyboard, and empty input or a lone '.' is rejected with a field error
                        // instead of being parsed.
                        vaha = Double.valueOf(uni_dialog_smalltext_text.getText().toString());
                        Step3();
                    } else {
                        uni_dialog_smalltext_text.setError(getResources().getString(R.string.ZADEJTE_HMOTNOST));
                    }
                }
            });
            uni_dialog_smalltext_storno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stornoDialog();
                }
            });
        } else {
            // Skips straight to the outcome screen without setting a content view here. Step3
            // builds its own.
            Step3(); //pokud není M tak jedem dál
        }
    }

    private void Step3() {
        //3 stavy
        setContentView(R.layout.uni_dialog_3but);

        TextView uni_dialog_3but_title = (TextView) findViewById(R.id.uni_dialog_3but_title);
        TextView uni_dialog_3but_subtitle = (TextView) findViewById(R.id.uni_dialog_3but_subtitle);
        Button uni_dialog_3but_first = (Button) findViewById(R.id.uni_dialog_3but_first);
        Button uni_dialog_3but_second = (Button) findViewById(R.id.uni_dialog_3but_second);
        Button uni_dialog_3but_third = (Button) findViewById(R.id.uni_dialog_3but_third);
        Button uni_dialog_3but_storno = (Button) findViewById(R.id.uni_dialog_3but_storno);

        uni_dialog_3but_title.setText(getString(R.string.NAKLADKA));

        // Three outcomes. The first sends immediately with no records, the second collects records
        // through Step7, and the third collects them through Step4.
        uni_dialog_3but_first.setText(getString(R.string.NALOZENO) + " " + getString(R.string.BEZ_VYHRAD));
        uni_dialog_3but_second.setText(getString(R.string.NALOZENO) + " " + getString(R.string.S_VYHRADOU));
        uni_dialog_3but_third.setText(getString(R.string.NENALOZENO));

        uni_dialog_3but_first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status is set before send() so the "m" parameter reads BV. vyhrady is still
                // empty at this point, so the message has no record parameters.
                status = Status.NALOZENO_BEZ_VYHRAD;
                send();
            }
        });
        uni_dialog_3but_second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = Status.NALOZENO_S_VYHRADOU;
                Step7();
            }
        });
        uni_dialog_3but_third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = Status.NENALOZENO;
                Step4();
            }
        });
        uni_dialog_3but_storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    private void Step4() {
        //4 důvody
        soucasnaVyhrada = new Vyhrada();

        setContentView(R.layout.uni_dialog_4but);

        TextView uni_dialog_4but_title = (TextView) findViewById(R.id.uni_dialog_4but_title);
        TextView uni_dialog_4but_subtitle = (TextView) findViewById(R.id.uni_dialog_4but_subtitle);
        Button uni_dialog_4but_btn1 = (Button) findViewById(R.id.uni_dialog_4but_btn1);
        Button uni_dialog_4but_btn2 = (Button) findViewById(R.id.uni_dialog_4but_btn2);
        Button uni_dialog_4but_btn3 = (Button) findViewById(R.id.uni_dialog_4but_btn3);
        Button uni_dialog_4but_btn4 = (Button) findViewById(R.id.uni_dialog_4but_btn4);
        Button uni_dialog_4but_storno = (Button) findViewById(R.id.uni_dialog_4but_storno);

        uni_dialog_4but_title.setText(getString(R.string.NAKLADKA));
        uni_dialog_4but_subtitle.setText(getString(R.string.PROC_NENALOZENO));

        uni_dialog_4but_btn1.setText(getString(R.string.ZAVRENO));
        uni_dialog_4but_btn2.setText(getString(R.string.NEPRIPRAVENO_NAKLADCE));
        uni_dialog_4but_btn3.setText(getString(R.string.ZBOZI_BYLO_POSKOZENO));
        uni_dialog_4but_btn4.setText(getString(R.string.JINY_DUVOD));

        uni_dialog_4but_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ZAVRENO is the one reason here that skips the commodity dialog. It goes straight
                // to the dispatch question, and send() adds no commodity parameters for it.
                soucasnaVyhrada.duvodNenalozeno = DuvodNenalozeno.ZAVRENO;
                Step6();
            }
        });

        uni_dialog_4but_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The commodity dialog result comes back as request code 1, which leads to Step6
                // without a photo step.
                soucasnaVyhrada.duvodNenalozeno = DuvodNenalozeno.NEPRIPRAVENO;
                Intent intent = new Intent(DialogNakladka.this, DialogVyberKomodity.class);
                intent.putExtra("TITLE_NAME", getString(R.string.NAKLADKA));
                intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
                // Other-order mode passes the literal "OTHER" instead of the order number.
                intent.putExtra("ORDER_NUMBER", preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber);
                intent.putExtra("CODE", "#VK1");
                startActivityForResult(intent, 1);
            }
        });

        uni_dialog_4but_btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 2 is routed in onActivityResult to the photo dialog (code 6) before
                // Step6, so POSKOZENO is the only unloaded reason that collects photos.
                soucasnaVyhrada.duvodNenalozeno = DuvodNenalozeno.POSKOZENO;
                Intent intent = new Intent(DialogNakladka.this, DialogVyberKomodity.class);
                intent.putExtra("TITLE_NAME", getString(R.string.NAKLADKA));
                intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
                intent.putExtra("ORDER_NUMBER", preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber);
                // "#VKP1" is also used by the Step7 reasons that go on to photos, while "#VK1"
                // goes with the paths that have no photos. The codes' meaning is defined by
                // DialogVyberKomodity.
                intent.putExtra("CODE", "#VKP1");
                startActivityForResult(intent, 2);
            }
        });

        uni_dialog_4but_btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // JINY_DUVOD first collects a free-text reason in Step5 and then uses the same
                // commodity request as NEPRIPRAVENO.
                soucasnaVyhrada.duvodNenalozeno = DuvodNenalozeno.JINY_DUVOD;
                Step5();
            }
        });

        uni_dialog_4but_storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    private void Step5() {
        //Jiný důvod popis

        setContentView(R.layout.uni_dialog_smalltext);

        TextView uni_dialog_smalltext_title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
        TextView uni_dialog_smalltext_subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);

        final EditText uni_dialog_smalltext_text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
        Button uni_dialog_smalltext_storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
        Button uni_dialog_smalltext_next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

        uni_dialog_smalltext_title.setText(getString(R.string.NAKLADKA));
        uni_dialog_smalltext_subtitle.setText(getString(R.string.DUVOD_NENALOZENO));

        // Here the keyboard is requested before the length filter is attached. The order has no
        // effect, because the filter only acts on later edits.
        requestShowKeyboard(uni_dialog_smalltext_text);

        uni_dialog_smalltext_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});

        uni_dialog_smalltext_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty text is stored as jinaVyhrada and then the commodity dialog opens
                // with request code 1. send() emits this text as "v" only for JINY_DUVOD.
                if (!uni_dialog_smalltext_text.getText().toString().equalsIgnoreCase("")) {
                    soucasnaVyhrada.jinaVyhrada = uni_dialog_smalltext_text.getText().toString();
                    Intent intent = new Intent(DialogNakladka.this, DialogVyberKomodity.class);
                    intent.putExtra("TITLE_NAME", getString(R.string.NAKLADKA));
                    intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
                    intent.putExtra("ORDER_NUMBER", preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber);
                    intent.putExtra("CODE", "#VK1");
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(DialogNakladka.this, getString(R.string.ZADEJTE_VYHRADU), Toast.LENGTH_SHORT).show();
                }
            }
        });
        uni_dialog_smalltext_storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    /**
     * Dispatch question for unloaded records. Both answers store the flag and go to Step10, which
     * appends the record. The Step7 branch uses Step9 instead.
     */
    private void Step6() {
        //Bylo hlášeno na dispečink
        setContentView(R.layout.uni_dialog_2but);

        TextView uni_dialog_2but_title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView uni_dialog_2but_subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button uni_dialog_2but_positive_button = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button uni_dialog_2but_negative_button = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button uni_dialog_2but_storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        uni_dialog_2but_title.setText(getString(R.string.NAKLADKA));
        uni_dialog_2but_subtitle.setText(getString(R.string.BYLA_VYHRADA_ZAZNAMENANA));

        uni_dialog_2but_positive_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.hlasenoNaDispecink = true;
                Step10();
            }
        });
        uni_dialog_2but_negative_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.hlasenoNaDispecink = false;
                Step10();
            }
        });
        uni_dialog_2but_storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    private void Step7() {
        //důvody prázdné zboží, důvody u zboží, v některých důvodech fotka, v některých důvodech výběr komodity, ano další hlášení, ne dál
        soucasnaVyhrada = new Vyhrada();
        setContentView(R.layout.uni_dialog_8but);

        TextView uni_dialog_8but_title = (TextView) findViewById(R.id.uni_dialog_8but_title);
        TextView uni_dialog_8but_subtitle = (TextView) findViewById(R.id.uni_dialog_8but_subtitle);

        Button uni_dialog_8but_storno = (Button) findViewById(R.id.uni_dialog_8but_storno);

        Button uni_dialog_8but_btn1 = (Button) findViewById(R.id.uni_dialog_8but_btn1);
        Button uni_dialog_8but_btn2 = (Button) findViewById(R.id.uni_dialog_8but_btn2);
        Button uni_dialog_8but_btn3 = (Button) findViewById(R.id.uni_dialog_8but_btn3);
        Button uni_dialog_8but_btn4 = (Button) findViewById(R.id.uni_dialog_8but_btn4);
        Button uni_dialog_8but_btn5 = (Button) findViewById(R.id.uni_dialog_8but_btn5);
        Button uni_dialog_8but_btn6 = (Button) findViewById(R.id.uni_dialog_8but_btn6);
        Button uni_dialog_8but_btn7 = (Button) findViewById(R.id.uni_dialog_8but_btn7);
        Button uni_dialog_8but_btn8 = (Button) findViewById(R.id.uni_dialog_8but_btn8);

        uni_dialog_8but_title.setText(getString(R.string.NAKLADKA));
        uni_dialog_8but_subtitle.setText(getString(R.string.DUVOD_VYHRADY));

        uni_dialog_8but_btn1.setText(getString(R.string.POSKOZENE_ZBOZI));
        uni_dialog_8but_btn2.setText(getString(R.string.POSKOZENE_OBAL));
        uni_dialog_8but_btn3.setText(getString(R.string.NESOUHLASI_S_DISPOZICEMI));
        uni_dialog_8but_btn4.setText(getString(R.string.ODESILATEL_NEPREDAL) + " DL / CMR");
        uni_dialog_8but_btn5.setText(getString(R.string.RIDIC_NEBYL_PRIPUSTEN_K) + " " + getString(R.string.NAKLADCE));
        uni_dialog_8but_btn6.setText(getString(R.string.NELZE_ZABEZPECIT));
        uni_dialog_8but_btn7.setText(getString(R.string.JINA_VYHRADA));
        // Only seven reasons are used, so the eighth button of the shared layout is hidden while
        // keeping its space.
        uni_dialog_8but_btn8.setVisibility(View.INVISIBLE);

        uni_dialog_8but_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.POSKOZENE_ZBOZI;
                Intent intent = new Intent(DialogNakladka.this, DialogVyberKomodity.class);
                intent.putExtra("TITLE_NAME", getString(R.string.NAKLADKA));
                intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
                intent.putExtra("ORDER_NUMBER", preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber);
                intent.putExtra("CODE", "#VKP1");
                // Request code 5 leads to the photo dialog as code 7 and then to Step9.
                // POSKOZENY_OBAL below uses the same route.
                startActivityForResult(intent, 5);
            }
        });

        uni_dialog_8but_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.POSKOZENY_OBAL;
                Intent intent = new Intent(DialogNakladka.this, DialogVyberKomodity.class);
                intent.putExtra("TITLE_NAME", getString(R.string.NAKLADKA));
                intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
                intent.putExtra("ORDER_NUMBER", preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber);
                intent.putExtra("CODE", "#VKP1");
                startActivityForResult(intent, 5);
            }
        });

        uni_dialog_8but_btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.NESOUHLASI_S_DISPOZICEMI;
                Intent intent = new Intent(DialogNakladka.this, DialogVyberKomodity.class);
                intent.putExtra("TITLE_NAME", getString(R.string.NAKLADKA));
                intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
                intent.putExtra("ORDER_NUMBER", preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber);
                // NESOUHLASI_S_DISPOZICEMI uses "#VKD1" and request code 4. onActivityResult
                // treats 4 the same as 5, so it also goes through the photo dialog.
                intent.putExtra("CODE", "#VKD1");
                startActivityForResult(intent, 4);
            }
        });

        uni_dialog_8but_btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.DLCMR;
                // DLCMR, NEPRIPUSTENO and NEZAJISTENO go straight to the dispatch question. They
                // get no commodity or photos, and send() adds only their "m" and "u" parameters.
                Step9();
            }
        });

        uni_dialog_8but_btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.NEPRIPUSTENO;
                Step9();
            }
        });

        uni_dialog_8but_btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.NEZAJISTENO;
                Step9();
            }
        });

        uni_dialog_8but_btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.JINA_VYHRADA;
                // JINA_VYHRADA collects a description in Step8, then the commodity dialog as
                // request code 3, which returns to Step9 without photos.
                Step8();
            }
        });

        uni_dialog_8but_storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    private void Step8() {
        //hlášení
        setContentView(R.layout.uni_dialog_bigdescription);

        TextView uni_dialog_bigdescription_title = (TextView) findViewById(R.id.uni_dialog_bigdescription_title);
        TextView uni_dialog_bigdescription_subtitle = (TextView) findViewById(R.id.uni_dialog_bigdescription_subtitle);
        final EditText uni_dialog_bigdescription_text = (EditText) findViewById(R.id.uni_dialog_bigdescription_text);
        Button uni_dialog_bigdescription_storno = (Button) findViewById(R.id.uni_dialog_bigdescription_storno);
        Button uni_dialog_bigdescription_next = (Button) findViewById(R.id.uni_dialog_bigdescription_next);

        uni_dialog_bigdescription_title.setText(getString(R.string.NAKLADKA));
        uni_dialog_bigdescription_subtitle.setText(getString(R.string.POPIS_JINE_VYHRADY));

        // The larger description layout is still capped at 50 characters, the same as the short
        // text screens.
        uni_dialog_bigdescription_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});

        requestShowKeyboard(uni_dialog_bigdescription_text);

        uni_dialog_bigdescription_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty text is refused. The text is saved before the commodity dialog
                // opens, so a cancel there still ends in finallyStorno() with nothing sent about
                // it.
                if (!uni_dialog_bigdescription_text.getText().toString().equalsIgnoreCase("")) {
                    soucasnaVyhrada.jinaVyhrada = uni_dialog_bigdescription_text.getText().toString();
                    Intent intent = new Intent(DialogNakladka.this, DialogVyberKomodity.class);
                    intent.putExtra("TITLE_NAME", getString(R.string.NAKLADKA));
                    intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
                    intent.putExtra("ORDER_NUMBER", preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber);
                    intent.putExtra("CODE", "#VK1");
                    startActivityForResult(intent, 3);
                } else {
                    Toast.makeText(DialogNakladka.this, getString(R.string.ZADEJTE_VYHRADU), Toast.LENGTH_SHORT).show();
                }
            }
        });
        uni_dialog_bigdescription_storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    /**
     * Same question as Step6, but for records from the Step7 branch. Both answers lead to Step11,
     * so another record returns to the Step7 reasons, not to the Step4 reasons.
     */
    private void Step9() {
        //Bylo hlášeno na dispečink
        setContentView(R.layout.uni_dialog_2but);

        TextView uni_dialog_2but_title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView uni_dialog_2but_subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button uni_dialog_2but_positive_button = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button uni_dialog_2but_negative_button = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button uni_dialog_2but_storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        uni_dialog_2but_title.setText(getString(R.string.NAKLADKA));
        uni_dialog_2but_subtitle.setText(getString(R.string.BYLA_VYHRADA_ZAZNAMENANA));

        uni_dialog_2but_positive_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.hlasenoNaDispecink = true;
                Step11();
            }
        });
        uni_dialog_2but_negative_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.hlasenoNaDispecink = false;
                Step11();
            }
        });
        uni_dialog_2but_storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    private void Step10() {
        // The append happens on entry, so each time this screen is reached exactly one record is
        // added, before the driver chooses between another record and sending.
        vyhrady.add(soucasnaVyhrada);
        //další hlášení
        setContentView(R.layout.uni_dialog_2but);

        TextView uni_dialog_2but_title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView uni_dialog_2but_subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button uni_dialog_2but_positive_button = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button uni_dialog_2but_negative_button = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button uni_dialog_2but_storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        uni_dialog_2but_title.setText(getString(R.string.NAKLADKA));
        uni_dialog_2but_subtitle.setText(getString(R.string.DALSI_VYHRADA));

        uni_dialog_2but_positive_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Another record restarts at Step4, which replaces soucasnaVyhrada with a new
                // instance, so the record appended above is left as it is.
                Step4();
            }
        });
        uni_dialog_2but_negative_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        uni_dialog_2but_storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    private void Step11() {
        // Mirror of Step10 for the Step7 branch. The record is appended on entry, and a positive
        // answer returns to Step7 for a new one.
        vyhrady.add(soucasnaVyhrada);
        //další hlášení
        setContentView(R.layout.uni_dialog_2but);

        TextView uni_dialog_2but_title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView uni_dialog_2but_subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button uni_dialog_2but_positive_button = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button uni_dialog_2but_negative_button = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button uni_dialog_2but_storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        uni_dialog_2but_title.setText(getString(R.string.NAKLADKA));
        uni_dialog_2but_subtitle.setText(getString(R.string.DALSI_VYHRADA));

        uni_dialog_2but_positive_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Step7();
            }
        });
        uni_dialog_2but_negative_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        uni_dialog_2but_storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes map to flows as follows. 1 is a commodity result that goes on to Step6, 2
        // is a commodity result that goes on to the photo dialog (6), 3 is a commodity result that
        // goes on to Step9, 4 and 5 are commodity results that go on to the photo dialog (7), 6
        // stores photos and goes on to Step6, and 7 stores photos and goes on to Step9. Result
        // codes other than OK and CANCELED match no branch and leave the current screen as it is.
        super.onActivityResult(requestCode, resultCode, data);
        // Backing out of any commodity or photo dialog (RESULT_CANCELED) cancels the whole loading
        // activity through finallyStorno(), not just that step.
        if (resultCode != RESULT_CANCELED) {

            switch (requestCode) {
                //4 důvody
                case 1:
                    // A KOMODITA of -1, which is also the value when the extra is absent, means
                    // the free-text POPIS_KOMODITY is stored and komodita keeps -1. Otherwise only
                    // komodita is set and popisKomodity stays empty, which is how send() picks
                    // between "R" and "z". send() calls equalsIgnoreCase on the POPIS_PROBLEMU
                    // value, so the dialog must return that extra.
                    if (resultCode == RESULT_OK) {
                        //přichází po výběru komodity a zadání popisu problému

                        if (data.getIntExtra("KOMODITA", -1) == -1)
                            soucasnaVyhrada.popisKomodity = data.getStringExtra("POPIS_KOMODITY");
                        else
                            soucasnaVyhrada.komodita = data.getIntExtra("KOMODITA", -1);
                        soucasnaVyhrada.popisProblemuKomodity = data.getStringExtra("POPIS_PROBLEMU");
                        // MNOZSTVI defaults to 0 when absent, so send() would then report "K" as
                        // "0.0".
                        soucasnaVyhrada.mnozstviKomodity = data.getDoubleExtra("MNOZSTVI", 0);
                        Step6();
                    }
                    break;
                //poškozené zboží
                case 2:
                    if (resultCode == RESULT_OK) {
                        //přichází po výběru komodity a zadání popisu problému

                        if (data.getIntExtra("KOMODITA", -1) == -1)
                            soucasnaVyhrada.popisKomodity = data.getStringExtra("POPIS_KOMODITY");
                        else
                            soucasnaVyhrada.komodita = data.getIntExtra("KOMODITA", -1);
                        soucasnaVyhrada.popisProblemuKomodity = data.getStringExtra("POPIS_PROBLEMU");
                        soucasnaVyhrada.mnozstviKomodity = data.getDoubleExtra("MNOZSTVI", 0);


                        Intent intent = new Intent(this, DialogFoto.class);
                        intent.putExtra("TITLE_NAME", getString(R.string.NAKLADKA));
                        intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
                        // Code 6 differs from code 7 only in the step that follows: 6 returns to
                        // Step6, the unloaded flow, while 7 returns to Step9.
                        startActivityForResult(intent, 6);
                    }
                    break;
                //hlášení
                case 3:
                    if (resultCode == RESULT_OK) {
                        //přichází po výběru komodity a zadání popisu problému

                        if (data.getIntExtra("KOMODITA", -1) == -1)
                            soucasnaVyhrada.popisKomodity = data.getStringExtra("POPIS_KOMODITY");
                        else
                            soucasnaVyhrada.komodita = data.getIntExtra("KOMODITA", -1);
                        soucasnaVyhrada.popisProblemuKomodity = data.getStringExtra("POPIS_PROBLEMU");
                        soucasnaVyhrada.mnozstviKomodity = data.getDoubleExtra("MNOZSTVI", 0);

                        Step9();
                    }
                    break;
                //následně dialog Fotka
                case 4:
                    if (resultCode == RESULT_OK) {
                        //přichází po výběru komodity a zadání popisu problému

                        if (data.getIntExtra("KOMODITA", -1) == -1)
                            soucasnaVyhrada.popisKomodity = data.getStringExtra("POPIS_KOMODITY");
                        else
                            soucasnaVyhrada.komodita = data.getIntExtra("KOMODITA", -1);
                        soucasnaVyhrada.popisProblemuKomodity = data.getStringExtra("POPIS_PROBLEMU");
                        soucasnaVyhrada.mnozstviKomodity = data.getDoubleExtra("MNOZSTVI", 0);


                        Intent intent = new Intent(this, DialogFoto.class);
                        intent.putExtra("TITLE_NAME", getString(R.string.NAKLADKA));
                        intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
                        startActivityForResult(intent, 7);
                    }
                    break;
                //následně dialog Fotka
                case 5:
                    if (resultCode == RESULT_OK) {
                        //přichází po výběru komodity a zadání popisu problému

                        if (data.getIntExtra("KOMODITA", -1) == -1)
                            soucasnaVyhrada.popisKomodity = data.getStringExtra("POPIS_KOMODITY");
                        else
                            soucasnaVyhrada.komodita = data.getIntExtra("KOMODITA", -1);
                        soucasnaVyhrada.popisProblemuKomodity = data.getStringExtra("POPIS_PROBLEMU");
                        soucasnaVyhrada.mnozstviKomodity = data.getDoubleExtra("MNOZSTVI", 0);


                        Intent intent = new Intent(this, DialogFoto.class);
                        intent.putExtra("TITLE_NAME", getString(R.string.NAKLADKA));
                        intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
                        startActivityForResult(intent, 7);
                    }
                    break;
                //vlastní dialog foto
                case 6:
                    if (resultCode == RESULT_OK) {
                        // The list replaces the record's default empty list. send() iterates it
                        // and calls size() on it, so DialogFoto must return the "data" extra with
                        // OK.
                        soucasnaVyhrada.fotky = data.getStringArrayListExtra("data");
                        Step6();
                    }
                    break;
                //vlastní dialog foto
                case 7:
                    if (resultCode == RESULT_OK) {
                        soucasnaVyhrada.fotky = data.getStringArrayListExtra("data");
                        Step9();
                    }
                    break;
            }
        } else {
            // Any cancel from a child dialog cancels the whole run without asking, unlike the
            // storno buttons, which first confirm in stornoDialog().
            finallyStorno();
        }
    }

    private void requestShowKeyboard(EditText text) {
        // Focus is requested first because showSoftInput targets the focused view. SHOW_IMPLICIT
        // only asks for the keyboard, and the system may decline.
        text.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
    }

    // The back key asks the same question as the storno buttons.
    @Override
    public void onBackPressed() {
        stornoDialog();
    }

    // metoda - storno dialog
    private void stornoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
        // A cancel by the back key or by tapping outside behaves like NE: the dialog closes and
        // the current step stays on screen.
        builder.setCancelable(true);

        builder.setPositiveButton(
                getString(R.string.ANO),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Only a confirmed ANO ends the run. finallyStorno() then reports the
                        // cancellation and finishes the activity.
                        finallyStorno();
                    }
                });

        builder.setNegativeButton(
                getString(R.string.NE),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void send(){
        // The SDK task is fire-and-forget: nothing below waits for it, so the message, the photo
        // copy and finish() go ahead whether or not the order state change succeeds.
        if (!preferencesAsistent.isOtherOrder()) {
            proConnectSdk.executeTask(new ProConnectTask() {
                @Override
                protected Object doInProConnectSdk(ProConnectSdk sdk) {
                    Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]" + "STARTING");
                    Order order = sdk.getOrderClient().getActiveOrder();
                    if (order != null) {
                        // The order base is computed before the state change and captured as a
                        // final local, so the Runnable posted below can pass it to PlanPrepravy as
                        // "transport_mask".
                        final String orders_miniCode = AuxiliaryClass.getOrderBase(order.number);
                        Log.d("BCMSGS", ">" + "FINISHED");
                        // The order is marked FINISHED on its technical state, while onCreate and
                        // finallyStorno() change the functional state.
                        SetTechnicalOrderStateRequest request = new SetTechnicalOrderStateRequest(order.id, TechnicalOrderState.FINISHED);
                        sdk.getOrderClient().setTechnicalOrderState(request);

                        // PlanPrepravy is started only when an active order exists and the state
                        // request returned without failing, in mode 1.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(DialogNakladka.this, PlanPrepravy.class);
                                intent.putExtra("transport_mask", orders_miniCode);
                                intent.putExtra("mode", 1);
                                startActivity(intent);
                            }
                        });
                    }
                    Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]" + "FINISH");
                    return null;
                }

                @Override
                protected void onFailure(ErrorInfo errorInfo) {
                    super.onFailure(errorInfo);
                    // On failure this task only logs to Crashlytics and logcat. No toast or
                    // BridgeConn report is sent, unlike the failure handler in onCreate.
                    Crashlytics.logException(new Exception("47 " + errorInfo.errorDescription));
                    Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]" + "FAILURE " + errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);
                }
            });
        }
        // KONEC closes the run opened by the ZACATEK message from onCreate. Parameters are
        // appended in a fixed order: p, then Z and t when present, then the status "m", then each
        // record's parameters.
        WebFleetMessage webFleetMessage = new WebFleetMessage("NK", WebFleetMessage.EndType.KONEC);
        webFleetMessage.setSendType(WebFleetMessage.SendType.COMMAND_STATUS);
        if (preferencesAsistent.isOtherOrder())
            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", preferencesAsistent.getOtherOrderNumber()));
        else webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", orderNumber));
        if (!jmenoZakaznika.equalsIgnoreCase("")) {
            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("Z", jmenoZakaznika));
        }
        // vaha is a boxed Double compared with an int. It is unboxed and widened, so the test is
        // false only for the -1.0 sentinel.
        if (vaha != -1) {
            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("t", String.valueOf(vaha)));
        }
        // For a status of NENALOZENO with one ZAVRENO record reported to dispatch, the message
        // reads p, m=NN, m=ZA, u=A.
        switch (status) {
            case NENALOZENO:
                webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "NN"));
                break;
            case NALOZENO_BEZ_VYHRAD:
                webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "BV"));
                break;
            case NALOZENO_S_VYHRADOU:
                webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "NV"));
                break;
        }

        for (Vyhrada vyhrada : vyhrady) {
            // A record from Step4 has only duvodNenalozeno set, and one from Step7 has only
            // duvodVyhrady set. duvodNenalozeno is checked first, and exactly one branch applies
            // to each record.
            if (vyhrada.duvodNenalozeno != DuvodNenalozeno.NULL) {
                switch (vyhrada.duvodNenalozeno) {
                    case ZAVRENO:
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "ZA"));
                        break;
                    case NEPRIPRAVENO:
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "ZN"));
                        break;
                    case POSKOZENO:
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "ZP"));
                        break;
                    case JINY_DUVOD:
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "JD"));
                        break;
                }
                if (vyhrada.duvodNenalozeno == DuvodNenalozeno.JINY_DUVOD) {
                    webFleetMessage.parameters.add(new WebFleetMessage.Parameter("v", vyhrada.jinaVyhrada));
                }
                // Every reason except ZAVRENO went through the commodity dialog. Those records add
                // "R" with the commodity id, or "z" with its free text when the id is -1, then "P"
                // when the problem text is non-empty, then "K". Only POSKOZENO adds the photo
                // count "f".
                if (vyhrada.duvodNenalozeno != DuvodNenalozeno.ZAVRENO) {
                    if (vyhrada.komodita != -1)
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("R", String.valueOf(vyhrada.komodita)));
                    else
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("z", vyhrada.popisKomodity));
                    if (!vyhrada.popisProblemuKomodity.equalsIgnoreCase("")) {
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("P", vyhrada.popisProblemuKomodity));
                    }
                    webFleetMessage.parameters.add(new WebFleetMessage.Parameter("K", String.valueOf(vyhrada.mnozstviKomodity)));
                    if (vyhrada.duvodNenalozeno == DuvodNenalozeno.POSKOZENO) {
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("f", String.valueOf(vyhrada.fotky.size())));
                    }
                }
            } else if (vyhrada.duvodVyhrady != DuvodVyhrady.NULL) {
                switch (vyhrada.duvodVyhrady) {
                    case POSKOZENE_ZBOZI:
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "PZ"));
                        break;
                    case POSKOZENY_OBAL:
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "PO"));
                        break;
                    case NESOUHLASI_S_DISPOZICEMI:
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "ND"));
                        break;
                    case DLCMR:
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "NC"));
                        break;
                    case NEPRIPUSTENO:
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "RN"));
                        break;
                    case NEZAJISTENO:
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "NZ"));
                        break;
                    case JINA_VYHRADA:
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "JV"));
                        break;
                }
                if (vyhrada.duvodVyhrady == DuvodVyhrady.JINA_VYHRADA) {
                    webFleetMessage.parameters.add(new WebFleetMessage.Parameter("v", vyhrada.jinaVyhrada));
                }
                // These four reasons went through the commodity dialog. For POSKOZENE_ZBOZI with
                // commodity 3, an empty problem text, quantity 2 and two photos, the parameters
                // are m=PZ, R=3, K=2.0, f=2, followed by u.
                if (vyhrada.duvodVyhrady == DuvodVyhrady.POSKOZENE_ZBOZI || vyhrada.duvodVyhrady == DuvodVyhrady.POSKOZENY_OBAL || vyhrada.duvodVyhrady == DuvodVyhrady.NESOUHLASI_S_DISPOZICEMI || vyhrada.duvodVyhrady == DuvodVyhrady.JINA_VYHRADA) {
                    if (vyhrada.komodita != -1)
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("R", String.valueOf(vyhrada.komodita)));
                    else
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("z", vyhrada.popisKomodity));
                    if (vyhrada.popisProblemuKomodity.equalsIgnoreCase("") == false) {
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("P", vyhrada.popisProblemuKomodity));
                    }
                    webFleetMessage.parameters.add(new WebFleetMessage.Parameter("K", String.valueOf(vyhrada.mnozstviKomodity)));
                    if (vyhrada.duvodNenalozeno != DuvodNenalozeno.JINY_DUVOD)
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("f", String.valueOf(vyhrada.fotky.size())));
                }
            }
            // Every record ends with its dispatch flag as "u", A for reported and N for not. This
            // lets a receiver treat each "m" through "u" run as one record.
            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("u", vyhrada.hlasenoNaDispecink ? "A" : "N"));
        }

        String PATH = Environment.getExternalStorageDirectory().toString();
        // Copies go into images_for_upload under the external storage root, and the directory is
        // created on the first run.
        File outputFileDirectory = new File(PATH + "/images_for_upload");
        if (!outputFileDirectory.exists()) {
            outputFileDirectory.mkdirs();
        }

        //Kopírování obrázků
        for (Vyhrada vyhrada : vyhrady) {
            // Records without photos keep the default empty list, so this inner loop does nothing
            // for them.
            for (String puvodniFoto : vyhrada.fotky) {
                File source = new File(puvodniFoto);
                File output;

                // A file name has the form KISS_<spz>_<orderNumber>_<third
                // part>_<yyMMddHHmmss>_<millis><extension>. The third part is the commodity id, or
                // the other-order number from preferences when komodita is -1. The extension is
                // everything from the last dot in the original path.
                if (vyhrada.komodita != -1) {
                    output = new File(outputFileDirectory + "/KISS_" + spz + "_" + orderNumber + "_" + vyhrada.komodita + "_" + new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime()) + "_" + String.valueOf(System.currentTimeMillis()) + puvodniFoto.substring(puvodniFoto.lastIndexOf(".")));
                } else {
                    output = new File(outputFileDirectory + "/KISS_" + spz + "_" + orderNumber + "_" + preferencesAsistent.getOtherOrderNumber() + "_" + new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime()) + "_" + String.valueOf(System.currentTimeMillis()) + puvodniFoto.substring(puvodniFoto.lastIndexOf(".")));
                }

                try {
                    // The photo is re-encoded as JPEG at quality 50 and the original is left in
                    // place. When decoding yields no bitmap or writing fails, the exception is
                    // caught and the original file is moved unchanged to the output name instead.
                    Bitmap bmp = BitmapFactory.decodeFile(puvodniFoto);
                    try (OutputStream outStream = new BufferedOutputStream(new FileOutputStream(output))) {
                        bmp.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
                    }
                } catch (Exception ex) {
                    source.renameTo(output);
                }
            }
        }

        // The message is sent only after the photo copies are made, and then the block from
        // onCreate is lifted before the activity finishes.
        BridgeConn.sendWebfleetMessage(this, webFleetMessage);
        BridgeConn.unblockActivity(this);
        finish();
    }

    private void finallyStorno() {
        // Cancelling moves the active order back to the STARTED functional state. This undoes the
        // STARTED_WORK request from onCreate, and it is skipped in other-order mode just as that
        // request was.
        if (!preferencesAsistent.isOtherOrder()) {
            proConnectSdk.executeTask(new ProConnectTask() {
                @Override
                protected Object doInProConnectSdk(ProConnectSdk sdk) {
                    Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]" + "STARTING");
                    Order order = sdk.getOrderClient().getActiveOrder();
                    if (order != null) {
                        AuxiliaryClass.getOrderBase(order.number);
                        // The request is sent without checking whether STARTED is among the
                        // order's allowed states. A refusal surfaces only through onFailure, which
                        // logs it.
                        SetFunctionalOrderStateRequest request = new SetFunctionalOrderStateRequest(order.id, FunctionalOrderState.STARTED);
                        sdk.getOrderClient().setFunctionalOrderState(request);

                    }
                    Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]" + "FINISH");
                    return null;
                }

                @Override
                protected void onFailure(ErrorInfo errorInfo) {
                    super.onFailure(errorInfo);
                    Crashlytics.logException(new Exception("47 " + errorInfo.errorDescription));
                    Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]" + "FAILURE " + errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);
                }
            });
        }

        // ZRUSENI carries only the "p" parameter. Nothing collected in the steps is reported when
        // a run is cancelled.
        WebFleetMessage webFleetMessage = new WebFleetMessage("NK", WebFleetMessage.EndType.ZRUSENI);
        webFleetMessage.setSendType(WebFleetMessage.SendType.COMMAND_STATUS);
        if (preferencesAsistent.isOtherOrder())
            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", preferencesAsistent.getOtherOrderNumber()));
        else webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", orderNumber));
        BridgeConn.sendWebfleetMessage(this, webFleetMessage);

        // Unblocking and finishing run right after the message, without waiting for the SDK task
        // above.
        BridgeConn.unblockActivity(this);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set here as well as in onStart, so the flag is true again after a pause that did not
        // stop the activity.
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
        // Cleared on pause, so the flag already reads false while a child dialog or the
        // confirmation covers this activity.
        isShowing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }

    /**
     * NULL means no reason was chosen. send() tests against it to tell Step4 records from Step7
     * records. The other values map in send() to the "m" codes ZA, ZN, ZP and JD.
     */
    enum DuvodNenalozeno {
        NULL, ZAVRENO, NEPRIPRAVENO, POSKOZENO, JINY_DUVOD
    }

    /**
     * NULL means the record came from Step4. The other seven values are set by the seven visible
     * Step7 buttons, and send() maps them to PZ, PO, ND, NC, RN, NZ and JV.
     */
    enum DuvodVyhrady {
        NULL, POSKOZENE_ZBOZI, POSKOZENY_OBAL, NESOUHLASI_S_DISPOZICEMI, DLCMR, NEPRIPUSTENO, NEZAJISTENO, JINA_VYHRADA
    }

    /**
     * send() maps the three chosen values to the "m" codes NN, BV and NV. NULL adds no "m".
     */
    enum Status {
        NULL, NALOZENO_BEZ_VYHRAD, NALOZENO_S_VYHRADOU, NENALOZENO
    }

    /**
     * Mutable record holding one reason with its details. komodita -1 means the free-text
     * popisKomodity applies instead. The fotky list starts empty and is filled only after the
     * photo dialog. An inner, non-static class, so each instance keeps a reference to the
     * activity.
     */
    class Vyhrada {
        DuvodVyhrady duvodVyhrady = DuvodVyhrady.NULL;
        DuvodNenalozeno duvodNenalozeno = DuvodNenalozeno.NULL;
        String jinaVyhrada = "";
        int komodita = -1;
        String popisKomodity = "";
        String popisProblemuKomodity = "";
        double mnozstviKomodity = 0;
        ArrayList<String> fotky = new ArrayList<>();
        boolean hlasenoNaDispecink = false; //zda výhrada byla hlášena na dispečink
    }
}
