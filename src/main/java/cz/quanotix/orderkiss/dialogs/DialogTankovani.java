/*
 * Runs a refuelling report as a sequence of screens inside one activity and reports it through
 * BridgeConn as WebFleetMessage "TN" messages. When preferences do not report a block, onCreate
 * sends a ZACATEK message and blocks before the flow starts. Step1 stores the litres in amount,
 * Step2 stores full, and Step3 stores the payment method. Step3 then either calls send directly or
 * goes through Step4, which waits for DialogDetailPlatby and sends from onActivityResult. send
 * (KONEC) and finallyStorno (ZRUSENI) both unblock and finish. The static isShowing mirrors the
 * lifecycle for code outside the activity.
 */
package cz.quanotix.orderkiss.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.adapters.PaymentMethodAdapter;
import cz.quanotix.orderkiss.objects.PaymentDetail;
import cz.quanotix.orderkiss.objects.PaymentMethod;
import cz.quanotix.orderkiss.objects.WebFleetMessage;
import cz.quanotix.orderkiss.other.AuxiliaryClass;
import cz.quanotix.orderkiss.other.BridgeConn;
import cz.quanotix.orderkiss.other.DecimalDigitsInputFilter;
import cz.quanotix.orderkiss.other.PreferencesAsistent;

public class DialogTankovani extends Activity {

    /**
     * Filled step by step and read by send: amount in Step1, full in Step2, paymentMethod in
     * Step3. paymentDetail is assigned only in onActivityResult after Step4.
     */
    float amount;
    boolean full;
    PaymentMethod paymentMethod;
    PaymentDetail paymentDetail;


    /**
     * Static, so one flag is shared by all instances. onCreate, onStart and onResume set it true;
     * onPause, onStop and onDestroy set it false.
     */
    public static boolean isShowing;
    PreferencesAsistent preferencesAsistent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        preferencesAsistent = new PreferencesAsistent(this);
        isShowing = true;
        // When isBlocked() is true, both the start message and the block are skipped and the flow
        // goes straight to Step1.
        if(!preferencesAsistent.isBlocked()){
            BridgeConn.sendWebfleetMessage(this, new WebFleetMessage("TN", WebFleetMessage.EndType.ZACATEK));
            BridgeConn.blockActivity(this, getString(R.string.TANKOVANI), "TANKOVANI");
        }
        Step1();
    }


    /**
     * Each step replaces the whole content view and looks up its views again, so only the
     * listeners of the current layout are live.
     */
    private void Step1(){
        setContentView(R.layout.uni_dialog_smalltext);
        // Fixed window size in pixels, set here and not again in Step2 or Step3.
        getWindow().setLayout(921,475);
        TextView title = (TextView)findViewById(R.id.uni_dialog_smalltext_title);
        TextView subtitle = (TextView)findViewById(R.id.uni_dialog_smalltext_subtitle);
        final EditText inputText = (EditText)findViewById(R.id.uni_dialog_smalltext_text);
        Button storno = (Button)findViewById(R.id.uni_dialog_smalltext_storno);
        Button next = (Button)findViewById(R.id.uni_dialog_smalltext_next);

        title.setText(getString(R.string.TANKOVANI));
        subtitle.setText(getString(R.string.POCET_LITRU));
        // Typing is limited by DecimalDigitsInputFilter with arguments 4 and 2, and a numeric
        // keyboard with a decimal point is requested.
        inputText.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(4,2)});
        inputText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        requestShowKeyboard(inputText);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input, or a lone '.', keeps the user on this step with a toast. Only
                // other text is parsed into amount.
                if(!inputText.getText().toString().replace(".", "").equalsIgnoreCase("")){
                    // For example, "45.5" becomes 45.5f, and send later writes it as "45.5".
                    amount = Float.parseFloat(inputText.getText().toString());
                    Step2();
                }else{
                    Toast.makeText(DialogTankovani.this,getString(R.string.POCET_LITRU), Toast.LENGTH_SHORT).show();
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

    private void Step2(){
        setContentView(R.layout.uni_dialog_2but);
        TextView title = (TextView)findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView)findViewById(R.id.uni_dialog_2but_subtitle);
        Button positive = (Button)findViewById(R.id.uni_dialog_2but_positive_button);
        Button negative = (Button)findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button)findViewById(R.id.uni_dialog_2but_storno);
        title.setText(getString(R.string.TANKOVANI));
        subtitle.setText(getString(R.string.PLNA_NADRZ));

        /*

            inicializovat tlačítka,
            přiřadit funkce

        */

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true is sent as F=A by send; the negative button's false is sent as F=N.
                full = true;
                Step3();
            }
        });


        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                full = false;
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

    private void Step3() {

        setContentView(R.layout.uni_dialog_gridview);
        TextView title = (TextView)findViewById(R.id.uni_dialog_gridview_title);
        TextView subtitle = (TextView)findViewById(R.id.uni_dialog_gridview_subtitle);
        GridView gridview = (GridView)findViewById(R.id.uni_dialog_gridview_grid);
        Button storno = (Button)findViewById(R.id.uni_dialog_gridview_storno);
        title.setText(getString(R.string.TANKOVANI));

        /*

            nahrát platební metody,

            vypsat je na obrazovku

        */

        subtitle.setText(getString(R.string.PLACENO_CIM));

        // The payment list is fetched here and again in the click handler. The position is only
        // valid if both calls return the same order.
        gridview.setAdapter(new PaymentMethodAdapter(this,AuxiliaryClass.getPaymentMethods(this)));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                paymentMethod = AuxiliaryClass.getPaymentMethods(DialogTankovani.this).get(position);
                // Methods flagged isAdvancedQuery collect a payment detail first. Others send at
                // once and leave paymentDetail null.
                if(paymentMethod.isAdvancedQuery()){
                    Step4();
                }else{
                    send();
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
     * Request code 0 is not checked in onActivityResult. The empty layout stays visible while the
     * detail activity is open.
     */
    private void Step4(){
        Intent intent = new Intent(this,DialogDetailPlatby.class);
        // Passed on so the detail dialog can ask the same cancel question as this activity.
        intent.putExtra("stornoText",getString(R.string.OPRAVDU_CHCETE_ZRUSIT_HLASENI_TANKOVANI));
        startActivityForResult(intent,0);
        setContentView(R.layout.uni_dialog_null);
    }



    /**
     * ANO cancels the whole report through finallyStorno. NE only closes the alert and leaves the
     * current step on screen.
     */
    private void stornoDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.OPRAVDU_CHCETE_ZRUSIT_HLASENI_TANKOVANI));
        builder.setCancelable(true);
        builder.setPositiveButton("ANO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finallyStorno();
            }
        });
        builder.setNegativeButton("NE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    // The back key asks the same question as the storno buttons.
    @Override
    public void onBackPressed() {
        stornoDialog();
    }

    /**
     * Parameters are added in a fixed order: L, F and j, then J, D, A and C only for HOKA.
     */
    private void send(){
        /*

            Sestavit finální zprávu

            odeslat zprávu v odpovídajícím formátu

         */

        WebFleetMessage message = new WebFleetMessage("TN", WebFleetMessage.EndType.KONEC);
        message.parameters.add(new WebFleetMessage.Parameter("L",String.valueOf(amount)));
        message.parameters.add(new WebFleetMessage.Parameter("F",((full)? "A" : "N")));
        message.parameters.add(new WebFleetMessage.Parameter("j",paymentMethod.getDispatchingMessage()));

        // This branch reads paymentDetail, which is assigned only from a Step4 result.
        if(paymentMethod.getDispatchingMessage().equalsIgnoreCase("HOKA")){
            // A VISA card detail adds J=VI. Any other detail method adds J=HO instead. D, A and C
            // follow in both cases.
            if(paymentDetail.getMethod() == PaymentDetail.Method.KARTOU_VISA){
                message.parameters.add(new WebFleetMessage.Parameter("J","VI"));
            }else{
                message.parameters.add(new WebFleetMessage.Parameter("J","HO"));
            }
            message.parameters.add(new WebFleetMessage.Parameter("D",paymentDetail.getDocument()));
            // getPrice() goes through String.valueOf, and the currency is sent by its enum
            // constant name.
            message.parameters.add(new WebFleetMessage.Parameter("A",String.valueOf(paymentDetail.getPrice())));
            message.parameters.add(new WebFleetMessage.Parameter("C",paymentDetail.getCurrency().name()));
        }

        // Sent before unblocking, then the activity closes.
        BridgeConn.sendWebfleetMessage(this,message);
        BridgeConn.unblockActivity(this);
        finish();

    }

    private void finallyStorno(){
        // A cancel message carries no parameters.
        WebFleetMessage message = new WebFleetMessage("TN", WebFleetMessage.EndType.ZRUSENI);
        BridgeConn.sendWebfleetMessage(this,message);
        BridgeConn.unblockActivity(this);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code cancels the whole report, not just the payment detail. data is
        // read only on RESULT_OK.
        if(resultCode == RESULT_OK){
            paymentDetail = (PaymentDetail) data.getSerializableExtra("data");
            send();
        }else{
            finallyStorno();
        }
    }




    /**
     * Focuses the field first so that the SHOW_IMPLICIT request applies to it.
     */
    private void requestShowKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;
        Log.d("SHOW",">>"+String.valueOf(isShowing));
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
        Log.d("SHOW",">>"+String.valueOf(isShowing));
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShowing = false;
        Log.d("SHOW",">>"+String.valueOf(isShowing));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowing = false;
        Log.d("SHOW",">>"+String.valueOf(isShowing));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
