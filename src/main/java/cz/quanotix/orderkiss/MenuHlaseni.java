/*
 * Shows the main reporting screen: a header with the current activity, the active order or
 * transportation and the vehicle speed, and a grid of menu items whose enabled state follows the
 * stored transport state. On every resume the activity starts the background service, redraws the
 * header and rebuilds the menu. To rebuild it, getReadyForRender reads orders from ProConnectSdk
 * inside a task and passes the result to renderMenu on the UI thread. It then registers listeners
 * that redraw parts of the screen when APIService reports changes. Menu clicks are looked up in
 * the rendered list, whose positions match the grid adapter, and lead to actions that start, pause
 * or end a transportation or open other screens. Transport state lives in PreferencesAsistent and
 * the default SharedPreferences, while order state lives in the SDK; pausing and ending update
 * both and send a WebFleetMessage through BridgeConn.
 */
package cz.quanotix.orderkiss;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;
import com.obsatro.telematics.proconnectsdk.api.ProConnectTask;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.DeleteOrderRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

import cz.quanotix.orderkiss.adapters.MenuHlaseniAdapter;
import cz.quanotix.orderkiss.background.APIService;
import cz.quanotix.orderkiss.dialogs.DialogPoplatek;
import cz.quanotix.orderkiss.dialogs.DialogPozadavekNaOpravu;
import cz.quanotix.orderkiss.dialogs.DialogPredaniSoupravy;
import cz.quanotix.orderkiss.objects.ActivityMenuChoice;
import cz.quanotix.orderkiss.objects.EDCData;
import cz.quanotix.orderkiss.objects.WebFleetMessage;
import cz.quanotix.orderkiss.other.AuxiliaryClass;
import cz.quanotix.orderkiss.other.BridgeConn;
import cz.quanotix.orderkiss.other.PreferencesAsistent;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

// třída obsahující informace o aktuální činnosti, aktuální objednávce a hlavní menu
public class MenuHlaseni extends Activity {
    //Instance asistenta pro SharedPreferences aplikace
    PreferencesAsistent preferencesAsistent;
    //Grid obsahující položky hlavního menu
    GridView gridView;
    //Instance proConnectSDK
    ProConnectSdk proConnectSdk;

    //TextView zobrazující číslo aktivní přepravy
    TextView actualOrder;
    //TextView zobrazující detail aktivního příkazu (pokud je aktivní)
    TextView actualOrderDetails;
    //TextView zobrazující detail aktuální činnosti
    TextView actualActivity;
    //Layout obsahující prvky zobrazení informace o aktivní objednávce
    RelativeLayout orderLayout;
    //Tlačítko pro přechod na zprávy
    ImageButton messageButton;
    //TextView obsahující informaci o aktuální rychlosti
    TextView speed;


    //Indikátor toho, zda je aktivita zobrazena
    public static boolean isShowing;

    /**
     * Only builds the views and wires the grid listeners once per instance; it reads no transport
     * state, so all screen content is filled later from onResume and the listeners.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_hlaseni);
        //inicializace ProCONNECT SDK
        proConnectSdk = new ProConnectSdk(this);


        //Získání instance asistenta
        preferencesAsistent = new PreferencesAsistent(this);

        //Namapování TextViews a ostatních prvků UI
        actualOrder = (TextView) findViewById(R.id.menu_hlaseni_actual_command);
        actualOrderDetails = (TextView) findViewById(R.id.menu_hlaseni_actual_command_details);
        actualActivity = (TextView) findViewById(R.id.menu_hlaseni_actualactivity);
        orderLayout = (RelativeLayout) findViewById(R.id.menu_hlaseni_ll2);
        messageButton = (ImageButton) findViewById(R.id.menu_hlaseni_ab_message);
        // The speed view is written only by the speed listener registered in onResume; until the
        // first callback it keeps whatever text the layout gives it.
        speed = (TextView)findViewById(R.id.menu_hlaeni_speed);

        //Úprava action baru
        ActionBar actionBar = getActionBar();
        // getActionBar returns null when the window has no action bar, so the three calls are
        // guarded; together they hide the home and up affordances.
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
        }



        //Namapování komponenty gridView obsahující položky menu
        gridView = (GridView) findViewById(R.id.menu_hlaseni_grid);
        //OnItemClickListener, který řeší co se stane po kliku na položku menu
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The position i indexes into rendered, which renderMenu fills from the same list it
            // hands to the grid adapter, so grid position i is always item i of rendered.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // rendered stays null until the first renderMenu has run on the UI thread, so taps
                // made before the first SDK task completes are ignored.
                if (rendered != null) {
                    //Získáme aktuální objekt o položce menu na kterou bylo kliknuto
                    ActivityMenuChoice choice = rendered.get(i);
                    //zkontroluje zda-li je možné aktuální položku vybrat (zda není šedá)
                    if (choice.isEnabled()) {
                        //na základě designace každé položky menu se provádí příslušná akce
                        switch (choice.getDesignation()) {
                            // Designations are matched by exact string; an enabled item whose
                            // designation matches none of these cases does nothing when tapped.
                            case "ZACATEK_PREPRAVY_PRIKAZU": {
                                actionZacatekPrepravy();
                                break;
                            }
                            case "KONEC_PREPRAVY": {
                                actionKonecPrepravy();

                                break;
                            }
                            case "PRERUSENI_PREPRAVY": {
                                actionPreruseniPrepravy();
                                break;
                            }
                            case "POZADAVEK_NA_OPRAVU": {
                                actionPozadavek();
                                break;
                            }
                            case "POPLATKY": {
                                actionPoplatek();
                                break;
                            }
                            // Only this item is opened with FLAG_ACTIVITY_NEW_TASK; renderMenu
                            // puts it into the grid only when the USECASE preference is M.
                            case "PREDANI_SOUPRAVY": {
                                Intent intent = new Intent(MenuHlaseni.this, DialogPredaniSoupravy.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                break;
                            }
                        }
                    }
                }
            }
        });

        // Long presses on the start and pause items show diagnostic state; other items give no
        // feedback. Returning true marks every long press as consumed, so no ordinary click
        // follows it.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // For the start item, every entry of the default SharedPreferences is written to
                // the log under tag OKMP between two marker lines, and a toast summarises the
                // transport flags and the prompt countdown.
                if (rendered.get(i).getDesignation().equalsIgnoreCase("ZACATEK_PREPRAVY_PRIKAZU")) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MenuHlaseni.this);
                    Map<String, ?> all = preferences.getAll();
                    Log.d("OKMP", "-----------OKMP-----------");

                    for(Map.Entry<String, ?> entry: all.entrySet()){
                        Log.d("OKMP", entry.getKey() + ": " + entry.getValue().toString());
                    }
                    Log.d("OKMP", "-----------OKMP-----------");
                    // The last figure is ((lastDriveReasonPrompt + 60000) - now) / 1000 in whole
                    // seconds. If the stored time was 20 s ago it shows 40; if it was 90 s ago it
                    // shows -30.
                    Toast.makeText(MenuHlaseni.this, "Aktivni přeprava: " + preferencesAsistent.getActiveTransportation() +
                            "\nNeplánovaná přeprava: " + String.valueOf(preferencesAsistent.isActiveOtherTransportation()) +
                            "\nServisní jízda: " + String.valueOf(preferencesAsistent.isActiveServisDrive()) + "\nVýzva o zadání důvodu jízdy se může zobrazit až za: " +
                            String.valueOf(((APIService.lastDriveReasonPrompt + 60000L) - System.currentTimeMillis()) / 1000L) + "s\n KOMPLETNÍ STAV DATOVÉ STRUKTURY VČETNĚ HODNOT BYL PROPSÁN DO ADB", Toast.LENGTH_LONG).show();
                }
                else  if (rendered.get(i).getDesignation().equalsIgnoreCase("PRERUSENI_PREPRAVY")) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MenuHlaseni.this);
                    // The paused set is read straight from the default preferences under
                    // PAUSED_TRANSPORTS; a missing set leaves the toast with the heading and colon
                    // only.
                    Set<String >pausedTransports = preferences.getStringSet("PAUSED_TRANSPORTS", null);
                    String text = getResources().getString(R.string.PRERUSENE_PREPRAVY) + ": ";
                    if (pausedTransports != null) {
                         Iterator it = pausedTransports.iterator();

                        while (it.hasNext())
                        {
                            // Each entry is followed by the separator, so a set holding A and B
                            // gives "A | B | ", in whatever order the set's iterator yields.
                            text += it.next() + " | ";
                        }
                    }
                    Toast.makeText(MenuHlaseni.this, text, Toast.LENGTH_SHORT).show();

                }
                return true;
            }
        });
    }

    //ACTIONS

    //ZÁHAJENÍ PŘEPRAVY

    public void actionZacatekPrepravy()
    {
        //Získání aktuálního příkazu

        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            // Asks the SDK for the active order. If one exists, a toast refuses the start screen,
            // so a new transport can be chosen only once the SDK reports no active order. The
            // toast and the activity start are done inside the task body, so both are posted with
            // runOnUiThread.
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                //získání aktivního příkazu
                Order order = proConnectSdk.getOrderClient().getActiveOrder();
                //Pokud je objekt příkazu nullový, tak nedošlo k jeho získání/není aktivní
                if (order != null) {
                    //Aktivní příkaz, nelze vstoupit do aktivity výběru další přepravy, nejprve je potřeba ukončit rozpracvanou přepravu.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MenuHlaseni.this, getString(R.string.MATE_ROZPRACOVANOU_PREPRAVU), Toast.LENGTH_LONG).show();
                        }
                    });
                }
                else {
                    //Nebyl nalezen aktivní příkaz

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //Přejít do aktivity zacátku přepravy
                            Intent intent = new Intent(MenuHlaseni.this, ZacatekPrepravy.class);
                            // Started without the viewOnly extra, unlike the header transport
                            // button, which passes viewOnly as true.
                            startActivity(intent);
                        }
                    });
                }
                return null;
            }

            // Adds nothing to the base task's failure handling; this method has no branch of its
            // own for a failed lookup.
            @Override
            protected void onFailure(ErrorInfo errorInfo) {
                super.onFailure(errorInfo);
            }
        });
    }


// PŘERUŠENÍ PŘEPRAVY
    public void actionPreruseniPrepravy()
    {
        //Přerušit lze pouze aktivní přepravu
        if (preferencesAsistent.isActiveTransportation()) {
            //Zobrazení okna pro potvrzení přerušení přepravy
            final Dialog dialog = new Dialog(this);
            // Runs only while PreferencesAsistent reports an active transportation; otherwise the
            // press does nothing. renderMenu enables the pause item under the same condition.
            dialog.setContentView(R.layout.uni_dialog_2but);
            //Namapování textových polí dialogu
            final TextView title = (TextView) dialog.findViewById(R.id.uni_dialog_2but_title);
            final TextView subtitle = (TextView) dialog.findViewById(R.id.uni_dialog_2but_subtitle);
            //Namapování tlačítek dialogu
            final Button btnConfirm = (Button) dialog.findViewById(R.id.uni_dialog_2but_positive_button);
            final Button btnCancel = (Button) dialog.findViewById(R.id.uni_dialog_2but_negative_button);
            //Tlačítko storno se v tomto dialogu nezobrazuje
            ((Button) dialog.findViewById(R.id.uni_dialog_2but_storno)).setVisibility(View.INVISIBLE);

            title.setText(getResources().getString(R.string.PRERUSENI_PREPRAVY));
            subtitle.setText(getResources().getString(R.string.OPRAVDU_PRERUSIT_PREPRAVU));

            //OnClickListener ošetřující kliknutí na potvrzující tlačítko
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                // Confirm works in this order: it sends PP with end type PRERUSENI, records the
                // pause, requests a GUI refresh, then suspends the SDK's active order. The
                // parameter p is read before addPausedTransport runs, so it carries the
                // transportation as stored before the pause was recorded.
                @Override
                public void onClick(View view) {
                    //Vytvoříme charakteristiku zprávy o přerušení přepravy
                    WebFleetMessage webFleetMessage = new WebFleetMessage("PP", WebFleetMessage.EndType.PRERUSENI);
                    //Do charakteristiky přidáme číslo přepravy
                    webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", preferencesAsistent.getActiveTransportation()));
                    //Odeslání zprávy pomocí BridgeConn
                    BridgeConn.sendWebfleetMessage(MenuHlaseni.this, webFleetMessage);
                    //Uložení přepravy mezi přerušené
                    preferencesAsistent.addPausedTransport();

                    // A refresh is requested here after the preference change and again inside the
                    // SDK task after the state change, so the screen is redrawn once for each of
                    // the two changes.
                    APIService.externalUpdateGUI(APIService.GUI.ORDER);

                    //Pozastavení aktivního příkazu v ProConnect SDK
                    proConnectSdk.executeTask(new ProConnectTask<Object>() {
                        @Override
                        protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                            // Only the order the SDK reports as active is set to SUSPENDED; other
                            // orders keep their states. With no active order, only the preference
                            // change and the message take effect.
                            Order activeOrder = proConnectSdk.getOrderClient().getActiveOrder();
                            if (activeOrder != null) {
                                proConnectSdk.getOrderClient().setTechnicalOrderState(new SetTechnicalOrderStateRequest(activeOrder.id, TechnicalOrderState.SUSPENDED));
                                APIService.externalUpdateGUI(APIService.GUI.ORDER);
                            }
                            return null;
                        }

                        @Override
                        protected void onFailure(ErrorInfo errorInfo) {
                            super.onFailure(errorInfo);
                        }
                    });
                    // The dialog closes straight away and does not wait for the SDK task to
                    // finish.
                    dialog.dismiss();
                }
            });

            //OnClickListener ošetřující kliknutí na tlačítko zpět
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Nastavení velikosti dialogu
            dialog.getWindow().setLayout(921, 475);
            // setLayout above sizes the dialog in raw pixels, so it does not scale with screen
            // density; setCancelable lets the back key close it without pausing anything.
            dialog.setCancelable(true);
            //Zobrazení dialogu
            dialog.show();
        }
    }


// UKONČENÍ PŘEPRAVY
    public void actionKonecPrepravy()
    {
        //Pokud je aktuální objednávka neplánovaná přeprava
        if (preferencesAsistent.isOtherOrder()) {
            //Zobrazení okna pro ukončení neplánované přepravy
            final Dialog dialog = new Dialog(this);
            // Two paths lead here. An unplanned order (isOtherOrder) is ended locally by sending a
            // message, while a planned transportation first has its SDK orders checked through
            // getReadyForEndTransportation. Both paths use the dialog_jina_jizda_konec layout.
            dialog.setContentView(R.layout.dialog_jina_jizda_konec);
            //Namapování textových polí dialogu
            final TextView title = (TextView) dialog.findViewById(R.id.dialog_jina_jizda_konec_nadpis);
            //Namapování tlačítek dialogu
            final Button btnCancel = (Button) dialog.findViewById(R.id.dialog_jina_jizda_konec_zpet);
            final Button btnConfirm = (Button) dialog.findViewById(R.id.dialog_jina_jizda_konec_ukoncit);

            //Nastavení textu nadpisu okna podle typu aktualní neplánované přepravy
            //0 ---> Servisní jízda
            //1 ---> Neplánovaná přeprava
            if (preferencesAsistent.getOtherOrderType() == 0) {
                //Pokud je aktuální přepravou servisní jízda
                title.setText(getResources().getString(R.string.KONEC_SERVISNI_JIZDY));
            } else {
                //Pokud je aktuální přepravou neplánovaná přeprava
                title.setText(getResources().getString(R.string.KONEC_NEPLANOVANE_PREPRAVY));
            }

            //OnClickListener ošetřující kliknutí na tlačítko zpět
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Tlačítko zde slouží jako "zpět"
                    dialog.cancel();
                }
            });

            //OnClickListener ošetřující kliknutí na potvrzující tlačítko
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                // The type is read again at click time, so the message follows the stored type
                // even if it changed while the dialog was open. Type 0 sends SJ, any other value
                // sends NP, each with the other-order number as p. Afterwards the flag is cleared
                // and the type is reset to 1, the value that selects NP.
                @Override
                public void onClick(View view) {
                    //Potvrzující akce
                    //Rozlišení typu přepravy
                    //0 ---> Servisní jízda
                    //1 ---> Neplánovaná přeprava
                    if (preferencesAsistent.getOtherOrderType() == 0) {
                        //Vytvoříme charakteristiku zprávy
                        WebFleetMessage webFleetMessage = new WebFleetMessage("SJ", WebFleetMessage.EndType.KONEC);
                        //Do charakteristiky přidáme číslo servisní jízdy
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", preferencesAsistent.getOtherOrderNumber()));
                        //Odeslání zprávy pomocí BridgeConn
                        BridgeConn.sendWebfleetMessage(MenuHlaseni.this, webFleetMessage);
                    } else {
                        //Vytvoříme charakteristiku zprávy
                        WebFleetMessage webFleetMessage = new WebFleetMessage("NP", WebFleetMessage.EndType.KONEC);
                        //Do charakteristiky přidáme číslo neplánované přepravy
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", preferencesAsistent.getOtherOrderNumber()));
                        //Odeslání zprávy pomocí BridgeConn
                        BridgeConn.sendWebfleetMessage(MenuHlaseni.this, webFleetMessage);
                    }

                    //Nastavení že není aktuální žádná objednávka neplánovaná
                    preferencesAsistent.setOtherOrder(false);
                    //Uložení do paměti defaultní typ provozu
                    preferencesAsistent.setOtherOrderType(1);

                    //Notifikace obsahových komponent že se změnil objekt příkazu
                    APIService.externalUpdateGUI(APIService.GUI.ORDER);
                    //Zavření dialogu
                    dialog.cancel();
                }
            });
            //Nastavení velikosti dialogu
            dialog.getWindow().setLayout(900, 450);
            //Nastavení tlačítko back v dialogu vypne dialog
            dialog.setCancelable(true);
            //Zobrazení dialogu
            dialog.show();

        } else {
            // Without an unplanned order, ending needs an active transportation; the check of its
            // orders runs asynchronously in getReadyForEndTransportation, and only then can a
            // dialog appear.
            if (preferencesAsistent.isActiveTransportation()) {
                getReadyForEndTransportation();
            } else {
                Toast.makeText(MenuHlaseni.this, getString(R.string.NENI_AKTIVNI_ZADNA_PREPRAVA), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Přechod do aktivity pro poplatky
     */
    public void actionPoplatek()
    {
        // The fee and repair screens open regardless of transport state, matching renderMenu,
        // which always enables both items.
        startActivity(new Intent(this, DialogPoplatek.class));
    }


    /**
     * Přechod do aktivity pro požadavky na opravu
     */
    public void actionPozadavek()
    {
        startActivity(new Intent(this, DialogPozadavekNaOpravu.class));
    }




    /**
     * Fetches the full SDK order list inside a task, copies it into a new ArrayList and hands the
     * copy to commandsGetted on the UI thread, where the orders of the active transportation are
     * filtered and checked.
     */
    public void getReadyForEndTransportation()
    {
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                //Získání referenec na seznam příkazů
                final ArrayList<Order> output = new ArrayList<>();
                // With an empty SDK list no order matches later, so commandsGetted offers the end
                // dialog straight away.
                output.addAll(proConnectSdk.getOrderClient().getOrderList());

                //Po získání seznamu objednávek se v UI vlákně provede metoda "commandsGetted" s předáním získaného seznamu objednávek
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        commandsGetted(output);
                    }
                });
                return null;
            }

            @Override
            protected void onFailure(ErrorInfo errorInfo) {
                super.onFailure(errorInfo);
            }
        });


    }


    //"Callback" metoda volaná po úspšném získání seznamu objednávek.
    public void commandsGetted(final ArrayList<Order> output) {
        //Vybíráme jen příkazy odpovídající konkrétní přepravě!
        //
        //1) Získáme ze SharedPreferences číslo aktivní přepravy.
        //2) Vytvoříme si seznam příkazů a do tohoto seznamu budeme ukládat pouze ty příkazy, které náleží konkrétní přepravě
        //3) Příkazy, které k přepravě nepatří (patří k předchozí přepravě), do seznamu nezařadíme.

        String transportation = null;

        //Pokud je aktivní nějaká přeprava
        if (!preferencesAsistent.getActiveTransportation().equalsIgnoreCase("null")) {
            //Získání čísla aktivní přepravy
            transportation = preferencesAsistent.getActiveTransportation();
        }
        //Získáme příkaz odpovídající přepravě
        final ArrayList<Order> transportationOrders = new ArrayList<>();
        // commandsGetted runs on the UI thread. A stored transportation equal to the text null, in
        // any letter case, leaves transportation null and the selection empty. Otherwise an order
        // belongs to it when getOrderBase of its number equals the stored value, ignoring case.
        if (transportation != null) {
            // Orders are matched by base number. The active transportation already holds the
            // transport's number, so all orders whose base equals it count as one transportation.
            for (Order order : output) {
                //Získání označení přepravy, z čísla příkazu
                //Porovnáme získané číslo přepravy, s číslem přepravy získaného z objednávky
                if (AuxiliaryClass.getOrderBase(order.number).equalsIgnoreCase(transportation)) {
                    //Pokud se čísla rovnají, do seznamu "transportationOrders" přidáme aktuální příkaz
                    transportationOrders.add(order);
                }
            }
        }


        // Ending is allowed only when every selected order is FINISHED or CANCELLED, and with no
        // selected orders the flag stays true. Example: FINISHED and CANCELLED allow the dialog,
        // while FINISHED plus any other state shows the toast instead.
        boolean canEndTransportation = true;

        for (Order order : transportationOrders) {
            if (!(order.orderState.technicalOrderState == TechnicalOrderState.FINISHED ||
                    order.orderState.technicalOrderState == TechnicalOrderState.CANCELLED)) {
                canEndTransportation = false;
                // One unfinished order already decides the result, so the remaining orders are not
                // examined.
                break;
            }
        }


        // commandsGetted is itself invoked on the UI thread, so runOnUiThread here executes the
        // dialog setup immediately rather than queuing it.
        if (canEndTransportation) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //zobrazí uživateli dotaz, zda chce opravdu ukončit přepravu
                    final Dialog dialog = new Dialog(MenuHlaseni.this);
                    //načte layout
                    dialog.setContentView(R.layout.dialog_jina_jizda_konec);
                    //Namapování textvých prvků
                    // nadpisu
                    final TextView title = (TextView) dialog.findViewById(R.id.dialog_jina_jizda_konec_nadpis);
                    //Mapoování tlačítek
                    final Button btnCancel = (Button) dialog.findViewById(R.id.dialog_jina_jizda_konec_zpet);
                    final Button btnConfirm = (Button) dialog.findViewById(R.id.dialog_jina_jizda_konec_ukoncit);


                    //Poslední krok před ukončením přepravy
                    //Nastavení textu nadpisu
                    title.setText(getResources().getString(R.string.KONEC_PREPRAVY) + " " + preferencesAsistent.getActiveTransportation());

                    //Nastavení OnClickListeneru pro stornovací tlačítko
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //Zrušení akce kliknutí
                            dialog.cancel();
                        }
                    });

                    //Nastevení OnClickListeneru pro potvrzující tlačítko
                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        // The number is captured before setActiveTransportation(null) below,
                        // because the SDK task may run after the preference has been cleared; the
                        // task therefore uses ordernum and never reads the preference.
                        @Override
                        public void onClick(View view) {
                            //Vymazání přepravy, v seznamu MSDK
                            //ZISKANI CISLA PŘEPRAVY
                            final String ordernum = preferencesAsistent.getActiveTransportation();


                            //Provádění v ProConnect SDK
                            proConnectSdk.executeTask(new ProConnectTask<Object>() {
                                @Override
                                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                                    // Deletes exactly the orders selected when the list was
                                    // fetched, not a fresh list, so orders added to the SDK since
                                    // then are untouched. For each order, the key
                                    // ORDERKISS-ITEMS-DATA: plus its number is cleared; putting
                                    // null through the editor removes that key.
                                    for (Order order : transportationOrders) {
                                        proConnectSdk.getOrderClient().deleteOrder(new DeleteOrderRequest(order.id));
                                        PreferenceManager.getDefaultSharedPreferences(MenuHlaseni.this).edit().putStringSet("ORDERKISS-ITEMS-DATA:" + order.number, null).apply();
                                    }


                                    //vytvoření instance konce úkonu
                                    WebFleetMessage webFleetMessage = new WebFleetMessage("PP", WebFleetMessage.EndType.KONEC);
                                    // This end message, like the pause message, carries the stored
                                    // transportation value as it is.
                                    webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", ordernum));
                                    // The end message uses the same code PP as the pause message
                                    // but end type KONEC, and it is sent inside the task only
                                    // after the deletion loop has finished.
                                    BridgeConn.sendWebfleetMessage(MenuHlaseni.this, webFleetMessage);
                                    return null;
                                }

                                @Override
                                protected void onFailure(ErrorInfo errorInfo) {
                                    super.onFailure(errorInfo);
                                }
                            });

                            //nastavení číslo přepravy v SharedPrefernces
                            preferencesAsistent.setActiveTransportation(null);

                            // The preference is cleared and the refresh requested from the click
                            // handler itself, outside the SDK task, so they do not wait for the
                            // deletions.
                            APIService.externalUpdateGUI(APIService.GUI.ORDER);
                            //Zrušení dialogu
                            dialog.cancel();
                        }
                    });

                    //Úprava velikosti dialogu
                    dialog.getWindow().setLayout(900, 450);
                    dialog.setCancelable(true);
                    //Zobrazení dialogu
                    dialog.show();
                }
            });

        }
        else {
            // The toast names the stored transportation whose orders are still open; the check
            // runs again each time the end item is pressed.
            Toast.makeText(MenuHlaseni.this, getResources().getString(R.string.NEJPRVE_DOKONCI_PRIKAZY) + " " + preferencesAsistent.getActiveTransportation(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Zapsání činnosti do TextView na obrazovce
     */
    public void writeActivity()
    {
        // Three outcomes. Blocked with a start time shows OD, the time and the activity, and asks
        // APIService to close the activity entry dialog. Blocked with time -1 shows only the
        // activity. Not blocked shows four dashes.
        if (preferencesAsistent.isBlocked()) {
            if (preferencesAsistent.getBlockedTime() != -1) {
                actualActivity.setText(getResources().getString(R.string.OD) + ": " + preferencesAsistent.getBlockedTimeString() + " - " + preferencesAsistent.getBlockedActivity());
                APIService.requestCloseEnterActivityDialog();
            }
            else {
                actualActivity.setText(preferencesAsistent.getBlockedActivity());
            }
        }
        else {
            actualActivity.setText("----");
        }

    }

    /**
     * Zapsání stavu aktuální objednávky do TextView na obrazovce
     */
    public void writeOrderStatus()
    {
        //Kontrola ve SharedPreferences zda-li je aktuální přepravou neplánovaná přeprava
        if (preferencesAsistent.isOtherOrder()) {
            // Unplanned orders are shown from preferences alone, with no SDK call, on the same
            // green used for an active SDK order. Type 0 shows the service drive label and any
            // other type the unplanned label; the detail line is left unchanged.
            orderLayout.setBackgroundColor(Color.rgb(14, 129, 33));
            if (preferencesAsistent.getOtherOrderType() == 0) {
                //Pokud je aktuálně servisní jízda
                actualOrder.setText(getResources().getString(R.string.SERVISNI_JIZDA));
            } else {
                //Pokud je aktuálně jízda neplánovaná přeprava
                actualOrder.setText(getResources().getString(R.string.NEPLANOVANA_PREPRAVA));
            }
        } else {
            // Otherwise the header comes from the SDK's active order. The text is built inside the
            // task and only the view updates are posted to the UI thread; the final copies exist
            // so the Runnable can capture them.
            proConnectSdk.executeTask(new ProConnectTask<Object>() {
                @Override
                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                    //Inicializace řetězce, který obsahuje informace o aktuálním příkazu
                    String actualOrderContent = "";
                    //Inicializace řetězce s detailem aktuálního příkazu
                    String actualOrderDetailContent = "";


                    //Získání aktuálního příkazu
                    final Order order = proConnectSdk.getOrderClient().getActiveOrder();

                    if (order != null) {
                        //Formátování řetězce ohledně informací o aktuálním objednávce
                        // Druh příkazu

                        switch (order.type) {
                            // Each of the four types adds its uppercased label and a comma; a type
                            // outside these cases adds nothing, so the line would start with the
                            // time.
                            case PICKUP:
                                actualOrderContent += getResources().getString(R.string.NAKLADKA).toUpperCase() + ", ";
                                break;
                            case DELIVERY:
                                actualOrderContent += getResources().getString(R.string.VYKLADKA).toUpperCase() + ", ";
                                break;
                            case SERVICE:
                                actualOrderContent += getResources().getString(R.string.SERVIS).toUpperCase() + ", ";
                                break;
                            case UNKNOWN:
                                actualOrderContent += getResources().getString(R.string.NEZNAME).toUpperCase() + ", ";
                                break;

                        }

                        //Časový údaj příjezdu
                        if (order.plannedArrival != null) {
                            // plannedArrival is read as milliseconds since the epoch and formatted
                            // with the device's default locale and time zone as day.month.
                            // hour:minute, with no year.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM. HH:mm");
                            Date date = new Date(order.plannedArrival);
                            actualOrderContent += simpleDateFormat.format(date) + ", ";
                        } else {
                            // A missing arrival time is replaced by the CAS_NEUDAN text, so the
                            // comma-separated layout stays the same.
                            actualOrderContent += getResources().getString(R.string.CAS_NEUDAN) + ", ";
                        }

                        //číslo příkazu
                        actualOrderContent += order.number + ", ";
                        //místo přepravy
                        actualOrderContent += order.destinationDescription;
                        //komentář příkazu
                        actualOrderDetailContent = order.description;

                        // The finished header reads type, time, order number and destination,
                        // separated by ", " with no comma after the destination; the detail line
                        // holds only the order description.
                        final String orderContent = actualOrderContent;
                        final String orderDetailContent = actualOrderDetailContent;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                orderLayout.setBackgroundColor(Color.rgb(14, 129, 33));
                                //Zobrazení informací o aktuálním příkazu
                                if (actualOrder != null)
                                    actualOrder.setText(orderContent);

                                // Both views are null-checked here, unlike the red-background
                                // branches below, which call them directly.
                                if (actualOrderDetails != null) {
                                    actualOrderDetails.setText(orderDetailContent);
                                }
                            }
                        });

                    } else {
                        // With no SDK active order, every branch turns the background red and the
                        // text depends on preferences. An active transportation puts its number on
                        // the detail line; otherwise a paused transport shows the paused label;
                        // otherwise both lines show four dashes.
                        if (preferencesAsistent.isActiveTransportation()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    actualOrder.setText("----");
                                    actualOrderDetails.setText(getResources().getString(R.string.PREPRAVA) + ": " + preferencesAsistent.getActiveTransportation());
                                    orderLayout.setBackgroundColor(Color.rgb(129, 14, 35));
                                }
                            });

                        }
                        else if (preferencesAsistent.isAnyTransportPaused()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    actualOrder.setText(getResources().getString(R.string.PRERUSENA_PREPRAVA).toUpperCase());
                                    actualOrderDetails.setText("----");
                                    orderLayout.setBackgroundColor(Color.rgb(129, 14, 35));
                                }
                            });
                        }
                        else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    actualOrder.setText("----");
                                    actualOrderDetails.setText("----");
                                    orderLayout.setBackgroundColor(Color.rgb(129, 14, 35));
                                }
                            });

                        }
                    }
                    return null;
                }
            });

        }
    }

    //Aktuálně vykreslené položky menu
    ArrayList<ActivityMenuChoice> rendered;
    //Funkce která připraví položky menu, pro vykreslení na tabletu
    public void getReadyForRender(final ArrayList<ActivityMenuChoice> choices) {

        // Runs the order check in an SDK task, then posts renderMenu with the caller's choices,
        // the finished flag and the active order. Because this is asynchronous, calls from
        // onResume and the listeners can overlap, and the renderMenu that runs last decides the
        // grid.
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                // Starts true, so a null transportation or no matching orders counts as finished;
                // with an active transportation that enables the end item and keeps the start item
                // disabled.
                boolean transportationOrdersFinished = true;
                List<Order> orders = proConnectSdk.getOrderClient().getOrderList();

                String transportation = preferencesAsistent.getActiveTransportation();


                for (Order order : orders) {
                    // Like commandsGetted, this compares the stored active transportation as it
                    // is, without getOrderBase. Only an order whose base equals that stored value
                    // counts.
                    if (AuxiliaryClass.getOrderBase(order.number).equalsIgnoreCase(transportation)) {
                        if (!(order.orderState.technicalOrderState == TechnicalOrderState.FINISHED ||
                                order.orderState.technicalOrderState == TechnicalOrderState.CANCELLED)) {
                            transportationOrdersFinished = false;
                            break;
                        }
                    }
                }

                final boolean result = transportationOrdersFinished;

                // The active order is fetched in the same task, so renderMenu can keep the start
                // item disabled while any order is active.
                final Order activeOrder = proConnectSdk.getOrderClient().getActiveOrder();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        renderMenu(choices, result, activeOrder);
                    }
                });

                return null;
            }
        });

    }

    /**
     * Sets each item's enabled state from the task result, the active order and four preference
     * flags read once at the start. setEnabled changes the passed choice objects themselves. The
     * output list replaces rendered and feeds a new adapter, so click positions stay aligned with
     * what is drawn.
     */
    public void renderMenu(ArrayList<ActivityMenuChoice> choices, boolean transportationOrdersFinished, Order activeOrder) {

        ArrayList<ActivityMenuChoice> output = new ArrayList<>();


        boolean activeTransportation = preferencesAsistent.isActiveTransportation();
        boolean anyTransportPaused = preferencesAsistent.isAnyTransportPaused();
        boolean otherTransportation = preferencesAsistent.isActiveOtherTransportation();
        boolean servisJizda = preferencesAsistent.isActiveServisDrive();

        String tachocentrumType = PreferenceManager.getDefaultSharedPreferences(this).getString("TACHO", "X");

        boolean blik = false;

        if (tachocentrumType.equals("STR") || tachocentrumType.equals("VDO")) {
            blik = APIService.temporalyBlockedTACHO;
        }

        for (ActivityMenuChoice choice : choices) {

            // Every item starts disabled on each render, so a choice object reused from an earlier
            // call cannot keep an old enabled state; designations not handled below stay disabled
            // but still appear in the grid.
            choice.setEnabled(false);
            //Pokud položka je některou "prvků pro zahájení přepravy"
            if (choice.getDesignation().equals("ZACATEK_PREPRAVY_PRIKAZU")) {
                // Start needs no SDK active order. It is then enabled with no transportation and
                // no unplanned order; or with an active transportation whose orders are not all
                // finished; or with no transportation, a paused transport and no unplanned order.
                // Example: an active transportation with all orders FINISHED leaves start
                // disabled.
                if (activeOrder == null)
                {
                    if (!activeTransportation && ! preferencesAsistent.isOtherOrder())
                        choice.setEnabled(true);
                    if (activeTransportation) {
                        if (!transportationOrdersFinished)
                            choice.setEnabled(true);
                    }
                    else {
                        if (anyTransportPaused) {
                            if (!preferencesAsistent.isOtherOrder())
                                choice.setEnabled(true);
                        }
                    }
                }
            }
            else if (choice.getDesignation().equals("KONEC_PREPRAVY")) {
                // End is enabled for an unplanned transport or a service drive. It is also enabled
                // for an active transportation whose orders are all finished or cancelled, the
                // same rule commandsGetted applies before showing its dialog.
                if (otherTransportation || servisJizda)
                    choice.setEnabled(true);
                else {
                    if (activeTransportation) {
                        if (transportationOrdersFinished)
                            choice.setEnabled(true);
                    }
                }
            }
            //Pokud položka je prvek "Přerušení přepravy"
            else if (choice.getDesignation().equals("PRERUSENI_PREPRAVY")) {
                // Pause follows only the active transportation flag, the same check
                // actionPreruseniPrepravy makes before opening its dialog.
                if (activeTransportation)
                    choice.setEnabled(true);
            }
            //Pokud je požadavek na opravu
            else if (choice.getDesignation().equals("POZADAVEK_NA_OPRAVU")) {
                choice.setEnabled(true);
            }
            //Pokud je požadavek na poplatek
            else if (choice.getDesignation().equals("POPLATKY")) {
                choice.setEnabled(true);
            }

            // This check stands apart from the chain above. The handover item is added only when
            // USECASE equals M ignoring case, with default D, and is then always enabled; every
            // other item is always added to the output.
            if (choice.getDesignation().equalsIgnoreCase("PREDANI_SOUPRAVY")) {
                String usecase = PreferenceManager.getDefaultSharedPreferences(this).getString("USECASE", "D");
                if (usecase.equalsIgnoreCase("M")) {
                    choice.setEnabled(true);
                    output.add(choice);
                }
            }
            else {
                output.add(choice);
            }

        }

        this.rendered = output;


        MenuHlaseniAdapter menuHlaseniAdapter = new MenuHlaseniAdapter(this, output);
        // A new adapter is built on each render and replaces the previous one, so the grid always
        // shows exactly the latest output list.
        gridView.setAdapter(menuHlaseniAdapter);
    }

    /**
     * Událost odeslaná po kliku tlačítka "message" v horní liště.
     * @param view
     */
    public void hlaseniMenuZpravy(View view) {
        // Each header navigation opens its screen and calls finish, so this activity is not left
        // underneath it.
        Intent intent = new Intent(MenuHlaseni.this, MessageClient.class);
        startActivity(intent);
        finish();
    }

    /**
     * Událost odeslaná po kliku tlačítka "přepravy" v horní liště.
     * @param view
     */
    public void hlaseniMenuPrepravy(View view) {
        Intent intent = new Intent(MenuHlaseni.this, ZacatekPrepravy.class);
        // viewOnly is set to true here, unlike the start item, which opens the same screen without
        // the extra.
        intent.putExtra("viewOnly", true);
        startActivity(intent);
        finish();
    }

    /**
     * Událost odeslaná po kliku tlačítka "plán" v horní liště.
     * @param view
     */
    public void hlaseniMenuPlan(View view) {
        // The plan screen receives the active transportation as transport_mask and mode 2; with no
        // active transportation only a toast appears and this screen stays open.
        if (preferencesAsistent.isActiveTransportation()) {
            Intent intent = new Intent(MenuHlaseni.this, PlanPrepravy.class);
            intent.putExtra("transport_mask", preferencesAsistent.getActiveTransportation());
            intent.putExtra("mode", 2);
            startActivity(intent);
            finish();
        }
        else {
            Toast.makeText(MenuHlaseni.this, getResources().getString(R.string.NENI_AKTIVNI_PREPRAVA), Toast.LENGTH_SHORT).show();
        }
    }


    public void hlaseniMenuAktivity(View view) {
        Intent intent = new Intent(MenuHlaseni.this, Activities.class);
        startActivity(intent);
        finish();
    }

    /**
     * Zobrazení detailu aktivního příkazu po kliku na řádek s příkazem.
     */
    public void menuHlaseniCLine(View view) {

        // The active order is looked up in the SDK again on every tap; with no active order the
        // tap does nothing.
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                final Order activeOrder = proConnectSdk.getOrderClient().getActiveOrder();

                if (activeOrder != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AuxiliaryClass.showCommandDetail(MenuHlaseni.this, activeOrder);//zobrazí detail příkazu
                        }
                    });

                }
                return null;
            }

            @Override
            protected void onFailure(ErrorInfo errorInfo) {
                super.onFailure(errorInfo);
            }
        });
    }

    /**
     * Back is swallowed: super is not called, so the back key never closes this screen, and
     * navigation away goes through the header buttons.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * isShowing is static, so it is shared by all instances and reflects whichever instance paused
     * or resumed last.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isShowing = false;
    }

    /**
     * Each resume starts the service, redraws both header parts and the menu, and registers the
     * listeners again with new listener objects. Because redraws happen here, changes made on
     * other screens appear on return without any explicit callback.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;

        BridgeConn.runService(MenuHlaseni.this, APIService.class);

        //Zapsání aktuální činnosti, při návratu z neaktivníh stavu aplikace do aktivního
        writeActivity();

        //Zápsání stavu objednávky, při návratu z neaktivního stavu aplikace do aktivního
        writeOrderStatus();

        //Připravená položek menu
        getReadyForRender(AuxiliaryClass.getMainMenu(this));
        // Each callback posts its view changes through runOnUiThread, so callbacks can be
        // delivered from any thread.
        APIService.setOnDriverChangedListener(this, new APIService.onStatusChanged() {

            @Override
            public void onAPIDriverChanged(final String name){
                // An API driver change shows the API panel and hides the tacho panel; a null name
                // shows the NEPRIHLASEN text.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.driver_info_tacho).setVisibility(View.INVISIBLE);
                        findViewById(R.id.driver_info_api).setVisibility(View.VISIBLE);

                        TextView driverName = (TextView)findViewById(R.id.driver_info_api_content);
                        if (name != null)
                            driverName.setText(name);
                        else
                            driverName.setText(getResources().getString(R.string.NEPRIHLASEN));

                    }
                });
            }

            @Override
            public void onEDCDriverChanged(final EDCData edcData) {
                // An EDC change shows the tacho panel and hides the API panel before the card rows
                // are filled.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.driver_info_tacho).setVisibility(View.VISIBLE);
                        findViewById(R.id.driver_info_api).setVisibility(View.INVISIBLE);

                        ImageView tachoImageView1 = (ImageView)findViewById(R.id.driver_info_tacho_icon1);
                        ImageView tachoImageView2 = (ImageView)findViewById(R.id.driver_info_tacho_icon2);

                        TextView c1 = (TextView)findViewById(R.id.driver_info_tacho_card1);
                        TextView c2 = (TextView)findViewById(R.id.driver_info_tacho_card2);

                        TextView d1 = (TextView)findViewById(R.id.driver_info_tacho_duration1);
                        TextView d2 = ((TextView)findViewById(R.id.driver_info_tacho_duration2));


                        // A null edcData still switches the panels but leaves both card rows as
                        // they were.
                        if (edcData != null) {
                            // Driver 1 row: Unlogged shows the not-inserted icon, the NEPRIHLASEN
                            // text and an empty transparent duration. Otherwise it shows the card
                            // text and an icon for Rest, Available, Work or Drive; any other
                            // activity keeps the previous icon.
                            if (edcData.getDriver1() == EDCData.Activity.Unlogged) {
                                tachoImageView1.setImageResource(R.drawable.icb_tacho_not_inserted);
                                c1.setText(getResources().getString(R.string.NEPRIHLASEN));
                                d1.setText("");
                                d1.setBackgroundColor(Color.TRANSPARENT);
                            }
                            else {
                                c1.setText(edcData.getCard1());
                                switch (edcData.getDriver1()) {
                                    case Rest:
                                        tachoImageView1.setImageResource(R.drawable.icb_tacho_rest);
                                        break;
                                    case Available:
                                        tachoImageView1.setImageResource(R.drawable.icb_tacho_available);
                                        break;
                                    case Work:
                                        tachoImageView1.setImageResource(R.drawable.icb_tacho_work);
                                        break;
                                    case Drive:
                                        tachoImageView1.setImageResource(R.drawable.icb_tacho_drive);
                                        break;
                                }
                                // Duration codes only set styling. 00, 14 and 15 clear the field;
                                // 01, 03 and 05 give black bold text on yellow; 02, 04 and 06 give
                                // white bold text on red. Any other code, for example 07, leaves
                                // the previous text and colours.
                                String duration = edcData.getDurationDriver1();
                                switch (duration) {
                                    case "00":
                                        d1.setText("");
                                        d1.setTextColor(Color.WHITE);
                                        d1.setBackgroundColor(Color.TRANSPARENT);
                                        d1.setTypeface(null, Typeface.NORMAL);
                                        break;


                                    case "01":
                                        d1.setText(getResources().getString(R.string.TACHOSTAV1));
                                        d1.setTextColor(Color.BLACK);
                                        d1.setBackgroundColor(Color.YELLOW);
                                        d1.setTypeface(null, Typeface.BOLD);
                                        break;


                                    case "02":
                                        d1.setText(getResources().getString(R.string.TACHOSTAV2));
                                        d1.setTextColor(Color.WHITE);
                                        d1.setBackgroundColor(Color.RED);
                                        d1.setTypeface(null, Typeface.BOLD);
                                        break;

                                    case "03":
                                        d1.setText(getResources().getString(R.string.TACHOSTAV3));
                                        d1.setTextColor(Color.BLACK);
                                        d1.setBackgroundColor(Color.YELLOW);
                                        d1.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "04":
                                        d1.setText(getResources().getString(R.string.TACHOSTAV4));
                                        d1.setTextColor(Color.WHITE);
                                        d1.setBackgroundColor(Color.RED);
                                        d1.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "05":
                                        d1.setText(getResources().getString(R.string.TACHOSTAV5));
                                        d1.setTextColor(Color.BLACK);
                                        d1.setBackgroundColor(Color.YELLOW);
                                        d1.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "06":
                                        d1.setText(getResources().getString(R.string.TACHOSTAV6));
                                        d1.setTextColor(Color.WHITE);
                                        d1.setBackgroundColor(Color.RED);
                                        d1.setTypeface(null, Typeface.BOLD);
                                        break;





                                    case "14":
                                        d1.setText("");
                                        d1.setTextColor(Color.WHITE);
                                        d1.setBackgroundColor(Color.TRANSPARENT);
                                        d1.setTypeface(null, Typeface.NORMAL);
                                        break;
                                    case "15":
                                        d1.setText("");
                                        d1.setTextColor(Color.WHITE);
                                        d1.setBackgroundColor(Color.TRANSPARENT);
                                        d1.setTypeface(null, Typeface.NORMAL);
                                        break;
                                }
                            }

                            // Driver 2 row follows the same rules as driver 1, using its own card,
                            // activity and duration values.
                            if (edcData.getDriver2() == EDCData.Activity.Unlogged) {
                                tachoImageView2.setImageResource(R.drawable.icb_tacho_not_inserted);
                                c2.setText(getResources().getString(R.string.NEPRIHLASEN));
                                d2.setText("");
                                d2.setTypeface(null, Typeface.NORMAL);
                                d2.setBackgroundColor(Color.TRANSPARENT);
                            }
                            else {
                                c2.setText(edcData.getCard2());
                                switch (edcData.getDriver2()) {
                                    case Rest:
                                        tachoImageView2.setImageResource(R.drawable.icb_tacho_rest);
                                        break;
                                    case Available:
                                        tachoImageView2.setImageResource(R.drawable.icb_tacho_available);
                                        break;
                                    case Work:
                                        tachoImageView2.setImageResource(R.drawable.icb_tacho_work);
                                        break;
                                    case Drive:
                                        tachoImageView2.setImageResource(R.drawable.icb_tacho_drive);
                                        break;
                                }

                                //Nastavím aktuální duration
                                String duration = edcData.getDurationDriver2();
                                switch (duration) {
                                    case "00":
                                        d2.setText("");
                                        d2.setTextColor(Color.WHITE);
                                        d2.setBackgroundColor(Color.TRANSPARENT);
                                        d2.setTypeface(null, Typeface.NORMAL);
                                        break;
                                    case "01":
                                        d2.setText(getResources().getString(R.string.TACHOSTAV1));
                                        d2.setTextColor(Color.BLACK);
                                        d2.setBackgroundColor(Color.YELLOW);
                                        d2.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "02":
                                        d2.setText(getResources().getString(R.string.TACHOSTAV2));
                                        d2.setTextColor(Color.WHITE);
                                        d2.setBackgroundColor(Color.RED);
                                        d2.setTypeface(null, Typeface.BOLD);
                                        break;

                                    case "03":
                                        d2.setText(getResources().getString(R.string.TACHOSTAV3));
                                        d2.setTextColor(Color.BLACK);
                                        d2.setBackgroundColor(Color.YELLOW);
                                        d2.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "04":
                                        d2.setText(getResources().getString(R.string.TACHOSTAV4));
                                        d2.setTextColor(Color.WHITE);
                                        d2.setBackgroundColor(Color.RED);
                                        d2.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "05":
                                        d2.setText(getResources().getString(R.string.TACHOSTAV5));
                                        d2.setTextColor(Color.BLACK);
                                        d2.setBackgroundColor(Color.YELLOW);
                                        d2.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "06":
                                        d2.setText(getResources().getString(R.string.TACHOSTAV6));
                                        d2.setTextColor(Color.WHITE);
                                        d2.setBackgroundColor(Color.RED);
                                        d2.setTypeface(null, Typeface.BOLD);
                                        break;



                                    case "14":
                                        d2.setText("");
                                        d2.setTextColor(Color.WHITE);
                                        d2.setBackgroundColor(Color.TRANSPARENT);
                                        d2.setTypeface(null, Typeface.NORMAL);
                                        break;
                                    case "15":
                                        d2.setText("");
                                        d2.setTextColor(Color.WHITE);
                                        d2.setBackgroundColor(Color.TRANSPARENT);
                                        d2.setTypeface(null, Typeface.NORMAL);
                                        break;
                                }
                            }
                        }
                    }
                });

            }

            // Both driver panels are hidden, so no driver information is shown until the next
            // driver callback.
            @Override
            public void onTachoChangedToX() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.driver_info_tacho).setVisibility(View.INVISIBLE);
                        findViewById(R.id.driver_info_api).setVisibility(View.INVISIBLE);
                    }
                });
            }

            // A change of driver 1 activity only rebuilds the menu; the header is not redrawn
            // here.
            @Override
            public void onDriver1ChangedActivity() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getReadyForRender(AuxiliaryClass.getMainMenu(MenuHlaseni.this));
                    }
                });
            }
        });

        // Unlike the other two registrations, this call does not receive the activity.
        APIService.setOnVehicleSpeedChangeListener(new APIService.onSpeedChanged() {
            @Override
            public void onSpeedChanged(final double vehicleSpeed, final BigInteger distance) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A speed of -1 shows dashes; any other value shows distance and speed,
                        // e.g. 1500 and 42.5 give "1500 m | 42.5 km/h".
                        if (vehicleSpeed!= -1)
                            speed.setText(String.valueOf(distance) + " m | " + String.valueOf(vehicleSpeed) + " km/h");
                        else
                            speed.setText("-- km/h");
                    }
                });
            }
        });

        APIService.setOnGUIDataChagedListener(this, new APIService.onGUIDataChaged() {


            // Order updates post two separate runnables, the header redraw and then the menu
            // rebuild; each starts its own SDK task, so their results can arrive in either order.
            @Override
            public void onOrderHasBeenUpdated() {
                //Změnil se status objednávky, další datový prvek byl vložen do seznamu.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeOrderStatus();
                    }
                });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getReadyForRender(AuxiliaryClass.getMainMenu(MenuHlaseni.this));
                    }
                });
            }

            @Override
            public void onActivityHasBeenChanged() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeActivity();
                    }
                });
            }

            // Order list changes cause no update on this screen; the menu is refreshed through
            // order updates and resumes instead.
            @Override
            public void onOrderListHasBeenChanged() {

            }

            @Override
            public void onUnreadedMessageChanged(final long unreadedMessages){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Exactly zero unread messages gives the black envelope; any other count,
                        // negative included, gives the red one.
                        if (unreadedMessages == 0) {
                            messageButton.setImageResource(R.drawable.ic_envelop_black);
                        }
                        else {
                            messageButton.setImageResource(R.drawable.ic_envelope_red);
                        }
                    }
                });
            }
        });
    }
}
