/*
 * Shows a messaging screen that lists text messages from the ProConnect SDK newest first, with an
 * unread counter, and lets the user read, reply to, send and delete messages. The same screen also
 * shows the active order or transport, the current blocked activity and the driver or tachograph
 * status. Each SDK call runs inside a ProConnectTask and hands its results back through
 * runOnUiThread before touching views. onResume starts APIService, redraws the three panels and
 * registers listeners whose callbacks redraw those panels again. Any change to a message, such as
 * read, deleted or an unread-count event, refetches the whole list through writeMessages.
 */
package cz.quanotix.orderkiss;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;
import com.obsatro.telematics.proconnectsdk.api.ProConnectTask;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.DeleteTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SetTextMessageReadRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessage;

import cz.quanotix.orderkiss.adapters.MessageListAdapter;
import cz.quanotix.orderkiss.background.APIService;
import cz.quanotix.orderkiss.objects.EDCData;
import cz.quanotix.orderkiss.other.AuxiliaryClass;
import cz.quanotix.orderkiss.other.BridgeConn;
import cz.quanotix.orderkiss.other.PreferencesAsistent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class MessageClient extends Activity{

    /**
     * Created in onCreate and used for every SDK task; each task body receives the SDK instance as
     * a parameter.
     */
    ProConnectSdk proConnectSdk;

    /**
     * Source of the blocked-activity, other-order and transportation state read by writeActivity,
     * writeOrderStatus and messageMenuPlan.
     */
    PreferencesAsistent preferencesAsistent;

    ListView messageList;
    /**
     * Header text that sortMessages fills with the list title and the unread count.
     */
    TextView neprecteno;
    /**
     * Its icon is swapped by sortMessages depending on whether any message is unread.
     */
    ImageButton messageButton;

    /**
     * True between onResume and onPause of this activity; it is static, so it reflects whichever
     * instance last ran those callbacks.
     */
    public static boolean isShowing;

    /**
     * actualOrder gets the one-line order summary and actualOrderDetails the order description or
     * fallback text, both written by writeOrderStatus.
     */
    TextView actualOrder;
    TextView actualOrderDetails;
    TextView actualActivity;

    /**
     * Its background colour marks whether an order is active; writeOrderStatus sets it on every
     * branch except when no order and no transport apply.
     */
    RelativeLayout orderLayout;

    /**
     * Messages in the order the list shows them. It is replaced, not edited, on each fetch, and
     * always at the same moment as the adapter, so click positions map to the same entries.
     */
    static ArrayList<TextMessage> rendered;

    /**
     * Only binds views and creates the SDK and preferences helpers; all data loading waits for
     * onResume.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_client);

        proConnectSdk = new ProConnectSdk(this);
        preferencesAsistent = new PreferencesAsistent(this);

        actualOrder = (TextView) findViewById(R.id.message_client_actual_command);
        actualOrderDetails = (TextView) findViewById(R.id.message_client_actual_command_details);
        actualActivity = (TextView) findViewById(R.id.message_client_actualactivity);
        orderLayout = (RelativeLayout) findViewById(R.id.message_client_ll2);

        neprecteno = (TextView) findViewById(R.id.message_client_nabidka);
        messageButton = (ImageButton) findViewById(R.id.message_client_msgbtn);

        messageList = (ListView) findViewById(R.id.message_client_list);
        // A tap opens the detail dialog for the message at that row, which may mark it read and
        // trigger a refetch.
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                    long l) {
                // rendered stays null until the first fetch is shown, so earlier clicks are
                // ignored. Position i indexes rendered directly, which matches the rows because
                // it is set together with the adapter built from it.
                if(rendered != null)
                showMessageDetail(rendered.get(i));
            }
        });

    }

    /**
     * Fetches all messages from the SDK, sorts them and replaces the list adapter. The unread
     * header is updated as a side effect of sortMessages.
     */
    public void writeMessages(){
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {

                // The fetched list is copied into a new ArrayList because sortMessages takes an
                // ArrayList parameter.
                ArrayList<TextMessage> allMessages = new ArrayList<>();
                allMessages.addAll(proConnectSdk.getTextMessageClient().getTextMessageList());

                // Sorting happens inside the task, before the UI post, so the UI thread only swaps
                // in the finished list.
                final ArrayList<TextMessage> sorted = sortMessages(allMessages);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // rendered and the adapter are set together in one UI-thread step so a
                        // click can never index a list that differs from the rows on screen.
                        rendered = sorted;
                        MessageListAdapter mla = new MessageListAdapter(MessageClient.this,rendered);
                        messageList.setAdapter(mla);
                    }
                });
                return null;
            }

            // Failure is passed to the base class only; the previous list and counter stay on
            // screen.
            @Override
            protected void onFailure(ErrorInfo errorInfo) {
                super.onFailure(errorInfo);
            }
        });
    }

    /**
     * Returns the messages ordered by receivedTimestamp descending, and posts the unread count and
     * envelope icon to the UI thread. An empty input gives an empty list and a count of zero.
     */
    ArrayList<TextMessage> sortMessages(ArrayList<TextMessage> allMessages){
        ArrayList<TextMessage> sortedMessages = new ArrayList<>();

        // One timestamp per message, so duplicates are kept; the loop below relies on that to
        // place every message that shares a timestamp.
        final ArrayList<Long> seradTimes = new ArrayList<>();
        int i = 0;
        // The unread count is taken in the same pass; it counts messages whose read flag is false.
        for (TextMessage textMessage : allMessages) {
            seradTimes.add(textMessage.receivedTimestamp);
            if(!textMessage.read) i++;
        }
        // Copied into a final local so the UI runnable below can capture it.
        final int finalUnreaded = i;

        // newest messages first
        Collections.sort(seradTimes);
        Collections.reverse(seradTimes);
        // For each timestamp, takes the first message with that timestamp that is not already
        // placed. With timestamps 5, 9, 5 the sorted list is 9, 5, 5: the 9 places the second
        // message, the first 5 places the first message, and the second 5 skips it through
        // contains and places the third. The work grows with the square of the list size.
        for (long l : seradTimes) {
            for (TextMessage textMessage : allMessages) {
                // contains uses TextMessage equality, so the duplicate check depends on how that
                // class compares messages.
                if(textMessage.receivedTimestamp==l && !sortedMessages.contains(textMessage)){
                    sortedMessages.add(textMessage);
                    break;
                }
            }

        }

        // The header is updated here rather than in writeMessages, so it can change slightly
        // before the new list appears.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String neprecteneString;
                // Picks one of three unread-word strings by count: 0 gives NEPRECTENYCH, 1 gives
                // NEPRECTENA, 2 to 4 give NEPRECTENE, and 5 or more give NEPRECTENYCH again. For
                // example, 3 unread uses NEPRECTENE.
                if(finalUnreaded==0)
                     neprecteneString = getResources().getString(R.string.NEPRECTENYCH);
                else if (finalUnreaded==1)
                    neprecteneString = getResources().getString(R.string.NEPRECTENA);
                else if (finalUnreaded>1&&finalUnreaded<5)
                    neprecteneString = getResources().getString(R.string.NEPRECTENE);
                else
                    neprecteneString = getResources().getString(R.string.NEPRECTENYCH);


                // Result has the form upper-cased SEZNAM_ZPRAV, a comma, the count and the chosen
                // word; for 3 unread it reads "<title>, 3 <NEPRECTENE>".
                neprecteno.setText(getResources().getString(R.string.SEZNAM_ZPRAV).toUpperCase()+", "+finalUnreaded+" "+neprecteneString);

                // The gray envelope appears only at zero unread; any other count shows the red
                // one.
                if(finalUnreaded==0)
                    messageButton.setImageResource(R.drawable.ic_envelope_gray);
                else
                    messageButton.setImageResource(R.drawable.ic_envelope_red);
            }
        });

        // The list is returned while the header update may still be queued on the UI thread.
        return sortedMessages;
    }

    /**
     * Opens a modal dialog showing a message's sender, time and text, with reply, back and delete
     * actions, and marks the message read if it was unread.
     */
    public void showMessageDetail (final TextMessage textMessage){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_message_detail);

        TextView sender = (TextView) dialog.findViewById(R.id.dialog_message_detail_sender);
        TextView receivedDate = (TextView) dialog.findViewById(R.id.dialog_message_detail_received_date);
        TextView content = (TextView) dialog.findViewById(R.id.dialog_message_detail_content);
        Button reply = (Button) dialog.findViewById(R.id.dialog_message_detail_btn_reply);
        Button back = (Button) dialog.findViewById(R.id.dialog_message_detail_btn_back);
        ImageView remove = (ImageView) dialog.findViewById(R.id.dialog_message_detail_remove);

        sender.setText(getResources().getString(R.string.ODESILATEL)+": "+textMessage.author);
        // The timestamp is read as milliseconds since the epoch and printed in the device's
        // default time zone as day.month. hour:minute, without the year.
        receivedDate.setText(getResources().getString(R.string.PRIJATO)+": "+new SimpleDateFormat("dd.MM. HH:mm").format(new Date(textMessage.receivedTimestamp)));
        content.setText(textMessage.textMessage);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        // The detail dialog is closed before the send dialog opens, so only one of the two is ever
        // on screen.
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                sendMessage();
            }
        });
        // Delete asks for confirmation first; only the positive button reaches the SDK.
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MessageClient.this);
                builder.setMessage(getResources().getString(R.string.OPRAVDU_ODSTRANIT));
                builder.setCancelable(true);
                builder.setPositiveButton(getResources().getString(R.string.ANO),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int id) {

                                // Both the confirmation and the detail dialog are closed before
                                // the delete runs, so the user cannot act on a message that is
                                // being removed.
                                di.cancel();
                                dialog.cancel();
                                proConnectSdk.executeTask(new ProConnectTask<Object>() {
                                    @Override
                                    protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                                        // The message is deleted by its id; the list is then
                                        // refetched in full rather than edited locally.
                                        proConnectSdk.getTextMessageClient()
                                                .deleteTextMessage(new DeleteTextMessageRequest(textMessage.id));
                                        // writeMessages is called from the UI thread here, and it
                                        // starts a fresh SDK task of its own.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                writeMessages();
                                            }
                                        });
                                        return null;
                                    }
                                });
                            }
                        });
                // Declining closes only the confirmation and leaves the detail dialog open.
                builder.setNegativeButton(getResources().getString(R.string.NE),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int id) {
                                di.cancel();

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // The dialog takes 80% of the screen width and 95% of its height; on a 1080 by 1920 pixel
        // display that is 864 by 1824 pixels, with the fractions truncated by the int cast.
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels*0.80);
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels*0.95);
        dialog.getWindow().setLayout(dialogWidth , dialogHeight);

        // Not cancelable, so back presses and outside taps do nothing; the dialog closes only
        // through its buttons.
        dialog.setCancelable(false);

        dialog.show();

        // The read request is sent only for unread messages, after the dialog is shown, so opening
        // an already-read message causes no SDK call and no refetch.
        if(!textMessage.read)
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                proConnectSdk.getTextMessageClient().setTextMessageRead(new SetTextMessageReadRequest(textMessage.id));
                // A refetch follows the read request so the unread counter and the row styling
                // pick up the new state.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeMessages();
                    }
                });
                return null;
            }
        });
    }

    /**
     * Opens a modal dialog where the user types a message and either submits it to the SDK or
     * confirms discarding it.
     */
    public void sendMessage(){
        final Dialog dialog = new Dialog(this);

        dialog.setContentView(R.layout.dialog_send_message);

        final EditText content = (EditText) dialog.findViewById(R.id.dialog_send_message_content);
        Button submit = (Button) dialog.findViewById(R.id.dialog_send_message_btn_submit);
        Button cancel = (Button) dialog.findViewById(R.id.dialog_send_message_btn_cancel);

        // Submit closes the dialog at once; the text is still read from the EditText later, inside
        // the task.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();

                proConnectSdk.executeTask(new ProConnectTask<Object>() {
                    @Override
                    protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                        // The whole EditText text is sent as is, including empty text; there is no
                        // length or blank check.
                        proConnectSdk.getTextMessageClient().sendTextMessage(new SendTextMessageRequest(content.getText().toString()));
                        // The toast is shown once the send call returns; onFailure is not
                        // overridden in this task.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MessageClient.this, getString(R.string.ODESILAM_NA_DISPECINK), Toast.LENGTH_LONG).show();
                            }
                        });
                        return null;
                    }
                });

            }
        });

        // Cancel asks for confirmation; the positive button closes both dialogs and drops the
        // text, the negative one only the confirmation.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(MessageClient.this);
                builder.setMessage(getString(R.string.OPRAVDU_ZRUSIT_ODESILANI_ZPRAVY));
                builder.setCancelable(true);
                builder.setPositiveButton(getResources().getString(R.string.ANO),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int id) {
                                di.cancel();
                                dialog.cancel();
                            }
                        });
                builder.setNegativeButton(getResources().getString(R.string.NE),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int id) {
                                di.cancel();

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Show dialog

        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels*0.80);
        // Same 80% width as the detail dialog, but only 80% of the height; 1920 pixels high gives
        // 1536.
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels*0.80);
        dialog.getWindow().setLayout(dialogWidth , dialogHeight);

        // Like the detail dialog, it can be closed only through its buttons.
        dialog.setCancelable(false);

        dialog.show();
    }

    /**
     * Takes a View so it matches the signature Android's XML onClick binding requires; the view is
     * ignored.
     */
    public void sendMessageV(View v){
        sendMessage();
    }

    /**
     * Each menu handler starts the target activity and then calls finish, so this screen does not
     * stay underneath it.
     */
    public void messageMenuHome (View v){
        startActivity(new Intent(this,MenuHlaseni.class));
        finish();
    }

    public void messageMenuAktivity (View v){
        startActivity(new Intent(this,Activities.class));
        finish();
    }

    /**
     * viewOnly is passed as true to ZacatekPrepravy.
     */
    public void messageMenuPrepravy (View v){
        Intent intent = new Intent(this,ZacatekPrepravy.class);
        intent.putExtra("viewOnly",true);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the plan only while a transportation is active, passing its value as transport_mask
     * and mode 2; otherwise a short toast is shown and nothing starts.
     */
    public void messageMenuPlan(View v){
        if(preferencesAsistent.isActiveTransportation()) {
            Intent intent = new Intent(this,PlanPrepravy.class);
            intent.putExtra("transport_mask",preferencesAsistent.getActiveTransportation());
            intent.putExtra("mode",2);
            startActivity(intent);
            finish();
        }
        else
            Toast.makeText(this,getResources().getString(R.string.NENI_AKTIVNI_PREPRAVA),Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up the active order through the SDK and shows its detail; with no active order nothing
     * appears.
     */
    public void messageClientCLine (View v){
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                final Order activeOrder = proConnectSdk.getOrderClient().getActiveOrder();
                if(activeOrder != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AuxiliaryClass.showCommandDetail(MessageClient.this, activeOrder);
                        }
                    });
                }
                return null;
            }
        });

    }

    /**
     * Fills the activity line from the preferences: blocked with a known time shows that time and
     * the activity, blocked with time -1 shows only the activity, and not blocked shows four
     * dashes.
     */
    public void writeActivity (){

        if(preferencesAsistent.isBlocked()) {
            if (preferencesAsistent.getBlockedTime() != -1) {
                actualActivity.setText(getString(R.string.OD) + ": " + preferencesAsistent.getBlockedTimeString() + " - " + preferencesAsistent.getBlockedActivity());
                // This call is made only on the known-time branch, each time the line is
                // rewritten.
                APIService.requestCloseEnterActivityDialog();
            }
            else
                actualActivity.setText(preferencesAsistent.getBlockedActivity());
        }
        else
            actualActivity.setText("----");
    }

    /**
     * Fills the order panel in three tiers: an "other order" stored in preferences, else the SDK's
     * active order, else the transportation fallbacks in the preferences.
     */
    public void writeOrderStatus(){
        // The "other order" branch makes no SDK call and leaves actualOrderDetails unchanged; type
        // 0 shows SERVISNI_JIZDA and any other type NEPLANOVANA_PREPRAVA.
        if(preferencesAsistent.isOtherOrder()) {
            // Same colour value as the active-order branch below; the fallback branches use
            // 0xFF810E23 instead.
            orderLayout.setBackgroundColor(0xFF0E8121);
            if (preferencesAsistent.getOtherOrderType() == 0 )
                actualOrder.setText( getResources().getString(R.string.SERVISNI_JIZDA));
            else
                actualOrder.setText( getResources().getString(R.string.NEPLANOVANA_PREPRAVA));
        }
        else {
            // The order lookup runs in an SDK task and every view change below is posted back to
            // the UI thread.
            proConnectSdk.executeTask(new ProConnectTask<Object>() {
                @Override
                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                    final Order activeOrder = proConnectSdk.getOrderClient().getActiveOrder();

                    if (activeOrder != null) {
                        String prefix = "";
                        // A type with no matching case leaves the prefix empty, so the line starts
                        // with the arrival part.
                        switch (activeOrder.type) {
                            case PICKUP:
                                prefix = getResources().getString(R.string.NAKLADKA).toUpperCase() + ", ";
                                break;
                            case DELIVERY:
                                prefix = getResources().getString(R.string.VYKLADKA).toUpperCase() + ", ";
                                break;
                            case SERVICE:
                                prefix = getResources().getString(R.string.SERVIS).toUpperCase() + ", ";
                                break;
                            case UNKNOWN:
                                prefix = getResources().getString(R.string.NEZNAME).toUpperCase() + ", ";
                                break;
                        }
                        // plannedArrival is boxed, so null is possible and shows CAS_NEUDAN in
                        // place of the formatted time.
                        if (activeOrder.plannedArrival != null) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM. HH:mm");
                            prefix += dateFormat.format(new Date(activeOrder.plannedArrival)) + ", ";
                        } else
                            prefix += getResources().getString(R.string.CAS_NEUDAN) + ", ";

                        // Final line is type, arrival, number and destination joined by ", "; for
                        // a pickup with no planned time, number 42 and destination D it reads
                        // "<NAKLADKA upper>, <CAS_NEUDAN>, 42, D".
                        prefix += activeOrder.number + ", ";
                        prefix += activeOrder.destinationDescription;

                        final String actualOrderContent = prefix;
                        final String actualOrderDetailContent = activeOrder.description;


                        // The strings are built in the task and only applied here, so the UI
                        // thread does no formatting.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                orderLayout.setBackgroundColor(0xFF0E8121);
                                // Only this branch checks the views for null; the fallback
                                // branches write to them directly.
                                if (actualOrder != null)
                                    actualOrder.setText(actualOrderContent);

                                if (actualOrderDetails != null)
                                    actualOrderDetails.setText(actualOrderDetailContent);
                            }
                        });
                    } else if (preferencesAsistent.isActiveTransportation()) {
                        // With no active order but an active transportation, the summary shows
                        // dashes and the details show the transportation value after the PREPRAVA
                        // label.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                actualOrder.setText("----");
                                actualOrderDetails.setText(getResources().getString(R.string.PREPRAVA) + ": " +
                                        preferencesAsistent.getActiveTransportation());
                                orderLayout.setBackgroundColor(0xFF810E23);
                            }
                        });
                    } else if (preferencesAsistent.isAnyTransportPaused()) {
                        // A paused transport shows the upper-cased PRERUSENA_PREPRAVA text with
                        // dashes as details.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                actualOrder.setText(getResources().
                                        getString(R.string.PRERUSENA_PREPRAVA).
                                        toUpperCase());
                                actualOrderDetails.setText("----");
                                orderLayout.setBackgroundColor(0xFF810E23);
                            }
                        });
                    } else {
                        // When no order or transport applies, both lines show dashes.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                actualOrder.setText("----");
                                actualOrderDetails.setText("----");
                                orderLayout.setBackgroundColor(0xFF810E23);
                            }
                        });
                    }

                    return null;
                }
            });

        }
    }

    /**
     * Left empty, so the back key does nothing here; the screen is left only through the menu
     * handlers.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Clearing isShowing here and setting it in onResume keeps the flag true only while this
     * screen is in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isShowing = false;
    }

    /**
     * Every return to the foreground restarts the service link, redraws all panels and registers
     * fresh listeners, so the screen does not rely on state kept while paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The service is started before the listeners below are registered with it.
        BridgeConn.runService(this, APIService.class);

        isShowing=true;

        // The three refreshes are independent; writeActivity writes its views at once, while
        // writeMessages and writeOrderStatus finish later in SDK tasks.
        writeMessages();
        writeActivity();
        writeOrderStatus();

        // Two driver panels share the same space; the callbacks keep at most one of them visible.
        final LinearLayout tacho = (LinearLayout) findViewById(R.id.driver_info_tacho);
        final LinearLayout api = (LinearLayout) findViewById(R.id.driver_info_api);

        // The listener is registered with this activity on each resume, replacing or adding to any
        // earlier one as APIService decides.
        APIService.setOnDriverChangedListener(this, new APIService.onStatusChanged() {
            @Override
            public void onAPIDriverChanged(final String driverName) {
                // An API driver change shows the API panel and hides the tacho panel; a null name
                // shows NEPRIHLASEN.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tacho.setVisibility(View.INVISIBLE);
                        api.setVisibility(View.VISIBLE);
                        TextView tv = (TextView) findViewById(R.id.driver_info_api_content);

                        if(driverName != null)
                            tv.setText(driverName);
                        else
                            tv.setText(getResources().getString(R.string.NEPRIHLASEN));
                    }
                });
            }

            @Override
            public void onEDCDriverChanged(final EDCData edcData) {
                // A tachograph update shows the tacho panel and fills one icon, card text and
                // duration field per driver slot; a null edcData shows the panel but leaves its
                // contents as they were.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tacho.setVisibility(View.VISIBLE);
                        api.setVisibility(View.INVISIBLE);

                        ImageView tachoIcon1 = (ImageView) findViewById(R.id.driver_info_tacho_icon1);
                        ImageView tachoIcon2 = (ImageView) findViewById(R.id.driver_info_tacho_icon2);

                        TextView tachoCard1 = (TextView) findViewById(R.id.driver_info_tacho_card1);
                        TextView tachoCard2 = (TextView) findViewById(R.id.driver_info_tacho_card2);

                        TextView tachoDuration1 = (TextView) findViewById(R.id.driver_info_tacho_duration1);
                        TextView tachoDuration2 = (TextView) findViewById(R.id.driver_info_tacho_duration2);

                        if( edcData != null) {
                            // An unlogged slot shows the not-inserted icon, NEPRIHLASEN and an
                            // empty, transparent duration; other states show the card and an icon
                            // per activity.
                            if (edcData.getDriver1() == EDCData.Activity.Unlogged) {
                                tachoIcon1.setImageResource(R.drawable.icb_tacho_not_inserted);
                                tachoCard1.setText(getResources().getString(R.string.NEPRIHLASEN));
                                tachoDuration1.setText("");
                                tachoDuration1.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                tachoCard1.setText(edcData.getCard1());
                                // An activity without a case here leaves the previous icon in
                                // place.
                                switch (edcData.getDriver1()) {
                                    case Rest:
                                        tachoIcon1.setImageResource(R.drawable.icb_tacho_rest);
                                        break;
                                    case Available:
                                        tachoIcon1.setImageResource(R.drawable.icb_tacho_available);
                                        break;
                                    case Work:
                                        tachoIcon1.setImageResource(R.drawable.icb_tacho_work);
                                        break;
                                    case Drive:
                                        tachoIcon1.setImageResource(R.drawable.icb_tacho_drive);
                                        break;
                                }

                                // The duration code chooses text and style: 00, 14 and 15 clear
                                // the field, 01, 03 and 05 show their string on a yellow
                                // background, and 02, 04 and 06 show theirs on red. Any other code
                                // leaves the previous text and colours unchanged.
                                switch (edcData.getDurationDriver1()) {
                                    case "00":
                                        tachoDuration1.setText("");
                                        tachoDuration1.setTextColor(Color.WHITE);
                                        tachoDuration1.setBackgroundColor(Color.TRANSPARENT);
                                        tachoDuration1.setTypeface(null, Typeface.NORMAL);
                                        break;

                                    case "01":
                                        tachoDuration1.setText(getResources().getString(R.string.TACHOSTAV1));
                                        tachoDuration1.setTextColor(Color.BLACK);
                                        tachoDuration1.setBackgroundColor(Color.YELLOW);
                                        tachoDuration1.setTypeface(null, Typeface.BOLD);
                                        break;

                                    case "02":
                                        tachoDuration1.setText(getResources().getString(R.string.TACHOSTAV2));
                                        tachoDuration1.setTextColor(Color.WHITE);
                                        tachoDuration1.setBackgroundColor(Color.RED);
                                        tachoDuration1.setTypeface(null, Typeface.BOLD);
                                        break;

                                    case "03":
                                        tachoDuration1.setText(getResources().getString(R.string.TACHOSTAV3));
                                        tachoDuration1.setTextColor(Color.BLACK);
                                        tachoDuration1.setBackgroundColor(Color.YELLOW);
                                        tachoDuration1.setTypeface(null, Typeface.BOLD);
                                        break;

                                    case "04":
                                        tachoDuration1.setText(getResources().getString(R.string.TACHOSTAV4));
                                        tachoDuration1.setTextColor(Color.WHITE);
                                        tachoDuration1.setBackgroundColor(Color.RED);
                                        tachoDuration1.setTypeface(null, Typeface.BOLD);
                                        break;

                                    case "05":
                                        tachoDuration1.setText(getResources().getString(R.string.TACHOSTAV5));
                                        tachoDuration1.setTextColor(Color.BLACK);
                                        tachoDuration1.setBackgroundColor(Color.YELLOW);
                                        tachoDuration1.setTypeface(null, Typeface.BOLD);
                                        break;

                                    case "06":
                                        tachoDuration1.setText(getResources().getString(R.string.TACHOSTAV6));
                                        tachoDuration1.setTextColor(Color.WHITE);
                                        tachoDuration1.setBackgroundColor(Color.RED);
                                        tachoDuration1.setTypeface(null, Typeface.BOLD);
                                        break;

                                    case "14":
                                        tachoDuration1.setText("");
                                        tachoDuration1.setTextColor(Color.WHITE);
                                        tachoDuration1.setBackgroundColor(Color.TRANSPARENT);
                                        tachoDuration1.setTypeface(null, Typeface.NORMAL);
                                        break;

                                    case "15":
                                        tachoDuration1.setText("");
                                        tachoDuration1.setTextColor(Color.WHITE);
                                        tachoDuration1.setBackgroundColor(Color.TRANSPARENT);
                                        tachoDuration1.setTypeface(null, Typeface.NORMAL);
                                        break;

                                }
                            }

                            // Driver 2 mirrors the driver 1 handling with its own views and
                            // getters.
                            if (edcData.getDriver2() == EDCData.Activity.Unlogged) {
                                tachoIcon2.setImageResource(R.drawable.icb_tacho_not_inserted);
                                tachoCard2.setText(getResources().getString(R.string.NEPRIHLASEN));
                                tachoDuration2.setText("");
                                tachoDuration2.setTypeface(null, Typeface.NORMAL);
                                tachoDuration2.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                tachoCard2.setText(edcData.getCard2());
                                switch (edcData.getDriver2()) {
                                    case Rest:
                                        tachoIcon2.setImageResource(R.drawable.icb_tacho_rest);
                                        break;
                                    case Available:
                                        tachoIcon2.setImageResource(R.drawable.icb_tacho_available);
                                        break;
                                    case Work:
                                        tachoIcon2.setImageResource(R.drawable.icb_tacho_work);
                                        break;
                                    case Drive:
                                        tachoIcon2.setImageResource(R.drawable.icb_tacho_drive);
                                        break;
                                }

                                // Same code table as for driver 1: 00, 14 and 15 clear, odd codes
                                // 01 to 05 use yellow, even codes 02 to 06 use red.
                                switch (edcData.getDurationDriver2()) {
                                    case "00":
                                        tachoDuration2.setText("");
                                        tachoDuration2.setTextColor(Color.WHITE);
                                        tachoDuration2.setBackgroundColor(Color.TRANSPARENT);
                                        tachoDuration2.setTypeface(null, Typeface.NORMAL);
                                        break;

                                    case "01":
                                        tachoDuration2.setText(getResources().getString(R.string.TACHOSTAV1));
                                        tachoDuration2.setTextColor(Color.BLACK);
                                        tachoDuration2.setBackgroundColor(Color.YELLOW);
                                        tachoDuration2.setTypeface(null, Typeface.BOLD);
                                        break;

                                    case "02":
                                        tachoDuration2.setText(getResources().getString(R.string.TACHOSTAV2));
                                        tachoDuration2.setTextColor(Color.WHITE);
                                        tachoDuration2.setBackgroundColor(Color.RED);
                                        tachoDuration2.setTypeface(null, Typeface.BOLD);
                                        break;

                                    case "03":
                                        tachoDuration2.setText(getResources().getString(R.string.TACHOSTAV3));
                                        tachoDuration2.setTextColor(Color.BLACK);
                                        tachoDuration2.setBackgroundColor(Color.YELLOW);
                                        tachoDuration2.setTypeface(null, Typeface.BOLD);
                                        break;

                                    case "04":
                                        tachoDuration2.setText(getResources().getString(R.string.TACHOSTAV4));
                                        tachoDuration2.setTextColor(Color.WHITE);
                                        tachoDuration2.setBackgroundColor(Color.RED);
                                        tachoDuration2.setTypeface(null, Typeface.BOLD);
                                        break;

                                    case "05":
                                        tachoDuration2.setText(getResources().getString(R.string.TACHOSTAV5));
                                        tachoDuration2.setTextColor(Color.BLACK);
                                        tachoDuration2.setBackgroundColor(Color.YELLOW);
                                        tachoDuration2.setTypeface(null, Typeface.BOLD);
                                        break;

                                    case "06":
                                        tachoDuration2.setText(getResources().getString(R.string.TACHOSTAV6));
                                        tachoDuration2.setTextColor(Color.WHITE);
                                        tachoDuration2.setBackgroundColor(Color.RED);
                                        tachoDuration2.setTypeface(null, Typeface.BOLD);
                                        break;

                                    case "14":
                                        tachoDuration2.setText("");
                                        tachoDuration2.setTextColor(Color.WHITE);
                                        tachoDuration2.setBackgroundColor(Color.TRANSPARENT);
                                        tachoDuration2.setTypeface(null, Typeface.NORMAL);
                                        break;

                                    case "15":
                                        tachoDuration2.setText("");
                                        tachoDuration2.setTextColor(Color.WHITE);
                                        tachoDuration2.setBackgroundColor(Color.TRANSPARENT);
                                        tachoDuration2.setTypeface(null, Typeface.NORMAL);
                                        break;
                                }
                            }
                        }
                    }
                });
            }

            // Left empty, so this event does not redraw anything here.
            @Override
            public void onDriver1ChangedActivity() {

            }

            // Hides both driver panels, leaving the area blank until the next driver callback.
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

        // These GUI events redraw the matching panel from scratch; each callback posts to the UI
        // thread because it may arrive from elsewhere.
        APIService.setOnGUIDataChagedListener(this, new APIService.onGUIDataChaged() {
            @Override
            public void onOrderHasBeenUpdated() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeOrderStatus();
                    }
                });
            }

            // Left empty; a changed order list does not redraw this screen.
            @Override
            public void onOrderListHasBeenChanged() {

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

            // The count passed in is ignored; writeMessages refetches and recounts the messages
            // itself.
            @Override
            public void onUnreadedMessageChanged(long count) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeMessages();
                    }
                });
            }
        });
    }
}
