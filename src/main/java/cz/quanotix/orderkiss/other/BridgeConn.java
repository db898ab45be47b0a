/*
 * Static helpers that let screens and the background service gate driver activities and send
 * formatted messages through the ProConnect SDK. sendWebfleetMessage turns a WebFleetMessage into
 * a '#KISS:' text. The text carries an end code, a timestamp and the parameters, split into
 * packets that each end in a length-based hex checksum, and all packets are sent inside one SDK
 * task. Start events of types OD, CE and JI are first held for one minute through the static
 * delayedHandler, delayedRunnable and hasBeenSended fields. The matching end event then either
 * sends or cancels. blockActivity and unblockActivity store the block state through
 * PreferencesAsistent and refresh the activity GUI, and unblocking also cancels a pending delayed
 * send. sendMessage and sendStatusMessage check a per-type preference switch before sending.
 */
package cz.quanotix.orderkiss.other;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;
import com.obsatro.telematics.proconnectsdk.api.ProConnectTask;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SendOrderStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextStatusMessageRequest;

import cz.quanotix.orderkiss.Activities;
import cz.quanotix.orderkiss.MainActivity;
import cz.quanotix.orderkiss.MenuHlaseni;
import cz.quanotix.orderkiss.MessageClient;
import cz.quanotix.orderkiss.PlanPrepravy;
import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.ZacatekPrepravy;
import cz.quanotix.orderkiss.background.APIService;
import cz.quanotix.orderkiss.dialogs.DialogDetailPlatby;
import cz.quanotix.orderkiss.dialogs.DialogJinaJizda;
import cz.quanotix.orderkiss.dialogs.DialogNakladka;
import cz.quanotix.orderkiss.dialogs.DialogNaves;
import cz.quanotix.orderkiss.dialogs.DialogServis;
import cz.quanotix.orderkiss.dialogs.DialogTankovani;
import cz.quanotix.orderkiss.dialogs.DialogVykladka;
import cz.quanotix.orderkiss.dialogs.DialogZadejteAktivitu;
import cz.quanotix.orderkiss.dialogs.DialogZadejteDuvodJizdy;
import cz.quanotix.orderkiss.objects.WebFleetMessage;
import cz.quanotix.orderkiss.objects.WebFleetMessagePacket;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/*
 * Class for static supporting methods
 */
public class BridgeConn {
    /**
     * Chooses the status code in sendStatusMessage: Error sends with code 14 and Status with code
     * 15.
     */
    public enum ReportingChannel {
        Status, Error
    }
    /**
     * Selects which preference switch gates sendMessage and sendStatusMessage; Always and
     * Administrator have no case in those switches, so they keep writeEnable true and are always
     * sent.
     */
    public enum ReportingType {
        Activity, Drive, Rest, Available, Always, Administrator
    }


    public static int VEHICLE_STOP_DIALOG = 60;
    public static int VEHICLE_UNSTOP_DISTANCE = 3000;
    public static Float VEHICLE_SPEED_TOLERANCE = 3f;

    /**
     * Joins designations in sendStatusMessage and frames its SUM checksum; a '+' inside a
     * designation is rewritten to ' plus ' first, so only dividers remain as '+' in the output.
     */
    public static String DISPATCHING_DIVIDER = "+";
    public static String ORDER_QUENE_DELIMITER = "-";

    public static boolean isVehicleMoving = false;
    public static long isVehicleMovingLastChange = 0; // time of state change isVehicleMoving


    /**
     * True if any of the six activity dialogs has its static isShowing flag set; the answer is
     * only as current as the dialogs keep those flags.
     */
    public static boolean isAnyActivityDialogShowing() {
        return DialogDetailPlatby.isShowing ||
                DialogNakladka.isShowing ||
                DialogVykladka.isShowing ||
                DialogNaves.isShowing ||
                DialogServis.isShowing ||
                DialogTankovani.isShowing
                ;
    }

    /**
     * The same check over the nine screens and input dialogs listed; true as soon as one reports
     * itself as showing.
     */
    public static boolean isAnyActivityRunning() {
        return Activities.isShowing ||
                MessageClient.isShowing ||
                MainActivity.isShowing ||
                MenuHlaseni.isShowing ||
                ZacatekPrepravy.isShowing ||
                PlanPrepravy.isShowing ||
                DialogZadejteAktivitu.isShowing ||
                DialogZadejteDuvodJizdy.isShowing ||
                DialogJinaJizda.isShowing;
    }

    /**
     * Static state for one pending delayed start message per process. A new schedule replaces the
     * pending one.
     */
    static Handler delayedHandler;
    static Runnable delayedRunnable;
    /**
     * Becomes true only once the delayed runnable has handed its message to sendWebfleetMessage.
     * It is reset on every new schedule, and sendWebfleetMessage reads it when the matching end
     * event arrives to choose between sending the end event and cancelling the start.
     */
    static boolean hasBeenSended = false;
    /**
     * Posts the message to the main looper to be sent after 1000*60 ms. Because any earlier
     * pending runnable is removed first, only the latest start event can fire. If the end event
     * arrives within the minute, sendWebfleetMessage cancels this runnable, so neither start nor
     * end is sent for that pair.
     */
    public static void sendDelayedWebfleetMessage(final Context context,
                                                  final WebFleetMessage webFleetMessage) {
        if (delayedHandler != null) {
            delayedHandler.removeCallbacks(delayedRunnable);
            delayedHandler = null;
        }
        Log.d("ChecksINTER", "BC13");
        // Cleared before scheduling so that an end event arriving before the timer fires takes the
        // cancel branch rather than the send branch.
        hasBeenSended = false;
        delayedHandler = new Handler(Looper.getMainLooper());
        delayedRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("ChecksINTER", "BC12");
                // use admonish start if set, otherwise current time
                Long admonishTime = new PreferencesAsistent(context).getAdmonishStart();
                Date timeStamp;
                if (admonishTime != -1) {
                    timeStamp = new Date(admonishTime);
                } else {
                    timeStamp = Calendar.getInstance().getTime();
                }
                webFleetMessage.setCustomStartTime(timeStamp.getTime()); // rewrite fake time
                // Without this flag the recursive call would see an OD/CE/JI start again and
                // reschedule it every minute instead of formatting and sending it.
                webFleetMessage.setDontCheck(true); // to prevent recursive

                BridgeConn.sendWebfleetMessage(context, webFleetMessage);
                // Set after the hand-off, so an end event processed later sends immediately with
                // dontCheck.
                hasBeenSended = true;
            }
        };
        delayedHandler.postDelayed(delayedRunnable, 1000*60);
    }

    /**
     * Clears every block field that blockActivity writes, asks APIService to pause the
     * enter-activity dialog for 15000 ms, cancels a pending delayed message and refreshes the
     * activity GUI. The designation is read before the fields are cleared because it decides
     * whether the notification sound plays. It always returns true.
     */
    public static boolean unblockActivity(Context context) {
        PreferencesAsistent preferencesAsistent = new PreferencesAsistent(context);
        APIService.requestPauseEnterActivityDialog(15000);
        // Removes the pending delayed start so it cannot fire after unblocking; hasBeenSended
        // keeps whatever value it had.
        if (delayedHandler != null && delayedRunnable != null) {
            // delete webfleet message handler if it is running
            try {
                delayedHandler.removeCallbacks(delayedRunnable);
            } catch (Exception e) {
            }
            delayedRunnable = null;
            delayedHandler = null;
        }
        // get designation value before deletion of shared preference
        String designation = preferencesAsistent.getBlockedDesignation();
        preferencesAsistent.setBlocked(false);
        preferencesAsistent.setBlockedTime(-1);
        preferencesAsistent.setBlockedActivity(null);
        preferencesAsistent.setBlockedDesignation(null);
        // Written straight to the default shared preferences, which is the same store
        // PreferencesAsistent wraps.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("auto_blocked", false).apply();
        // only if it is not JIZDA it means notify the driver
        if (!designation.equalsIgnoreCase("JIZDA")) {
            // play sound
            BridgeConn.playNotification(context);
        }
        APIService.externalUpdateGUI(APIService.GUI.ACTIVITY);
        return true;
    }

    /**
     * Stores the block time, the activity and its designation, sets the blocked flag, then
     * refreshes the activity GUI. The block time is the admonish start when one is stored and
     * otherwise the current time. It always returns true.
     */
    public static boolean blockActivity(Context context, String activity, String designation) {
        PreferencesAsistent preferencesAsistent = new PreferencesAsistent(context);
        Log.d("BCMSGS", "BLOCK>" + designation);
        // Same key and -1 default as PreferencesAsistent.getAdmonishStart, read directly.
        Long admonishTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("ADMONISH_START", -1);
        if (admonishTime == -1) {
            preferencesAsistent.setBlockedTime(System.currentTimeMillis());
        } else {
            preferencesAsistent.setBlockedTime(admonishTime);
        }


        preferencesAsistent.setBlocked(true);
        preferencesAsistent.setBlockedActivity(activity);
        preferencesAsistent.setBlockedDesignation(designation);
        APIService.externalUpdateGUI(APIService.GUI.ACTIVITY);
        return true;
    }

    /**
     * Sends free text as a normal text message in an SDK task when the preference for the given
     * type allows it. Activity defaults to on, while Drive, Rest and Available default to off.
     * Failures go to Crashlytics and the log, both tagged '33'.
     */
    public static void sendMessage(final Context context, final String text, ReportingType type) {
        Log.d("BCMSGS", "MESSAGE>" + text);

        // Stays true for Always and Administrator, which have no case below.
        boolean writeEnable = true;
        switch (type) {
            case Activity:
                writeEnable = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MESSAGE_REPORTING_ACTIVITY", true); // default true
                break;
            case Drive:
                writeEnable = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("REPORTING_DRIVE", false); // default false
                break;
            case Rest:
                writeEnable = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("REPORTING_REST", false); // default false
                break;
            case Available:
                writeEnable = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("REPORTING_AVAILABLE", false); // default false
                break;
        }
        if (writeEnable) {
            ProConnectSdk proSdk = new ProConnectSdk(context);
            proSdk.executeTask(new ProConnectTask<Object>() {
                @Override
                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                    Log.d("proConnectOrderKISS","[33 ("+String.valueOf(System.currentTimeMillis())+")]STARTING");
                    proConnectSdk.getTextMessageClient().sendTextMessage(
                            new SendTextMessageRequest(text)
                    );
                    Log.d("proConnectOrderKISS","[33 ("+String.valueOf(System.currentTimeMillis())+")]FINISH");
                    return null;
                }
                @Override
                protected void onFailure(ErrorInfo errorInfo) {
                    super.onFailure(errorInfo);
                    Crashlytics.logException(new Exception("33 " + errorInfo.errorDescription));
                    Log.d("proConnectOrderKISS","[33 ("+String.valueOf(System.currentTimeMillis())+")]FAILURE "+errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);
                }
            });
        }
    }

    /**
     * Method for putting in WebFleet Message its all conditions for code.
     * @param context
     * @param webFleetMessage
     */
    public static void sendWebfleetMessage(Context context, final WebFleetMessage webFleetMessage) {
        final PreferencesAsistent preferencesAsistent = new PreferencesAsistent(context);
        final WebFleetMessage.SendType sendType = webFleetMessage.getSendType(); // returns type of sending message (normal, status, command status)

        if (!webFleetMessage.isDontCheck() && (webFleetMessage.getEventType().equalsIgnoreCase("OD") || webFleetMessage.getEventType().equalsIgnoreCase("CE") || webFleetMessage.getEventType().equalsIgnoreCase("JI"))) {
            // With tacho active this block does nothing, so the message is dropped and any pending
            // delayed start is left as it is.
            if (!preferencesAsistent.isTachoActive()) {
                if (webFleetMessage.getEndType() == WebFleetMessage.EndType.ZACATEK) {
                    // Sends message if has not been sended
                    sendDelayedWebfleetMessage(context, webFleetMessage);
                } else {
                    // when finish the current activity
                    // is hasBeenSended true? when yes send message
                    // when no send abort
                    if (hasBeenSended) {
                        // send webfleet message without insulating conditions ONLY for OD CE JI
                        webFleetMessage.setDontCheck(true);
                        // Recurses once; dontCheck is now true, so the call goes straight to the
                        // formatting branch.
                        sendWebfleetMessage(context, webFleetMessage);
                    } else {
                        // abort webfleet sending when there are conditions
                        if (delayedHandler != null && delayedRunnable != null) {
                            // delete webfleet message handler if it is running
                            try {
                                delayedHandler.removeCallbacks(delayedRunnable);
                            } catch (Exception e) {
                            }
                            delayedRunnable = null;
                            delayedHandler = null;
                        }
                    }
                }

            }

        } else {
            // continue send message
            Log.d("ChecksINTER", "BC0");

            // For example, event type 'OD' with end type KONEC gives '#KISS:OD20'; the default
            // case appends no end code.
            String startString = "#KISS:" + webFleetMessage.getEventType();

            switch (webFleetMessage.getEndType()) {
                case KONEC:
                    startString += "20";
                    break;
                case ZACATEK:
                    startString += "10";
                    break;
                case ZRUSENI:
                    startString += "50";
                    break;
                case PRERUSENI:
                    startString += "30";
                    break;
                case BEZ_VYZNAMU:
                    startString += "00";
                    break;
                case POKRACOVANI:
                    startString += "40";
                    break;
                default:
                    break;
            }

            String addStart;
            // -1 means no custom start time was set; the delayed runnable always sets one.
            if (webFleetMessage.getCustomStartTime() == -1) {
                // no custom time set, use admonish start if set, otherwise current time
                Long admonishTime = preferencesAsistent.getAdmonishStart();
                Date timeStamp;
                if (admonishTime != -1) {
                    timeStamp = new Date(admonishTime);
                } else {
                    timeStamp = Calendar.getInstance().getTime();
                }

                // MMddHHmmss is always ten digits with no year, so addStart is the header plus
                // twelve characters, e.g. '#KISS:OD20;' followed by the ten digits and ';'.
                addStart = startString + ";" + new SimpleDateFormat("MMddHHmmss").format(timeStamp.getTime()) + ";";

            } else {
                // get timestamp by set code
                addStart = startString + ";" + new SimpleDateFormat("MMddHHmmss").format(webFleetMessage.getCustomStartTime()) + ";";
            }



            // split parameters into packets
            ArrayList<WebFleetMessagePacket> packets = new ArrayList<>();
            // Packet numbers start at 1 and are taken from the list size at creation, so they run
            // 1, 2, 3 in order.
            WebFleetMessagePacket packet = new WebFleetMessagePacket(packets.size() + 1);
            for (WebFleetMessage.Parameter parameter : webFleetMessage.parameters) {
                // A parameter fits if the packet content plus designation+value+';' stays under
                // 487 minus the header length. The header is subtracted because it is repeated in
                // front of every packet, while the later Y marker and X checksum are not counted.
                // A parameter that does not fit opens a new packet and is placed there whatever
                // its length.
                if ((packet.getPacketContent().length() + (parameter.getDesignation() + parameter.getValue() + ";").length()) < (487 - addStart.length())) {
                    //move material to packet
                    packet.packetContent += (parameter.getDesignation() + parameter.getValue() + ";");
                } else {
                    // packet full, start a new one
                    packets.add(packet);
                    packet = new WebFleetMessagePacket(packets.size() + 1);
                    packet.packetContent += (parameter.getDesignation() + parameter.getValue() + ";");
                }
            }
            // The last packet is always added, so with no parameters there is one packet with
            // empty content and the message is just header plus checksum.
            packets.add(packet);
            // packet filling done.


            // Creating of final send array
            ArrayList<String> toSend = new ArrayList<>();
            // A single packet gets no Y marker. For example, if cParts is 40 characters long, then
            // 40 * 18 = 720 = 0x2D0, and the sent text is cParts followed by 'X2D0'.
            if (packets.size() == 1) {
                // no modifications needed
                String cParts = addStart + packets.get(0).getPacketContent();
                toSend.add(cParts + "X" + Integer.toHexString(cParts.length() * 18).toUpperCase());
            } else {
                // splitting
                for (WebFleetMessagePacket part : packets) {
                    // With three packets the prefixes are 'Y1;', 'Y2;' and 'Y3;Y0;', and the
                    // trailing 'Y0;' marks the last part. indexOf compares with equals, so this
                    // relies on packets not being equal to one another.
                    if (packets.indexOf(part) == packets.size() - 1) {
                        // last
                        String cParts = addStart + "Y" + part.getPacketNumber() + ";Y0;" + part.getPacketContent();
                        toSend.add(cParts + "X" + Integer.toHexString(cParts.length() * 18).toUpperCase());
                    } else {
                        String cParts = addStart + "Y" + part.getPacketNumber() + ";" + part.getPacketContent();
                        toSend.add(cParts + "X" + Integer.toHexString(cParts.length() * 18).toUpperCase());
                    }

                }
            }

            for (String part : toSend) {
                Log.d("SENDMESSAGE", part);
            }

            // final send
            ProConnectSdk proSdk = new ProConnectSdk(context);
            proSdk.executeTask(new ProConnectTask<Object>() {
                @Override
                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                    // get information about current order
                    Order activeOrder = proConnectSdk.getOrderClient().getActiveOrder();

                    for (String message : toSend) {
                        // send it
                        switch (sendType) {
                            case STATUS:
                                proConnectSdk.getTextMessageClient().sendTextStatusMessage(
                                        new SendTextStatusMessageRequest(15L, message)
                                );
                                break;
                            case COMMAND_STATUS:
                                if (activeOrder!=null) {
                                    proConnectSdk.getOrderClient().sendOrderStatusMessage(
                                            new SendOrderStatusMessageRequest(
                                                    activeOrder.id,
                                                    45L,
                                                    message)
                                    );
                                } else {
                                    proConnectSdk.getTextMessageClient().sendTextStatusMessage(
                                            new SendTextStatusMessageRequest(15L, message)
                                    );
                                }
                                break;
                            case NORMAL:
                                proConnectSdk.getTextMessageClient().sendTextMessage(
                                        new SendTextMessageRequest(message)
                                );
                                break;
                        }
                    } // end of for cycle

                    return null;
                }
                @Override
                protected void onFailure(ErrorInfo errorInfo) {
                    super.onFailure(errorInfo);

                    // Failures are only logged under WFPMS, and nothing here retries or reports to
                    // Crashlytics.
                    Log.d("WFPMS", String.valueOf(errorInfo));
                }
            });

        }
    }

    /**
     * Joins the non-null designations with '+', appends a SUM checksum and sends the result as a
     * text status message, with code 14 for Error and 15 otherwise. It is gated by the same
     * per-type preferences as sendMessage. For example, ['A', null, 'B+C'] joins to 'A+B plus C',
     * which is 10 characters, and 10 * 18 = 180 = 0xB4 gives 'A+B plus C+SUM+B4'.
     */
    public static void sendStatusMessage(Context context, ReportingChannel channel, final String[] designations, ReportingType type) {
        // Used only for the debug log; a null element appears there as 'null' but is skipped in
        // the sent text.
        StringBuilder dump = new StringBuilder();
        for (String part : designations) {
            dump.append(part);
        }



        Log.d("BCMSGS", "MESSAGE_STATUS>" + dump.toString());

        boolean writeEnable = true;
        switch (type) {
            case Activity:
                writeEnable = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("MESSAGE_REPORTING_ACTIVITY", true); // default true
                break;
            case Drive:
                writeEnable = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("REPORTING_DRIVE", false); // default false
                break;
            case Rest:
                writeEnable = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("REPORTING_REST", false); // default false
                break;
            case Available:
                writeEnable = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("REPORTING_AVAILABLE", false); // default false
                break;
        }

        if (writeEnable) {
            final Long sendCode;
            switch (channel) {
                case Error: sendCode = 14L; break;
                case Status: sendCode = 15L; break;
                default: sendCode = 15L; break;
            }

            String joined = "";
            // Puts the divider only between values, so skipped nulls never leave an empty slot or
            // a leading '+'.
            boolean inserted = false;
            for (String returnValue : designations) {
                if (returnValue != null) {
                    if (returnValue.contains("+")) {
                        returnValue = returnValue.replace("+", " plus ");
                    }
                    if (!inserted) {
                        joined += returnValue;
                        inserted = true;
                    } else {
                        joined += DISPATCHING_DIVIDER + returnValue;
                    }

                }
            }
            // Checksum example: joined "A+B" has length 3, 3 * 18 = 54 = 0x36, so the message
            // becomes "A+B+SUM+36".
            // checksum of the joined values
            final String outputMessage = joined + (DISPATCHING_DIVIDER + "SUM" + DISPATCHING_DIVIDER + Integer.toHexString(joined.length() * 18).toUpperCase());
            // send
            ProConnectSdk proSdk = new ProConnectSdk(context);
            proSdk.executeTask(new ProConnectTask<Object>() {
                @Override
                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                    Log.d("proConnectOrderKISS","[35 ("+String.valueOf(System.currentTimeMillis())+")]STARTING");
                    proConnectSdk.getTextMessageClient().sendTextStatusMessage(
                            new SendTextStatusMessageRequest(sendCode, outputMessage)
                    );
                    Log.d("proConnectOrderKISS","[35 ("+String.valueOf(System.currentTimeMillis())+")]FINISH");
                    return null;
                }

                @Override
                protected void onFailure(ErrorInfo errorInfo) {
                    super.onFailure(errorInfo);

                    Crashlytics.logException(new Exception("35 " + errorInfo.errorDescription));
                    Log.d("proConnectOrderKISS","[35 ("+String.valueOf(System.currentTimeMillis())+")]FAILURE "+errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);

                }
            });



        }



    }

    public static void playNotification(Context context) {
        try {
            // Any exception is swallowed, including the NullPointerException that follows when
            // MediaPlayer.create returns null, so a sound failure never reaches the caller.
            MediaPlayer notification = MediaPlayer.create(context, R.raw.notify);
            notification.setLooping(false);
            notification.start();
            // Releases the player once playback ends; if start throws before this line, the player
            // is not released here.
            notification.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        } catch (Exception e) {
        }
    }

    public static void playNotification2(Context context) {
        try {
            // Same as playNotification, but plays the notify2 sound.
            MediaPlayer notification = MediaPlayer.create(context, R.raw.notify2);
            notification.setLooping(false);
            notification.start();
            notification.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Checks serviceClass against the running services and, when it is not found, starts
     * APIService.
     */
    public static void runService(Context context, Class<?> serviceClass) {

        if (!isServiceRunning(context, serviceClass)) {
            context.startService(new Intent(context, APIService.class));
        }

    }

    /*
        Method check the service state.
     */
    private static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        // Compares fully qualified class names. On newer Android versions getRunningServices only
        // lists the caller's own services, which is enough for checking this app's service.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i ("isServiceRunning?", "true");
                return true;
            }
        }
        Log.i ("isServiceRunning?", "false");
        return false;
    }



}
