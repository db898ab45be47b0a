/*
 * Presents a driver's stop menu: a two-page grid of activity choices whose enabled state comes
 * from the blocked activity kept by PreferencesAsistent, the tachograph reading published by
 * APIService and the active order fetched through ProConnectSdk. onResume starts APIService,
 * builds the grid through getReadyForRender, fills the order and activity labels, and registers
 * listeners that repeat those steps when APIService reports changes. getReadyForRender fetches the
 * order in an SDK task and hands it to renderMenu on the UI thread. A grid click dispatches by
 * designation to an action method that blocks or ends an activity, sends a start or end
 * WebFleetMessage, or opens a dialog activity. The View-taking methods open other screens and
 * finish this one.
 */
package cz.quanotix.orderkiss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;
import com.obsatro.telematics.proconnectsdk.api.ProConnectTask;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderType;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetFunctionalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

import cz.quanotix.orderkiss.adapters.ActivityMenuAdapter;
import cz.quanotix.orderkiss.background.APIService;
import cz.quanotix.orderkiss.dialogs.DialogNakladka;
import cz.quanotix.orderkiss.dialogs.DialogNaves;
import cz.quanotix.orderkiss.dialogs.DialogServis;
import cz.quanotix.orderkiss.dialogs.DialogTankovani;
import cz.quanotix.orderkiss.dialogs.DialogVykladka;
import cz.quanotix.orderkiss.objects.ActivityMenuChoice;
import cz.quanotix.orderkiss.objects.EDCData;
import cz.quanotix.orderkiss.objects.WebFleetMessage;
import cz.quanotix.orderkiss.other.AuxiliaryClass;
import cz.quanotix.orderkiss.other.BridgeConn;
import cz.quanotix.orderkiss.other.PreferencesAsistent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Activities extends Activity {
    /**
     * Created in onCreate. Every order, state and vehicle lookup in this screen goes through
     * executeTask on this instance, and each task body receives the SDK as its own parameter,
     * which shadows this field.
     */
    ProConnectSdk proConnectSdk;

    /**
     * Its icon is switched between two envelope drawables by onUnreadedMessageChanged.
     */
    ImageButton messageButton;
    /**
     * Holds the blocked-activity and transport flags that renderMenu, the action methods and the
     * label writers read on each call; nothing here copies them into fields.
     */
    PreferencesAsistent preferencesAsistent;
    /**
     * Panel whose background writeOrderStatus switches between 0xFF0E8121 and 0xFF810E23.
     */
    RelativeLayout orderLayout;
    GridView gridView;
    /**
     * Replaced with a new instance on every renderMenu call.
     */
    ActivityMenuAdapter activityMenuAdapter;
    /**
     * actualOrder is the order title label and actualOrderDetails the detail label;
     * writeOrderStatus fills both, and inside its task a local Order named actualOrder shadows the
     * title field.
     */
    TextView actualOrder, actualOrderDetails;
    public ArrayList<ActivityMenuChoice> rendered;
    /**
     * Label for the blocked activity, written only by writeActivity.
     */
    TextView activity;
    /**
     * Current grid page, either 1 or 2, as set by moveMenuUp and moveMenuDown. Every re-render
     * passes it to AuxiliaryClass.getMenuList, and onResume uses it to restore which page button
     * is enabled.
     */
    int menuPage = 1;
    /**
     * True from onResume until onPause, so other code can tell whether this screen is in front;
     * being static, it is shared by all instances.
     */
    public static boolean isShowing;
    /**
     * Cleared when the blocked-activity dialog is closed through its button.
     */
    static boolean isShowingDialog;


    /**
     * Only binds views and the grid click listener. The grid contents and the rendered list come
     * from the getReadyForRender call that onResume makes, and the framework always runs onResume
     * after onCreate.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activities);
        // Bound to this activity as context; the tasks below call back into this activity through
        // startActivity and runOnUiThread.
        proConnectSdk = new ProConnectSdk(this);
        preferencesAsistent = new PreferencesAsistent(this);
        gridView = (GridView) findViewById(R.id.stop_menu_grid);
        activity = (TextView) findViewById(R.id.stop_menu_actualactivity);
        actualOrder = (TextView) findViewById(R.id.stop_menu_actual_command);
        actualOrderDetails = (TextView) findViewById(R.id.stop_menu_actual_command_details);
        orderLayout = (RelativeLayout) findViewById(R.id.stop_menu_ll2);
        messageButton = (ImageButton) findViewById(R.id.stop_menu_ab_message);
        // The designation strings in this switch must match the ones renderMenu tests. A new menu
        // entry needs both a case here and an enablement rule there, otherwise the reset at the
        // top of renderMenu keeps it disabled.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // Clicks are resolved against rendered as filled by the last renderMenu run, so
                // enablement is not recomputed at click time. The end choice is force-enabled
                // (getMenuList), so it answers even while drawn disabled. Other disabled items,
                // including GRID_SPACE which is never enabled, show the permission toast instead.
                if (rendered.get(i).isEnabled() || rendered.get(i).isForceEnabled()) {
                    switch (rendered.get(i).getDesignation()) {
                        case "DOPRAVNI_ZACPA":
                            actionDopravniZacpa();
                            break;
                        case "CEKANI":
                            actionCekani();
                            break;
                        case "ODPOCINEK":
                            actionOdpocinek();
                            break;
                        case "PORUCHA/NEHODA":
                            actionPorucha();
                            break;
                        case "TANKOVANI":
                            actionTankovani();
                            break;
                        case "VYKLADKA":
                            actionVykladka();
                            break;
                        case "NAKLADKA":
                            actionNakladka();
                            break;
                        case "PRIPOJENI_NAVESU":
                            actionPripojeniNavesu();
                            break;
                        case "ODPOJENI_NAVESU":
                            actionOdpojeniNavesu();
                            break;
                        case "SERVIS":
                            actionServis();
                            break;
                        // Ends whatever is currently blocked instead of starting anything; the
                        // routing by blocked designation is in actionZrusitAktivitu.
                        case "ZRUSIT_AKTIVITU":
                            actionZrusitAktivitu();
                            break;

                    }
                } else {
                    Toast.makeText(Activities.this, getString(R.string.NA_SPUSTENI_NEMATE_OPRAVNENI), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Toggles the SERVIS activity. With an other order active it only opens DialogServis.
     * Otherwise a call while nothing is blocked blocks SERVIS and reports the start, and a call
     * while SERVIS is the blocked designation ends it and opens the transport plan. If a different
     * designation is blocked, neither branch runs and the driver sees no message. renderMenu never
     * enables SERVIS while anything is blocked, so the ending branch is reached through
     * actionZrusitAktivitu.
     */
    public void actionServis() {
        if (preferencesAsistent.isOtherOrder()) {
            Intent intent = new Intent(this, DialogServis.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else {
            // Because && binds tighter than ||, this reads as "not blocked, or blocked with
            // SERVIS".
            if (!preferencesAsistent.isBlocked() || preferencesAsistent.isBlocked() && preferencesAsistent.getBlockedDesignation().equals("SERVIS")) {
                if (!preferencesAsistent.isBlocked()) {
                    // blockActivity runs on the calling thread before the SDK task starts. It does
                    // not depend on whether the task later finds an active order.
                    BridgeConn.blockActivity(this, getString(R.string.SERVIS), "SERVIS");
                    proConnectSdk.executeTask(new ProConnectTask<Object>() {
                        @Override
                        protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                            Order order = proConnectSdk.getOrderClient().getActiveOrder();
                            if (order != null) {
                                // The start message SP carries the active order number as
                                // parameter p, and it is sent only when an active order exists.
                                WebFleetMessage webFleetMessage = new WebFleetMessage("SP", WebFleetMessage.EndType.ZACATEK);
                                webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", order.number));
                                BridgeConn.sendWebfleetMessage(Activities.this, webFleetMessage);
                                // STARTED_WORK is requested only when the order lists it in
                                // allowedFunctionalOrderStates. Otherwise the driver gets the
                                // NELZE_NASTAVIT_STAV_PRIKAZU toast, posted through runOnUiThread
                                // like the other toasts in these task bodies.
                                if (order.allowedFunctionalOrderStates.contains(FunctionalOrderState.STARTED_WORK)) {
                                    proConnectSdk.getOrderClient().setFunctionalOrderState(new SetFunctionalOrderStateRequest(order.id, FunctionalOrderState.STARTED_WORK));
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(Activities.this, Activities.this.getResources().getString(R.string.NELZE_NASTAVIT_STAV_PRIKAZU), Toast.LENGTH_LONG).show();
                                        }
                                    });

                                }
                            }

                            return null;
                        }

                        // Runs when the SDK task fails. Nothing here undoes the block set above;
                        // the driver only sees the NEPODARILO_NASTAVIT_STAV_PRIKAZU toast.
                        @Override
                        protected void onFailure(ErrorInfo errorInfo) {
                            super.onFailure(errorInfo);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Activities.this, Activities.this.getResources().getString(R.string.NEPODARILO_NASTAVIT_STAV_PRIKAZU), Toast.LENGTH_LONG).show();

                                }
                            });

                        }
                    });

                } else {
                    // The unblock and its BYLA_UKONCENA toast happen before the SDK task, so they
                    // take effect even if the task fails or finds no active order.
                    unblockActivity(true);
                    proConnectSdk.executeTask(new ProConnectTask<Object>() {
                        @Override
                        protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                            Order order = proConnectSdk.getOrderClient().getActiveOrder();
                            if (order != null) {
                                // This end message pairs with the SP start message above and
                                // carries the same p parameter.
                                WebFleetMessage webFleetMessage = new WebFleetMessage("SP", WebFleetMessage.EndType.KONEC);
                                webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", order.number));
                                BridgeConn.sendWebfleetMessage(Activities.this, webFleetMessage);
                                // finalBase stays empty when the second getActiveOrder call
                                // returns null, and PlanPrepravy then receives an empty
                                // transport_mask.
                                String finalBase = "";
                                if(proConnectSdk.getOrderClient().getActiveOrder()!=null){
                                    finalBase = AuxiliaryClass.getOrderBase(proConnectSdk.getOrderClient().getActiveOrder().number);
                                }
                                // Sets the technical state FINISHED after the end message has been
                                // sent. The plan screen is posted only after this call returns.
                                proConnectSdk.getOrderClient().setTechnicalOrderState(new SetTechnicalOrderStateRequest(order.id, TechnicalOrderState.FINISHED));
                                // Copied into a final local so the Runnable below can capture it.
                                final String orderBase = finalBase;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(Activities.this, PlanPrepravy.class);
                                        intent.putExtra("transport_mask", orderBase);
                                        // This hand-off after ending SERVIS uses mode 1.
                                        // showMenuPlan opens the same screen with mode 2 and the
                                        // stored active transportation as transport_mask.
                                        intent.putExtra("mode", 1);
                                        startActivity(intent);
                                    }
                                });
                            }
                            return null;
                        }

                        // By the time this runs, the unblock above has already happened, so a
                        // failure here shows the toast without restoring the block.
                        @Override
                        protected void onFailure(ErrorInfo errorInfo) {
                            super.onFailure(errorInfo);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Activities.this, Activities.this.getResources().getString(R.string.NEPODARILO_NASTAVIT_STAV_PRIKAZU), Toast.LENGTH_LONG).show();

                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Both DialogNaves launches differ only in the ODPOJENI extra: false here, true in
     * actionOdpojeniNavesu. Neither blocks anything from this screen.
     */
    public void actionPripojeniNavesu() {
        Intent intent = new Intent(this, DialogNaves.class);
        intent.putExtra("ODPOJENI", false);
        startActivity(intent);
    }

    public void actionOdpojeniNavesu() {
        Intent intent = new Intent(this, DialogNaves.class);
        intent.putExtra("ODPOJENI", true);
        startActivity(intent);

    }

    /**
     * The four timed activities share one pattern: block with a display string and a designation,
     * send a ZACATEK message with a fixed code, then show the blocked dialog. The designation must
     * equal the matching case in renderMenu and actionZrusitAktivitu, which later sends the CE
     * KONEC message to end it.
     */
    public void actionCekani() {
        BridgeConn.blockActivity(this, getString(R.string.CEKANI), "CEKANI");
        BridgeConn.sendWebfleetMessage(this, new WebFleetMessage("CE", WebFleetMessage.EndType.ZACATEK));
        activityBlocked();
    }

    /**
     * Same pattern with the designation PORUCHA/NEHODA and code PX. The slash is part of the
     * designation and must match the other comparisons exactly.
     */
    public void actionPorucha() {
        BridgeConn.blockActivity(this, getString(R.string.PORUCHA_NEHODA), "PORUCHA/NEHODA");
        BridgeConn.sendWebfleetMessage(this, new WebFleetMessage("PX", WebFleetMessage.EndType.ZACATEK));
        activityBlocked();
    }

    /**
     * Same pattern with the designation ODPOCINEK and code OD.
     */
    public void actionOdpocinek() {
        BridgeConn.blockActivity(this, getString(R.string.ODPOCINEK), "ODPOCINEK");
        BridgeConn.sendWebfleetMessage(this, new WebFleetMessage("OD", WebFleetMessage.EndType.ZACATEK));
        activityBlocked();

    }

    /**
     * Same pattern with DOPRAVNI_ZACPA and code DZ. It also calls APIService.resetStopWatchdog
     * before the dialog, which none of the other three start actions do.
     */
    public void actionDopravniZacpa() {
        BridgeConn.blockActivity(this, getString(R.string.DOPRAVNI_ZACPA), "DOPRAVNI_ZACPA");
        BridgeConn.sendWebfleetMessage(this, new WebFleetMessage("DZ", WebFleetMessage.EndType.ZACATEK));
        APIService.resetStopWatchdog();
        activityBlocked();
    }

    /**
     * Opens DialogTankovani with no extras; unlike the NAKLADKA and VYKLADKA launches, it makes no
     * SDK call.
     */
    public void actionTankovani() {
        startActivity(new Intent(this, DialogTankovani.class));
    }

    /**
     * Builds the DialogNakladka intent inside an SDK task because both the order number and the
     * SPZ value come from the SDK. Worked cases for SPZ: vehicle details with objectNumber set put
     * that value; details present but objectNumber null put no SPZ extra at all; null details put
     * "UNKNOWN". ORDER_NUMBER is left out when there is no active order.
     */
    public void actionNakladka() {
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                Intent intent = new Intent(Activities.this, DialogNakladka.class);
                Order order = proConnectSdk.getOrderClient().getActiveOrder();
                if (order != null) {
                    intent.putExtra("ORDER_NUMBER", order.number);
                }
                // getVehicleDetails is called again for each check rather than stored in a local.
                if (proConnectSdk.getVehicleDetailsClient().getVehicleDetails() != null) {
                    if (proConnectSdk.getVehicleDetailsClient().getVehicleDetails().objectNumber != null) {
                        intent.putExtra("SPZ", proConnectSdk.getVehicleDetailsClient().getVehicleDetails().objectNumber);
                    }
                } else {
                    intent.putExtra("SPZ", "UNKNOWN");
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return null;
            }

            // Failure only calls the base handler, so no dialog opens and the driver gets no
            // message.
            @Override
            protected void onFailure(ErrorInfo errorInfo) {
                super.onFailure(errorInfo);
            }
        });
    }

    /**
     * Mirror of actionNakladka that opens DialogVykladka. The ORDER_NUMBER and SPZ rules are
     * identical, including "UNKNOWN" when vehicle details are null and no SPZ when objectNumber is
     * null.
     */
    public void actionVykladka() {
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                Intent intent = new Intent(Activities.this, DialogVykladka.class);
                Order order = proConnectSdk.getOrderClient().getActiveOrder();
                if (order != null) {
                    intent.putExtra("ORDER_NUMBER", order.number);

                }
                if (proConnectSdk.getVehicleDetailsClient().getVehicleDetails() != null) {
                    if (proConnectSdk.getVehicleDetailsClient().getVehicleDetails().objectNumber != null) {
                        intent.putExtra("SPZ", proConnectSdk.getVehicleDetailsClient().getVehicleDetails().objectNumber);
                    }

                } else {
                    intent.putExtra("SPZ", "UNKNOWN");
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return null;
            }

            // As in actionNakladka, a failure opens nothing and shows nothing.
            @Override
            protected void onFailure(ErrorInfo errorInfo) {
                super.onFailure(errorInfo);
            }
        });
    }


    /**
     * Called right after one of the four timed activities is blocked. getReadyForRender only
     * schedules a redraw, so the grid updates once the SDK task finishes, while writeActivity
     * updates the label at once. setCancelable(false) stops back or an outside touch from closing
     * the dialog, so its button is the only way out.
     */
    public void activityBlocked() {
        getReadyForRender(AuxiliaryClass.getMenuList(this, menuPage));
        writeActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated with a null parent because the AlertDialog provides the container through
        // setView.
        View view = layoutInflater.inflate(R.layout.stop_menu_blockedactivity, null);
        builder.setView(view);
        final Button skip = (Button) view.findViewById(R.id.blockedactivity_submit);

        TextView content = (TextView) view.findViewById(R.id.blockedactivity_content);
        // Uses the display name from getBlockedActivity rather than the designation, so it shows
        // the block the calling action has just set.
        content.setText(getResources().getString(R.string.JE_SPUSTENA_AKTIVITA1) + " " + preferencesAsistent.getBlockedActivity() + "\n");
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowingDialog = false;
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Ends the current block according to its stored designation. JIZDA cannot be ended here and
     * only gets the AKTIVITU_JIZDA_UKONCIT toast. For TANKOVANI, VYKLADKA, NAKLADKA,
     * PRIPOJENI_NAVESU, ODPOJENI_NAVESU and SERVIS it reruns the starting action. Any other
     * blocked designation matches no case and nothing happens.
     */
    public void actionZrusitAktivitu() {
        if (preferencesAsistent.isBlocked()) {
            if (preferencesAsistent.getBlockedDesignation().equals("JIZDA")) {
                Toast.makeText(this, getResources().getString(R.string.AKTIVITU_JIZDA_UKONCIT), Toast.LENGTH_LONG).show();
            } else {
                switch (preferencesAsistent.getBlockedDesignation()) {
                    // These four send the KONEC message for their code and unblock with ended=true,
                    // so the toast uses the BYLA_UKONCENA text.
                    case "DOPRAVNI_ZACPA": {
                        BridgeConn.sendWebfleetMessage(this, new WebFleetMessage("DZ", WebFleetMessage.EndType.KONEC));
                        unblockActivity(true);
                        break;
                    }
                    case "CEKANI": {
                        BridgeConn.sendWebfleetMessage(this, new WebFleetMessage("CE", WebFleetMessage.EndType.KONEC));
                        unblockActivity(true);
                        break;
                    }
                    case "ODPOCINEK": {
                        BridgeConn.sendWebfleetMessage(this, new WebFleetMessage("OD", WebFleetMessage.EndType.KONEC));
                        unblockActivity(true);
                        break;
                    }
                    case "PORUCHA/NEHODA": {
                        BridgeConn.sendWebfleetMessage(this, new WebFleetMessage("PX", WebFleetMessage.EndType.KONEC));
                        unblockActivity(true);

                        break;
                    }
                    // These cases reopen the dialog that the starting click opens. This method
                    // sends no end message and no unblock for them.
                    case "TANKOVANI":
                        actionTankovani();
                        break;
                    case "VYKLADKA":
                        actionVykladka();
                        break;
                    case "NAKLADKA":
                        actionNakladka();
                        break;
                    case "PRIPOJENI_NAVESU":
                        actionPripojeniNavesu();
                        break;
                    case "ODPOJENI_NAVESU":
                        actionOdpojeniNavesu();
                        break;
                    // actionServis takes its ending branch only when isOtherOrder is false; with
                    // an other order it opens DialogServis again.
                    case "SERVIS":
                        actionServis();
                        break;
                }

            }
        } else {
            // Reached when nothing is blocked. renderMenu also leaves the end choice disabled
            // then, but the force-enabled flag still routes the click here.
            Toast.makeText(this, getResources().getString(R.string.NENI_SPUSTENA_AKTIVITA), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * The display name is read before BridgeConn.unblockActivity so the toast can still name the
     * activity. ended=true picks the BYLA_UKONCENA text and false picks BYLA_ZRUSENA. The method
     * always returns true.
     */
    public boolean unblockActivity(boolean ended) {
        String activityToClose = preferencesAsistent.getBlockedActivity();
        BridgeConn.unblockActivity(this);
        if (ended) {
            Toast.makeText(this, getResources().getString(R.string.AKTIVITA) + " " + activityToClose + " " + getResources().getString(R.string.BYLA_UKONCENA), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getResources().getString(R.string.AKTIVITA) + " " + activityToClose + " " + getResources().getString(R.string.BYLA_ZRUSENA), Toast.LENGTH_LONG).show();
        }
        return true;
    }


    /**
     * Shows page 1 and enables only the down button. Each of moveMenuUp, moveMenuDown and onResume
     * leaves the two buttons in opposite states, with the one for the current page disabled. The
     * View argument is unused.
     */
    public void moveMenuUp(View v) {
        menuPage = 1;
        getReadyForRender(AuxiliaryClass.getMenuList(this, menuPage));
        Button up = (Button) findViewById(R.id.stop_menu_moveup);
        Button down = (Button) findViewById(R.id.stop_menu_movedown);
        up.setEnabled(false);
        down.setEnabled(true);
    }

    /**
     * Shows page 2 and enables only the up button. The View argument is unused here too.
     */
    public void moveMenuDown(View v) {
        menuPage = 2;
        getReadyForRender(AuxiliaryClass.getMenuList(this, menuPage));
        Button up = (Button) findViewById(R.id.stop_menu_moveup);
        Button down = (Button) findViewById(R.id.stop_menu_movedown);
        up.setEnabled(true);
        down.setEnabled(false);
    }

    /**
     * Opens the message screen without a transition animation and finishes this one, so it is not
     * kept below the new screen. The View argument is unused.
     */
    public void showMessageClient(View type) {
        Intent intent = new Intent(this, MessageClient.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    /**
     * Like showMessageClient, this replaces this screen with MenuHlaseni.
     */
    public void showMenuHlaseni(View v) {
        Intent intent = new Intent(this, MenuHlaseni.class);
        startActivity(intent);
        finish();
    }

    /**
     * Opens ZacatekPrepravy with viewOnly set to true and finishes this screen.
     */
    public void showMenuPrepravy(View v) {
        Intent intent = new Intent(this, ZacatekPrepravy.class);
        intent.putExtra("viewOnly", true);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the plan for the stored active transportation in mode 2. With no active
     * transportation, it stays on this screen and shows a short NENI_AKTIVNI_PREPRAVA toast.
     */
    public void showMenuPlan(View v) {
        if (preferencesAsistent.isActiveTransportation()) {
            Intent intent = new Intent(this, PlanPrepravy.class);
            intent.putExtra("transport_mask", preferencesAsistent.getActiveTransportation());
            intent.putExtra("mode", 2);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, getResources().getString(R.string.NENI_AKTIVNI_PREPRAVA), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the detail of the active order through AuxiliaryClass.showCommandDetail on the UI
     * thread. With no active order, or when the task fails, nothing is shown.
     */
    public void vehicleStopDialogCLine(View v) {
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                // Declared final so the Runnable below can capture it.
                final Order order = proConnectSdk.getOrderClient().getActiveOrder();
                if (order != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AuxiliaryClass.showCommandDetail(Activities.this, order);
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
     * Fetches the active order in an SDK task, then calls renderMenu with it on the UI thread. The
     * choice list is captured as passed, so the page it was built for is fixed at call time even
     * if menuPage changes before the task finishes. On failure nothing is redrawn, and the grid
     * and rendered keep their previous content.
     */
    public void getReadyForRender(final ArrayList<ActivityMenuChoice> activityMenuChoices) {
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {

                // May be null; every renderMenu rule that checks an order type then fails its null
                // check and leaves the item off.
                final Order actualOrder = proConnectSdk.getOrderClient().getActiveOrder();
                Activities.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        renderMenu(activityMenuChoices, actualOrder);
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

    /**
     * Recomputes each item's enabled flag from the preference flags, the TACHO preference and
     * driver 1's tachograph activity, then installs a new adapter. Every item is first reset to
     * disabled, so each rule below can only enable it, and an item whose designation matches no
     * rule stays disabled. The flags are set on the ActivityMenuChoice objects that were passed
     * in.
     */
    public void renderMenu(final ArrayList<ActivityMenuChoice> activityMenuChoices, Order actualOrder) {


        final ArrayList<ActivityMenuChoice> finalItems = new ArrayList<>();
        // Defaults to Unlogged, and that value remains when the tacho is inactive or
        // APIService.edcData is still null. No rule enables on Unlogged. Example: with TACHO=VDO
        // and no EDC data yet, every driver-state check below fails.
        EDCData.Activity driverEDCActivity = EDCData.Activity.Unlogged;
        boolean activeTransport = preferencesAsistent.isActiveTransportation();
        boolean anyTransportPaused = preferencesAsistent.isAnyTransportPaused();
        boolean activeOtherTransport = preferencesAsistent.isActiveOtherTransportation();
        boolean activeServisDrive = preferencesAsistent.isActiveServisDrive();
        // Read once here. Every comparison below happens only after isBlocked is true, so its
        // value when nothing is blocked never decides anything.
        String blockedActivity = preferencesAsistent.getBlockedDesignation();
        // TACHO defaults to "X" when absent. Only STR and VDO count as an active tacho, and
        // APIService.temporalyBlockedTACHO overrides both. Example: TACHO=STR with that flag set
        // gives activeTacho=false, so every rule takes its no-tacho branch.
        String type = PreferenceManager.getDefaultSharedPreferences(this).getString("TACHO", "X");
        boolean activeTacho = (type.equals("STR") || type.equals("VDO")) && !APIService.temporalyBlockedTACHO;

        if (activeTacho) {
            // Only driver 1's activity gates the menu; driver 2 appears in the tacho panel but is
            // never read here.
            if (APIService.edcData != null) {
                driverEDCActivity = APIService.edcData.getDriver1();
            }


        }

        for (ActivityMenuChoice item : activityMenuChoices) {
            item.setEnabled(false);
            // The end choice is enabled for any blocked designation except JIZDA, matching
            // actionZrusitAktivitu, which refuses to end JIZDA.
            if (item.getDesignation().equals("ZRUSIT_AKTIVITU")) {
                if (preferencesAsistent.isBlocked() && !blockedActivity.equals("JIZDA")) {
                    item.setEnabled(true);
                }

            } else {
                if (item.getDesignation().equals("GRID_SPACE")) {

                    //DO NOTHING
                } else if (item.getDesignation().equals("NAKLADKA")) {
                    if (preferencesAsistent.isBlocked()) {
                        if (blockedActivity.equals(item.getDesignation())) {
                            item.setEnabled(true);
                        }
                    } else {
                        if (activeTacho) {
                            if (driverEDCActivity == EDCData.Activity.Work) {
                                if (activeTransport) {
                                    if (actualOrder != null) {
                                        if (actualOrder.type == OrderType.PICKUP) {
                                            item.setEnabled(true);
                                        }
                                    }
                                } else if (activeOtherTransport) {
                                    item.setEnabled(true);
                                }
                            }
                        } else {

                            if (activeTransport) {
                                if (actualOrder != null) {
                                    if (actualOrder.type == OrderType.PICKUP) {
                                        item.setEnabled(true);
                                    }
                                }


                            } else if (activeOtherTransport) {
                                item.setEnabled(true);
                            }
                        }
                    }

                } else if (item.getDesignation().equals("VYKLADKA")) {
                    if (preferencesAsistent.isBlocked()) {
                        if (blockedActivity.equals(item.getDesignation())) {
                            item.setEnabled(true);
                        }
                    } else {
                        if (activeTacho) {
                            if (driverEDCActivity == EDCData.Activity.Work) {
                                if (activeTransport) {
                                    if (actualOrder != null) {
                                        if (actualOrder.type == OrderType.DELIVERY) {
                                            item.setEnabled(true);
                                        }
                                    }
                                } else if (activeOtherTransport) {
                                    item.setEnabled(true);
                                }
                            }
                        } else {

                            if (activeTransport) {
                                if (actualOrder != null) {
                                    if (actualOrder.type == OrderType.DELIVERY) {
                                        item.setEnabled(true);
                                    }
                                }


                            } else if (activeOtherTransport) {
                                item.setEnabled(true);
                            }
                        }
                    }
                } else if (item.getDesignation().equals("ODPOCINEK")) {
                    if (preferencesAsistent.isBlocked()) {
                        item.setEnabled(false);
                    } else {
                        if (activeTacho) {
                            if (driverEDCActivity == EDCData.Activity.Rest) {
                                item.setEnabled(true);
                            }
                        } else {
                            item.setEnabled(true);
                        }
                    }

                } else if (item.getDesignation().equals("CEKANI")) {
                    if (preferencesAsistent.isBlocked()) {
                        item.setEnabled(false);
                    } else {
                        if (!anyTransportPaused) {
                            if (activeTacho) {
                                if (driverEDCActivity == EDCData.Activity.Available) {
                                    item.setEnabled(true);
                                }
                            } else {
                                item.setEnabled(true);
                            }
                        }

                    }

                } else if (item.getDesignation().equals("DOPRAVNI_ZACPA")) {
                    if (preferencesAsistent.isBlocked()) {
                        item.setEnabled(false);
                        if (preferencesAsistent.getBlockedDesignation().equalsIgnoreCase("JIZDA")) {
                            item.setEnabled(true);
                        }
                    } else {
                        if (!activeOtherTransport && !activeServisDrive) {
                            if (activeTransport) {
                                item.setEnabled(true);
                            } else {
                                if (!anyTransportPaused) {
                                    if (activeTacho) {
                                        if (driverEDCActivity == EDCData.Activity.Work || driverEDCActivity == EDCData.Activity.Drive) {
                                            item.setEnabled(true);
                                        }
                                    } else {
                                        item.setEnabled(true);
                                    }
                                }
                            }
                        } else {
                            //Active other transport or service drive
                            item.setEnabled(true);
                        }
                    }


                } else if (item.getDesignation().equals("TANKOVANI")) {
                    if (preferencesAsistent.isBlocked()) {
                        if (blockedActivity.equals(item.getDesignation())) {
                            item.setEnabled(true);
                        }
                    } else {
                        if (!activeOtherTransport && !activeServisDrive) {
                            if (activeTransport) {
                                item.setEnabled(true);
                            } else {
                                if (!anyTransportPaused) {
                                    if (activeTacho) {
                                        if (driverEDCActivity == EDCData.Activity.Work) {
                                            item.setEnabled(true);
                                        }
                                    } else {
                                        item.setEnabled(true);
                                    }
                                }
                            }
                        } else {
                            //Active other transport or service drive
                            item.setEnabled(true);
                        }
                    }

                } else if (item.getDesignation().equals("PORUCHA/NEHODA")) {
                    if (preferencesAsistent.isBlocked()) {
                        item.setEnabled(false);
                    } else {
                        if (activeTransport && !activeServisDrive || activeOtherTransport) {

                        } else {

                            if (activeTacho) {
                                if (driverEDCActivity == EDCData.Activity.Work) {
                                    item.setEnabled(true);
                                }
                            } else {
                                item.setEnabled(true);
                            }
                        }
                    }


                } else if (item.getDesignation().equals("PRIPOJENI_NAVESU")) {
                    if (preferencesAsistent.isBlocked()) {
                        if (blockedActivity.equals(item.getDesignation())) {
                            item.setEnabled(true);
                        }
                    } else {
                        if (activeTacho) {
                            if (driverEDCActivity == EDCData.Activity.Work) {
                                item.setEnabled(true);
                            }
                        } else {
                            item.setEnabled(true);
                        }
                    }

                } else if (item.getDesignation().equals("ODPOJENI_NAVESU")) {
                    if (preferencesAsistent.isBlocked()) {
                        if (blockedActivity.equals(item.getDesignation())) {
                            item.setEnabled(true);
                        }
                    } else {
                        if (activeTacho) {
                            if (driverEDCActivity == EDCData.Activity.Work) {
                                item.setEnabled(true);
                            }
                        } else {
                            item.setEnabled(true);
                        }
                    }

                } else if (item.getDesignation().equals("SERVIS")) {
                    if (preferencesAsistent.isBlocked()) {
                        item.setEnabled(false);
                    } else {
                        if (activeTacho) {
                            if (driverEDCActivity == EDCData.Activity.Work) {
                                if (activeTransport) {
                                    if (actualOrder != null) {
                                        if (actualOrder.type == OrderType.SERVICE) {
                                            item.setEnabled(true);
                                        }
                                    }
                                } else if (activeOtherTransport || activeServisDrive) {
                                    item.setEnabled(true);
                                }
                            }
                        } else {

                            if (activeTransport) {
                                if (actualOrder != null) {
                                    if (actualOrder.type == OrderType.SERVICE) {
                                        item.setEnabled(true);
                                    }
                                }


                            } else if (activeOtherTransport || activeServisDrive) {
                                item.setEnabled(true);
                            }
                        }
                    }

                } else if (item.getDesignation().equals("UKON_NA_CESTE")) {
                    if (preferencesAsistent.isBlocked() && blockedActivity.equals(item.getDesignation())) {
                        item.setEnabled(false);
                    } else {
                        if (activeServisDrive) {
                            if (activeTacho) {
                                if (driverEDCActivity == EDCData.Activity.Work) {
                                    item.setEnabled(true);
                                }
                            } else {
                                item.setEnabled(true);
                            }
                        }
                    }
                }

            }
            finalItems.add(item);

        }
        activityMenuAdapter = new ActivityMenuAdapter(Activities.this, activityMenuChoices);
        gridView.setAdapter(activityMenuAdapter);
        // rendered holds the same item objects, in the same order, as the list given to the
        // adapter, because every item is appended to finalItems. Grid position i in the click
        // listener therefore maps to rendered.get(i). It is assigned only here, after the adapter
        // is set.
        rendered = finalItems;


    }

    /**
     * Fills the order title, the detail label and the panel background. An other order is handled
     * directly from preferences: getOtherOrderType 0 shows SERVISNI_JIZDA and any other value
     * shows NEPLANOVANA_PREPRAVA, and the detail label is left unchanged. Otherwise the active
     * order is fetched in an SDK task and the result is posted with runOnUiThread.
     */
    public void writeOrderStatus() {
        if (preferencesAsistent.isOtherOrder()) {
            orderLayout.setBackgroundColor(0xFF0E8121);
            if (preferencesAsistent.getOtherOrderType() == 0) {
                actualOrder.setText(getResources().getString(R.string.SERVISNI_JIZDA));
            } else {
                actualOrder.setText(getResources().getString(R.string.NEPLANOVANA_PREPRAVA));
            }
        } else {
            proConnectSdk.executeTask(new ProConnectTask<Object>() {
                @Override
                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {

                    // Assigned inside the task and declared final so the Runnable below can read
                    // them.
                    final String actualOrderContent, actualOrderDetailContent;
                    // This local shadows the actualOrder TextView field, so the Runnables reach
                    // the label as Activities.this.actualOrder.
                    Order actualOrder = proConnectSdk.getOrderClient().getActiveOrder();
                    String base = "";

                    if (actualOrder != null) {
                        // Each listed type gives an upper-cased label followed by ", ". A type
                        // with no case leaves base empty, so the title starts with the time.
                        switch (actualOrder.type) {
                            case PICKUP:

                                base = getResources().getString(R.string.NAKLADKA).toUpperCase() + ", ";
                                break;
                            case DELIVERY:

                                base = getResources().getString(R.string.VYKLADKA).toUpperCase() + ", ";
                                break;
                            case SERVICE:
                                base = getResources().getString(R.string.SERVIS).toUpperCase() + ", ";
                                break;
                            case UNKNOWN:

                                base = getResources().getString(R.string.NEZNAME).toUpperCase() + ", ";
                                break;
                        }
                        // plannedArrival is used as epoch milliseconds and formatted with the
                        // pattern dd.MM. HH:mm in the default locale and time zone; a null value
                        // shows CAS_NEUDAN instead. The finished title is type, time, order number
                        // and destination, joined by ", ".
                        if (actualOrder.plannedArrival != null) {
                            base += new SimpleDateFormat("dd.MM. HH:mm").format(new Date(actualOrder.plannedArrival)) + ", ";
                        } else {
                            base += getResources().getString(R.string.CAS_NEUDAN) + ", ";
                        }
                        base += actualOrder.number + ", ";
                        actualOrderContent = base + actualOrder.destinationDescription;
                        actualOrderDetailContent = actualOrder.description;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // 0xFF0E8121 is used when an order is present or an other order is
                                // active; the three branches below without an order use
                                // 0xFF810E23.
                                orderLayout.setBackgroundColor(0xFF0E8121);
                                if (Activities.this.actualOrder != null) {
                                    Activities.this.actualOrder.setText(actualOrderContent);
                                }
                                if (Activities.this.actualOrderDetails != null) {
                                    Activities.this.actualOrderDetails.setText(actualOrderDetailContent);
                                }
                            }
                        });

                    } else if (preferencesAsistent.isActiveTransportation()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Activities.this.actualOrder.setText("----");
                                actualOrderDetails.setText(getResources().getString(R.string.PREPRAVA) + ": " + preferencesAsistent.getActiveTransportation());
                                orderLayout.setBackgroundColor(0xFF810E23);
                            }
                        });

                    } else {
                        // Neither an order nor an active transportation: a paused transport shows
                        // PRERUSENA_PREPRAVA in capitals, and otherwise both labels show "----".
                        if (preferencesAsistent.isAnyTransportPaused()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Activities.this.actualOrder.setText(getResources().getString(R.string.PRERUSENA_PREPRAVA).toUpperCase());
                                    actualOrderDetails.setText("----");
                                    orderLayout.setBackgroundColor(0xFF810E23);
                                }
                            });

                        } else {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Activities.this.actualOrder.setText("----");
                                    actualOrderDetails.setText("----");
                                    orderLayout.setBackgroundColor(0xFF810E23);
                                }
                            });
                        }
                    }

                    return null;
                }

                // On failure, both labels and the background keep what they showed before.
                @Override
                protected void onFailure(final ErrorInfo errorInfo) {
                    super.onFailure(errorInfo);
                }
            });
        }
    }


    /**
     * Writes the blocked activity into the activity label. A blocked time other than -1 gives "OD:
     * <time> - <name>" and calls APIService.requestCloseEnterActivityDialog; -1 shows just the
     * name. With nothing blocked, the label shows "----".
     */
    public void writeActivity() {
        try {
            if (preferencesAsistent.isBlocked()) {
                if (preferencesAsistent.getBlockedTime() != -1) {
                    activity.setText(getResources().getString(R.string.OD) + ": " + preferencesAsistent.getBlockedTimeString() + " - " + preferencesAsistent.getBlockedActivity());
                    APIService.requestCloseEnterActivityDialog();
                } else {
                    activity.setText(preferencesAsistent.getBlockedActivity());
                }
            } else {
                activity.setText("----");
            }
        } catch (Exception e) {

        }

    }


    /**
     * Left empty so the back key does nothing on this screen; it is left only through the show
     * methods, which finish it.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Clearing isShowing here pairs with setting it in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isShowing = false;
    }

    /**
     * Every resume redoes the setup. It starts APIService through BridgeConn, schedules a grid
     * render for menuPage, refreshes both labels, restores the page buttons and registers both
     * APIService listeners again with this activity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;
        BridgeConn.runService(this, APIService.class);
        getReadyForRender(AuxiliaryClass.getMenuList(this, menuPage));
        writeOrderStatus();
        writeActivity();
        final Button up = (Button) findViewById(R.id.stop_menu_moveup);
        final Button down = (Button) findViewById(R.id.stop_menu_movedown);
        if (menuPage == 1) {
            up.setEnabled(false);
            down.setEnabled(true);
        } else {
            up.setEnabled(true);
            down.setEnabled(false);
        }

        // The driver callbacks switch between these two panels: API driver changes show api, EDC
        // changes show tacho, and onTachoChangedToX hides both.
        final LinearLayout tacho = (LinearLayout) findViewById(R.id.driver_info_tacho);
        final LinearLayout api = (LinearLayout) findViewById(R.id.driver_info_api);

        APIService.setOnDriverChangedListener(this, new APIService.onStatusChanged() {
            @Override
            public void onAPIDriverChanged(final String user) {
                Activities.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tacho.setVisibility(LinearLayout.INVISIBLE);
                        api.setVisibility(LinearLayout.VISIBLE);


                        TextView content = (TextView) Activities.this.findViewById(R.id.driver_info_api_content);
                        // A null user is shown as NEPRIHLASEN.
                        if (user != null) {
                            content.setText(user);
                        } else {
                            content.setText(getString(R.string.NEPRIHLASEN));
                        }


                    }
                });

            }

            @Override
            public void onEDCDriverChanged(final EDCData edcData) {

                Activities.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tacho.setVisibility(LinearLayout.VISIBLE);
                        api.setVisibility(LinearLayout.INVISIBLE);

                        ImageView tachoDriver1 = (ImageView) Activities.this.findViewById(R.id.driver_info_tacho_icon1);
                        ImageView tachoDriver2 = (ImageView) Activities.this.findViewById(R.id.driver_info_tacho_icon2);
                        TextView cardDriver1 = (TextView) Activities.this.findViewById(R.id.driver_info_tacho_card1);
                        TextView cardDriver2 = (TextView) Activities.this.findViewById(R.id.driver_info_tacho_card2);
                        TextView timeDriver1 = (TextView) Activities.this.findViewById(R.id.driver_info_tacho_duration1);
                        TextView timeDriver2 = (TextView) Activities.this.findViewById(R.id.driver_info_tacho_duration2);
                        if (edcData != null) {
                            // An Unlogged driver 1 shows the not-inserted icon and NEPRIHLASEN and
                            // clears the duration text. Any other activity shows the card text and
                            // the matching activity icon.
                            if (edcData.getDriver1() == EDCData.Activity.Unlogged) {
                                tachoDriver1.setImageResource(R.drawable.icb_tacho_not_inserted);
                                cardDriver1.setText(getResources().getString(R.string.NEPRIHLASEN));
                                timeDriver1.setText("");
                                timeDriver1.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                cardDriver1.setText(edcData.getCard1());
                                switch (edcData.getDriver1()) {

                                    case Rest:
                                        tachoDriver1.setImageResource(R.drawable.icb_tacho_rest);
                                        break;
                                    case Available:
                                        tachoDriver1.setImageResource(R.drawable.icb_tacho_available);
                                        break;
                                    case Work:
                                        tachoDriver1.setImageResource(R.drawable.icb_tacho_work);
                                        break;
                                    case Drive:
                                        tachoDriver1.setImageResource(R.drawable.icb_tacho_drive);
                                        break;
                                }
                                // The duration code is matched as a string. 01, 03 and 05 show
                                // their TACHOSTAV text bold, black on yellow; 02, 04 and 06 show
                                // it bold, white on red; 00, 14 and 15 clear the text. A code with
                                // no case leaves the previous text and colors. Example: "04" gives
                                // TACHOSTAV4 in white on red.
                                switch (edcData.getDurationDriver1()) {
                                    case "00":
                                        timeDriver1.setText("");
                                        timeDriver1.setTextColor(Color.WHITE);
                                        timeDriver1.setBackgroundColor(Color.TRANSPARENT);
                                        timeDriver1.setTypeface(null, Typeface.NORMAL);

                                        break;
                                    case "01":
                                        timeDriver1.setText(getResources().getString(R.string.TACHOSTAV1));
                                        timeDriver1.setTextColor(Color.BLACK);
                                        timeDriver1.setBackgroundColor(Color.YELLOW);
                                        timeDriver1.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "02":
                                        timeDriver1.setText(getResources().getString(R.string.TACHOSTAV2));
                                        timeDriver1.setTextColor(Color.WHITE);
                                        timeDriver1.setBackgroundColor(Color.RED);
                                        timeDriver1.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "03":
                                        timeDriver1.setText(getResources().getString(R.string.TACHOSTAV3));
                                        timeDriver1.setTextColor(Color.BLACK);
                                        timeDriver1.setBackgroundColor(Color.YELLOW);
                                        timeDriver1.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "04":
                                        timeDriver1.setText(getResources().getString(R.string.TACHOSTAV4));
                                        timeDriver1.setTextColor(Color.WHITE);
                                        timeDriver1.setBackgroundColor(Color.RED);
                                        timeDriver1.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "05":
                                        timeDriver1.setText(getResources().getString(R.string.TACHOSTAV5));
                                        timeDriver1.setTextColor(Color.BLACK);
                                        timeDriver1.setBackgroundColor(Color.YELLOW);
                                        timeDriver1.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "06":
                                        timeDriver1.setText(getResources().getString(R.string.TACHOSTAV6));
                                        timeDriver1.setTextColor(Color.WHITE);
                                        timeDriver1.setBackgroundColor(Color.RED);
                                        timeDriver1.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "14":
                                        timeDriver1.setText("");
                                        timeDriver1.setTextColor(Color.WHITE);
                                        timeDriver1.setBackgroundColor(Color.TRANSPARENT);
                                        timeDriver1.setTypeface(null, Typeface.NORMAL);
                                        break;
                                    case "15":
                                        timeDriver1.setText("");
                                        timeDriver1.setTextColor(Color.WHITE);
                                        timeDriver1.setBackgroundColor(Color.TRANSPARENT);
                                        timeDriver1.setTypeface(null, Typeface.NORMAL);
                                        break;
                                }


                            }

                            // Driver 2 uses the same icon, card and duration mapping as driver 1,
                            // with its own views.
                            if (edcData.getDriver2() == EDCData.Activity.Unlogged) {
                                tachoDriver2.setImageResource(R.drawable.icb_tacho_not_inserted);
                                cardDriver2.setText(getResources().getString(R.string.NEPRIHLASEN));
                                timeDriver2.setText("");
                                timeDriver2.setTypeface(null, Typeface.NORMAL);
                                timeDriver2.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                cardDriver2.setText(edcData.getCard2());

                                switch (edcData.getDriver2()) {
                                    case Rest:
                                        tachoDriver2.setImageResource(R.drawable.icb_tacho_rest);
                                        break;
                                    case Available:
                                        tachoDriver2.setImageResource(R.drawable.icb_tacho_available);
                                        break;
                                    case Work:
                                        tachoDriver2.setImageResource(R.drawable.icb_tacho_work);
                                        break;
                                    case Drive:
                                        tachoDriver2.setImageResource(R.drawable.icb_tacho_drive);
                                        break;
                                }
                                switch (edcData.getDurationDriver2()) {
                                    case "00":
                                        timeDriver2.setText("");
                                        timeDriver2.setTextColor(Color.WHITE);
                                        timeDriver2.setBackgroundColor(Color.TRANSPARENT);
                                        timeDriver2.setTypeface(null, Typeface.NORMAL);
                                        break;
                                    case "01":
                                        timeDriver2.setText(getResources().getString(R.string.TACHOSTAV1));
                                        timeDriver2.setTextColor(Color.BLACK);
                                        timeDriver2.setBackgroundColor(Color.YELLOW);
                                        timeDriver2.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "02":
                                        timeDriver2.setText(getResources().getString(R.string.TACHOSTAV2));
                                        timeDriver2.setTextColor(Color.WHITE);
                                        timeDriver2.setBackgroundColor(Color.RED);
                                        timeDriver2.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "03":
                                        timeDriver2.setText(getResources().getString(R.string.TACHOSTAV3));
                                        timeDriver2.setTextColor(Color.BLACK);
                                        timeDriver2.setBackgroundColor(Color.YELLOW);
                                        timeDriver2.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "04":
                                        timeDriver2.setText(getResources().getString(R.string.TACHOSTAV4));
                                        timeDriver2.setTextColor(Color.WHITE);
                                        timeDriver2.setBackgroundColor(Color.RED);
                                        timeDriver2.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "05":
                                        timeDriver2.setText(getResources().getString(R.string.TACHOSTAV5));
                                        timeDriver2.setTextColor(Color.BLACK);
                                        timeDriver2.setBackgroundColor(Color.YELLOW);
                                        timeDriver2.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "06":
                                        timeDriver2.setText(getResources().getString(R.string.TACHOSTAV6));
                                        timeDriver2.setTextColor(Color.WHITE);
                                        timeDriver2.setBackgroundColor(Color.RED);
                                        timeDriver2.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "14":
                                        timeDriver2.setText("");
                                        timeDriver2.setTextColor(Color.WHITE);
                                        timeDriver2.setBackgroundColor(Color.TRANSPARENT);
                                        timeDriver2.setTypeface(null, Typeface.NORMAL);
                                        break;
                                    case "15":
                                        timeDriver2.setText("");
                                        timeDriver2.setTextColor(Color.WHITE);
                                        timeDriver2.setBackgroundColor(Color.TRANSPARENT);
                                        timeDriver2.setTypeface(null, Typeface.NORMAL);
                                        break;
                                }


                            }
                        }

                    }
                });


            }

            // Hides both driver panels, then re-renders because activeTacho in renderMenu depends
            // on the TACHO preference.
            @Override
            public void onTachoChangedToX() {
                Activities.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        tacho.setVisibility(LinearLayout.INVISIBLE);
                        api.setVisibility(LinearLayout.INVISIBLE);


                        //TACHO MODE CHANGED, REGENERATE MENU
                        getReadyForRender(AuxiliaryClass.getMenuList(Activities.this, menuPage));
                    }
                });

            }

            // Re-renders because several rules in renderMenu test driver 1's EDC activity.
            @Override
            public void onDriver1ChangedActivity() {
                Activities.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getReadyForRender(AuxiliaryClass.getMenuList(Activities.this, menuPage));
                    }
                });
            }
        });
        APIService.setOnGUIDataChagedListener(this, new APIService.onGUIDataChaged() {
            @Override
            public void onOrderHasBeenUpdated() {
                // writeOrderStatus starts before the re-render is posted. Both fetch the active
                // order in separate SDK tasks, so their results may arrive in either order.
                writeOrderStatus();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getReadyForRender(AuxiliaryClass.getMenuList(Activities.this, menuPage));

                    }
                });
            }

            @Override
            public void onActivityHasBeenChanged() {

                // writeActivity runs first, so the label is updated in the same UI step that
                // schedules the grid redraw.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeActivity();
                        getReadyForRender(AuxiliaryClass.getMenuList(Activities.this, menuPage));
                    }
                });


            }

            // Left empty; this screen does not react to order list changes.
            @Override
            public void onOrderListHasBeenChanged() {
            }

            @Override
            public void onUnreadedMessageChanged(final long unreadedMessagesCount) {
                Activities.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Exactly zero shows the black envelope, and any other count shows the red
                        // one.
                        if (unreadedMessagesCount == 0) {
                            messageButton.setImageResource(R.drawable.ic_envelop_black);
                        } else {
                            messageButton.setImageResource(R.drawable.ic_envelope_red);
                        }
                    }
                });


            }
        });
    }

}
