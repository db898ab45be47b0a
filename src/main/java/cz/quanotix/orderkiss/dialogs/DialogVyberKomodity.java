/*
 * Collects a commodity, an optional problem description and a quantity, and returns them to the
 * calling activity through setResult. The TITLE_NAME, STORNO_TEXT, ORDER_NUMBER and CODE extras
 * configure it. For order "OTHER", or when default SharedPreferences hold no JSON or an empty list
 * under "ORDERKISS-ITEMS-DATA:" plus the order number, a free-text description screen is shown.
 * Otherwise a searchable list sorted by serial number is shown. Either path reaches
 * dodatecnyPopis. It adds a problem-description screen for codes #VKP1, #VKD1 and #VKZ1 and then
 * always asks for the quantity. end returns RESULT_OK, and the confirmed cancel returns
 * RESULT_CANCELED.
 */
package cz.quanotix.orderkiss.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.adapters.CommodityListAdapter;
import cz.quanotix.orderkiss.objects.Commodities;
import cz.quanotix.orderkiss.objects.Commodity;
import cz.quanotix.orderkiss.other.AuxiliaryClass;
import cz.quanotix.orderkiss.other.DecimalDigitsInputFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DialogVyberKomodity extends Activity {

    /**
     * The initial values are replaced in onCreate by the intent extras.
     */
    private String titleName = "";
    private String stornoText;
    private String orderNumber = "OTHER";
    private String code;

    /**
     * The list the ListView shows right now. Item clicks index into it, so after a search a
     * position refers to the filtered list.
     */
    ArrayList<Commodity> currentlyRendered = new ArrayList<>();

    /**
     * Result values. popisKomodity is set only on the free-text path. komodita is set only on the
     * list path and otherwise stays -1. popisProblemu stays "" unless the extra description step
     * runs.
     */
    String popisKomodity;
    String popisProblemu = "";
    Double mnozstvi;
    int komodita = -1;

    public static boolean isShowing;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        Intent intent = getIntent();
        titleName = intent.getStringExtra("TITLE_NAME");
        stornoText = intent.getStringExtra("STORNO_TEXT");
        orderNumber = intent.getStringExtra("ORDER_NUMBER");
        code = intent.getStringExtra("CODE");

        if (this.orderNumber.equals("OTHER")) {
            popisZasilky();
        } else {
            // "NOTHING" is the fallback when no JSON is stored for this order, and it sends the
            // flow to the free-text screen.
            String jsonCheck = PreferenceManager.getDefaultSharedPreferences(this).getString("ORDERKISS-ITEMS-DATA:" + this.orderNumber, "NOTHING");
            if (jsonCheck.equals("NOTHING")) {
                popisZasilky();
            } else {
                Commodities commodities = new Gson().fromJson(jsonCheck, Commodities.class);
                // Sorts ascending by serial number. For serials 7 and 3 the comparator returns 4,
                // so 3 comes first.
                Collections.sort(commodities.getCommoditiesData(), new Comparator<Commodity>() {
                    @Override
                    public int compare(Commodity o1, Commodity o2) {
                        return o1.getSerialNumber() - o2.getSerialNumber();
                    }
                });
                ArrayList<Commodity> data = commodities.getCommoditiesData();

                if (data.size() == 0) {
                    popisZasilky();
                } else {
                    vyberKomodity(data);
                }
            }
        }
    }

    /**
     * Free-text fallback when there is no stored commodity list for the order.
     */
    private void popisZasilky() {

        /*

            vzít standardní dialog pro vkládání textu

         */

        setContentView(R.layout.uni_dialog_bigdescription);
        getWindow().setLayout(921,475);
        TextView title = (TextView)findViewById(R.id.uni_dialog_bigdescription_title);
        TextView subtitle = (TextView)findViewById(R.id.uni_dialog_bigdescription_subtitle);
        final EditText inputText = (EditText)findViewById(R.id.uni_dialog_bigdescription_text);
        Button storno = (Button)findViewById(R.id.uni_dialog_bigdescription_storno);
        Button next = (Button)findViewById(R.id.uni_dialog_bigdescription_next);

        title.setText(titleName);
        subtitle.setText(getString(R.string.POPIS_KOMODITY));
        // Input is capped at 50 characters.
        inputText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
        requestShowKeyboard(inputText);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty field is rejected. Text made only of spaces is accepted.
                if(!inputText.getText().toString().equalsIgnoreCase("")){
                    popisKomodity = inputText.getText().toString();
                    dodatecnyPopis();
                }else{
                    Toast.makeText(DialogVyberKomodity.this,getString(R.string.ZADEJTE_POPIS_KOMODITY), Toast.LENGTH_SHORT).show();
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
     * data is the full sorted list. Every search filters this list, not the previous search
     * result.
     */
    private void vyberKomodity(final ArrayList<Commodity> data){
        setContentView(R.layout.uni_dialog_listview);
        getWindow().setLayout(921,475);
        TextView title = (TextView)findViewById(R.id.uni_dialog_listview_title);
        final TextView caution = (TextView)findViewById(R.id.uni_dialog_listview_caution);
        Button storno = (Button)findViewById(R.id.uni_dialog_listview_storno);
        Button searchBtn = (Button)findViewById(R.id.uni_dialog_listview_searchbtn);
        Button newSearchBtn = (Button) findViewById(R.id.uni_dialog_listview_newsearch_btn);
        final EditText search = (EditText)findViewById(R.id.uni_dialog_listview_search);
        final ListView list = (ListView)findViewById(R.id.uni_dialog_listview_list);

        title.setText(getString(R.string.VYBER_KOMODITY));
        list.setScrollBarFadeDuration(0);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Runs on every keystroke. It rebuilds the adapter from the current matches and
                // shows the caution text only when nothing matches.
                ArrayList<Commodity> matches = AuxiliaryClass.searchCommodity(search.getText().toString(),data);
                currentlyRendered = matches;
                list.setAdapter(new CommodityListAdapter(DialogVyberKomodity.this,matches));
                if(matches.size()==0){
                    caution.setVisibility(View.VISIBLE);
                }else{
                    caution.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Only hides the keyboard, because filtering already happens while typing.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search.getWindowToken(),  0);
            }
        });

        newSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which searches data again with an empty
                // query.
                search.setText("");
            }
        });
        // Until the first search, the rendered list is the whole data list.
        currentlyRendered = data;
        list.setAdapter(new CommodityListAdapter(this,data));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(currentlyRendered!=null){
                    if(position!=-1){
                        if(currentlyRendered.size() >= position){
                            Commodity c = currentlyRendered.get(position);
                            // The chosen commodity's serial number is stored, not its list
                            // position.
                            komodita = c.getSerialNumber();
                            dodatecnyPopis();
                        }
                    }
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

    private void dodatecnyPopis() {
        /*
            Zobrazit spojený dialog s vlastním popisem
            ( pro poškození - popis poškození, pro nesrovnalosti - popis nesrovnalostí, pro záměnu - popis záměny)
         */

        String vstupniPopis = "";
        // The code is matched case-insensitively. Any code outside these three skips the
        // description step and goes straight to the quantity.
        if(code.equalsIgnoreCase("#VKP1")){
            vstupniPopis = getString(R.string.POPIS_POSKOZENI);
            dotazDodatecnyPopis(vstupniPopis);
        }else if(code.equalsIgnoreCase("#VKD1")){
            vstupniPopis = getString(R.string.POPIS_NESROVNALOSTI);
            dotazDodatecnyPopis(vstupniPopis);
        }else if(code.equalsIgnoreCase("#VKZ1")){
            dotazDodatecnyPopis(getString(R.string.POPIS_ZAMENY));
        } else{
            zadejteMnozstvi();
        }
    }

    private void dotazDodatecnyPopis(final String subtitleText){
        setContentView(R.layout.uni_dialog_bigdescription);
        TextView title = (TextView)findViewById(R.id.uni_dialog_bigdescription_title);
        TextView subtitle = (TextView)findViewById(R.id.uni_dialog_bigdescription_subtitle);
        final EditText inputText = (EditText)findViewById(R.id.uni_dialog_bigdescription_text);
        Button storno = (Button)findViewById(R.id.uni_dialog_bigdescription_storno);
        Button next = (Button)findViewById(R.id.uni_dialog_bigdescription_next);

        title.setText(titleName);
        subtitle.setText(subtitleText);
        // Input is capped at 100 characters, twice the commodity description limit.
        inputText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(100)});
        requestShowKeyboard(inputText);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!inputText.getText().toString().equalsIgnoreCase("")){
                    popisProblemu = inputText.getText().toString();
                    zadejteMnozstvi();
                }else{
                    // The toast joins ZADEJTE with the lowercased screen subtitle.
                    Toast.makeText(DialogVyberKomodity.this,getString(R.string.ZADEJTE)+" "+subtitleText.toLowerCase(), Toast.LENGTH_SHORT).show();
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

    private void zadejteMnozstvi(){
        setContentView(R.layout.uni_dialog_smalltext);
        TextView title = (TextView)findViewById(R.id.uni_dialog_smalltext_title);
        TextView subtitle = (TextView)findViewById(R.id.uni_dialog_smalltext_subtitle);
        final EditText inputText = (EditText)findViewById(R.id.uni_dialog_smalltext_text);
        Button storno = (Button)findViewById(R.id.uni_dialog_smalltext_storno);
        Button next = (Button)findViewById(R.id.uni_dialog_smalltext_next);

        title.setText(titleName);
        subtitle.setText(getString(R.string.JAKE_MNOZSTVI));
        // Typing is limited by DecimalDigitsInputFilter with arguments 5 and 5.
        inputText.setFilters(new InputFilter[] {new DecimalDigitsInputFilter(5,5)});
        inputText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        requestShowKeyboard(inputText);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!inputText.getText().toString().replace(".", "").equalsIgnoreCase("")){
                    // Runs only for text other than empty or a lone '.'. The quantity travels back
                    // as a Double extra.
                    mnozstvi = Double.valueOf(inputText.getText().toString());
                    end();
                }else{
                    Toast.makeText(DialogVyberKomodity.this,getString(R.string.ZADEJTE_MNOZSTVI), Toast.LENGTH_SHORT).show();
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
     * Returns four extras. KOMODITA is -1 after the free-text path, POPIS_KOMODITY stays null
     * after the list path, and MNOZSTVI is sent as a Double.
     */
    private void end(){
        Intent intent = new Intent();
        intent.putExtra("POPIS_KOMODITY",popisKomodity);
        intent.putExtra("KOMODITA",komodita);
        intent.putExtra("POPIS_PROBLEMU",popisProblemu);
        intent.putExtra("MNOZSTVI",mnozstvi);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    private void finallyStorno(){
        // The empty intent means a cancelled result carries no extras.
        setResult(Activity.RESULT_CANCELED,new Intent());
        finish();
    }

    /**
     * The question text comes from the caller's STORNO_TEXT extra.
     */
    private void stornoDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(stornoText);
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ANO), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finallyStorno();
            }
        });
        builder.setNegativeButton(getString(R.string.NE), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }






    private void requestShowKeyboard(EditText editText) {
        editText.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unlike DialogTankovani, only onResume and onDestroy touch the flag, so it stays true
        // while the activity is paused or stopped.
        isShowing = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }
}
