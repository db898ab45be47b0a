/*
 * Shows the driver's transports as a list. Orders are fetched from the ProConnect SDK and grouped
 * into folders by the base of their order number. The folders are sorted by earliest planned
 * arrival of unfinished orders, given a status label and handed to StartPrepravyAdapter. Each
 * resume starts APIService, fetches the orders again and registers listeners that update the
 * driver panel and the message icon, and that fetch again when orders change. A tapped row opens
 * PlanPrepravy with the folder's base, a mode and a canStart flag worked out from
 * preferencesAsistent. The transports field is shared by the fetch path, the adapter and the row
 * click listener.
 */
package cz.quanotix.orderkiss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;
import com.obsatro.telematics.proconnectsdk.api.ProConnectTask;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;

import cz.quanotix.orderkiss.adapters.StartPrepravyAdapter;
import cz.quanotix.orderkiss.background.APIService;
import cz.quanotix.orderkiss.dialogs.DialogJinaJizda;
import cz.quanotix.orderkiss.objects.EDCData;
import cz.quanotix.orderkiss.objects.TransportFolder;
import cz.quanotix.orderkiss.other.AuxiliaryClass;
import cz.quanotix.orderkiss.other.BridgeConn;
import cz.quanotix.orderkiss.other.PreferencesAsistent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Screen listing transport folders. Its list content is rebuilt from scratch on every resume and
 * on every order-change callback from APIService.
 */
public class ZacatekPrepravy extends Activity {

    /**
     * Static so it can be read without an instance of the screen. It is true between onResume and
     * onPause and false otherwise.
     */
    static	public	boolean	  isShowing = false;

    Button otherDrive;
    ImageButton messageButton;
    /**
     * Replaced with a new list on each refresh in commandsGetted. The row click listener indexes
     * it by position at click time, so it always matches the list last given to the adapter.
     */
    ArrayList<TransportFolder> transports = new ArrayList<>();
    ListView listView;
    ProConnectSdk proConnectSdk;
    PreferencesAsistent preferencesAsistent;
    /**
     * Set once in onCreate from the "viewOnly" extra. It switches the title, the mode passed to
     * PlanPrepravy and whether the other-drive button can be enabled.
     */
    boolean viewOnly;

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zacatek_prepravy);

        preferencesAsistent = new PreferencesAsistent(this);
        // A missing "viewOnly" extra means normal mode (false).
        this.viewOnly = getIntent().getBooleanExtra("viewOnly", false);

        // Created once per activity instance and used by getCommands each time the list is
        // refreshed.
        proConnectSdk = new ProConnectSdk( this);

        preferencesAsistent = new PreferencesAsistent(this);

        listView = (ListView) findViewById(R.id.zacatek_prepravy_list);
        messageButton = (ImageButton) findViewById(R.id.zacatek_prepravy_ab_message);
        otherDrive = (Button) findViewById(R.id.zacatek_prepravy_jina_jizda);

        // Only the view-only case changes the title; otherwise the layout's own title stays.
        if (viewOnly) {
            TextView title = (TextView) findViewById(R.id.zacatek_prepravy_title1);
            title.setText(getResources().getString(R.string.PROHLIZENI_PREPRAV));
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                // Every folder holds at least one order, because each base is taken from an
                // existing order, so get(0) below has an element.
                TransportFolder transportFolder = transports.get(position);
                Intent intentPlan = new Intent(ZacatekPrepravy.this, PlanPrepravy.class);
                // The folder is identified to PlanPrepravy by the base of its first order's
                // number. All orders in a folder share that base.
                intentPlan.putExtra("transport_mask", AuxiliaryClass.getOrderBase(transportFolder.getOrders().get(0).number));
                // Mode 2 is sent in view-only use and mode 1 otherwise. zacatekPrepravyPlan also
                // sends 2.
                intentPlan.putExtra("mode", viewOnly ? 2 : 1);
                
                // With an active transportation, only the folder whose base matches it (ignoring
                // case) may be started. Without one, a folder may start if its status is PRERUSENO
                // or it is the top row, position 0, which after sorting has the earliest pending
                // arrival.
                intentPlan.putExtra("canStart", preferencesAsistent.isActiveTransportation() ? 
                                                preferencesAsistent.getActiveTransportation().equalsIgnoreCase(transportFolder.getBase()) :
                                                        transportFolder.getStav().equalsIgnoreCase(getResources().getString(R.string.PRERUSENO)) || position == 0);
                startActivity(intentPlan);
            }
        });
    }

    /**
     * Reads the order list inside the SDK task and delivers it to commandsGetted on the UI thread.
     * The task's return value is unused and always null.
     */
    public void getCommands( )  {
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk)	{
                final ArrayList<Order> orders = new ArrayList<>();
                // The orders are copied into a new list so commandsGetted works on its own list,
                // not the one the SDK returned.
                orders.addAll(proConnectSdk.getOrderClient().getOrderList());
                // The list is built and sorted, and the adapter set, on the UI thread, so
                // transports is only replaced there.
                runOnUiThread(new Runnable() {
                    public void run() {
                        commandsGetted(orders);
                    }
                });
                return	null;
            }
        });
    }


    /**
     * Rebuilds transports from a full order list in four passes: collect distinct bases, group
     * orders by base, compute the sort key and sort, then assign a status label per folder. It
     * ends by installing a fresh adapter.
     */
    public void commandsGetted(ArrayList<Order> orders) {
        transports = new ArrayList<>();
        ArrayList<String> taskBases = new ArrayList<>();

        // Collects each distinct base once, in the order it is first seen. For example, orders
        // with bases A, B, A give taskBases [A, B].
        for (Order o : orders) {
            String taskBase = AuxiliaryClass.getOrderBase(o.number);
            boolean found = false;
            for (String known : taskBases) {
                if (known.equals(taskBase)) {
                    found = true;
                }
            }
            if (!found) {taskBases.add(taskBase);}
        }

        // Each folder gets every order with its base, keeping the SDK's order. An empty order list
        // yields an empty transports list and an empty adapter.
        for (String base : taskBases) {
            TransportFolder aTransportFolderToAdd = new TransportFolder(base);
            for (Order order : orders) {
                if (AuxiliaryClass.getOrderBase(order.number).equals(base)) {
                    aTransportFolderToAdd.addOrder(order);
                }
            }
            transports.add(aTransportFolderToAdd);
        }

        // sort key: earliest planned arrival among unfinished orders
        for ( TransportFolder folder : this.transports ) {
            // Sentinel for folders with no unfinished order that has a plannedArrival. Such
            // folders sort after all others.
            long activitySort = 999999999999999999L;
            for (Order orderActivity : folder.getOrders()) {
                if (orderActivity.orderState.technicalOrderState != TechnicalOrderState.FINISHED)
                {
                    if (null != orderActivity.plannedArrival) {
                        if (orderActivity.plannedArrival  < activitySort) {
                            activitySort = orderActivity.plannedArrival;
                        }
                    }
                }
            }
            folder.setEarliestArrival(activitySort);
        }

        // Sorts descending by key, then reverses, which gives ascending order. Keys 300, 100 and
        // sentinel become sentinel, 300, 100, then 100, 300, sentinel. The sort is stable, so
        // folders with equal keys end up in reverse of first-seen order.
        Collections.sort(transports, new Comparator<TransportFolder>() {
            @Override
            public int compare(TransportFolder lhs, TransportFolder rhs) {
                return Long.compare(rhs.getEarliestArrival(), lhs.getEarliestArrival());
            }
        });
        Collections.reverse(transports);

        // Status priority: the active transportation comes first, then a paused transport, then
        // counts of order states. A folder matching none of the rules keeps whatever status it
        // already had.
        for (TransportFolder transportFolder : transports) {
            int	 count = transportFolder.getOrders().size();
            int  cntActive = 0,	cntPending = 0,	 cntFinished = 0,  cntCancelled = 0, cntSuspend = 0;

            // The folder matching the stored active transportation skips the counting in both
            // branches. It is labelled NA_CESTE only while isActiveTransportation is true.
            if (this.preferencesAsistent.getActiveTransportation().equalsIgnoreCase(transportFolder.getBase())) {
                if (this.preferencesAsistent.isActiveTransportation()) {
                    transportFolder.setStav(getResources().getString(R.string.NA_CESTE));
                }
                continue;
            }

            // A transport marked paused in preferences is labelled PRERUSENO without looking at
            // its orders.
            if (this.preferencesAsistent.isPausedTransport(transportFolder.getBase())) {
                transportFolder.setStav(getResources().getString(R.string.PRERUSENO));
                continue;
            }

            // Order states fall into five buckets. DELETED, REJECTED and CANCELLED count as
            // cancelled. UNKNOWN, RECEIVED and ACCEPTED count as pending. ACTIVE and RESUMED count
            // as active.
            for ( Order order : transportFolder.getOrders())    {
                switch (order.orderState.technicalOrderState) {
                    case DELETED:	cntCancelled++;		break;
                    case UNKNOWN:	cntPending++;		break;
                    case ACTIVE:	cntActive++;		break;
                    case RESUMED:	cntActive++;		break;
                    case RECEIVED:	cntPending++;		break;
                    case ACCEPTED:	cntPending++;		break;
                    case FINISHED:  cntFinished++;		break;
                    case REJECTED:	cntCancelled++;		break;
                    case CANCELLED:	cntCancelled++;		break;
                    case SUSPENDED: cntSuspend++; 		break;
                }
            }

            // The first matching rule wins. Pending and finished may also equal count minus
            // cancelled. For example, 3 orders with 1 cancelled and 2 pending gives 2 == 3-1, so
            // NEZACAL. A mix of 2 finished and 1 pending matches nothing and leaves the status
            // unchanged.
            if	    (cntActive >= 1)				   { transportFolder.setStav (getResources().getString(R.string.NA_CESTE));    }
            else if (cntCancelled == count)            { transportFolder.setStav (getResources().getString(R.string.ZRUSENO));     }
            else if (cntSuspend > 0)                   { transportFolder.setStav (getResources().getString(R.string.PRERUSENO));       }
            else if (cntPending == count || cntPending == (count-cntCancelled))                    { transportFolder.setStav (getResources().getString(R.string.NEZACAL)); }
            else if (cntFinished == count || cntFinished == (count-cntCancelled))  { transportFolder.setStav (getResources().getString(R.string.VYRIZENO)); }
        }

        // Clearing the adapter before setting a new StartPrepravyAdapter makes the ListView drop
        // the rows of the old list.
        runOnUiThread(new Runnable() {
            public void run() {
                listView.setAdapter(null);
                StartPrepravyAdapter adapter = new StartPrepravyAdapter(ZacatekPrepravy.this, transports);
                listView.setAdapter(adapter);
            }
        });
    }

    /**
     * The navigation methods take a View, the signature Android uses for click handlers declared
     * in a layout. Each one starts its target and finishes this screen, so it does not stay on the
     * back stack.
     */
    public void zacatekPrepravyHome(final View viewKlik) {
        Intent intent = new Intent(this, MenuHlaseni.class);
        startActivity(intent);
        this.finish();
    }

    public void zacatekPrepravyMessageClient(final View viewKlik) {
        Intent intent = new Intent(this, MessageClient.class);
        startActivity(intent);
        this.finish();
    }

    public void zacatekPrepravyAktivity(final View viewKlik) {
        Intent intentPlan = new Intent(this,Activities.class);
        startActivity(intentPlan);
        this.finish();
    }

    /**
     * Opens the plan of the running transport in mode 2. Without an active transportation, it only
     * shows a toast.
     */
    public void zacatekPrepravyPlan(final View viewKlik) {
        if (this.preferencesAsistent.isActiveTransportation()) {
            Intent intentPlan = new Intent(this,PlanPrepravy.class);
            intentPlan.putExtra("transport_mask", this.preferencesAsistent.getActiveTransportation());
            intentPlan.putExtra("mode", 2);
            // finish runs before startActivity. The activity is only marked to close, so the start
            // still goes through.
            this.finish();
            startActivity(intentPlan);
        } else {
            Toast.makeText(this, getResources().getString(R.string.NENI_AKTIVNI_PREPRAVA), Toast.LENGTH_SHORT).show();
        }
    }

    public void zacatekPrepravyBack(final View viewKlik) {
        this.finish();
    }

    /**
     * Shows the manual in a dialog when the PDF file exists, otherwise a long toast. The path is
     * relative, so it resolves against the process working directory.
     */
    public void zacatekPrepravyAsk(final View viewKlik) {
        File file = new File("sdcard/manual.pdf");
        if (file.exists()) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_napoveda);
            final PDFView pdfView = (PDFView) dialog.findViewById(R.id.napovedaPDF);

            ImageView imageView = (ImageView) dialog.findViewById(R.id.napovedaClose);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            // The dialog takes 95% of each screen dimension. For example, a 1080 px wide screen
            // gives (int)(1080 * 0.95) = 1026 px.
            int dialogWidth = (int)(getResources().getDisplayMetrics().widthPixels * 0.95);
            int dialogHeight = (int)(getResources().getDisplayMetrics().heightPixels * 0.95);
            dialog.getWindow().setLayout(dialogWidth, dialogHeight);
            dialog.setCancelable(true);
            dialog.show();

            // Loading starts after the dialog is shown. Once the first render completes, the page
            // is fitted to the view's width, and swiping between pages is on.
            pdfView.fromFile(file)
                    .defaultPage(1)
                    .onRender(new OnRenderListener() {
                        @Override
                        public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {
                            pdfView.fitToWidth();
                        }
                    }).enableSwipe(true)
                    .load();
        } else {
            Toast.makeText(this, getResources().getString(R.string.NEDOSTUPNY_MANUAL), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens DialogJinaJizda as an activity. It is reachable only through the listener set in
     * onResume when the button is enabled.
     */
    private void actionOtherDrive( )    {
        startActivity( new Intent( this, DialogJinaJizda.class));
    }
    
    /**
     * Clears the static flag so that, outside the resume-to-pause window, it reads false.
     */
    @Override
    protected void onPause( )  {
        super.onPause();
        isShowing = false;
    }

    /**
     * Runs on every return to the screen, so the service start, button state, list fetch and both
     * listener registrations are all redone each time.
     */
    @Override
    protected void onResume( )  {
        super.onResume( );

        // Asks BridgeConn to run APIService on each resume.
        BridgeConn.runService( this, APIService.class );

        // Other drive is allowed only in normal mode, with no active transportation and no other
        // order already set. Otherwise the button is disabled and its listener left as it was.
        if ( !this.viewOnly && !preferencesAsistent.isActiveTransportation() && !preferencesAsistent.isOtherOrder()) {
            otherDrive.setEnabled(true);
            otherDrive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionOtherDrive();
                }
            });
        } else {
            otherDrive.setEnabled(false);
        }

        // Set before the fetch and listener registration below.
        isShowing = true;

        // A fresh fetch on each resume, so changes made on screens opened from here show up on
        // return.
        getCommands();

        final LinearLayout tacho = (LinearLayout) findViewById(R.id.driver_info_tacho);
        final LinearLayout api = (LinearLayout) findViewById(R.id.driver_info_api);

        // Each callback posts its view changes through runOnUiThread, so they run on the UI thread
        // whichever thread the service calls from. The tacho and api panels are shown one at a
        // time.
        APIService.setOnDriverChangedListener(this, new APIService.onStatusChanged() {
            @Override
            public void onAPIDriverChanged(final String name) {
                // API driver mode: the api panel is shown and the tacho panel hidden.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tacho.setVisibility(View.INVISIBLE);
                        api.setVisibility(View.VISIBLE);
                        TextView apiText = (TextView) findViewById(R.id.driver_info_api_content);
                        // A null name means no driver, shown as NEPRIHLASEN.
                        if (name != null) {
                            apiText.setText(name);
                        } else {
                            apiText.setText( getResources().getString(R.string.NEPRIHLASEN) );
                        }
                    }
                });
            }
            @Override
            public void onEDCDriverChanged(final EDCData edcData) {
                // Tachograph mode: the tacho panel is shown with card, activity icon and duration
                // label for two drivers. The two driver blocks are handled the same way.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tacho.setVisibility(View.VISIBLE);
                        api.setVisibility(View.INVISIBLE);
                        ImageView d1 = (ImageView) findViewById(R.id.driver_info_tacho_icon1);
                        ImageView d2 = (ImageView) findViewById(R.id.driver_info_tacho_icon2);
                        TextView di1 = (TextView) findViewById(R.id.driver_info_tacho_card1);
                        TextView di2 = (TextView) findViewById(R.id.driver_info_tacho_card2);
                        TextView t1 = (TextView) findViewById(R.id.driver_info_tacho_duration1);
                        TextView t2 = (TextView) findViewById(R.id.driver_info_tacho_duration2);
                        // With null data the panels are still switched, but the driver views keep
                        // their previous contents.
                        if ( edcData != null) {
                            // DRIVER 1
                            if (edcData.getDriver1() == EDCData.Activity.Unlogged) {
                                // An unlogged driver gets the not-inserted icon, NEPRIHLASEN as
                                // card text and an empty, transparent duration label. The duration
                                // switch is skipped.
                                d1.setImageResource(R.drawable.icb_tacho_not_inserted);
                                di1.setText( getResources().getString(R.string.NEPRIHLASEN));
                                t1.setText("");
                                t1.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                di1.setText(edcData.getCard1());
                                // Only Available, Drive, Work and Rest set an icon. Any other
                                // activity value leaves the previous icon.
                                switch (edcData.getDriver1()) {
                                    case Available:
                                        d1.setImageResource(R.drawable.icb_tacho_available);
                                        break;
                                    case Drive:
                                        d1.setImageResource(R.drawable.icb_tacho_drive);
                                        break;
                                    case Work:
                                        d1.setImageResource(R.drawable.icb_tacho_work);
                                        break;
                                    case Rest:
                                        d1.setImageResource(R.drawable.icb_tacho_rest);
                                        break;
                                }

                                // A switch on a String throws NullPointerException on null, so
                                // getDurationDriver1 must return a value here. "00", "14" and "15"
                                // clear the label. "01", "03" and "05" give bold black on yellow.
                                // "02", "04" and "06" give bold white on red. Any other code
                                // leaves the label as it was.
                                switch (edcData.getDurationDriver1()) {
                                    case "00":
                                        t1.setText("");
                                        t1.setTextColor(Color.WHITE);
                                        t1.setBackgroundColor(Color.TRANSPARENT);
                                        t1.setTypeface(null, Typeface.NORMAL);
                                        break;
                                    case "06":
                                        t1.setText(getResources().getString(R.string.TACHOSTAV6));
                                        t1.setTextColor(Color.WHITE);
                                        t1.setBackgroundColor(Color.RED);
                                        t1.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "05":
                                        t1.setText(getResources().getString(R.string.TACHOSTAV5));
                                        t1.setTextColor(Color.BLACK);
                                        t1.setBackgroundColor(Color.YELLOW);
                                        t1.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "04":
                                        t1.setText(getResources().getString(R.string.TACHOSTAV4));
                                        t1.setTextColor(Color.WHITE);
                                        t1.setBackgroundColor(Color.RED);
                                        t1.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "03":
                                        t1.setText(getResources().getString(R.string.TACHOSTAV3));
                                        t1.setTextColor(Color.BLACK);
                                        t1.setBackgroundColor(Color.YELLOW);
                                        t1.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "02":
                                        t1.setText(getResources().getString(R.string.TACHOSTAV2));
                                        t1.setTextColor(Color.WHITE);
                                        t1.setBackgroundColor(Color.RED);
                                        t1.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "01":
                                        t1.setText(getResources().getString(R.string.TACHOSTAV1));
                                        t1.setTextColor(Color.BLACK);
                                        t1.setBackgroundColor(Color.YELLOW);
                                        t1.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "14":
                                        t1.setText("");
                                        t1.setTextColor(Color.WHITE);
                                        t1.setBackgroundColor(Color.TRANSPARENT);
                                        t1.setTypeface(null, Typeface.NORMAL);
                                        break;
                                    case "15":
                                        t1.setText("");
                                        t1.setTextColor(Color.WHITE);
                                        t1.setBackgroundColor(Color.TRANSPARENT);
                                        t1.setTypeface(null, Typeface.NORMAL);
                                        break;
                                }
                            }

                            // DRIVER 2
                            if (edcData.getDriver2() == EDCData.Activity.Unlogged) {
                                // Same as driver 1, but the duration label's typeface is also
                                // reset to normal.
                                d2.setImageResource(R.drawable.icb_tacho_not_inserted);
                                di2.setText( getResources().getString(R.string.NEPRIHLASEN));
                                t2.setText("");
                                t2.setTypeface(null, Typeface.NORMAL);
                                t2.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                di2.setText(edcData.getCard2());
                                switch (edcData.getDriver2()) {
                                    case Available:
                                        d2.setImageResource(R.drawable.icb_tacho_available);
                                        break;
                                    case Drive:
                                        d2.setImageResource(R.drawable.icb_tacho_drive);
                                        break;
                                    case Work:
                                        d2.setImageResource(R.drawable.icb_tacho_work);
                                        break;
                                    case Rest:
                                        d2.setImageResource(R.drawable.icb_tacho_rest);
                                        break;
                                }

                                // Same mapping as driver 1: a null code throws, and unlisted codes
                                // leave the label unchanged.
                                switch (edcData.getDurationDriver2()) {
                                    case "00":
                                        t2.setText("");
                                        t2.setTextColor(Color.WHITE);
                                        t2.setBackgroundColor(Color.TRANSPARENT);
                                        t2.setTypeface(null, Typeface.NORMAL);
                                        break;
                                    case "06":
                                        t2.setText(getResources().getString(R.string.TACHOSTAV6));
                                        t2.setTextColor(Color.WHITE);
                                        t2.setBackgroundColor(Color.RED);
                                        t2.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "05":
                                        t2.setText(getResources().getString(R.string.TACHOSTAV5));
                                        t2.setTextColor(Color.BLACK);
                                        t2.setBackgroundColor(Color.YELLOW);
                                        t2.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "04":
                                        t2.setText(getResources().getString(R.string.TACHOSTAV4));
                                        t2.setTextColor(Color.WHITE);
                                        t2.setBackgroundColor(Color.RED);
                                        t2.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "03":
                                        t2.setText(getResources().getString(R.string.TACHOSTAV3));
                                        t2.setTextColor(Color.BLACK);
                                        t2.setBackgroundColor(Color.YELLOW);
                                        t2.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "02":
                                        t2.setText(getResources().getString(R.string.TACHOSTAV2));
                                        t2.setTextColor(Color.WHITE);
                                        t2.setBackgroundColor(Color.RED);
                                        t2.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "01":
                                        t2.setText(getResources().getString(R.string.TACHOSTAV1));
                                        t2.setTextColor(Color.BLACK);
                                        t2.setBackgroundColor(Color.YELLOW);
                                        t2.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "14":
                                        t2.setText("");
                                        t2.setTextColor(Color.WHITE);
                                        t2.setBackgroundColor(Color.TRANSPARENT);
                                        t2.setTypeface(null, Typeface.NORMAL);
                                        break;
                                    case "15":
                                        t2.setText("");
                                        t2.setTextColor(Color.WHITE);
                                        t2.setBackgroundColor(Color.TRANSPARENT);
                                        t2.setTypeface(null, Typeface.NORMAL);
                                        break;
                                }
                            }
                        }
                    }
                });
            }

            // Driver 1 activity changes trigger no UI update on this screen.
            @Override
            public void onDriver1ChangedActivity() {

            }

            // Hides both driver panels, so neither API nor tachograph driver info is shown.
            @Override
            public void onTachoChangedToX() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tacho.setVisibility(View.INVISIBLE);
                        api.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });

        // Keeps the envelope icon in step with the unread count, and fetches the list again when
        // the service reports order changes.
        APIService.setOnGUIDataChagedListener(this, new APIService.onGUIDataChaged() {
            @Override
            public void onUnreadedMessageChanged(final long count) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a count of exactly zero shows the black envelope. Any other value
                        // shows red.
                        if (count == 0) {
                            messageButton.setImageResource(R.drawable.ic_envelop_black);
                        } else {
                            messageButton.setImageResource(R.drawable.ic_envelope_red);
                        }
                    }
                });
            }
            // Order list changes and single order updates both fetch the full list again through
            // getCommands.
            @Override
            public void onOrderListHasBeenChanged() {
                runOnUiThread(new Runnable() { public void run() {getCommands( ); }});
            }
            // Activity changes are ignored here.
            @Override
            public void onActivityHasBeenChanged() {

            }
            @Override
            public void onOrderHasBeenUpdated() {
                runOnUiThread(new Runnable() { public void run() {getCommands( ); }});
            }
        });
    }

    /**
     * super is not called, so the back key does nothing on this screen. The screen is left only
     * through its own buttons.
     */
    @Override
    public void onBackPressed() {

    }
}
