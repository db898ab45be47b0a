/*
 * Collects a fee report and sends it as one PL WebFleet message. Step1 shows the fee types from
 * AuxiliaryClass.getTaxes in a grid. The other-fee type first asks for a free-text description in
 * Step1Desc. Step2 hands payment entry to DialogDetailPlatby and waits for its result.
 * onActivityResult then either builds and sends the message from tax, otherTax and paymentDetail,
 * or just closes. Cancelling by a storno button or the back key asks for confirmation and then
 * closes without sending anything.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.adapters.TaxAdapter;
import cz.quanotix.orderkiss.objects.PaymentDetail;
import cz.quanotix.orderkiss.objects.Tax;
import cz.quanotix.orderkiss.objects.WebFleetMessage;
import cz.quanotix.orderkiss.other.AuxiliaryClass;
import cz.quanotix.orderkiss.other.BridgeConn;

public class DialogPoplatek extends Activity {

    /**
     * Static flag, true after onStart or onResume and false after onPause, onStop or onDestroy, so
     * it reads true only while a screen of this class is in the foreground.
     */
    public static boolean isShowing;
    
    /**
     * Fee type picked in Step1; it must be set before send runs, since send reads its designation.
     */
    Tax tax;
    /**
     * Free-text description, filled only for the other-fee type.
     */
    String otherTax;
    /**
     * Payment data returned by DialogDetailPlatby, stored in onActivityResult just before send
     * reads it.
     */
    PaymentDetail paymentDetail;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Step1();
    }

    private void Step1(){
        setContentView(R.layout.uni_dialog_gridview);
        // Fixed window size in pixels.
        getWindow().setLayout(921, 475);

        TextView title = ((TextView) findViewById(R.id.uni_dialog_gridview_title));
        TextView subtitle = ((TextView) findViewById(R.id.uni_dialog_gridview_subtitle));
        GridView grid = ((GridView) findViewById(R.id.uni_dialog_gridview_grid));
        Button storno = ((Button) findViewById(R.id.uni_dialog_gridview_storno));

        title.setText(getString(R.string.POPLATEK));
        subtitle.setText(getString(R.string.TYP_POPLATKU));

        grid.setAdapter(new TaxAdapter(this, AuxiliaryClass.getTaxes(this)));

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is fetched again and indexed by grid position, which relies on getTaxes
                // returning the same order the adapter shows.
                tax = AuxiliaryClass.getTaxes(DialogPoplatek.this).get(position);
                // Only the other-fee type needs a description; every other type goes straight to
                // payment entry.
                if(tax.getDesignation().equalsIgnoreCase("JINY_POPLATEK")){
                    Step1Desc();
                } else {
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

    private void Step1Desc(){
        setContentView(R.layout.uni_dialog_bigdescription);
        TextView title = ((TextView) findViewById(R.id.uni_dialog_bigdescription_title));
        TextView subtitle = ((TextView) findViewById(R.id.uni_dialog_bigdescription_subtitle));
        final EditText text = ((EditText) findViewById(R.id.uni_dialog_bigdescription_text));
        Button storno = ((Button) findViewById(R.id.uni_dialog_bigdescription_storno));
        Button next = ((Button) findViewById(R.id.uni_dialog_bigdescription_next));

        title.setText(getString(R.string.POPLATEK));
        subtitle.setText(getString(R.string.JAKY_POPLATEK));

        // The description is capped at 100 characters.
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        requestShowKeyboard(text);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only shows a toast; the text is not trimmed, so a single space
                // counts as a description.
                if(!text.getText().toString().equalsIgnoreCase("")){
                    otherTax = text.getText().toString();
                    Step2();
                } else {
                    Toast.makeText(DialogPoplatek.this, getString(R.string.ZADEJTE_TYP_POPLATKU), Toast.LENGTH_SHORT).show();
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
        // Passes the fee-specific cancel question under stornoText; onActivityResult does not
        // check the request code 0.
        Intent intent = new Intent(this,DialogDetailPlatby.class);
        intent.putExtra("stornoText",getString(R.string.OPRAVDU_ZRUSIT_HLASENI_POPLATKU));
        startActivityForResult(intent,0);

        // Replaces this step's views with an empty layout while the payment screen is open on top.
        setContentView(R.layout.uni_dialog_null);
    }

    private void send(){
        WebFleetMessage message = new WebFleetMessage("PL", WebFleetMessage.EndType.BEZ_VYZNAMU);

        // Maps the designation to a two-letter m code, e.g. MYTO gives m=MY; the switch is
        // case-sensitive, and a designation outside these seven adds no m parameter.
        switch (tax.getDesignation()){
            case "PARK":
                message.parameters.add(new WebFleetMessage.Parameter("m","PK"));
                break;
            case "OPRA":
                message.parameters.add(new WebFleetMessage.Parameter("m","OP"));
                break;
            case "MYTO":
                message.parameters.add(new WebFleetMessage.Parameter("m","MY"));
                break;
            case "DALN/SILN":
                message.parameters.add(new WebFleetMessage.Parameter("m","DS"));
                break;
            case "POKU":
                message.parameters.add(new WebFleetMessage.Parameter("m","PO"));
                break;
            case "VAHA":
                message.parameters.add(new WebFleetMessage.Parameter("m","VA"));
                break;
            case "JINY_POPLATEK":
                message.parameters.add(new WebFleetMessage.Parameter("m","JP"));
                break;
        }

        // The description goes in P only for the other fee, alongside m=JP.
        if(tax.getDesignation().equalsIgnoreCase("JINY_POPLATEK")){
            message.parameters.add(new WebFleetMessage.Parameter("P",otherTax));
        }

        // Visa card payments send J=VI; every other method sends J=HO.
        if(paymentDetail.getMethod() == PaymentDetail.Method.KARTOU_VISA){
            message.parameters.add(new WebFleetMessage.Parameter("J","VI"));
        } else {
            message.parameters.add(new WebFleetMessage.Parameter("J","HO"));
        }

        // The document, the price turned into text with String.valueOf and the currency's enum
        // name complete the parameters before the message is sent and the activity closes.
        message.parameters.add(new WebFleetMessage.Parameter("D",paymentDetail.getDocument()));
        message.parameters.add(new WebFleetMessage.Parameter("A",String.valueOf(paymentDetail.getPrice())));
        message.parameters.add(new WebFleetMessage.Parameter("C",paymentDetail.getCurrency().name()));

        BridgeConn.sendWebfleetMessage(this,message);
        finish();
    }

    // The back key asks the same question as the storno buttons.
    @Override
    public void onBackPressed() {
        stornoDialog();
    }

    /**
     * Yes closes through finallyStorno without sending any message; No only dismisses the
     * question.
     */
    private void stornoDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(DialogPoplatek.this);
        builder.setMessage(getString(R.string.OPRAVDU_ZRUSIT_HLASENI_POPLATKU));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ANO),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finallyStorno();
                    }
                });
        builder.setNegativeButton(getString(R.string.NE),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Closes the activity; used both by the cancel confirmation and by a payment result other than
     * OK.
     */
    private void finallyStorno(){
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including the payment screen closing without setting
        // one, closes this activity with nothing sent; data is read only on OK.
        if(resultCode == RESULT_OK){
            paymentDetail = ((PaymentDetail) data.getSerializableExtra("data"));
            send();
        } else {
            finallyStorno();
        }
    }

    /**
     * Focuses the field and asks for the soft keyboard; SHOW_IMPLICIT is a request the input
     * method may decline.
     */
    private void requestShowKeyboard(EditText text) {
        text.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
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
