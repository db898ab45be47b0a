/*
 * Shows the orders of one transport and lets the driver view or start them. An order belongs to
 * the transport when the base part of its number equals the transport mask passed in the launching
 * Intent. onCreate reads the Intent extras and the preferences to fix the mode and whether
 * starting is allowed. Each onResume starts APIService and calls getCommands, which fetches orders
 * through the SDK and hands them to processOrders (filter), sortCommands (order by numeric suffix)
 * and commandsGetted (fill the ListView on the UI thread). startCommand activates one order,
 * records its transport as active in preferences and returns to the home screen. APIService
 * listeners redraw the driver panel, refetch orders when they change and swap the message icon.
 */
package cz.quanotix.orderkiss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;
import com.obsatro.telematics.proconnectsdk.api.ProConnectTask;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

import cz.quanotix.orderkiss.adapters.PlanPrepravyAdapter;
import cz.quanotix.orderkiss.background.APIService;
import cz.quanotix.orderkiss.objects.EDCData;
import cz.quanotix.orderkiss.objects.WebFleetMessage;
import cz.quanotix.orderkiss.other.AuxiliaryClass;
import cz.quanotix.orderkiss.other.BridgeConn;
import cz.quanotix.orderkiss.other.PreferencesAsistent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The hardware back key is disabled by the empty onBackPressed, so this screen is left only
 * through the navigation handlers. Each of those handlers finishes the activity after starting its
 * target.
 */
public class PlanPrepravy extends Activity {

    PreferencesAsistent preferencesAsistent;
    /**
     * Static flag, so it is shared by every instance and readable from outside the class. It is
     * set true in onResume and false in onPause, so it tracks the last resume or pause of any
     * instance of this screen.
     */
    public static boolean isShowing;

    /**
     * Rows currently shown in the list. commandsGetted replaces them together with the adapter, so
     * a position from onItemClick indexes the same Order the row displays. The constructor creates
     * the list, so it is non-null before the first fetch.
     */
    ArrayList<Order> ordersDat;

    ListView listView;

    ProConnectSdk proConnectSdk;

    /**
     * Transport identifier from the "transport_mask" extra. processOrders compares it
     * case-sensitively with getOrderBase of each order number; onCreate compares it
     * case-insensitively with the stored active transportation.
     */
    String transportMask;
    /**
     * 0 closes the screen, 1 is planning, where orders can be started, and 2 is view-only. It
     * defaults to 0 when the extra is missing. startCommand refuses any mode other than 1.
     */
    int mode;
    /**
     * Passed to PlanPrepravyAdapter; it defaults to true when the "canStart" extra is absent.
     */
    boolean canStart;

    TextView title;

    ImageButton messageButton;

    Button activeTransport;

    public PlanPrepravy() {
        ordersDat = new ArrayList<>();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_prepravy);

        Intent intent = getIntent();
        transportMask = intent.getStringExtra("transport_mask");
        mode = intent.getIntExtra("mode",0);
        canStart = intent.getBooleanExtra("canStart",true);

        // A fresh SDK handle per activity instance; getCommands and startCommand run their tasks
        // through it.
        proConnectSdk = new ProConnectSdk(this);
        preferencesAsistent = new PreferencesAsistent(this);

        activeTransport = (Button) findViewById(R.id.plan_prepravy_zahajit);

        // The resume button appears only when starting is allowed, the screen is in planning mode,
        // this transport is recorded as paused and isOtherOrder is false. In every other case the
        // button keeps the visibility defined in the layout.
        if(canStart && mode == 1 && preferencesAsistent.isPausedTransport(transportMask)) {
            if(!preferencesAsistent.isOtherOrder()) {

                activeTransport.setVisibility(View.VISIBLE);
                activeTransport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Marks this transport active, hides the button and sends a "PP" message
                        // with EndType.POKRACOVANI and parameter "p" set to the mask, then shows a
                        // toast. Unlike startCommand, this path does not call
                        // removePausedTransport or change any order state through the SDK.
                        preferencesAsistent.setActiveTransportation(transportMask);
                        activeTransport.setVisibility(View.INVISIBLE);

                        WebFleetMessage message = new WebFleetMessage("PP",WebFleetMessage.EndType.POKRACOVANI);
                        message.parameters.add(new WebFleetMessage.Parameter("p",transportMask));
                        BridgeConn.sendWebfleetMessage(PlanPrepravy.this,message);

                        Toast.makeText(PlanPrepravy.this, getResources().getString(R.string.PREPRAVA) + " " + transportMask + " " + getResources().getString(R.string.BYLA_AKTIVOVANA),Toast.LENGTH_SHORT).show();
                    }
                });

            }

        }

        // Runs after the resume-button block, so it does not affect that button. If this transport
        // is already active, mode and canStart are forced to 1 and true whatever the extras said.
        // For example, a launch with mode 2 for the active mask still gets the planning title and
        // startable rows.
        if(transportMask.equalsIgnoreCase(preferencesAsistent.getActiveTransportation())) {
            canStart = true;
            mode = 1;
        }

        title = (TextView) findViewById(R.id.plan_prepravy_title1);
        // For mode 0, finish() only schedules the close; the rest of onCreate still runs. A mode
        // outside 0 to 2 leaves the title text from the layout.
        switch(mode) {
            case 0:
                finish();
                break;
            case 1:
                title.setText(getResources().getString(R.string.PLAN_ZACATEK_PREPRAVY) + " " + transportMask + ", " + getResources().getString(R.string.VYBERTE_PRIKAZ));
                break;
            case 2:
                title.setText(getResources().getString(R.string.PROHLIZENI_PLANU_PREPRAVY) + " " + transportMask);
                break;
        }

        messageButton = (ImageButton) findViewById(R.id.plan_prepravy_ab_message);

        listView = (ListView) findViewById(R.id.plan_prepravy_list);

        // Opens the detail of the tapped order, taken from ordersDat by the row position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                AuxiliaryClass.showCommandDetail(PlanPrepravy.this, ordersDat.get(position));
            }
        });
    }

    /**
     * The fetch runs inside doInProConnectSdk, and the order list is passed to processOrders
     * through runOnUiThread. It is called from onResume and from both order-change listeners, so
     * every resume or order update reloads and re-filters the whole list. On failure the list on
     * screen is left as it was.
     */
    public void getCommands() {
        proConnectSdk.executeTask(new ProConnectTask<Object>() {

            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                // The START and FINISH lines bracket the fetch. FINISH can be logged before
                // processOrders runs, because the runnable is only queued.
                Log.d("proConnectOrderKISS", "[" + "29"+" ("+System.currentTimeMillis()+")]STARTING");
                final List<Order> orders = proConnectSdk.getOrderClient().getOrderList();

                PlanPrepravy.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processOrders(orders);
                    }
                });
                Log.d("proConnectOrderKISS", "[" + "29"+" ("+System.currentTimeMillis()+")]FINISH");
                return null;
            }

            @Override
            protected void onFailure(ErrorInfo errorInfo) {
                super.onFailure(errorInfo);

                // The failure is recorded as a non-fatal exception carrying the SDK error
                // description. The logcat line joins description, code and code name without
                // separators.
                Crashlytics.logException(new Exception("29 " + errorInfo.errorDescription));
                Log.d("proConnectOrderKISS", "[" + "29"+" ("+System.currentTimeMillis()+")]FAILURE " + errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);
            }
        });
    }

    /**
     * Keeps only orders whose getOrderBase result equals transportMask exactly. For example, if
     * two orders give "A" and one gives "B" while the mask is "A", two orders go on to sorting.
     */
    public void processOrders(final List<Order> orders) {
        ArrayList<Order> transportOrders = new ArrayList<>();
        for(Order order : orders) {
            if(AuxiliaryClass.getOrderBase(order.number).equals(transportMask)) transportOrders.add(order);
        }
        commandsGetted(sortCommands(transportOrders));
    }

    /**
     * Builds a new list ordered by the integer value of getOrderSuffix, ascending. It parses all
     * suffixes, sorts them, then for each one takes the first not-yet-taken order with that
     * suffix, an O(n²) pass. Orders sharing a suffix keep their relative input order.
     */
    public ArrayList<Order> sortCommands(ArrayList<Order> input) {
        ArrayList<Order> sorted = new ArrayList<>();

        try {
            ArrayList<Integer> suffixes = new ArrayList<>();
            for(Order order : input) {
                suffixes.add(Integer.valueOf(AuxiliaryClass.getOrderSuffix(order.number)));
            }
            Collections.sort(suffixes);
            int wanted;
            for(Integer suffix : suffixes) {
                wanted = suffix.intValue();
                for(Order candidate : input) {
                    // The contains check handles repeated suffixes. With input suffixes 3, 1, 3
                    // the sorted list is 1, 3, 3; the first 3 takes the first matching order, and
                    // the second 3 skips it and takes the later one.
                    if(Integer.parseInt(AuxiliaryClass.getOrderSuffix(candidate.number)) == wanted && !sorted.contains(candidate)) {
                        sorted.add(candidate);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a suffix that does not parse as an int, abandons sorting and
            // returns the filtered orders in their original order.
            return input;
        }

        return sorted;
    }

    /**
     * Runs on the UI thread regardless of the caller's thread. ordersDat is refilled before the
     * adapter is set, so click positions match the new rows.
     */
    public void commandsGetted(final ArrayList<Order> orders) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ordersDat.clear();
                ordersDat.addAll(orders);
                // The adapter is cleared first, so an empty result shows an empty list instead of
                // stale rows from the previous fetch.
                listView.setAdapter(null);
                if(orders != null && orders.size() > 0) {
                    PlanPrepravyAdapter mojeAdapter = new PlanPrepravyAdapter(PlanPrepravy.this, orders, canStart);
                    listView.setAdapter(mojeAdapter);
                }
            }
        });
    }

    /**
     * Starting is allowed only in mode 1 and only when isOtherOrder is false; otherwise the user
     * gets a toast. The SDK task reads the currently active order. If there is none and the chosen
     * order is not FINISHED, the task activates it, updates preferences and goes home. If an order
     * is already active, it only reports why activation was refused.
     */
    public void startCommand(final Order order) {
        if(mode == 1) {
            if(!preferencesAsistent.isOtherOrder()) {
                proConnectSdk.executeTask(new ProConnectTask<Object>() {
                    @Override
                    protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                        Order actualOrder = proConnectSdk.getOrderClient().getActiveOrder();

                        if(actualOrder == null) {
                            // With no active order, a FINISHED order is ignored silently: no state
                            // change, no message and no toast.
                            if(order.orderState.technicalOrderState != TechnicalOrderState.FINISHED) {
                                proConnectSdk.getOrderClient().setTechnicalOrderState(new SetTechnicalOrderStateRequest(order.id, TechnicalOrderState.ACTIVE));
                                // This local variable shadows the field and is derived from the
                                // chosen order's own number, not from the mask this screen was
                                // opened with.
                                String transportMask = AuxiliaryClass.getOrderBase(order.number);
                                // A "PP" message is sent only when no transportation was active
                                // yet. It uses POKRACOVANI if that transport was recorded as
                                // paused and ZACATEK otherwise, with parameter "p". The check must
                                // come before setActiveTransportation below; swapping the two
                                // would mean no message is ever sent.
                                if(!preferencesAsistent.isActiveTransportation()) {
                                    WebFleetMessage message = new WebFleetMessage("PP", preferencesAsistent.isPausedTransport(transportMask) ? WebFleetMessage.EndType.POKRACOVANI : WebFleetMessage.EndType.ZACATEK);
                                    message.parameters.add(new WebFleetMessage.Parameter("p", transportMask));
                                    BridgeConn.sendWebfleetMessage(PlanPrepravy.this,message);
                                }
                                preferencesAsistent.setActiveTransportation(AuxiliaryClass.getOrderBase(order.number));
                                // The paused record is cleared once its transport has been started
                                // or resumed here.
                                preferencesAsistent.removePausedTransport();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        activeTransport.setVisibility(View.INVISIBLE);
                                        // Opens whatever activity handles MAIN with the HOME
                                        // category. The resume button is hidden first in case this
                                        // screen is shown again.
                                        Intent intent = new Intent("android.intent.action.MAIN");
                                        intent.addCategory("android.intent.category.HOME");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }
                                });
                            }
                            return null;
                        }

                        // Orders are compared by number. The first toast says this same order
                        // cannot be activated; the second says another order is active.
                        if(actualOrder.number.equals(order.number)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PlanPrepravy.this, getResources().getString(R.string.NELZE_AKTIVOVAT_TENTO), Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(PlanPrepravy.this, getResources().getString(R.string.NELZE_AKTIVOVAT_JINY), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        return null;
                    }
                });
            } else {
                // These two refusals use literal Czech text instead of string resources, and they
                // leave a Crashlytics breadcrumb before the toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Crashlytics.log("PLL15");
                        Toast.makeText(PlanPrepravy.this, "Nelze aktivovat tento příkaz, protože je aktivní jiný.", Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Crashlytics.log("PLL16");
                    Toast.makeText(PlanPrepravy.this, "Příkaz lze aktivovat pouze z menu.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Each navigation handler takes a View, the signature an XML onClick attribute requires. Each
     * starts its target and then finishes this screen, so the screen does not stay on the back
     * stack.
     */
    public void planPrepravyHome(View view) {
        startActivity(new Intent(this, MenuHlaseni.class));
        finish();
    }

    public void planPrepravyMessageClient(View view) {
        startActivity(new Intent(this, MessageClient.class));
        finish();
    }

    public void planPrepravyAktivity(View view) {
        startActivity(new Intent(this, Activities.class));
        finish();
    }

    public void planPrepravyPrepravy(View view) {
        startActivity(new Intent(this, ZacatekPrepravy.class));
        finish();
    }

    /**
     * Goes to the same screen as planPrepravyPrepravy.
     */
    public void planPrepravyBack(View view) {
        startActivity(new Intent(this, ZacatekPrepravy.class));
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShowing = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;

        // The service is started before its listeners are registered below, and the order list is
        // refetched on every resume.
        BridgeConn.runService(this, APIService.class);
        getCommands();

        // Final so that the listener runnables can capture them. The driver panel switches between
        // the tachograph view and the API view.
        final LinearLayout tacho = (LinearLayout) findViewById(R.id.driver_info_tacho);
        final LinearLayout api = (LinearLayout) findViewById(R.id.driver_info_api);

        // Every callback that touches views posts its work with runOnUiThread, because the thread
        // that calls them is not fixed by this class.
        APIService.setOnDriverChangedListener(this, new APIService.onStatusChanged() {
            @Override
            public void onEDCDriverChanged(final EDCData edcData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tacho.setVisibility(View.VISIBLE);
                        api.setVisibility(View.INVISIBLE);

                        ImageView driver1ActivityImage = (ImageView) findViewById(R.id.driver_info_tacho_icon1);
                        ImageView driver2ActivityImage = (ImageView) findViewById(R.id.driver_info_tacho_icon2);
                        TextView driver1ActivityName = (TextView) findViewById(R.id.driver_info_tacho_card1);
                        TextView driver2ActivityName = (TextView) findViewById(R.id.driver_info_tacho_card2);
                        TextView driver1ActivityTimer = (TextView) findViewById(R.id.driver_info_tacho_duration1);
                        TextView driver2ActivityTimer = (TextView) findViewById(R.id.driver_info_tacho_duration2);
                        if(edcData != null) {
                            // An unlogged driver 1 gets the not-inserted icon, the NEPRIHLASEN
                            // text and an empty timer. Text colour and typeface keep their last
                            // values; the driver 2 branch also resets the typeface.
                            if(edcData.getDriver1() == EDCData.Activity.Unlogged) {
                                driver1ActivityImage.setImageResource(R.drawable.icb_tacho_not_inserted);
                                driver1ActivityName.setText(getResources().getString(R.string.NEPRIHLASEN));
                                driver1ActivityTimer.setText("");
                                // Transparent clears the highlight.
                                driver1ActivityTimer.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                driver1ActivityName.setText(edcData.getCard1());
                                // The Unlogged case cannot match here because the branch above
                                // handles it. An unlisted activity keeps the previous icon.
                                switch(edcData.getDriver1()) {
                                    case Rest:
                                        driver1ActivityImage.setImageResource(R.drawable.icb_tacho_rest);
                                        break;
                                    case Available:
                                        driver1ActivityImage.setImageResource(R.drawable.icb_tacho_available);
                                        break;
                                    case Work:
                                        driver1ActivityImage.setImageResource(R.drawable.icb_tacho_work);
                                        break;
                                    case Drive:
                                        driver1ActivityImage.setImageResource(R.drawable.icb_tacho_drive);
                                        break;
                                    case Unlogged:

                                        break;
                                    default:
                                        break;
                                }
                                // The duration code only styles the timer. "01", "03" and "05"
                                // show TACHOSTAV1, 3 or 5 in bold black on yellow. "02", "04" and
                                // "06" show TACHOSTAV2, 4 or 6 in bold white on red. "00", "14"
                                // and "15" clear it. Any other code leaves the previous styling in
                                // place.
                                switch(edcData.getDurationDriver1()) {
                                    case "00":
                                        driver1ActivityTimer.setText("");
                                        driver1ActivityTimer.setTextColor(Color.WHITE);
                                        driver1ActivityTimer.setBackgroundColor(Color.TRANSPARENT);
                                        driver1ActivityTimer.setTypeface(null, Typeface.NORMAL);
                                        break;
                                    case "01":
                                        driver1ActivityTimer.setText(getResources().getString(R.string.TACHOSTAV1));
                                        driver1ActivityTimer.setTextColor(Color.BLACK);
                                        driver1ActivityTimer.setBackgroundColor(Color.YELLOW);
                                        driver1ActivityTimer.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "02":
                                        driver1ActivityTimer.setText(getResources().getString(R.string.TACHOSTAV2));
                                        driver1ActivityTimer.setTextColor(Color.WHITE);
                                        driver1ActivityTimer.setBackgroundColor(Color.RED);
                                        driver1ActivityTimer.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "03":
                                        driver1ActivityTimer.setText(getResources().getString(R.string.TACHOSTAV3));
                                        driver1ActivityTimer.setTextColor(Color.BLACK);
                                        driver1ActivityTimer.setBackgroundColor(Color.YELLOW);
                                        driver1ActivityTimer.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "04":
                                        driver1ActivityTimer.setText(getResources().getString(R.string.TACHOSTAV4));
                                        driver1ActivityTimer.setTextColor(Color.WHITE);
                                        driver1ActivityTimer.setBackgroundColor(Color.RED);
                                        driver1ActivityTimer.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "05":
                                        driver1ActivityTimer.setText(getResources().getString(R.string.TACHOSTAV5));
                                        driver1ActivityTimer.setTextColor(Color.BLACK);
                                        driver1ActivityTimer.setBackgroundColor(Color.YELLOW);
                                        driver1ActivityTimer.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "06":
                                        driver1ActivityTimer.setText(getResources().getString(R.string.TACHOSTAV6));
                                        driver1ActivityTimer.setTextColor(Color.WHITE);
                                        driver1ActivityTimer.setBackgroundColor(Color.RED);
                                        driver1ActivityTimer.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "14":
                                        driver1ActivityTimer.setText("");
                                        driver1ActivityTimer.setTextColor(Color.WHITE);
                                        driver1ActivityTimer.setBackgroundColor(Color.TRANSPARENT);
                                        driver1ActivityTimer.setTypeface(null, Typeface.NORMAL);
                                        break;
                                    case "15":
                                        driver1ActivityTimer.setText("");
                                        driver1ActivityTimer.setTextColor(Color.WHITE);
                                        driver1ActivityTimer.setBackgroundColor(Color.TRANSPARENT);
                                        driver1ActivityTimer.setTypeface(null, Typeface.NORMAL);
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // Driver 2 follows the same rules as driver 1, using the second card,
                            // activity and duration values.
                            if(edcData.getDriver2() == EDCData.Activity.Unlogged) {
                                driver2ActivityImage.setImageResource(R.drawable.icb_tacho_not_inserted);
                                driver2ActivityName.setText(getResources().getString(R.string.NEPRIHLASEN));
                                driver2ActivityTimer.setText("");
                                driver2ActivityTimer.setTypeface(null, Typeface.NORMAL);
                                driver2ActivityTimer.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                driver2ActivityName.setText(edcData.getCard2());
                                switch(edcData.getDriver2()) {
                                    case Rest:
                                        driver2ActivityImage.setImageResource(R.drawable.icb_tacho_rest);
                                        break;
                                    case Available:
                                        driver2ActivityImage.setImageResource(R.drawable.icb_tacho_available);
                                        break;
                                    case Work:
                                        driver2ActivityImage.setImageResource(R.drawable.icb_tacho_work);
                                        break;
                                    case Drive:
                                        driver2ActivityImage.setImageResource(R.drawable.icb_tacho_drive);
                                        break;
                                    case Unlogged:

                                        break;
                                    default:
                                        break;
                                }
                                // Uses the same code-to-style mapping as driver 1.
                                switch(edcData.getDurationDriver2()) {
                                    case "00":
                                        driver2ActivityTimer.setText("");
                                        driver2ActivityTimer.setTextColor(Color.WHITE);
                                        driver2ActivityTimer.setBackgroundColor(Color.TRANSPARENT);
                                        driver2ActivityTimer.setTypeface(null,Typeface.NORMAL);
                                        break;
                                    case "01":
                                        driver2ActivityTimer.setText(getResources().getString(R.string.TACHOSTAV1));
                                        driver2ActivityTimer.setTextColor(Color.BLACK);
                                        driver2ActivityTimer.setBackgroundColor(Color.YELLOW);
                                        driver2ActivityTimer.setTypeface(null,Typeface.BOLD);
                                        break;
                                    case "02":
                                        driver2ActivityTimer.setText(getResources().getString(R.string.TACHOSTAV2));
                                        driver2ActivityTimer.setTextColor(Color.WHITE);
                                        driver2ActivityTimer.setBackgroundColor(Color.RED);
                                        driver2ActivityTimer.setTypeface(null,Typeface.BOLD);
                                        break;
                                    case "03":
                                        driver2ActivityTimer.setText(getResources().getString(R.string.TACHOSTAV3));
                                        driver2ActivityTimer.setTextColor(Color.BLACK);
                                        driver2ActivityTimer.setBackgroundColor(Color.YELLOW);
                                        driver2ActivityTimer.setTypeface(null,Typeface.BOLD);
                                        break;
                                    case "04":
                                        driver2ActivityTimer.setText(getResources().getString(R.string.TACHOSTAV4));
                                        driver2ActivityTimer.setTextColor(Color.WHITE);
                                        driver2ActivityTimer.setBackgroundColor(Color.RED);
                                        driver2ActivityTimer.setTypeface(null,Typeface.BOLD);
                                        break;
                                    case "05":
                                        driver2ActivityTimer.setText(getResources().getString(R.string.TACHOSTAV5));
                                        driver2ActivityTimer.setTextColor(Color.BLACK);
                                        driver2ActivityTimer.setBackgroundColor(Color.YELLOW);
                                        driver2ActivityTimer.setTypeface(null,Typeface.BOLD);
                                        break;
                                    case "06":
                                        driver2ActivityTimer.setText(getResources().getString(R.string.TACHOSTAV6));
                                        driver2ActivityTimer.setTextColor(Color.WHITE);
                                        driver2ActivityTimer.setBackgroundColor(Color.RED);
                                        driver2ActivityTimer.setTypeface(null,Typeface.BOLD);
                                        break;
                                    case "14":
                                        driver2ActivityTimer.setText("");
                                        driver2ActivityTimer.setTextColor(Color.WHITE);
                                        driver2ActivityTimer.setBackgroundColor(Color.TRANSPARENT);
                                        driver2ActivityTimer.setTypeface(null,Typeface.NORMAL);
                                        break;
                                    case "15":
                                        driver2ActivityTimer.setText("");
                                        driver2ActivityTimer.setTextColor(Color.WHITE);
                                        driver2ActivityTimer.setBackgroundColor(Color.TRANSPARENT);
                                        driver2ActivityTimer.setTypeface(null,Typeface.NORMAL);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onDriver1ChangedActivity() {

            }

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

            @Override
            public void onAPIDriverChanged(final String driverID) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tacho.setVisibility(View.INVISIBLE);
                        api.setVisibility(View.VISIBLE);
                        TextView driverAPIText = (TextView) findViewById(R.id.driver_info_api_content);
                        if(driverID != null) {
                            driverAPIText.setText(driverID);
                        } else {
                            driverAPIText.setText(getString(R.string.NEPRIHLASEN));
                        }
                    }
                });
            }
        });

        // Keeps the list and the message icon in step with changes reported by APIService while
        // this screen is resumed.
        APIService.setOnGUIDataChagedListener(this, new APIService.onGUIDataChaged() {
            @Override
            public void onOrderHasBeenUpdated() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCommands();
                    }
                });
            }

            @Override
            public void onOrderListHasBeenChanged() {
                getCommands();
            }

            @Override
            public void onUnreadedMessageChanged(final long size) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(size == 0) messageButton.setImageResource(R.drawable.ic_envelop_black);
                        else messageButton.setImageResource(R.drawable.ic_envelope_red);
                    }
                });
            }

            @Override
            public void onActivityHasBeenChanged() {

            }
        });
    }

    @Override
    public void onBackPressed() {

    }
}
