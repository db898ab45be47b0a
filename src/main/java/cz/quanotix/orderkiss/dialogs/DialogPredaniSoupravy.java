/*
 * Walks a driver through a fixed sequence of one-screen questions about handing over a vehicle
 * set, then sends all the answers as one coded message. Each StepN method replaces the whole
 * screen with setContentView, finds its views again and attaches listeners; a valid answer is
 * stored in a field and the next step is called, so the fields are the only state carried between
 * screens. Some yes/no screens branch into a StepNSpecification screen that demands a free-text
 * description before rejoining the sequence. sendResult turns the fields into a WebFleetMessage,
 * while stornoDialog, reachable from every screen and the back key, sends a bare cancellation
 * instead; both end by calling finish.
 */
package cz.quanotix.orderkiss.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import cz.quanotix.orderkiss.objects.WebFleetMessage;
import cz.quanotix.orderkiss.other.BridgeConn;
import cz.quanotix.orderkiss.other.DecimalDigitsInputFilter;

public class DialogPredaniSoupravy extends Activity {
    /**
     * Static, so it holds the result of the most recent lifecycle callback of any instance of this
     * activity. It is true from onStart and onResume until onPause, onStop or onDestroy clears it.
     */
    public static boolean isShowing = false;

    /*
     * předávající
     * přebírající
     * čistota kabiny
     * vybavenost HP
     * vybavenost ADR
     * doklady nezbytné pro jízdu
     * tan kar
     * jsou tank. kartz
     * Technicka prukaz.
     * zavady
     * poc. uzp pasu
     * pocet podkl rohSy
     * pocet cel protislPodv
     * rezerv kolo
     * ztybya plachta
     * dokkl
     *
     * */

    String predavajiciData = "";
    /**
     * Both names start empty. Step1 only moves on when at least one of them is filled, and
     * sendResult leaves out whichever one is still empty.
     */
    String prebirajiciData = "";
    /**
     * Each yes/no flag defaults to false. Both buttons of its screen assign it, and every route
     * through the steps passes every main question, so by sendResult each flag holds an actual
     * answer.
     */
    boolean cistota;
    boolean vybavaHP;
    boolean vybavaADR;
    /**
     * Set only on the ADR "no" route, by Step4Specification, which rejects empty text. When
     * sendResult adds this value it is therefore non-empty; on the "yes" route it stays empty and
     * is not sent.
     */
    String chybiVybavaADR = "";
    boolean dokladyJizda;
    /**
     * Filled only by Step5Specification after a "no" on the travel documents screen. Like the
     * other detail texts, it is sent only together with the negative flag.
     */
    String chybiDokladyJizda = "";
    boolean tankovaciKarty;
    boolean dokladyEurolicence;
    /**
     * Filled only by Step7Specification after a "no" on Step7. sendResult pairs it with
     * dokladyEurolicence as parameters s and S.
     */
    String chybiDokladyEurolicence = "";
    boolean komentarKZavadam;
    /**
     * Unlike the other detail texts, this one is filled after a positive answer (komentarKZavadam
     * true), through Step8Specification.
     */
    String komentarKZavadamPopis = "";
    /**
     * The four counts are set by Integer.parseInt in Step9 to Step12, in that order. None of those
     * screens continues without input, so each count is assigned before sendResult.
     */
    int zabranyProtiPohybu;
    int upinaciPasy;
    int podkladaciRohy;
    int protiskluzovePodlozky;
    boolean rezervniKolo;
    boolean tycAZebrik;
    boolean dokladyKNakladu;
    /**
     * Filled by Step15Specification after a "no" on the last question; it is the only text that
     * leads straight into sendResult.
     */
    String chybiDokladyKNakladu = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flow always starts from the name screen. Later screens exist only as methods that
        // replace this content when called.
        Step1();
        // Stops a tap outside the window from finishing the activity. The report can then only end
        // through sendResult or through the confirmation in stornoDialog.
        setFinishOnTouchOutside(false);
    }

    private void Step1() {
        // setContentView swaps out the entire view tree, so every step must look its views up
        // again afterwards. Listeners attached on earlier screens disappear along with their
        // views.
        setContentView(R.layout.uni_dialog_2text);
        // Width and height are fixed here, on the first screen only. Later steps never call
        // setLayout, so the window keeps this size for the rest of the flow.
        this.getWindow().setLayout(921, 475);

        final TextView title = (TextView) findViewById(R.id.uni_dialog_2text_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2text_subtitle);
        Button storno = (Button) findViewById(R.id.uni_dialog_2text_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_2text_next);
        final EditText predavajici = (EditText) findViewById(R.id.uni_dialog_2text_firstbox);
        final EditText prebirajici = (EditText) findViewById(R.id.uni_dialog_2text_secondbox);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.ZADEJTE_JEDNO_JMENO));
        // setFilters replaces any filters the layout defined, capping each name at 50 characters.
        predavajici.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        prebirajici.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        predavajici.setHint(getString(R.string.PREDAVAJICI));
        prebirajici.setHint(getString(R.string.PREBIRAJICI));

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses only when both boxes are empty. For example, a filled giver name with an
                // empty receiver box passes, and sendResult then carries parameter a but not b.
                // The text is not trimmed, so spaces alone count as a name.
                if ((predavajici.getText().toString().equalsIgnoreCase(""))
                        && (prebirajici.getText().toString().equalsIgnoreCase(""))) {
                    Toast.makeText(DialogPredaniSoupravy.this, getString(R.string.ZADEJTE_JEDNO_JMENO), Toast.LENGTH_SHORT).show();
                }
                else {
                    // Both boxes are copied even if one is empty; the empty string is kept, and
                    // sendResult checks for it.
                    predavajiciData = predavajici.getText().toString();
                    prebirajiciData = prebirajici.getText().toString();
                    Step2();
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

    private void Step2() {
        // Shared two-button layout, also used by Step3 to Step8 and Step13 to Step15. Here both
        // answers lead to Step3 and differ only in the stored cabin flag.
        setContentView(R.layout.uni_dialog_2but);
        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button pbutton = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button nbutton = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.KABINA_RIDICE));
        pbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cistota = true;
                Step3();
            }
        });
        nbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cistota = false;
                Step3();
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
     * Same pattern as Step2: both buttons continue to Step4, and only vybavaHP differs.
     */
    private void Step3() {
        setContentView(R.layout.uni_dialog_2but);
        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button pbutton = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button nbutton = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.VYBAVA_HP));
        pbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vybavaHP = true;
                Step4();
            }
        });
        nbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vybavaHP = false;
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

    /**
     * This is the first branching question. "Yes" goes directly to Step5 and leaves chybiVybavaADR
     * empty. "No" first requires a description of what is missing.
     */
    private void Step4() {
        setContentView(R.layout.uni_dialog_2but);
        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button pbutton = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button nbutton = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.VYBAVA_ADR));
        pbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vybavaADR = true;
                Step5();
            }
        });
        nbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vybavaADR = false;
                // vybavaADR is already false when the detail screen opens. If the user cancels
                // there, nothing is sent except the cancellation.
                Step4Specification();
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
     * Free-text screen for the missing ADR equipment, limited to 80 characters. It continues to
     * Step5, the same screen the "yes" answer reaches, so the two routes merge there.
     */
    private void Step4Specification() {
        setContentView(R.layout.uni_dialog_bigdescription);
        TextView title = (TextView) findViewById(R.id.uni_dialog_bigdescription_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_bigdescription_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_bigdescription_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_bigdescription_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_bigdescription_next);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.CO_CHYBI));
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
        // Called after setContentView so that focus and the keyboard go to the newly inflated text
        // field, not to a view from the previous screen.
        requestShowKeyboard(text);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty description only shows a toast and keeps this screen open. This is what
                // guarantees that parameter V is never empty.
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    chybiVybavaADR = text.getText().toString();
                    Step5();
                }
                else {
                    Toast.makeText(DialogPredaniSoupravy.this, getString(R.string.ZADEJTE_CO_CHYBI), Toast.LENGTH_SHORT).show();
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
     * A "no" on the documents needed for the trip opens Step5Specification. A "yes" goes on to the
     * fuel card question.
     */
    private void Step5() {
        setContentView(R.layout.uni_dialog_2but);
        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button pbutton = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button nbutton = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.DOKLADY_NEZBYTNE_PRO_JIZDU));
        pbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dokladyJizda = true;
                Step6();
            }
        });
        nbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dokladyJizda = false;
                Step5Specification();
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
     * Same shape as Step4Specification, including the 80-character limit, but stores into
     * chybiDokladyJizda and rejoins at Step6.
     */
    private void Step5Specification() {
        setContentView(R.layout.uni_dialog_bigdescription);
        TextView title = (TextView) findViewById(R.id.uni_dialog_bigdescription_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_bigdescription_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_bigdescription_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_bigdescription_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_bigdescription_next);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.CO_CHYBI));
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
        requestShowKeyboard(text);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input is refused with the same toast as the other missing-item screens, so
                // D is only ever sent with text.
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    chybiDokladyJizda = text.getText().toString();
                    Step6();
                }
                else {
                    Toast.makeText(DialogPredaniSoupravy.this, getString(R.string.ZADEJTE_CO_CHYBI), Toast.LENGTH_SHORT).show();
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
     * Fuel card question: both answers lead to Step7, and there is no detail screen for this flag.
     */
    private void Step6() {
        setContentView(R.layout.uni_dialog_2but);
        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button pbutton = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button nbutton = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.JSOU_TANKOVACI_KARTY));
        pbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tankovaciKarty = true;
                Step7();
            }
        });
        nbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tankovaciKarty = false;
                Step7();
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
     * The answer is stored in dokladyEurolicence. A "no" opens Step7Specification; sendResult
     * sends the flag as s and the description as S.
     */
    private void Step7() {
        setContentView(R.layout.uni_dialog_2but);
        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button pbutton = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button nbutton = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.JE_PLATNA_TECHNICKA));
        pbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dokladyEurolicence = true;
                Step8();
            }
        });
        nbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dokladyEurolicence = false;
                Step7Specification();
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
     * Missing-item text for Step7, limited to 80 characters, which rejoins the flow at Step8.
     */
    private void Step7Specification() {
        setContentView(R.layout.uni_dialog_bigdescription);
        TextView title = (TextView) findViewById(R.id.uni_dialog_bigdescription_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_bigdescription_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_bigdescription_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_bigdescription_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_bigdescription_next);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.CO_CHYBI));
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
        requestShowKeyboard(text);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    chybiDokladyEurolicence = text.getText().toString();
                    Step8();
                }
                else {
                    Toast.makeText(DialogPredaniSoupravy.this, getString(R.string.ZADEJTE_CO_CHYBI), Toast.LENGTH_SHORT).show();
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
     * The branch is reversed here compared with Step4, Step5, Step7 and Step15: the positive
     * button opens the description screen and the negative one skips it. sendResult matches this
     * by adding K only when komentarKZavadam is true.
     */
    private void Step8() {
        setContentView(R.layout.uni_dialog_2but);
        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button pbutton = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button nbutton = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.KOMENTAR_K_ZAVADAM));
        pbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                komentarKZavadam = true;
                Step8Specification();
            }
        });
        nbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                komentarKZavadam = false;
                Step9();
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
     * Takes the comment on defects, with a larger limit of 100 characters and its own empty-input
     * toast. It continues to Step9 like the "no" answer on Step8.
     */
    private void Step8Specification() {
        setContentView(R.layout.uni_dialog_bigdescription);
        TextView title = (TextView) findViewById(R.id.uni_dialog_bigdescription_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_bigdescription_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_bigdescription_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_bigdescription_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_bigdescription_next);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.POPIS));
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        requestShowKeyboard(text);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    komentarKZavadamPopis = text.getText().toString();
                    Step9();
                }
                else {
                    Toast.makeText(DialogPredaniSoupravy.this, getString(R.string.ZADEJTE_KOMENTAR_K_ZAVADAM), Toast.LENGTH_SHORT).show();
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
     * First of four count screens built on the small text layout. Each reads one number into a
     * field and chains to the next count screen, ending at Step13.
     */
    private void Step9() {
        setContentView(R.layout.uni_dialog_smalltext);
        TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.ZABRANY_PROTI_POHYBU));
        text.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2, 0)});
        // Asks the system for a numeric keyboard. It is set after the filters and affects only how
        // input is offered.
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        requestShowKeyboard(text);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty check keeps Integer.parseInt from ever being called with "", which
                // would throw NumberFormatException. Input "3" becomes the int 3, and sendResult
                // sends it as "3".
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    zabranyProtiPohybu = Integer.parseInt(text.getText().toString());
                    Step10();
                }
                else {
                    Toast.makeText(DialogPredaniSoupravy.this, getString(R.string.ZADEJTE_ZABRANY_PROTI_POHYBU), Toast.LENGTH_SHORT).show();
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
     * Second count screen. Its empty-input toast uses a different string resource than the others,
     * and it continues to Step11.
     */
    private void Step10() {
        setContentView(R.layout.uni_dialog_smalltext);
        TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.UPINACI_PASY));
        text.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2, 0)});
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        requestShowKeyboard(text);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as Step9: the value is parsed only when the field holds text.
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    upinaciPasy = Integer.parseInt(text.getText().toString());
                    Step11();
                }
                else {
                    Toast.makeText(DialogPredaniSoupravy.this, getString(R.string.POCET_UPINACICH_PASU), Toast.LENGTH_SHORT).show();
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
     * Third count screen, stored in podkladaciRohy, continuing to Step12.
     */
    private void Step11() {
        setContentView(R.layout.uni_dialog_smalltext);
        TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.PODKLADACI_ROHY));
        text.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2, 0)});
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        requestShowKeyboard(text);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    podkladaciRohy = Integer.parseInt(text.getText().toString());
                    Step12();
                }
                else {
                    Toast.makeText(DialogPredaniSoupravy.this, getString(R.string.ZADEJTE_POCET_PODKLADACICH_ROHU), Toast.LENGTH_SHORT).show();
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
     * Last count screen, stored in protiskluzovePodlozky. After it the flow returns to the
     * two-button layout for Step13.
     */
    private void Step12() {
        setContentView(R.layout.uni_dialog_smalltext);
        TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.PROTISKLUZOVE_PODLOZKY));
        text.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2, 0)});
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        requestShowKeyboard(text);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    protiskluzovePodlozky = Integer.parseInt(text.getText().toString());
                    Step13();
                }
                else {
                    Toast.makeText(DialogPredaniSoupravy.this, getString(R.string.ZADEJTE_POCET_PROTISKLUZOVYCH_PODLOZEK), Toast.LENGTH_SHORT).show();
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
     * Spare wheel question. Both answers continue to Step14, but the negative button gets its own
     * label.
     */
    private void Step13() {
        setContentView(R.layout.uni_dialog_2but);
        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button pbutton = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button nbutton = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.REZERVNI_KOLO_TAHAC));
        // The label change lasts only for this screen: Step14 calls setContentView again and
        // re-inflates the layout, so the negative button gets its default text back.
        nbutton.setText(getString(R.string.POUZE_NAVES));
        pbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rezervniKolo = true;
                Step14();
            }
        });
        nbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rezervniKolo = false;
                Step14();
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
     * Both answers lead to Step15, and only tycAZebrik differs.
     */
    private void Step14() {
        setContentView(R.layout.uni_dialog_2but);
        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button pbutton = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button nbutton = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.TYC_PLACHTA_ZEBRIK));
        pbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tycAZebrik = true;
                Step15();
            }
        });
        nbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tycAZebrik = false;
                Step15();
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
     * Last question. "Yes" sends the report immediately; "no" first requires a description of what
     * is missing.
     */
    private void Step15() {
        setContentView(R.layout.uni_dialog_2but);
        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button pbutton = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button nbutton = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.DOKLADY_K_NAKLADU));
        pbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dokladyKNakladu = true;
                sendResult();
            }
        });
        nbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dokladyKNakladu = false;
                Step15Specification();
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
     * The only detail screen that ends the flow: once text is entered it calls sendResult instead
     * of another step.
     */
    private void Step15Specification() {
        setContentView(R.layout.uni_dialog_bigdescription);
        TextView title = (TextView) findViewById(R.id.uni_dialog_bigdescription_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_bigdescription_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_bigdescription_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_bigdescription_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_bigdescription_next);

        title.setText(getString(R.string.PREDANI_SOUPRAVY));
        subtitle.setText(getString(R.string.CO_CHYBI));
        // Here the keyboard is requested before the length filter is set. Neither call depends on
        // the other, so the order does not matter.
        requestShowKeyboard(text);
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 80-character text is required, so N always carries a description when
                // dokladyKNakladu is false.
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    chybiDokladyKNakladu = text.getText().toString();
                    sendResult();
                }
                else {
                    Toast.makeText(DialogPredaniSoupravy.this, getString(R.string.ZADEJTE_CO_CHYBI), Toast.LENGTH_SHORT).show();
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
     * Builds the final message from the fields in a fixed parameter order. Each yes/no answer
     * becomes a one-letter key; the matching description, if any, follows right after it under the
     * same letter in upper case.
     */
    private void sendResult() {
        // Uses the same "PS" code as the cancellation in stornoDialog, but with EndType.KONEC
        // instead of ZRUSENI.
        WebFleetMessage message = new WebFleetMessage("PS", WebFleetMessage.EndType.KONEC);

        // Because Step1 requires at least one name, at least one of parameters a and b is always
        // present.
        if (!predavajiciData.equalsIgnoreCase(""))
            message.parameters.add(new WebFleetMessage.Parameter("a", predavajiciData));
        if (!prebirajiciData.equalsIgnoreCase(""))
            message.parameters.add(new WebFleetMessage.Parameter("b", prebirajiciData));

        // Flags map true to "A" and false to "N". For example, a cabin marked not clean gives c=N.
        message.parameters.add(new WebFleetMessage.Parameter("c", cistota ? "A" : "N"));
        message.parameters.add(new WebFleetMessage.Parameter("h", vybavaHP ? "A" : "N"));
        message.parameters.add(new WebFleetMessage.Parameter("v", vybavaADR ? "A" : "N"));
        // The description follows its flag only on the "no" route. For example, with ADR answered
        // "no" and described as a missing item, the message has v=N and then V with that text.
        if (!vybavaADR)
            message.parameters.add(new WebFleetMessage.Parameter("V", chybiVybavaADR));
        message.parameters.add(new WebFleetMessage.Parameter("d", dokladyJizda ? "A" : "N"));
        if (!dokladyJizda)
            message.parameters.add(new WebFleetMessage.Parameter("D", chybiDokladyJizda));
        message.parameters.add(new WebFleetMessage.Parameter("t", tankovaciKarty ? "A" : "N"));
        message.parameters.add(new WebFleetMessage.Parameter("s", dokladyEurolicence ? "A" : "N"));
        if (!dokladyEurolicence)
            message.parameters.add(new WebFleetMessage.Parameter("S", chybiDokladyEurolicence));
        message.parameters.add(new WebFleetMessage.Parameter("k", komentarKZavadam ? "A" : "N"));
        // Condition reversed relative to the other detail parameters, matching the reversed branch
        // in Step8.
        if (komentarKZavadam)
            message.parameters.add(new WebFleetMessage.Parameter("K", komentarKZavadamPopis));
        // Counts are sent as decimal strings, so 4 becomes "4". The fields hold whatever parseInt
        // produced on Step9 to Step12.
        message.parameters.add(new WebFleetMessage.Parameter("z", String.valueOf(zabranyProtiPohybu)));
        message.parameters.add(new WebFleetMessage.Parameter("u", String.valueOf(upinaciPasy)));
        message.parameters.add(new WebFleetMessage.Parameter("r", String.valueOf(podkladaciRohy)));
        message.parameters.add(new WebFleetMessage.Parameter("p", String.valueOf(protiskluzovePodlozky)));
        message.parameters.add(new WebFleetMessage.Parameter("r", rezervniKolo ? "A" : "NA"));
        message.parameters.add(new WebFleetMessage.Parameter("z", tycAZebrik ? "A" : "N"));
        message.parameters.add(new WebFleetMessage.Parameter("n", dokladyKNakladu ? "A" : "N"));
        if (!dokladyKNakladu)
            message.parameters.add(new WebFleetMessage.Parameter("N", chybiDokladyKNakladu));

        // This activity is passed as the Context for sending. finish is called only after the call
        // returns, so the message has been handed off before the screen closes.
        BridgeConn.sendWebfleetMessage(this, message);
        finish();
    }

    /**
     * Confirmation shown by every storno button and by the back key. Because setCancelable is
     * true, it can also be dismissed without choosing, which leaves the current step as it was.
     */
    private void stornoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(DialogPredaniSoupravy.this);
        builder.setMessage(getString(R.string.ZRUSIT_HLASENI_PREDANI_SOUPRAVY));
        builder.setCancelable(true);
        builder.setPositiveButton(
                getString(R.string.ANO),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The prompt is closed first; then the cancellation is sent and the
                        // activity ends.
                        dialog.cancel();
                        // The cancellation message has no parameters, so no answers given so far
                        // are transmitted.
                        BridgeConn.sendWebfleetMessage(DialogPredaniSoupravy.this, new WebFleetMessage("PS", WebFleetMessage.EndType.ZRUSENI));
                        finish();
                    }
                });
        builder.setNegativeButton(
                getString(R.string.NE),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // "No" only closes the prompt. The current screen, its listeners and any
                        // text already typed stay in place.
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    // The back key asks the same question as the storno buttons.
    @Override
    public void onBackPressed() {
        stornoDialog();
    }

    /**
     * Puts the cursor in the given field and asks for the soft keyboard, used by every screen that
     * has a text field.
     */
    private void requestShowKeyboard(EditText edittext) {
        // Focus comes first because showSoftInput acts on the view that currently takes input.
        edittext.requestFocus();
        InputMethodManager imgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is only a request, so the system may decide not to show the keyboard.
        imgr.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * onStart and onResume both set the flag, so it is already true when the window becomes
     * visible, before the activity takes input.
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

    /**
     * Pausing already clears the flag, so it reads false while another window is in front even if
     * this activity is still partly visible.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isShowing = false;
    }

    /**
     * Clearing the flag again on destruction keeps it false after finish from sendResult or after
     * the cancellation.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }
}
