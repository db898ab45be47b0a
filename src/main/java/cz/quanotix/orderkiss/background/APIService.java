/*
 * Runs as a long-lived Android service that ties the ProConnect SDK, a Bluetooth-connected EDC
 * unit and the app's activity-tracking screens together. A manager thread keeps connecting to the
 * paired unit over an RFCOMM socket, sends one request per connection, parses the single
 * CR-terminated reply into EDCData and closes the socket again, so the unit is polled roughly
 * every ten seconds; driver-activity changes in those replies block or unblock activities and end
 * transports. SDK callbacks registered in onStartCommand feed speed and total distance into
 * movement rules (drive start, traffic-jam cancel, reminders) and turn tagged text messages into
 * remote configuration commands, diagnostics and commodity lists. Two further threads prompt the
 * user with an activity dialog and upload queued images over FTPES every 30 seconds. Most
 * coordination state is static and shared with the static listener API through which screens
 * subscribe to driver, speed and GUI updates.
 */
package cz.quanotix.orderkiss.background;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.content.IntentCompat;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;
import com.obsatro.telematics.proconnectsdk.api.ProConnectTask;
import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.UiCallback;
import com.obsatro.telematics.proconnectsdk.commons.driver.parcelable.Driver;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.DeleteOrderRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderDeleted;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderUpdated;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.DeleteTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessage;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.TotalDistance;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.VehicleSpeed;

import cz.quanotix.orderkiss.Activities;
import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.UpdateApp;
import cz.quanotix.orderkiss.dialogs.DialogDokonceteAktivitu;
import cz.quanotix.orderkiss.dialogs.DialogZadejteAktivitu;
import cz.quanotix.orderkiss.dialogs.DialogZadejteDuvodJizdy;
import cz.quanotix.orderkiss.objects.Commodities;
import cz.quanotix.orderkiss.objects.Commodity;
import cz.quanotix.orderkiss.objects.EDCData;
import cz.quanotix.orderkiss.objects.WebFleetMessage;
import cz.quanotix.orderkiss.other.AuxiliaryClass;
import cz.quanotix.orderkiss.other.BridgeConn;
import cz.quanotix.orderkiss.other.PreferencesAsistent;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Most coordination state below is static, so the static listener methods can read it without a
 * service reference and any second instance would share it; instance fields hold the socket,
 * streams, threads and SDK callbacks.
 */
public class APIService extends Service {

    /**
     * Distance covered since the latest stop, computed in TotalDistanceCallback as the current
     * total minus distanceAtLastStop and compared against 500 by distanceFromLastStopChanged.
     */
    public static long distanceFromLastStop;


    /**
     * Latest total distance from the SDK; null until the first TotalDistance callback, and handed
     * to speed listeners together with lastVehicleSpeed.
     */
    private static BigInteger lastTotalDistance;

    /**
     * State of the EDC link, written by the manager thread, the connect, pair and restart methods
     * and both broadcast receivers; the manager loop only acts in Disconnected and otherwise
     * waits.
     */
    private enum EDCStatus {
        Disconnected,
        Connected,
        Connecting,
        Pairing,
        RestartingAdapter
    }

    /**
     * Last successfully parsed GET reply, replaced as a whole in edcDataReceiver; null until the
     * first reply, which the nag thread treats the same as driver 1 being unlogged.
     */
    public static EDCData edcData;

    /**
     * Bonded device matching the EDCBTA address; null makes connectToEDC resolve the address
     * again, which is how a remote address change takes effect.
     */
    private BluetoothDevice EDC;
    /**
     * Command sent instead of the default status query on the next connection; set by a remote
     * TACHO command and cleared by its confirmation or by the unanswered-reset fallback.
     */
    private static String pendingEDCCommand;
    /**
     * Time of the last parsed GET reply; only reported in the diagnostics message.
     */
    private static long lastEDCConnect;
    private OutputStream edcOutputStream;
    private InputStream edcInputStream;
    private BluetoothSocket edcSocket;
    /**
     * Manager loop, started from onCreate through startEDCManager.
     */
    private Thread edcThread;
    /**
     * Reader thread, created anew for every opened socket by beginEDCListener.
     */
    private Thread workerThread;

    /**
     * Cached TACHO mode, re-read by the manager loop on each pass; the remote TACHO command
     * updates it together with the preference so polling starts or stops without a restart.
     */
    public String tachoType;


    public static PackageManager packageManager;

    /**
     * Set in onCreate and used as a Context by static methods such as externalUpdateGUI, so those
     * need the service to have been created.
     */
    public static Service service;

    PreferencesAsistent preferencesAsistent;
    private ProConnectSdk proConnectSdk;

    private NotificationManager mNM;

    private final IBinder mBinder = new LocalBinder();

    /**
     * Time of the latest above-tolerance speed sample; a stop only ends a JIZDA block once more
     * than five seconds have passed since it.
     */
    static long lastVehicleMove = -1;

    /**
     * Mirror of the movement state set by each speed sample; it is separate from the
     * vehicleIsMoving() method that shares its name.
     */
    static boolean vehicleIsMoving;

    private static int requestLock;

    /**
     * Time of the last drive-reason prompt; set at creation so timed prompts wait a full interval,
     * and refreshed by dialogEnterOrder even when no dialog is shown.
     */
    public static long lastDriveReasonPrompt = -1;

    /**
     * Volatile because disconnectEDC sets it from other threads to make the reader loop exit after
     * its current pass.
     */
    private volatile boolean stopWorker;
    /**
     * Set only in onDestroy; the beep, FTP and manager loops check it to end.
     */
    private volatile boolean destroyed;
    /**
     * Holds one reply line until the CR byte arrives; bytes past its 1024 capacity are dropped.
     */
    private byte[] readBuffer;
    private int readBufferPosition;
    public static SharedPreferences sharedPreferences;


    /**
     * PIN attempts for the configured address: the pairing receiver stops sending PINs at 3,
     * raises it to 4 once the give-up message is sent, and a bonded device or a new EDCBTP value
     * resets it to 0.
     */
    private static int failedPairing;


    /**
     * Callbacks kept as fields so the SDK registration in onStartCommand refers to these objects;
     * they are rebuilt on every start command.
     */
    private Callback<VehicleSpeed> vehicleSpeedCallback;
    private Callback<TotalDistance> totalDistanceCallback;
    private Callback<Driver> driverChangeCallback;
    private Callback<Order> newOrderCallback;
    private Callback<TextMessage> textMessageCallback;
    private Callback<OrderDeleted> orderDeletedCallback;
    private Callback<OrderUpdated> orderUpdatedCallback;

    /**
     * Default adapter, assigned in onCreate before either receiver is registered because both
     * receivers call it.
     */
    private static BluetoothAdapter bluetoothAdapter;


    //region UseCase_Controllers

    static long vehicleLastStop = -1;
    /**
     * Total distance at the first reading after the latest stop; 0 means not captured yet, so the
     * next TotalDistance callback stores a new base instead of computing a difference.
     */
    private static long distanceAtLastStop;

    boolean stopThreadAllowed;
    /**
     * Highest speed since the latest stop; the finish-activity reminder needs it above 35 in
     * addition to the distance.
     */
    double maxReachedSpeed = 0;

    /**
     * When the finish-activity reminder last fired; it limits reminders to one per minute and is
     * reset to 0 by a confirmed stop.
     */
    private long lastActivityCaution;

    /**
     * -1 until the first speed sample arrives.
     */
    public static double lastVehicleSpeed = -1;

    /**
     * Static so at most one FTP thread exists per process; cleared in onDestroy so the next
     * instance can start its own.
     */
    static Thread ftpThread;
    /**
     * True while an Upload task runs, so the FTP loop does not start a second upload of the same
     * files.
     */
    boolean isUploading = false;

    /**
     * Set when the SDK driver query fails in mode 0 and cleared by every parsed EDC reply; while
     * set, requestDriver reports mode X to its listener.
     */
    public static boolean temporalyBlockedTACHO = false;

    /**
     * Volatile because the manager thread, the reader thread and the broadcast receivers all
     * change it.
     */
    private static volatile EDCStatus edcStatus = EDCStatus.Disconnected;

    /**
     * Watcher started on the first stop sample and interrupted as soon as movement resumes.
     */
    Thread vehicleStopThread;

    /**
     * Consecutive failed socket connects; with BTRestarts it decides when the manager restarts the
     * adapter.
     */
    private int failedConnect = 0;
    /**
     * Adapter restarts since the last successful connect; once it reaches 3 the manager stops
     * restarting and sets BluetoothRestartLock.
     */
    private int BTRestarts = 0;
    /**
     * 0 means unlocked; otherwise a time ten minutes after the restarts ran out. Only a successful
     * connect sets it back to 0.
     */
    private long BluetoothRestartLock = 0;

    /**
     * Time of the most recent stop sample, or -1 after the traffic-jam check fired; movement more
     * than a minute after it cancels a DOPRAVNI_ZACPA block.
     */
    static long ZACPA_lastVehicleStop = -1;
    /**
     * Total distance beyond which a DOPRAVNI_ZACPA block is cancelled; BigInteger -1 marks it as
     * not set yet.
     */
    static BigInteger ZACPA_unstopDistance = BigInteger.valueOf(-1);

    //endregion

    private final BroadcastReceiver bluetoothPairingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Answers pairing requests for the configured EDC address by inserting the stored PIN,
            // and after each bond-state change either lets the manager retry or, once attempts are
            // used up, sends one text message and stops.
            if (intent.getAction().equals(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                try {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

                    // Pairing requests for any other device are left to the system.
                    if (device.getAddress().equalsIgnoreCase(sharedPreferences.getString("EDCBTA", "null"))) {
                        // The counter is raised before each PIN, so three attempts are made; after
                        // the third failure it reads 3 and the bond-state branch below takes the
                        // give-up path.
                        if (failedPairing < 3) {
                            byte[] pin = sharedPreferences.getString("EDCBTP", "6103").getBytes();
                            // setPin is looked up and invoked by reflection with the stored EDCBTP
                            // bytes; any failure there is only logged.
                            Method m = device.getClass()
                                    .getMethod("setPin", byte[].class);
                            Log.d("TACHOAPI_PAIRING", "INSERTING PIN");
                            failedPairing++;
                            m.invoke(device, pin);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("TACHOAPI_PAIRING", e.toString());
                }
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                Log.d("TACHOAPI_PAIRING", ">>ACTION_BOND_STATE_CHANGED");
                // Reads the static preferences set in onCreate rather than the receiver's Context.
                String EDC_ADDRESS = sharedPreferences.getString("EDCBTA", null);
                if (EDC_ADDRESS != null) {
                    boolean EDCFinded = false;
                    // Success is judged by finding the address among the bonded devices, not by
                    // the intent extras.
                    for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                        if (bt.getAddress().equalsIgnoreCase(EDC_ADDRESS)) {
                            EDCFinded = true;
                            break;
                        }
                    }

                    // Back to Disconnected so the manager calls connectToEDC, which now finds the
                    // bonded device and opens the socket.
                    if (EDCFinded) {
                        edcStatus = EDCStatus.Disconnected;
                        failedPairing = 0;
                    } else {
                        if (failedPairing >= 3) {
                            // Only the step from 3 to 4 sends the message, so later bond events
                            // stay silent; the status stays Pairing, so the manager makes no
                            // further attempt until EDCBTP resets the counter and status.
                            if (failedPairing == 3) {
                                failedPairing++;


                                // A separate SDK instance sends the give-up text message to the
                                // terminal.
                                ProConnectSdk proConnect = new ProConnectSdk(APIService.this);
                                proConnect.executeTask(new ProConnectTask<Object>() {
                                    @Override
                                    protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                                        Log.d("proConnectOrderKISS", "[99 (" + String.valueOf(System.currentTimeMillis()) + ")]STARTING");
                                        proConnectSdk.getTextMessageClient().sendTextMessage(new SendTextMessageRequest("Došlo k dosažení maximálního počtu pokusů o spárování jednotky EDC. Nejpravděpodobnější příčinou této chyby, je špatný PIN pro připojení jednotky. Další pokus o spárování bude proveden po změně PINu, nebo restartu navigačního terminálu"));
                                        Log.d("proConnectOrderKISS", "[99 (" + String.valueOf(System.currentTimeMillis()) + ")]finish");
                                        return null;
                                    }

                                    @Override
                                    protected void onFailure(ErrorInfo errorInfo) {
                                        super.onFailure(errorInfo);
                                        Crashlytics.logException(new Exception("99 " + errorInfo.errorDescription));
                                        Log.d("proConnectOrderKISS", "[99 (" + String.valueOf(System.currentTimeMillis()) + ")]FAILURE " + errorInfo.errorDescription);
                                    }
                                });
                            }
                        } else {
                            // Fewer than three attempts so far: Disconnected lets the manager
                            // start another bond, which produces another PIN request.
                            edcStatus = EDCStatus.Disconnected;
                        }
                    }
                }
            }
        }
    };

    /**
     * Completes adapter restarts begun by restartBluetooth: STATE_OFF re-enables the adapter and
     * the following STATE_ON counts the restart and hands control back to the manager; outside a
     * restart every state is only logged.
     */
    private final BroadcastReceiver bluetoothAdapterStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.d("TACHOAPI_BTSTATE", ">>STATE_OFF");
                        if (edcStatus == EDCStatus.RestartingAdapter) {
                            bluetoothAdapter.enable();
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d("TACHOAPI_BTSTATE", ">>STATE_TURNING_OFF");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d("TACHOAPI_BTSTATE", ">>STATE_ON");
                        // Counting the restart raises the next failure threshold, e.g. from 5 to
                        // 10 failed connects after the first restart.
                        if (edcStatus == EDCStatus.RestartingAdapter) {
                            BTRestarts++;
                            failedConnect = 0;
                            edcStatus = EDCStatus.Disconnected;
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d("TACHOAPI_BTSTATE", ">>STATE_TURNING_ON");
                        break;
                    case BluetoothAdapter.STATE_CONNECTED:
                        Log.d("TACHOAPI_BTSTATE", ">>STATE_CONNECTED");
                        break;
                    case BluetoothAdapter.STATE_DISCONNECTED:
                        Log.d("TACHOAPI_BTSTATE", ">>STATE_DISCONNECTED");
                        break;
                    case BluetoothAdapter.STATE_DISCONNECTING:
                        Log.d("TACHOAPI_BTSTATE", ">>STATE_DISCONNECTING");
                        break;
                    case BluetoothAdapter.STATE_CONNECTING:
                        Log.d("TACHOAPI_BTSTATE", ">>STATE_CONNECTING");
                        break;
                }
            }
        }
    };

    //region Interface (API_TACHO, API_EDC, API_MANAGER)

    private int NOTIFICATION = 225;

    // Static communication interfaces
    private static onStatusChanged onDriverChangedListener;

    /**
     * Only one driver listener is kept; setting a new one replaces the old and immediately pushes
     * the current driver state to it.
     */
    public static void setOnDriverChangedListener(Context c, onStatusChanged listener) {
        APIService.onDriverChangedListener = listener;
        requestDriver(c);
    }

    /**
     * Chooses the report by the TACHO preference: X or the temporary block give onTachoChangedToX,
     * STR or VDO give the cached edcData (possibly null), and 0 queries the SDK asynchronously;
     * any other value, or no listener, does nothing.
     */
    public static void requestDriver(Context c) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);

        if (APIService.onDriverChangedListener != null) {
            final String tacho = preferences.getString("TACHO", "X");
            if (tacho.equalsIgnoreCase("X") || APIService.temporalyBlockedTACHO) {
                APIService.onDriverChangedListener.onTachoChangedToX();
            } else if (tacho.equalsIgnoreCase("STR") || tacho.equalsIgnoreCase("VDO")) {
                if (!APIService.temporalyBlockedTACHO) {
                    APIService.onDriverChangedListener.onEDCDriverChanged(APIService.edcData);
                } else {
                    APIService.onDriverChangedListener.onTachoChangedToX();
                }
            } else if (tacho.equalsIgnoreCase("0")) {
                ProConnectSdk proConnectSdk = new ProConnectSdk(c);
                proConnectSdk.executeTask(new ProConnectTask<Object>() {
                    @Override
                    protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                        Log.d("proConnectOrderKISS", "[36 (" + String.valueOf(System.currentTimeMillis()) + ")]STARTING");
                        // The answer arrives later on the SDK task, so the listener is checked
                        // again in case it was cleared in the meantime.
                        if (APIService.onDriverChangedListener != null) {
                            Driver driver = proConnectSdk.getDriverClient().getDriver();
                            if (driver != null) {
                                APIService.onDriverChangedListener.onAPIDriverChanged(driver.name);
                            } else {
                                APIService.onDriverChangedListener.onAPIDriverChanged(null);
                            }
                        }
                        Log.d("proConnectOrderKISS", "[36 (" + String.valueOf(System.currentTimeMillis()) + ")]FINISH");
                        return null;
                    }

                    @Override
                    protected void onFailure(ErrorInfo errorInfo) {
                        super.onFailure(errorInfo);
                        Crashlytics.logException(new Exception("36 " + errorInfo.errorDescription));
                        Log.d("proConnectOrderKISS", "[36 (" + String.valueOf(System.currentTimeMillis()) + ")]FAILURE " + errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);
                        // A failed query switches later requestDriver calls to the X report until
                        // a parsed EDC reply clears the flag.
                        APIService.temporalyBlockedTACHO = true;
                    }
                });
            }
        }
    }

    /**
     * Contract for driver screens; onEDCDriverChanged and onDriver1ChangedActivity are called on
     * the EDC reader thread, not the main thread.
     */
    public interface onStatusChanged {
        void onEDCDriverChanged(EDCData eDCData);

        void onAPIDriverChanged(String driver_name);

        void onTachoChangedToX();

        void onDriver1ChangedActivity();
    }

    private static onSpeedChanged onVehicleSpeedChangeListener;

    /**
     * Replaces the single speed listener and sends it the cached values at once, which are -1 and
     * null before the first SDK samples.
     */
    public static void setOnVehicleSpeedChangeListener(onSpeedChanged onVehicleSpeedChangeListener) {
        APIService.onVehicleSpeedChangeListener = onVehicleSpeedChangeListener;
        requestSpeed();
    }

    public static void requestSpeed() {
        if (APIService.onVehicleSpeedChangeListener != null) {
            APIService.onVehicleSpeedChangeListener.onSpeedChanged(lastVehicleSpeed, lastTotalDistance);
        }
    }

    /**
     * Receives each speed sample together with the latest total distance.
     */
    public interface onSpeedChanged {
        void onSpeedChanged(double speed, BigInteger totalDistance);
    }

    private static onGUIDataChaged onGUIDataChagedListener;

    /**
     * Replaces the single GUI listener and starts an asynchronous unread-count query for it.
     */
    public static void setOnGUIDataChagedListener(Context c, onGUIDataChaged onGUIDataChagedListener) {
        APIService.onGUIDataChagedListener = onGUIDataChagedListener;
        requestUnreadedMessages(c);
    }

    /**
     * Each call opens a new SDK instance; the count arrives later on its task, and exceptions
     * there go to Crashlytics instead of the listener.
     */
    public static void requestUnreadedMessages(Context c) {
        if (APIService.onGUIDataChagedListener != null) {
            ProConnectSdk proConnectSdk = new ProConnectSdk(c);
            proConnectSdk.executeTask(new ProConnectTask<Object>() {
                @Override
                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                    Log.d("proConnectOrderKISS", "[37 (" + String.valueOf(System.currentTimeMillis()) + ")]STARTING");
                    try {
                        long unreadedMessages = proConnectSdk.getTextMessageClient().getNumberOfUnreadMessages();

                        // returns both unread free text and order related messages
                        if (APIService.onGUIDataChagedListener != null) {
                            APIService.onGUIDataChagedListener.onUnreadedMessageChanged(unreadedMessages);
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }

                    Log.d("proConnectOrderKISS", "[37 (" + String.valueOf(System.currentTimeMillis()) + ")]FINISH");
                    return null;
                }

                @Override
                protected void onFailure(ErrorInfo errorInfo) {
                    super.onFailure(errorInfo);
                    Crashlytics.logException(new Exception("37 " + errorInfo.errorDescription));
                    Log.d("proConnectOrderKISS", "[37 (" + String.valueOf(System.currentTimeMillis()) + ")]FAILURE " + errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);
                }
            });
        }
    }

    /**
     * Lets other components refresh screens; MESSAGES re-queries the unread count with the static
     * service context, so onCreate must have run.
     */
    public static void externalUpdateGUI(GUI target) {
        if (APIService.onGUIDataChagedListener != null) {
            if (target == (GUI.ORDER)) {
                APIService.onGUIDataChagedListener.onOrderHasBeenUpdated();
            } else if (target == (GUI.ACTIVITY)) {
                APIService.onGUIDataChagedListener.onActivityHasBeenChanged();
            } else if (target == (GUI.MESSAGES)) {
                requestUnreadedMessages(service);
            } else if (target == (GUI.ORDERS)) {
                APIService.onGUIDataChagedListener.onOrderListHasBeenChanged();
            }
        }
    }

    /**
     * Targets understood by externalUpdateGUI.
     */
    public enum GUI {ORDER, ACTIVITY, MESSAGES, ORDERS;}

    public interface onGUIDataChaged {
        void onOrderHasBeenUpdated();

        void onActivityHasBeenChanged();

        void onUnreadedMessageChanged(long unread_messages);

        void onOrderListHasBeenChanged();
    }

    //endregion

    //region Service

    public class LocalBinder extends Binder {
        /**
         * Gives a bound client in the same process the service instance itself.
         */
        APIService getService() {
            return APIService.this;
        }
    }

    @Override
    public void onCreate() {
        // Order matters: the static service and preferences come first because the threads and
        // receivers started below read them, and the adapter is assigned before the receivers that
        // use it are registered.
        service = APIService.this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(APIService.this);
        preferencesAsistent = new PreferencesAsistent(APIService.this);
        proConnectSdk = new ProConnectSdk(APIService.this);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        packageManager = getPackageManager();
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Starting the clock here makes the speed-driven drive-reason prompts wait the usual 60 s
        // or 5 min after startup.
        lastDriveReasonPrompt = System.currentTimeMillis();

        IntentFilter adapterStateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothAdapterStateReceiver, adapterStateFilter);

        IntentFilter pairingFilter = new IntentFilter();
        pairingFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        pairingFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(bluetoothPairingReceiver, pairingFilter);

        // Posts the ongoing notification that onDestroy cancels by the same id.
        showNotification();
        // The manager thread starts in every mode but only polls while TACHO is VDO or STR.
        startEDCManager();


        // Rewrites the settings file on each service start.
        saveConfig();

        startNotifyService();
        startFTPManager();
    }

    /**
     * Static guard so at most one beep thread exists per process; reset to null in onDestroy.
     */
    static Thread threadBeep;
    /**
     * Time of the last prompt, or of the last blocked check; prompts repeat at most once per 60 s.
     */
    private static long lastNotifyShow;

    /**
     * Prompt loop: every 500 ms, when no activity is blocked and an app screen is running with no
     * activity dialog open, it plays a sound and opens DialogZadejteAktivitu at most once a
     * minute.
     */
    private void startNotifyService() {
        if (threadBeep == null) {
            threadBeep = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d("THREADING", "BEEP: " + Thread.currentThread().getId());
                    while (!destroyed) {
                        try {
                            // While an activity is blocked the loop stays here, keeping
                            // lastNotifyShow current and clearing ADMONISH_START, so the first
                            // prompt comes about 60 s after the block ends; unblocked at t means
                            // the first prompt near t+60 s.
                            while (preferencesAsistent.isBlocked()) {
                                lastNotifyShow = System.currentTimeMillis();
                                sharedPreferences.edit().putLong("ADMONISH_START", -1).apply();
                                Thread.sleep(500);
                            }
                            //If was last notify show more than 1 minute
                            if (lastNotifyShow <= System.currentTimeMillis() - 60000) {


                                // With no running screen or with an activity dialog open nothing
                                // happens and lastNotifyShow is not updated, so the prompt fires
                                // as soon as the condition holds again.
                                if (!BridgeConn.isAnyActivityDialogShowing() && BridgeConn.isAnyActivityRunning()) {

                                    // ADMONISH_START records when prompting began and is only
                                    // written while it is -1.
                                    if (sharedPreferences.getLong("ADMONISH_START", -1) == -1) {
                                        sharedPreferences.edit().putLong("ADMONISH_START", System.currentTimeMillis()).apply();
                                    }


                                    // Bzučák and dialog show rules
                                    //FOR VDO, STR

                                    String tacho = PreferenceManager.getDefaultSharedPreferences(APIService.this).getString("TACHO", "X");
                                    boolean isVDOorSTR = tacho.equals("STR") || tacho.equals("VDO");
                                    boolean EDCInfoContainUnlogged = edcData == null || edcData.getDriver1() == EDCData.Activity.Unlogged;
                                    // Mode X or 0 always asks; VDO or STR skips while edcData is
                                    // null or driver 1 is Unlogged, and asks once driver 1 is
                                    // logged in.
                                    boolean askForENTERTGE = !isVDOorSTR || !EDCInfoContainUnlogged;

                                    if (askForENTERTGE) {

                                        lastNotifyShow = System.currentTimeMillis();
                                        BridgeConn.playNotification(getApplicationContext());
                                        // The sound repeats every minute, but a second dialog is
                                        // not launched while one is showing.
                                        if (!DialogZadejteAktivitu.isShowing) {
                                            Intent dialogIntent = new Intent(getApplicationContext(), DialogZadejteAktivitu.class);
                                            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            getApplicationContext().startActivity(dialogIntent);
                                        }
                                    }
                                }
                            }
                            Thread.sleep(500);
                        } catch (Exception e) {
                            // Exceptions, including the interrupt from onDestroy, are only logged;
                            // the loop then checks destroyed, which onDestroy sets before
                            // interrupting.
                            Log.d("EX", e.toString());
                        }
                    }
                }
            });
            threadBeep.start();
        }
    }

    public static void requestPauseEnterActivityDialog(int milliseconds) {
        APIService.requestLock = milliseconds;
    }

    /**
     * Asks an open DialogZadejteAktivitu to close; the speed callback uses it when a JIZDA block
     * starts.
     */
    public static void requestCloseEnterActivityDialog() {
        DialogZadejteAktivitu.requestHide();
    }

    /**
     * Every 30 s, when no upload is running and the network is available, hands all files in
     * images_for_upload on external storage to one Upload task.
     */
    private void startFTPManager() {
        if (ftpThread == null) {
            ftpThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d("THREADING", "FTP: " + Thread.currentThread().getId());
                    while (!destroyed) {
                        Log.d("THREFTPUP", "1");
                        try {
                            Log.d("THREFTPUP", "2");

                            if (!isUploading) {
                                Log.d("THREFTPUP", "5");

                                if (AuxiliaryClass.isNetworkAvailable(APIService.this)) {
                                    Log.d("THREFTPUP", "3");

                                    String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
                                    File uploadFolder = new File(extStorageDirectory + "/images_for_upload");

                                    // Creates the folder on first use so listFiles has a directory
                                    // to list.
                                    if (!uploadFolder.exists()) uploadFolder.mkdirs();
                                    //Check, if image exists
                                    if (uploadFolder.listFiles().length > 0) {
                                        File[] list = uploadFolder.listFiles();

                                        // Files are deleted only after a completed transfer, so
                                        // any file still present is sent again on a later pass.
                                        new Upload(list).execute();
                                        Log.d("THREFTPUP", "5");
                                    }

                                }
                            }

                            Thread.sleep(30000);
                        } catch (Exception e) {
                            Log.d("THREFTPUP", "6" + e.getMessage());
                        }
                    }
                }
            });
            ftpThread.start();
        }
    }

    /**
     * Uploads one batch over one FTPES session on port 21, with host and credentials from the
     * FTP_DEST, FTP_LOGIN and FTP_PASS preferences; the returned error text is not used beyond
     * ending the batch.
     */
    private class Upload extends AsyncTask<File, Void, String> {
        final File[] files;

        public Upload(File[] files) {
            this.files = files;
        }

        @Override
        protected String doInBackground(File... params) {
            try {
                // Set here and cleared in onPostExecute, so the FTP loop skips scans for the whole
                // batch, whether it succeeds or fails.
                isUploading = true;
                // Permits network access on this thread whatever StrictMode policy is in force.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);


                SharedPreferences validationShared = PreferenceManager.getDefaultSharedPreferences(APIService.this);

                FTPClient ftp = new FTPClient();
                Thread.sleep(500);
                try {
                    // Explicit TLS on the control connection before logging in.
                    ftp.setSecurity(FTPClient.SECURITY_FTPES);
                    ftp.connect(validationShared.getString("FTP_DEST", "null"), 21);
                    ftp.login(validationShared.getString("FTP_LOGIN", "null"), validationShared.getString("FTP_PASS", "null"));
                    ftp.setType(FTPClient.TYPE_BINARY);


                    // Each file gets its own listener, which deletes it after a completed
                    // transfer; an exception aborts the remaining files of this batch.
                    for (File file : files) {
                        ftp.upload(file, new UploadListener(file));
                    }


                    ftp.disconnect(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure the session is still closed; an error while closing becomes the
                    // result.
                    try {
                        ftp.disconnect(true);
                    } catch (Exception ee) {
                        return ee.toString();
                    }
                }
                return null;

            } catch (Exception e) {
                return e.toString();
            }
        }

        /**
         * Runs on the main thread after doInBackground returns, re-enabling scans after success or
         * failure.
         */
        @Override
        protected void onPostExecute(String result) {
            isUploading = false;
        }
    }

    /**
     * Only completed() acts; the other callbacks just log, leaving the file for the next batch.
     */
    public class UploadListener implements FTPDataTransferListener {
        final File file;

        public UploadListener(File file) {
            this.file = file;
        }

        public void started() {
            Log.v("OrderKISSFTP", "started");
        }

        public void transferred(int length) {
            // Yet other length bytes has been transferred since the last time this
            // method was called
            Log.v("OrderKISSFTP", "transferred");
        }

        /**
         * Removing the local copy is what marks an image as uploaded.
         */
        public void completed() {
            Log.v("OrderKISSFTP", "completed");
            try {
                file.delete();
            } catch (Exception ignore) {

            }
        }

        public void aborted() {
            Log.v("OrderKISSFTP", "aborted");

            // Transfer aborted
        }

        public void failed() {
            Log.v("OrderKISSFTP", "failed");

            // Transfer failed
        }

    }

    public void startEDCManager() {
        // Reads TACHO into tachoType and starts the manager loop: in VDO or STR mode it connects
        // when Disconnected, enables a disabled adapter and escalates repeated failures to adapter
        // restarts; in other modes it idles in 5 s steps.
        tachoType = sharedPreferences.getString("TACHO", "X");
        edcThread = new Thread(new Runnable() {
            public void run() {
                while (!destroyed) {
                    try {
                        // tachoType is re-read on every pass, so a remote TACHO change takes
                        // effect without restarting the thread.
                        while (!destroyed && (tachoType.equalsIgnoreCase("VDO") || tachoType.equalsIgnoreCase("STR"))) {
                            if (edcStatus == EDCStatus.Disconnected) {
                                if (bluetoothAdapter.isEnabled()) {
                                    // Thresholds grow per restart: 5 failures before the first
                                    // restart, then 10 and 15, each counted from 0 after the
                                    // restart; with BTRestarts at 3 the 20th failure sets the
                                    // ten-minute lock instead.
                                    if (failedConnect >= ((BTRestarts + 1) * 5) && BluetoothRestartLock == 0) {
                                        if (BTRestarts >= 3) {
                                            if (System.currentTimeMillis() > BluetoothRestartLock && BluetoothRestartLock != 0) {
                                                BluetoothRestartLock = 0;
                                                failedConnect = 0;
                                                BTRestarts = 0;
                                            } else {
                                                // Once the lock is non-zero this branch is skipped
                                                // and the loop keeps making plain connect attempts;
                                                // a successful connect clears the lock and both
                                                // counters.
                                                BluetoothRestartLock = System.currentTimeMillis() + (10 * 60000); //10min
                                            }
                                        } else {
                                            // Switches the status to RestartingAdapter; the
                                            // adapter receiver finishes the cycle.
                                            restartBluetooth();
                                        }
                                    } else {
                                        connectToEDC();
                                    }
                                } else {
                                    // The manager turns Bluetooth on itself and gives it 3 s
                                    // before checking again.
                                    bluetoothAdapter.enable();
                                    Thread.sleep(3000);
                                }
                            } else if (edcStatus != EDCStatus.Pairing) {
                                // Connected, Connecting or RestartingAdapter: wait; the reader
                                // closes the socket within about 5 s, so the next poll starts
                                // roughly 10 s after the previous one.
                                Thread.sleep(10000);
                            }
                        }

                        // Pause between passes, also the idle step while TACHO is another mode.
                        Thread.sleep(5000);
                    } catch (Exception e) {
                        Log.e("TACHOAPI_MANAGER", e.toString());
                    }
                }
            }
        });
        edcThread.start();
    }

    public void connectToEDC() {
        // With no cached device it resolves the EDCBTA address among bonded devices and either
        // recurses once to connect or starts pairing; with a device it opens a fresh socket. With
        // no stored address it does nothing and the status stays Disconnected.
        if (EDC == null) {
            // IS ADDRESS FROM SETTINGS VALID?
            String EDC_ADDRESS = sharedPreferences.getString("EDCBTA", null);

            if (EDC_ADDRESS != null) {
                EDC = null;
                // REALY IS PAIRED?
                for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                    if (bt.getAddress().equalsIgnoreCase(EDC_ADDRESS)) {
                        // IS REALY PAIRED!
                        EDC = bt;
                        break;
                    }
                }
                // IS PAIRED DEVICE REALY EDC?
                if (EDC != null) {
                    // EDC is now non-null, so this call takes the connect branch.
                    connectToEDC();
                } else {
                    // Not bonded yet: pairBluetooth sets Pairing and the pairing receiver supplies
                    // the PIN.
                    pairBluetooth(EDC_ADDRESS);
                }
            }
        } else {
            // Reported as Connecting in diagnostics while the blocking connect runs.
            edcStatus = EDCStatus.Connecting;
            try {
                // Stops any earlier reader and closes the earlier streams and socket first; the
                // Disconnected it sets is overwritten by the lines below.
                disconnectEDC();
                Log.d("TACHOAPI_BT_CONNECT", "Openning socket...");
                // Opens an RFCOMM client socket to the fixed service UUID; connect blocks until it
                // succeeds or throws.
                edcSocket = EDC.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                edcSocket.connect();
                edcOutputStream = edcSocket.getOutputStream();
                edcInputStream = edcSocket.getInputStream();
                edcStatus = EDCStatus.Connected;
                Log.e("TACHOAPI_BT_CONNECT", "Socket open");
                // Success clears the whole escalation state, so later failures start again at the
                // 5-failure threshold.
                failedConnect = 0;
                BTRestarts = 0;
                BluetoothRestartLock = 0;
                // Starts the reader and sends this connection's single request.
                beginEDCListener();

            } catch (Exception e) {
                Log.e("TACHOAPI_BT_CONNECT", e.toString());
                // Each failure counts toward the restart thresholds checked by the manager.
                edcStatus = EDCStatus.Disconnected;
                failedConnect++;
            }
        }
    }


    void beginEDCListener() {
        Log.d("TACHOAPI_BT_LISTENER", "Connected");
        // Reset per connection so bytes from an earlier socket never end up in this reply.
        stopWorker = false;
        readBufferPosition = 0;
        readBuffer = new byte[1024];


        // Reads until a CR, hands the line to edcDataReceiver (which closes the socket), and
        // passes null instead when 5 s pass without a line or a read throws.
        workerThread = new Thread(new Runnable() {
            public void run() {
                final Long startTime = System.currentTimeMillis();
                Log.d("TACHOAPI_BT_LISTENER", "EDCL: " + Thread.currentThread().getId());
                while (!Thread.currentThread().isInterrupted() && !stopWorker) {
                    try {

                        // Time-out: null tells edcDataReceiver that the unit did not answer, which
                        // advances any pending command.
                        if (startTime + 5000 < System.currentTimeMillis()) {
                            stopWorker = true;
                            Log.d("TACHOAPI_BT_LISTENER", "TimeOut REACHED");
                            edcDataReceiver(null);
                        }
                        // Polls available() instead of blocking in read, so the time-out check
                        // above keeps running.
                        int bytesAvailable = edcInputStream.available();
                        if (bytesAvailable > 0) {
                            byte[] packetBytes = new byte[bytesAvailable];
                            edcInputStream.read(packetBytes);
                            for (int i = 0; i < bytesAvailable; i++) {
                                byte b = packetBytes[i];
                                // A CR ends the reply: after 25 stored bytes a 0x0D copies those
                                // 25 into a string and resets the position to 0.
                                if (b == 0x0D) {
                                    byte[] encodedBytes = new byte[readBufferPosition];
                                    System.arraycopy(readBuffer, 0, encodedBytes, 0,
                                            encodedBytes.length);
                                    final String data = new String(encodedBytes, "US-ASCII");
                                    Log.d("TACHOAPI_BT_LISTENER", "Received: " + data);
                                    readBufferPosition = 0;

                                    edcDataReceiver(data);
                                } else if (readBufferPosition < readBuffer.length) {
                                    readBuffer[readBufferPosition++] = b;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // A read error ends the reader and is reported like a time-out.
                        stopWorker = true;
                        edcDataReceiver(null);
                    }
                }
            }
        });

        workerThread.start();
        // The request is written after the reader thread has been started.
        sendEDCRequest();
    }

    /**
     * Sends the pending command if one is queued, otherwise the standard status query; a pending
     * command goes out on every connection until a confirmation or the null handling clears or
     * replaces it.
     */
    void sendEDCRequest() {
        try {
            byte[] data;
            if (pendingEDCCommand == null) {
                data = "$PCAN,T,GET,#KI##,*3F\r\n".getBytes();
            } else {
                Log.d("TACHOAPI_SEND_REQUEST", "SENDING: " + pendingEDCCommand);
                data = (pendingEDCCommand + "\r\n").getBytes();
            }
            edcOutputStream.write(data);
        } catch (IOException ex) {
            Log.e("TACHOAPI_SEND_REQUEST", ex.toString());
            // A failed write closes the connection; the manager reconnects on its next pass.
            disconnectEDC();
        }
    }

    /**
     * Every call first closes the connection, so each socket carries one exchange. GET replies are
     * parsed and applied; a matching SET confirmation is reported and clears the pending command;
     * null with a pending TACHO command swaps in the reset command, and null with the reset
     * pending clears it.
     */
    void edcDataReceiver(String input) {

        // Format data and if valid, send to MAIN activity

        Log.e("API_EDC", "RECEIVED - " + input);
        disconnectEDC();

        if (input != null) {
            // Stray CR and LF are removed so the fixed character positions below line up.
            input = input.replace("\n", "").replace("\r", "");
            if (input.contains("GET")) {
                EDCData inputData = new EDCData();

                // Character 13 is driver 1's activity digit: 0 Rest, 1 Available, 2 Work, 3 Drive;
                // any other character leaves the activity unset.
                switch (input.substring(13, 14)) {
                    case "0":
                        inputData.setDriver1(EDCData.Activity.Rest);
                        break;
                    case "1":
                        inputData.setDriver1(EDCData.Activity.Available);
                        break;
                    case "2":
                        inputData.setDriver1(EDCData.Activity.Work);
                        break;
                    case "3":
                        inputData.setDriver1(EDCData.Activity.Drive);
                        break;
                }

                // Character 14 is driver 2's digit with the same mapping.
                switch (input.substring(14, 15)) {
                    case "0":
                        inputData.setDriver2(EDCData.Activity.Rest);
                        break;
                    case "1":
                        inputData.setDriver2(EDCData.Activity.Available);
                        break;
                    case "2":
                        inputData.setDriver2(EDCData.Activity.Work);
                        break;
                    case "3":
                        inputData.setDriver2(EDCData.Activity.Drive);
                        break;
                }


                // Cards are taken from the '@'-separated fields: in a reply containing ...@A@B...
                // part 1 becomes card 1 and part 2 card 2.
                String[] parsedCards = input.split("@");

                inputData.setCard1(parsedCards[1]);
                inputData.setCard2(parsedCards[2]);

                // Durations are the two-character fields at positions 16-17 and 19-20.
                inputData.setDurationDriver1(input.substring(16, 18));
                inputData.setDurationDriver2(input.substring(19, 21));

                // An empty card or one exactly 18 characters long counts as no logged-in driver
                // and overrides the activity digit.
                if (inputData.getCard1().equals("") || inputData.getCard1().length() == 18) {
                    inputData.setDriver1(EDCData.Activity.Unlogged);
                }
                if (inputData.getCard2().equals("") || inputData.getCard2().length() == 18) {
                    inputData.setDriver2(EDCData.Activity.Unlogged);
                }


                inputData.setTimeStamp(System.currentTimeMillis());


                // Fired for every parsed reply, before the change rules, whether or not anything
                // changed.
                if (APIService.onDriverChangedListener != null) {
                    APIService.onDriverChangedListener.onDriver1ChangedActivity();
                }

                // With no earlier reply a placeholder with driver 1 Unlogged is compared instead,
                // so the first reply with a logged-in driver 1 triggers the drive-reason prompt.
                if (edcData != null) {
                    driverActivityChanged(edcData, inputData);
                } else {
                    EDCData eDCData = new EDCData();
                    eDCData.setDriver1(EDCData.Activity.Unlogged);
                    driverActivityChanged(eDCData, inputData);
                }

                // Stored only after the rules ran, because driverActivityChanged compares the old
                // and new snapshots.
                edcData = inputData;
                lastEDCConnect = System.currentTimeMillis();
                // A working EDC link lifts the temporary X report set by a failed SDK driver
                // query.
                APIService.temporalyBlockedTACHO = false;
                if (onDriverChangedListener != null) {
                    onDriverChangedListener.onEDCDriverChanged(inputData);
                }

            } else if (input.contains("SET")) {
                // Only the two exact confirmation strings count; any other SET reply leaves the
                // pending command to be sent again.
                if (input.equalsIgnoreCase("$PCAN,T,SET,T1,P0+0,###,*37") ||
                        input.equalsIgnoreCase("$PCAN,T,SET,T2,P0+0,###,*34")) {
                    // DEVICE RESPONDED TO CHANGE COMMAND CONFIRM MESSAGE

                    proConnectSdk.executeTask(new ProConnectTask<Object>() {
                        @Override
                        protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                            Log.d("proConnectOrderKISS", "[43 (" + String.valueOf(System.currentTimeMillis()) + ")]STARTING");
                            proConnectSdk.getTextMessageClient().sendTextMessage(new SendTextMessageRequest("Jednotka EDC potvrdila konfiguraci tachografu."));
                            Log.d("proConnectOrderKISS", "[43 (" + String.valueOf(System.currentTimeMillis()) + ")]FINISH");
                            return null;
                        }

                        @Override
                        protected void onFailure(ErrorInfo errorInfo) {
                            super.onFailure(errorInfo);
                            Crashlytics.logException(new Exception("43 " + errorInfo.errorDescription));
                            Log.d("proConnectOrderKISS", "[1 (" + String.valueOf(System.currentTimeMillis()) + ")]FAILURE " + errorInfo.errorDescription);
                        }
                    });

                    // Clearing it returns the next connections to normal status polling.
                    pendingEDCCommand = null;
                }
            }

        } else if (pendingEDCCommand != null) {
            // EDC NOT RESPONDING

            if ((pendingEDCCommand.equalsIgnoreCase("$PCAN,T,SET,T2,P0+0,###,*34")) || (pendingEDCCommand.equalsIgnoreCase("$PCAN,T,SET,T1,P0+0,###,*37"))) {
                // Unanswered TACHO command: the next connection sends the reset command instead.
                Log.d("API_EDC", "EQ: RESETING EDC UNIT");
                pendingEDCCommand = "$PCAN,C,PWR,RST,5F";
            } else if (pendingEDCCommand.equalsIgnoreCase("$PCAN,C,PWR,RST,5F")) {
                Log.d("API_EDC", "EQ: UNIT_RESETT");
                // After one unanswered reset the pending command is dropped, so neither command is
                // sent again and polling resumes.
                pendingEDCCommand = null;
            }
        }
    }

    /**
     * Can be called repeatedly: null streams are skipped and close errors ignored; stopping the
     * reader and setting Disconnected lets the manager reconnect on its next pass.
     */
    void disconnectEDC() {
        stopWorker = true;
        try {
            if (edcOutputStream != null) edcOutputStream.close();
        } catch (IOException ignored) {
        }

        try {
            if (edcInputStream != null) edcInputStream.close();
        } catch (IOException ignored) {
        }

        try {
            if (edcSocket != null) edcSocket.close();
        } catch (IOException ignored) {
        }

        edcStatus = EDCStatus.Disconnected;
        Log.d("TACHOAPI_DISCONNECT", "DISCONNECTED");
    }

    /**
     * Begins an adapter power cycle that the adapter receiver finishes; if the adapter is already
     * off it is enabled and the restart is counted here directly.
     */
    public void restartBluetooth() {
        try {
            edcStatus = EDCStatus.RestartingAdapter;
            if (bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.disable();
            } else {
                bluetoothAdapter.enable();
                BTRestarts++;
                failedConnect = 0;
                edcStatus = EDCStatus.Disconnected;
            }
        } catch (Exception e) {
            // Any error returns the status to Disconnected so the manager keeps working.
            Log.e("TACHOAPI_BT_RESTART", e.getMessage());
            edcStatus = EDCStatus.Disconnected;
        }
    }

    public void pairBluetooth(String deviceAddress) {
        // Pairing keeps the manager from connecting until the pairing receiver resolves the bond;
        // an exception here returns to Disconnected.
        edcStatus = EDCStatus.Pairing;
        try {
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
            device.createBond();
        } catch (Exception e) {
            Log.e("TACHOAPI_BT_PAIRING", e.toString());
            edcStatus = EDCStatus.Disconnected;
        }
    }

    //endregion

    //region UseCase_Code


    void vehicleIsMoving() {
        // Called after more than 5 s of movement: ends a blocked ODPOCINEK or CEKANI activity and
        // sends its end message.
        String blockedActivity = getBlockedDesignation();

        // Only a blocked ODPOCINEK or CEKANI passes this guard; e.g. a blocked JIZDA or no block
        // at all returns here.
        if (!isBlocked() || blockedActivity.equals("JIZDA") || blockedActivity.equals("DOPRAVNI_ZACPA") || (!blockedActivity.equals("ODPOCINEK") && !blockedActivity.equals("CEKANI")))
            return;

        switch (blockedActivity) {
            case "ODPOCINEK":
                // For ODPOCINEK the end message goes out before the unblock, for CEKANI after it.
                BridgeConn.sendWebfleetMessage(APIService.this, new WebFleetMessage("OD", WebFleetMessage.EndType.KONEC));
                BridgeConn.unblockActivity(APIService.this);
                break;
            case "CEKANI":
                BridgeConn.unblockActivity(APIService.this);
                BridgeConn.sendWebfleetMessage(APIService.this, new WebFleetMessage("CE", WebFleetMessage.EndType.KONEC));
                break;
        }
    }

    void distanceFromLastStopChanged() {
        // Both limits must be passed: 650 since the stop with a top speed of 40 continues, 650
        // with a top speed of 30 returns.
        if (APIService.distanceFromLastStop <= 500 || maxReachedSpeed <= 35) return;

        String blockedActivity = getBlockedDesignation();

        // Only these six designations are reminded about; they stay blocked here and only the
        // DialogDokonceteAktivitu reminder is shown.
        if (!isBlocked() || (!blockedActivity.equals("PORUCHA/NEHODA") && !blockedActivity.equals("NAKLADKA") && !blockedActivity.equals("VYKLADKA") && !blockedActivity.equals("TANKOVANI") && !blockedActivity.equals("PRIPOJENI_NAVESU") && !blockedActivity.equals("ODPOJENI_NAVESU")))
            return;


        // At most one reminder per 60 s; a confirmed stop sets lastActivityCaution to 0 so the
        // next trip can remind at once.
        if (System.currentTimeMillis() > lastActivityCaution + 60000) {
            lastActivityCaution = System.currentTimeMillis();
            BridgeConn.playNotification2(getApplicationContext());
            // The sound plays even when the dialog is already open; only a second dialog is
            // avoided.
            if (!DialogDokonceteAktivitu.isShowing) {
                Intent dialogIntent = new Intent(APIService.this, DialogDokonceteAktivitu.class);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialogIntent);
            }
        }
    }

    /**
     * Maps driver 1's tachograph activity onto the blocked activity, prompts for the drive reason
     * on login, and ends the active transport on logout or when a card changes slots.
     */
    private void driverActivityChanged(EDCData previous, EDCData current) {

        // Unblocks run before the block checks, so Rest to Available in one reply first unblocks
        // ODPOCINEK and then blocks CEKANI.
        if (current.getDriver1() != EDCData.Activity.Rest && getBlockedDesignation().equals("ODPOCINEK")) {
            BridgeConn.unblockActivity(APIService.this);
        }

        if (current.getDriver1() != EDCData.Activity.Available && getBlockedDesignation().equals("CEKANI")) {
            BridgeConn.unblockActivity(APIService.this);
        }

        // Unlike the two rules above, this one also sends an end message and shows a toast.
        if (current.getDriver1() != EDCData.Activity.Work && current.getDriver1() != EDCData.Activity.Drive && getBlockedDesignation().equals("DOPRAVNI_ZACPA")) {
            BridgeConn.sendWebfleetMessage(APIService.this, new WebFleetMessage("DZ", WebFleetMessage.EndType.KONEC));
            showToast("Aktivita dopravní zácpa byla automaticky ukončena - Změněn režim tachografu");
            BridgeConn.unblockActivity(APIService.this);
        }

        // Entering Rest never overrides another block; a JIZDA block, for instance, stays.
        if (current.getDriver1() == EDCData.Activity.Rest) {
            if (!isBlocked()) {
                BridgeConn.blockActivity(APIService.this, "Odpočinek", "ODPOCINEK");
                BridgeConn.sendWebfleetMessage(APIService.this, new WebFleetMessage("OD", WebFleetMessage.EndType.ZACATEK));
            }
        }

        if (current.getDriver1() == EDCData.Activity.Available) {
            if (!isBlocked()) {
                BridgeConn.blockActivity(APIService.this, "Čekání", "CEKANI");
                BridgeConn.sendWebfleetMessage(APIService.this, new WebFleetMessage("CE", WebFleetMessage.EndType.ZACATEK));
            }
        }

        // Login edge: Unlogged in the previous snapshot, anything else now.
        if (previous.getDriver1() == EDCData.Activity.Unlogged && current.getDriver1() != EDCData.Activity.Unlogged) {
            dialogEnterOrder();
        }

        // Logout edge ends the transport; without it, a card that moved between the two slots also
        // ends it.
        if (previous.getDriver1() != EDCData.Activity.Unlogged && current.getDriver1() == EDCData.Activity.Unlogged) {
            //driver1 - logged Off
            endOrder();
        } else {
            try {
                //Exception will be break, if null is in for example previous.getCard1
                //driver1 - change to driver2
                //driver2 - change to driver1
                if (previous.getCard1().equalsIgnoreCase(current.getCard2()) || previous.getCard2().equalsIgnoreCase(current.getCard1())) {
                    // E.g. the previous card 1 now shown in slot 2 means the drivers swapped, so
                    // the active transport is closed.
                    endOrder();
                }
            } catch (Exception e) {

            }
        }
    }

    private void endOrder() {
        // Fetches the order list on an SDK task and hands it to endActualTransportation; failures
        // are only logged.
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                Log.d("proConnectOrderKISS", "[46 (" + String.valueOf(System.currentTimeMillis()) + ")]STARTING");
                ArrayList<Order> orders = new ArrayList<>();
                orders.addAll(proConnectSdk.getOrderClient().getOrderList());
                endActualTransportation(orders);
                Log.d("proConnectOrderKISS", "[46 (" + String.valueOf(System.currentTimeMillis()) + ")]FINISH");
                return null;
            }

            @Override
            protected void onFailure(ErrorInfo errorInfo) {
                super.onFailure(errorInfo);
                Crashlytics.logException(new Exception("46 " + errorInfo.errorDescription));
                Log.d("proConnectOrderKISS", "[46 (" + String.valueOf(System.currentTimeMillis()) + ")]FAILURE " + errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);
            }
        });
    }

    /**
     * Deletes the orders of the active transport once each one is FINISHED or CANCELLED; orders
     * match when AuxiliaryClass.getOrderBase of their number equals the stored transport, and the
     * stored string "null" means no transport.
     */
    public void endActualTransportation(ArrayList<Order> orders) {
        final ArrayList<Order> output = new ArrayList<>();
        String ORDERBASE = null;

        if (!(preferencesAsistent.getActiveTransportation().equalsIgnoreCase("null"))) {
            ORDERBASE = preferencesAsistent.getActiveTransportation();
        }

        if (ORDERBASE != null) {
            for (Order order : orders) {
                if (AuxiliaryClass.getOrderBase(order.number).equalsIgnoreCase(ORDERBASE)) {
                    output.add(order);
                }
            }

            // Starts true, so no matching orders also passes the check, but the delete loop then
            // has nothing to do and the active transport stays set.
            boolean Parts_isCancelledorFinished = true;

            for (Order order : output) {
                if (!(order.orderState.technicalOrderState == TechnicalOrderState.FINISHED) && !(order.orderState.technicalOrderState == TechnicalOrderState.CANCELLED)) {
                    Parts_isCancelledorFinished = false;
                    break;
                }
            }
            if (Parts_isCancelledorFinished) {
                proConnectSdk.executeTask(new ProConnectTask<Object>() {
                    @Override
                    protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                        Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]STARTING");
                        for (Order order : output) {
                            // Per order: delete it on the terminal, remove its stored commodity
                            // list (a null set removes the key), clear the active transport and
                            // refresh the order screen.
                            proConnectSdk.getOrderClient().deleteOrder(new DeleteOrderRequest(order.id));
                            sharedPreferences.edit().putStringSet("ORDERKISS-ITEMS-DATA:" + order.number, null).apply();
                            preferencesAsistent.setActiveTransportation(null);
                            externalUpdateGUI(GUI.ORDER);
                        }
                        Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]FINISH");
                        return null;
                    }

                    @Override
                    protected void onFailure(ErrorInfo errorInfo) {
                        super.onFailure(errorInfo);
                        Crashlytics.logException(new Exception("47 " + errorInfo.errorDescription));
                        Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]FAILURE " + errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);
                    }
                });
            }
        }
    }
    //endregion

    //region Static Features

    public static void resetStopWatchdog() {
        // Restarts the traffic-jam watchdog: the minute is counted from now, and the distance
        // limit is set afresh on the next distance reading.
        ZACPA_lastVehicleStop = System.currentTimeMillis();
        APIService.ZACPA_unstopDistance = BigInteger.valueOf(-1);
    }
    //endregion

    //region Callbacks

    class VehicleSpeedCallback extends UiCallback<VehicleSpeed> {
        @Override
        public void onUiResult(VehicleSpeed result) {
            // Each sample is cached and forwarded first; a speed at or below
            // BridgeConn.VEHICLE_SPEED_TOLERANCE then runs the stop rules and anything faster runs
            // the movement rules.
            lastVehicleSpeed = result.vehicleSpeedKmh;
            if (onVehicleSpeedChangeListener != null) onVehicleSpeedChangeListener.onSpeedChanged(result.vehicleSpeedKmh, lastTotalDistance);

            if (result.vehicleSpeedKmh <= BridgeConn.VEHICLE_SPEED_TOLERANCE) {
                //#### VEHICLE STOPED ####

                distanceAtLastStop = 0;
                // Zeroing the base makes the next TotalDistance callback record a new starting
                // point, so distanceFromLastStop counts from this stop.
                maxReachedSpeed = 0;
                APIService.vehicleIsMoving = false;
                // The change time is updated only on a real transition, so it marks when the
                // current state began.
                if (BridgeConn.isVehicleMoving == true) {
                    BridgeConn.isVehicleMovingLastChange = System.currentTimeMillis();
                }

                //region BridgeIntegration

                BridgeConn.isVehicleMoving = false;
                //endregion

                ZACPA_lastVehicleStop = System.currentTimeMillis();

                // Confirmed stop: more than 5 s since the last movement sample, so short dips
                // below tolerance do not end a JIZDA block.
                if (System.currentTimeMillis() > lastVehicleMove + 5000) {
                    // Lets the finish-activity reminder fire at once on the next trip.
                    lastActivityCaution = 0;

                    if (isBlocked() && getBlockedDesignation().equals("JIZDA")) {
                        BridgeConn.unblockActivity(APIService.this);
                        BridgeConn.sendWebfleetMessage(APIService.this, new WebFleetMessage("JI", WebFleetMessage.EndType.KONEC));
                    }
                }

                // Only the first stop sample starts the watcher; later ones leave vehicleLastStop
                // unchanged until movement sets it back to -1.
                if (vehicleLastStop == -1) {
                    vehicleLastStop = System.currentTimeMillis();

                    vehicleStopThread = new Thread(new Runnable() {
                        public void run() {
                            try {
                                while (!Thread.currentThread().isInterrupted()) {
                                    // The watcher ends itself once the stop has lasted
                                    // BridgeConn.VEHICLE_STOP_DIALOG seconds; both branches do the
                                    // same.
                                    if (vehicleLastStop < (System.currentTimeMillis() - (BridgeConn.VEHICLE_STOP_DIALOG * 1000))) {
                                        if (!Activities.isShowing) {
                                            Thread.currentThread().interrupt();
                                            vehicleStopThread = null;

                                        } else {
                                            Thread.currentThread().interrupt();
                                            vehicleStopThread = null;
                                        }
                                    }
                                    Thread.sleep(250);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    vehicleStopThread.start();
                }
                // While standing, the drive-reason prompt can repeat every 5 minutes.
                if (System.currentTimeMillis() > lastDriveReasonPrompt + 300000) {
                    dialogEnterOrder();
                }
            } else {
                Log.d("OrderKISSShowDialog", "Rychlostní paket - Vůz se pohybuje");
                //#### VEHICLE IS MOVING ####

                //region BridgeIntegration
                if (!BridgeConn.isVehicleMoving) {
                    BridgeConn.isVehicleMovingLastChange = System.currentTimeMillis();
                }
                //endregion

                vehicleIsMoving = true;
                BridgeConn.isVehicleMoving = true;
                lastVehicleMove = System.currentTimeMillis();
                if (result.vehicleSpeedKmh > maxReachedSpeed) maxReachedSpeed = result.vehicleSpeedKmh;

                // Sustained movement: more than 5 s since the moving state began; moving since t
                // means samples after t+5 s take this branch.
                if (System.currentTimeMillis() > BridgeConn.isVehicleMovingLastChange + 5000) {
                    Log.d("OrderKISSShowDialog", "Rychlostní paket - Vůz se pohybuje déle jak 5 vteřin");

                    // Driving is only blocked when nothing else is; an existing block such as
                    // NAKLADKA stays and is handled by the distance reminder.
                    if (!isBlocked()) {
                        BridgeConn.blockActivity(APIService.this, "Jízda", "JIZDA");
                        BridgeConn.sendWebfleetMessage(APIService.this, new WebFleetMessage("JI", WebFleetMessage.EndType.ZACATEK));
                        requestCloseEnterActivityDialog();
                    }

                    // While moving, the drive-reason prompt can repeat every minute.
                    if (System.currentTimeMillis() > lastDriveReasonPrompt + 60000) {
                        Log.d("OrderKISSShowDialog", "Rychlostní paket - Splněna podmínka 1");
                        dialogEnterOrder();
                    }

                    // Ends a blocked ODPOCINEK or CEKANI, which the block check above leaves in
                    // place.
                    vehicleIsMoving();
                }

                // Clearing vehicleLastStop lets the next stop start a new watcher.
                vehicleLastStop = -1;
                stopThreadAllowed = false;
                if (vehicleStopThread != null) {
                    vehicleStopThread.interrupt();
                    vehicleStopThread = null;
                }

                // Movement more than a minute after the last stop sample cancels a traffic jam;
                // setting -1 makes this fire once until a new stop sample or resetStopWatchdog.
                if (ZACPA_lastVehicleStop != -1 && ZACPA_lastVehicleStop < System.currentTimeMillis() - (1000 * 60)) {
                    ZACPA_lastVehicleStop = -1;
                    if (isBlocked() && getBlockedDesignation().equals("DOPRAVNI_ZACPA")) {
                        BridgeConn.unblockActivity(APIService.this);
                        BridgeConn.sendWebfleetMessage(APIService.this, new WebFleetMessage("DZ", WebFleetMessage.EndType.ZRUSENI));
                        showToast(getString(R.string.DP_ZRUSENA_JIZDA));
                    }
                }
            }
        }

        @Override
        public void onUiFailure(ErrorInfo errorInfo) {
            // Only logs and drops the watcher reference.
            Log.v("QuanoTixDBG", "Error Callback<VehicleSpeed> " + errorInfo.errorDescription);
            vehicleStopThread = null;
        }
    }

    class TotalDistanceCallback extends UiCallback<TotalDistance> {
        @Override
        public void onUiResult(TotalDistance totalDistance) {
            lastTotalDistance = totalDistance.distanceM;
            // Example: base captured as 120000, a later reading of 120650 gives
            // distanceFromLastStop 650 and runs the reminder check.
            if (distanceAtLastStop == 0) {
                distanceAtLastStop = totalDistance.distanceM.longValue();
            } else {
                distanceFromLastStop = (totalDistance.distanceM.longValue()) - distanceAtLastStop;
                distanceFromLastStopChanged();
            }

            // Second traffic-jam exit: the first reading while DOPRAVNI_ZACPA is blocked sets the
            // limit to current plus BridgeConn.VEHICLE_UNSTOP_DISTANCE, and a later reading
            // strictly above it cancels the block.
            if (isBlocked() && getBlockedDesignation().equals("DOPRAVNI_ZACPA")) {
                if (ZACPA_unstopDistance == BigInteger.valueOf(-1)) {
                    ZACPA_unstopDistance = totalDistance.distanceM.add(BigInteger.valueOf(BridgeConn.VEHICLE_UNSTOP_DISTANCE));
                } else if (totalDistance.distanceM.compareTo(ZACPA_unstopDistance) >= 1) {
                    BridgeConn.unblockActivity(APIService.this);
                    BridgeConn.sendWebfleetMessage(APIService.this, new WebFleetMessage("DZ", WebFleetMessage.EndType.ZRUSENI));
                    showToast(getString(R.string.DP_ZRUSENA_VZDALENOST));
                }
            } else {
                // Outside a traffic jam the limit is cleared, so the next jam is measured from its
                // own position.
                ZACPA_unstopDistance = BigInteger.valueOf(-1);
            }
        }

        @Override
        public void onUiFailure(ErrorInfo errorInfo) {
            vehicleStopThread = null;
        }
    }

    class DriverChangeCallback extends UiCallback<Driver> {
        @Override
        public void onUiResult(Driver result) {
            // Only TACHO mode 0 forwards SDK driver changes; in EDC modes the driver comes from
            // the unit.
            if (sharedPreferences.getString("TACHO", "X").equalsIgnoreCase("0")) {
                if (APIService.onDriverChangedListener != null) {
                    if (result != null) {
                        APIService.onDriverChangedListener.onAPIDriverChanged(result.name);
                    } else {
                        APIService.onDriverChangedListener.onAPIDriverChanged(null);
                    }
                }
            }
        }

        @Override
        public void onUiFailure(ErrorInfo errorInfo) {
            Log.v("QuanoTixDBG", "Error Callback<Driver> " + errorInfo.errorDescription);
        }
    }

    class NewOrderCallback extends UiCallback<Order> {
        @Override
        public void onUiResult(Order order) {
            // A new order only triggers a refresh of the order screen.
            if (APIService.onGUIDataChagedListener != null) {
                APIService.onGUIDataChagedListener.onOrderHasBeenUpdated();
            }
        }

        @Override
        public void onUiFailure(ErrorInfo errorInfo) {
            Log.v("QuanoTixDBG", "Error Callback<Order> " + errorInfo.errorDescription);
        }
    }

    class OrderUpdateCallback extends UiCallback<OrderUpdated> {

        @Override
        public void onUiResult(OrderUpdated orderUpdated) {
            // Order updates, like deletions below, refresh the order list screen.
            if (APIService.onGUIDataChagedListener != null) {
                APIService.onGUIDataChagedListener.onOrderListHasBeenChanged();
            }
        }

        @Override
        public void onUiFailure(ErrorInfo errorInfo) {
            Log.v("QuanoTixDBG", "Error Callback<Order> " + errorInfo.errorDescription);
        }
    }

    class OrderDeletedCallback extends UiCallback<OrderDeleted> {

        @Override
        public void onUiResult(OrderDeleted orderDeleted) {
            if (APIService.onGUIDataChagedListener != null) {
                APIService.onGUIDataChagedListener.onOrderListHasBeenChanged();
            }
        }

        @Override
        public void onUiFailure(ErrorInfo errorInfo) {
            Log.v("QuanoTixDBG", "Error Callback<Order> " + errorInfo.errorDescription);
        }
    }

    class TextMessageCallback extends UiCallback<TextMessage> {
        @Override
        public void onUiResult(TextMessage openTextMessage) {
            // Tags are found with contains and tested in this order: SET, GET, RESTART and DIAG
            // are remote commands answered by text, KISS-ITEMS carries a commodity list, and any
            // other message only refreshes the unread count.
            String msg = openTextMessage.textMessage;
            if (msg.contains("#OrderKISS-SET:")) {
                // Command messages are deleted from the terminal before they are processed.
                proConnectSdk.getTextMessageClient().deleteTextMessage(new DeleteTextMessageRequest(openTextMessage.id));
                String reply = "Příkaz přijat\n";

                // The payload starts after the first ':' of the message;
                // "#OrderKISS-SET:TACHO=VDO;EDCBTP=1234" yields two assignments.
                int p = msg.indexOf(':') + 1;
                String data = msg.substring(p);

                ArrayList<String> lines = new ArrayList<String>(Arrays.asList(data.split(";")));
                for (String line : lines) {
                    try {
                        String VARIABLE = "";
                        String VALUE = "";
                        if (line != null) {
                            // A line without '=' throws here and is reported as a failed command;
                            // the remaining lines still run.
                            VARIABLE = line.substring(0, line.indexOf('='));
                            try {
                                VALUE = line.substring(line.indexOf('=') + 1);
                            } catch (Exception ignored) {
                            }


                            // The first four variable names match case-sensitively, the REPORTING
                            // ones case-insensitively.
                            if (VARIABLE.contentEquals("TACHO")) {
                                if (VALUE.equalsIgnoreCase("VDO") || VALUE.equalsIgnoreCase("STR") || VALUE.equalsIgnoreCase("0") || VALUE.equalsIgnoreCase("X")) {
                                    sharedPreferences.edit().putString("TACHO", VALUE.toUpperCase()).apply();
                                    tachoType = VALUE.toUpperCase();
                                    if (VALUE.equalsIgnoreCase("VDO")) {
                                        reply += "TACHO ==> \"" + VALUE.toUpperCase() + "\" - (Čeká se na potvrzení EDC)\n";
                                        // Queues the unit's setting command; the reply says
                                        // confirmation is awaited, and the manager sends it on its
                                        // next connection.
                                        pendingEDCCommand = "$PCAN,T,SET,T1,P0+0,###,*37";
                                    } else if (VALUE.equalsIgnoreCase("STR")) {
                                        reply += "TACHO ==> \"" + VALUE.toUpperCase() + "\" - (Čeká se na potvrzení EDC)\n";
                                        pendingEDCCommand = "$PCAN,T,SET,T2,P0+0,###,*34";
                                    } else {
                                        reply += "TACHO ==> \"" + VALUE.toUpperCase() + "\"\n";
                                    }
                                    // Re-announces the driver to the listener under the new mode.
                                    requestDriver(getApplicationContext());
                                } else {
                                    reply += "TACHO ==> NEPLATNÝ REŽIM TACHOGRAFU - NEZMĚNĚNO\n";
                                }
                            } else if (VARIABLE.contentEquals("EDCBTA")) {
                                if (AuxiliaryClass.isMACValid(VALUE)) {
                                    sharedPreferences.edit().putString("EDCBTA", VALUE.toUpperCase()).apply();
                                    reply += "EDCBTA ==> \"" + VALUE.toUpperCase() + "\"\n";
                                    // Forces connectToEDC to resolve the new address, pairing it
                                    // if needed.
                                    EDC = null;
                                } else {
                                    reply += "EDCBTA ==> NEPLATNÁ MAC ADRESA - NEZMĚNĚNO\n";
                                }
                            } else if (VARIABLE.contentEquals("EDCBTP")) {
                                sharedPreferences.edit().putString("EDCBTP", VALUE).apply();
                                reply += "EDCBTP ==> \"" + VALUE.toUpperCase() + "\"\n";
                                // A new PIN re-enables pairing after the give-up state and sends
                                // the manager back to connecting.
                                failedPairing = 0;
                                edcStatus = EDCStatus.Disconnected;
                            } else if (VARIABLE.contentEquals("USECASE")) {
                                if (VALUE.equalsIgnoreCase("D") || VALUE.equalsIgnoreCase("M")) {
                                    sharedPreferences.edit().putString("USECASE", VALUE).apply();
                                    reply += "USECASE ==> \"" + VALUE.toUpperCase() + "\"\n";
                                } else {
                                    reply += "USECASE ==> \"! NEZNÁMÝ PARAMETR !\"\n";
                                }
                            } else if (VARIABLE.equalsIgnoreCase("MESSAGE_REPORTING_ACTIVITY")) {
                                if (VALUE.equalsIgnoreCase("0")) {
                                    sharedPreferences.edit().putBoolean("MESSAGE_REPORTING_ACTIVITY", false).apply();
                                    reply += "reportNormalMessage ==> \"" + VALUE.toUpperCase() + "\"\n";
                                } else if (VALUE.equalsIgnoreCase("1")) {
                                    sharedPreferences.edit().putBoolean("MESSAGE_REPORTING_ACTIVITY", true).apply();
                                    reply += "reportNormalMessage ==> \"" + VALUE.toUpperCase() + "\"\n";
                                } else {
                                    reply += "reportNormalMessage ==> \"! NEZNÁMÝ PARAMETR !\"\n";
                                }
                            } else if (VARIABLE.equalsIgnoreCase("REPORTING_DRIVE")) {
                                if (VALUE.equalsIgnoreCase("0")) {
                                    sharedPreferences.edit().putBoolean("REPORTING_DRIVE", false).apply();
                                    reply += "reportDrive ==> \"" + VALUE.toUpperCase() + "\"\n";
                                } else if (VALUE.equalsIgnoreCase("1")) {
                                    sharedPreferences.edit().putBoolean("REPORTING_DRIVE", true).apply();
                                    reply += "reportDrive ==> \"" + VALUE.toUpperCase() + "\"\n";
                                } else {
                                    reply += "reportDrive ==> \"! NEZNÁMÝ PARAMETR !\"\n";
                                }
                            } else if (VARIABLE.equalsIgnoreCase("REPORTING_REST")) {
                                if (VALUE.equalsIgnoreCase("0")) {
                                    sharedPreferences.edit().putBoolean("REPORTING_REST", false).apply();
                                    reply += "reportRest ==> \"" + VALUE.toUpperCase() + "\"\n";
                                } else if (VALUE.equalsIgnoreCase("1")) {
                                    sharedPreferences.edit().putBoolean("REPORTING_REST", true).apply();
                                    reply += "reportRest ==> \"" + VALUE.toUpperCase() + "\"\n";
                                } else {
                                    reply += "reportRest ==> \"! NEZNÁMÝ PARAMETR !\"\n";
                                }
                            } else if (VARIABLE.equalsIgnoreCase("REPORTING_AVAILABLE")) {
                                if (VALUE.equalsIgnoreCase("0")) {
                                    sharedPreferences.edit().putBoolean("REPORTING_AVAILABLE", false).apply();
                                    reply += "reportAvailable ==> \"" + VALUE.toUpperCase() + "\"\n";
                                } else if (VALUE.equalsIgnoreCase("1")) {
                                    sharedPreferences.edit().putBoolean("REPORTING_AVAILABLE", true).apply();
                                    reply += "reportAvailable ==> \"" + VALUE.toUpperCase() + "\"\n";
                                } else {
                                    reply += "reportAvailable ==> \"! NEZNÁMÝ PARAMETR !\"\n";
                                }
                            } else {
                                reply += "NEZNÁMÝ PŘÍKAZ: \"" + VARIABLE + "\"\n";
                            }
                        }
                    } catch (Exception e) {
                        // Errors are collected into the reply instead of stopping the remaining
                        // assignments.
                        Crashlytics.logException(e);
                        reply += "CHYBA PŘI PROVÁDĚNÍ PŘÍKAZU \n" + line + "\"\n";
                    }
                }
                final String finalReply = reply;

                proConnectSdk.executeTask(new ProConnectTask<Object>() {
                    @Override
                    protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                        Log.d("proConnectOrderKISS", "[38 (" + String.valueOf(System.currentTimeMillis()) + ")]STARTING");
                        proConnectSdk.getTextMessageClient().sendTextMessage(new SendTextMessageRequest(finalReply));
                        Log.d("proConnectOrderKISS", "[38 (" + String.valueOf(System.currentTimeMillis()) + ")]finish");
                        return null;
                    }

                    @Override
                    protected void onFailure(ErrorInfo errorInfo) {
                        super.onFailure(errorInfo);
                        Crashlytics.logException(new Exception("38 " + errorInfo.errorDescription));
                        Log.d("proConnectOrderKISS", "[38 (" + String.valueOf(System.currentTimeMillis()) + ")]FAILURE " + errorInfo.errorDescription);
                    }
                });
                // Writes the settings file once, after all assignments.
                saveConfig();
            } else if (msg.contains("#OrderKISS-GET")) {
                // The reply lists TACHO, EDCBTA, USECASE, a version string, the message-reporting
                // flag and the last tachograph state.
                proConnectSdk.getTextMessageClient().deleteTextMessage(new DeleteTextMessageRequest(openTextMessage.id));
                String reply = "Požadavek přijat\n";
                reply += "TACHO: " + sharedPreferences.getString("TACHO", "0") + "\n";
                reply += "EDCBTA: " + sharedPreferences.getString("EDCBTA", "---") + "\n";
                reply += "USECASE: " + sharedPreferences.getString("USECASE", "D") + "\n";
                String gradleVersionCode = "R";
                if ("release".equals("debug")) {
                    gradleVersionCode = "D";
                }
                gradleVersionCode += "1.3.61";

                reply += "VERSION: " + gradleVersionCode + "\n";
                reply += "reportNormalMessage: " + sharedPreferences.getBoolean("MESSAGE_REPORTING_ACTIVITY", true) + "\n";
                reply += "\nSTAV TACHOGRAFU: \n";
                if (edcData == null) reply += "Dosud nezískáno";
                else {
                    // An empty card prints as not logged in; otherwise the card number is followed
                    // by its activity label.
                    if (!edcData.getCard1().equalsIgnoreCase("")) {
                        reply += "Řidič 1: " + edcData.getCard1();
                        switch (edcData.getDriver1()) {
                            case Rest:
                                reply += "(Odpočinek)\n";
                                break;
                            case Available:
                                reply += "(Pohotovost)\n";
                                break;
                            case Work:
                                reply += "(Práce)\n";
                                break;
                            case Drive:
                                reply += "(Jízda)\n";
                                break;
                        }

                    } else {
                        reply += "Řidič 1: Nepřihlášen\n";
                    }

                    if (!edcData.getCard2().equalsIgnoreCase("")) {
                        reply += "Řidič 2: " + edcData.getCard2();
                        switch (edcData.getDriver2()) {
                            case Rest:
                                reply += "(Odpočinek)\n";
                                break;
                            case Available:
                                reply += "(Pohotovost)\n";
                                break;
                            case Work:
                                reply += "(Práce)\n";
                                break;
                            case Drive:
                                reply += "(Jízda)\n";
                                break;
                        }

                    } else {
                        reply += "Řidič 2: Nepřihlášen\n";
                    }

                    reply += "Získáno: " + new SimpleDateFormat("dd.MM. HH:mm").format(new Date(edcData.getTimeStamp())) + "\n";
                }
                // The PIN is added only when the whole message equals that tag, ignoring case.
                if (msg.equalsIgnoreCase("#OrderKISS-GET:EDCBTP"))
                    reply += "EDCBTP: " + sharedPreferences.getString("EDCBTP", "6103") + "\n";
                final String finalReply = reply;

                proConnectSdk.executeTask(new ProConnectTask<Object>() {
                    @Override
                    protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                        Log.d("proConnectOrderKISS", "[39 (" + String.valueOf(System.currentTimeMillis()) + ")]STARTING");
                        proConnectSdk.getTextMessageClient().sendTextMessage(new SendTextMessageRequest(finalReply));
                        Log.d("proConnectOrderKISS", "[39 (" + String.valueOf(System.currentTimeMillis()) + ")]FINISH");
                        return null;
                    }

                    @Override
                    protected void onFailure(ErrorInfo errorInfo) {
                        super.onFailure(errorInfo);
                        Crashlytics.logException(new Exception("39 " + errorInfo.errorDescription));
                        Log.d("proConnectOrderKISS", "[39 (" + String.valueOf(System.currentTimeMillis()) + ")]FAILURE " + errorInfo.errorDescription);
                    }
                });
            } else if (msg.contains("#OrderKISS-RESTART")) {

                try {
                    // Starts the launcher activity as a fresh task and then ends the process;
                    // failures are ignored.
                    Intent restartIntent = IntentCompat.makeRestartActivityTask(getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent());
                    startActivity(restartIntent);
                    System.exit(0);
                } catch (Exception e) {

                }

            } else if (msg.contains("#OrderKISS-DIAG:EDC")) {
                // Reports adapter state, mode, link status, pending command, thread states and
                // every escalation counter; any exception replaces the report with a failure line.
                String reply;
                try {
                    reply = "DIAGNOSTIKA EDC MODULU\n";
                    if (bluetoothAdapter != null) {
                        if (bluetoothAdapter.isEnabled()) {
                            reply += "BTA: ON\n";
                        } else {
                            reply += "BTA: OFF\n";
                        }
                    }
                    reply += "EDC Type:" + sharedPreferences.getString("TACHO", "X") + "\n";

                    if (edcData == null) {
                        reply += "edcData: null\n";
                    } else {
                        reply += "edcData: OK\n";
                    }

                    reply += "EDCStatus:" + edcStatus.name() + "\n";

                    if (pendingEDCCommand == null) {
                        reply += "pendingEDCCommand: null\n";
                    } else {
                        reply += "pendingEDCCommand: " + pendingEDCCommand + "\n";
                    }

                    if (workerThread == null) {
                        reply += "WT: null\n";
                    } else {
                        reply += "WT: OK\n";

                        reply += "WT ID:" + workerThread.getId() + "\n";
                        reply += "WT AL:" + workerThread.isAlive() + "\n";
                        reply += "WT IT:" + workerThread.isInterrupted() + "\n";
                    }

                    if (stopWorker == true) {
                        reply += "WT ST: true\n";
                    } else {
                        reply += "WT ST: false\n";
                    }

                    if (edcThread == null) {
                        reply += "EDCT: null\n";
                    } else {
                        reply += "EDCT: OK\n";

                        reply += "EDCT ID:" + edcThread.getId() + "\n";
                        reply += "EDCT AL:" + edcThread.isAlive() + "\n";
                        reply += "EDCT IT:" + edcThread.isInterrupted() + "\n";
                    }

                    reply += "failedConnects:" + failedConnect + "\n";
                    reply += "BTRestarts:" + BTRestarts + "\n";
                    reply += "BluetoothRestartLock:" + BluetoothRestartLock + "\n";
                    reply += "failedPairing:" + failedPairing + "\n";
                    reply += "lastEDCConnect:" + lastEDCConnect + "\n";
                    reply += "timeStamp:" + System.currentTimeMillis() + "\n";
                    reply += "\nSTAV TACHOGRAFU: \n";
                    if (edcData == null) reply += "Dosud nezískáno";
                    else {
                        if (!edcData.getCard1().equalsIgnoreCase("")) {
                            reply += "Řidič 1: " + edcData.getCard1();
                            switch (edcData.getDriver1()) {
                                case Rest:
                                    reply += "(Odpočinek)\n";
                                    break;
                                case Available:
                                    reply += "(Pohotovost)\n";
                                    break;
                                case Work:
                                    reply += "(Práce)\n";
                                    break;
                                case Drive:
                                    reply += "(Jízda)\n";
                                    break;
                            }

                        } else {
                            reply += "Řidič 1: Nepřihlášen\n";
                        }

                        if (!edcData.getCard2().equalsIgnoreCase("")) {
                            reply += "Řidič 2: " + edcData.getCard2();
                            switch (edcData.getDriver2()) {
                                case Rest:
                                    reply += "(Odpočinek)\n";
                                    break;
                                case Available:
                                    reply += "(Pohotovost)\n";
                                    break;
                                case Work:
                                    reply += "(Práce)\n";
                                    break;
                                case Drive:
                                    reply += "(Jízda)\n";
                                    break;
                            }

                        } else {
                            reply += "Řidič 2: Nepřihlášen\n";
                        }

                        reply += "Získáno: " + new SimpleDateFormat("dd.MM. HH:mm").format(new Date(edcData.getTimeStamp())) + "\n";
                    }
                } catch (Exception e) {
                    reply = "\nDIAGNOSTIKA SELHALA\n" + e.getMessage();
                }
                final String finalReply = reply;
                proConnectSdk.executeTask(new ProConnectTask<Object>() {
                    @Override
                    protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                        Log.d("proConnectOrderKISS", "[38 (" + String.valueOf(System.currentTimeMillis()) + ")]STARTING");
                        proConnectSdk.getTextMessageClient().sendTextMessage(new SendTextMessageRequest(finalReply));
                        Log.d("proConnectOrderKISS", "[38 (" + String.valueOf(System.currentTimeMillis()) + ")]finish");
                        return null;
                    }

                    @Override
                    protected void onFailure(ErrorInfo errorInfo) {
                        super.onFailure(errorInfo);
                        Crashlytics.logException(new Exception("38 " + errorInfo.errorDescription));
                        Log.d("proConnectOrderKISS", "[38 (" + String.valueOf(System.currentTimeMillis()) + ")]FAILURE " + errorInfo.errorDescription);
                    }
                });
            } else if (msg.contains("#KISS-ITEMS")) {
                // Expected layout: a header line whose ';' fields 1 and 2 are the version and
                // order number, followed by five-line items of serial number, load number, amount,
                // unit and description.
                proConnectSdk.getTextMessageClient().deleteTextMessage(new DeleteTextMessageRequest(openTextMessage.id));
                try {

                    Commodities commodities = new Commodities();
                    int i = 1;
                    // CRs are removed so CRLF and LF messages split alike.
                    String[] msgArr = msg.replace("\r", "").split("\n");
                    String[] header = msgArr[0].split(";");
                    commodities.setVersion(Integer.parseInt(header[1]));
                    commodities.setOrderNumber(header[2]);
                    // each item takes five lines
                    while (i + 5 <= msgArr.length) {
                        // The loop runs while five lines remain: 11 lines give items at 1-5 and
                        // 6-10, and a trailing partial group is ignored; a bad item is logged and
                        // skipped.
                        try {
                            Commodity commodity = new Commodity();
                            commodity.setSerialNumber(Integer.parseInt(msgArr[i]));
                            commodity.setLoadNumber(msgArr[i + 1]);
                            commodity.setAmount(msgArr[i + 2]);
                            commodity.setUnit(msgArr[i + 3]);
                            commodity.setDescription(msgArr[i + 4]);

                            commodities.getCommoditiesData().add(commodity);
                        } catch (Exception e) {
                            Log.d("OKIT", e.toString());
                        }
                        i += 5;
                    }
                    String sharedPreferencesData;
                    // Any earlier list for the same order is stored as JSON under this key;
                    // "NOTHING" means there is none yet.
                    sharedPreferencesData = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("ORDERKISS-ITEMS-DATA:" + commodities.getOrderNumber(), "NOTHING");

                    if (!sharedPreferencesData.equals("NOTHING")) {
                        Commodities commoditiesShared = new Gson().fromJson(sharedPreferencesData, Commodities.class);
                        for (Commodity commodity : commodities.getCommoditiesData()) {

                            int sharedCommodityIndex = -1;

                            for (Commodity sharedCommodity : commoditiesShared.getCommoditiesData()) {
                                if (sharedCommodity.getSerialNumber() == commodity.getSerialNumber()) {
                                    sharedCommodityIndex = commoditiesShared.getCommoditiesData().indexOf(sharedCommodity);
                                    break;
                                }
                            }

                            // An item with a known serial number replaces the stored one and moves
                            // to the end; new serials are appended, and stored items absent from
                            // the message are kept.
                            if (sharedCommodityIndex != -1) {
                                commoditiesShared.getCommoditiesData().remove(sharedCommodityIndex);
                            }
                            commoditiesShared.getCommoditiesData().add(commodity);
                        }
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("ORDERKISS-ITEMS-DATA:" + commodities.getOrderNumber(), new Gson().toJson(commoditiesShared)).apply();
                    } else {
                        // The first list for an order is stored as received.
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("ORDERKISS-ITEMS-DATA:" + commodities.getOrderNumber(), new Gson().toJson(commodities)).apply();
                    }
                } catch (Exception e) {
                    Log.d("OKIT", e.toString());
                }

            } else {
                // Ordinary messages only update the unread count.
                requestUnreadedMessages(service);
            }
        }

        @Override
        public void onUiFailure(ErrorInfo errorInfo) {
            Log.v("QuanoTixDBG", "Error Callback<TextMessage> " + errorInfo.errorDescription);
        }
    }
    //endregion

    //region UI

    private void showNotification() {
        // Ongoing notification whose tap opens UpdateApp; the NOTIFICATION id lets onDestroy
        // cancel it.
        CharSequence text = "APIService running";

        // The PendingIntent to launch our activity if the user selects this notification
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, UpdateApp.class), 0);

        // Set the info for the views that show in the notification panel.
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)  // the status icon
                .setTicker(text)  // the status text
                .setWhen(System.currentTimeMillis())  // the time stamp
                .setContentTitle("OrderKISS")  // the label of the entry
                .setContentText(text)  // the contents of the entry
                .setContentIntent(contentIntent)  // The intent to send when the entry is clicked
                .setOngoing(true)
                .build();

        // Send the notification.
        mNM.notify(NOTIFICATION, notification);
    }

    //endregion

    //region System
    @Override
    public IBinder onBind(Intent intent) {
        // Clients receive the LocalBinder for direct access to the service.
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on every start command, so the callbacks are rebuilt and registered again each
        // time, and the SDK task also processes KISS-ITEMS messages already in the inbox.
        AuxiliaryClass.writeWidgetsConfig();

        vehicleSpeedCallback = new VehicleSpeedCallback();
        totalDistanceCallback = new TotalDistanceCallback();
        driverChangeCallback = new DriverChangeCallback();
        newOrderCallback = new NewOrderCallback();
        textMessageCallback = new TextMessageCallback();
        orderDeletedCallback = new OrderDeletedCallback();
        orderUpdatedCallback = new OrderUpdateCallback();

        // Registration happens inside an SDK task; until it completes no speed, distance, driver,
        // message or order callbacks arrive.
        proConnectSdk.executeTask(new ProConnectTask<Void>() {
            @Override
            protected Void doInProConnectSdk(ProConnectSdk proConnectSdk) {
                Log.d("proConnectOrderKISS", "[99 (" + String.valueOf(System.currentTimeMillis()) + ")]STARTING");
                proConnectSdk.getVehicleStatusClient().setOnVehicleSpeedChangedCallback(vehicleSpeedCallback);
                proConnectSdk.getVehicleStatusClient().setOnTotalDistanceChangedCallback(totalDistanceCallback);
                proConnectSdk.getDriverClient().setOnDriverChangedCallback(driverChangeCallback);
                proConnectSdk.getTextMessageClient().setOnNewTextMessageCallback(textMessageCallback);
                proConnectSdk.getOrderClient().setOnOrderDeletedCallback(orderDeletedCallback);
                proConnectSdk.getOrderClient().setOnNewOrderCallback(newOrderCallback);
                proConnectSdk.getOrderClient().setOnOrderUpdatedCallback(orderUpdatedCallback);

                // Same parsing and merging as the KISS-ITEMS branch of TextMessageCallback,
                // applied to the existing message list.
                for (TextMessage textMessage : proConnectSdk.getTextMessageClient().getTextMessageList()) {
                    String msg = textMessage.textMessage;
                    if (msg.contains("#KISS-ITEMS")) {
                        proConnectSdk.getTextMessageClient().deleteTextMessage(new DeleteTextMessageRequest(textMessage.id));
                        try {


                            Commodities commodities = new Commodities();
                            int i = 1;
                            String[] msgArr = msg.replace("\r", "").split("\n");
                            String[] header = msgArr[0].split(";");
                            commodities.setVersion(Integer.parseInt(header[1]));
                            commodities.setOrderNumber(header[2]);
                            // each item takes five lines
                            while (i + 5 <= msgArr.length) {
                                try {
                                    Commodity commodity = new Commodity();
                                    commodity.setSerialNumber(Integer.parseInt(msgArr[i]));
                                    commodity.setLoadNumber(msgArr[i + 1]);
                                    commodity.setAmount(msgArr[i + 2]);
                                    commodity.setUnit(msgArr[i + 3]);
                                    commodity.setDescription(msgArr[i + 4]);

                                    commodities.getCommoditiesData().add(commodity);
                                } catch (Exception e) {
                                    Log.d("OKIT", e.toString());
                                }
                                i += 5;
                            }

                            String sharedPreferencesData;
                            sharedPreferencesData = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("ORDERKISS-ITEMS-DATA:" + commodities.getOrderNumber(), "NOTHING");

                            if (!sharedPreferencesData.equals("NOTHING")) {
                                Commodities commoditiesShared = new Gson().fromJson(sharedPreferencesData, Commodities.class);
                                for (Commodity commodity : commodities.getCommoditiesData()) {

                                    int sharedCommodityIndex = -1;

                                    for (Commodity sharedCommodity : commoditiesShared.getCommoditiesData()) {
                                        if (sharedCommodity.getSerialNumber() == commodity.getSerialNumber()) {
                                            sharedCommodityIndex = commoditiesShared.getCommoditiesData().indexOf(sharedCommodity);
                                            break;
                                        }
                                    }

                                    if (sharedCommodityIndex != -1) {
                                        commoditiesShared.getCommoditiesData().remove(sharedCommodityIndex);
                                    }
                                    commoditiesShared.getCommoditiesData().add(commodity);
                                }
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("ORDERKISS-ITEMS-DATA:" + commodities.getOrderNumber(), new Gson().toJson(commoditiesShared)).apply();
                            } else {
                                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("ORDERKISS-ITEMS-DATA:" + commodities.getOrderNumber(), new Gson().toJson(commodities)).apply();
                            }

                        } catch (Exception e) {
                            Log.d("OKIT", e.toString());
                        }
                    }
                }

                Log.d("proConnectOrderKISS", "[99 (" + String.valueOf(System.currentTimeMillis()) + ")]FINISH");
                return null;
            }

            @Override
            protected void onFailure(ErrorInfo errorInfo) {
                super.onFailure(errorInfo);
                Log.d("proConnectOrderKISS", "[99 (" + String.valueOf(System.currentTimeMillis()) + ")]FAILURE " + errorInfo.errorDescription);
            }
        });
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancel the persistent notification.
        mNM.cancel(NOTIFICATION);
        unregisterReceiver(bluetoothAdapterStateReceiver);
        unregisterReceiver(bluetoothPairingReceiver);
        // Set before the interrupts, so a thread woken from sleep sees it and leaves its loop.
        destroyed = true;
        edcThread.interrupt();
        threadBeep.interrupt();
        ftpThread.interrupt();
        // Clearing the static references lets the next service instance start new beep and FTP
        // threads.
        threadBeep = null;
        ftpThread = null;

        Log.i("QuanoTixDBG", "APIService.onDestroy() !");

        Intent broadcastIntent = new Intent("cz.quanotix.orderkiss.background.RestartSensorReceiver");
        sendBroadcast(broadcastIntent);
    }

    /**
     * Writes the settings as JSON encoded by AuxiliaryClass.encodeBase64 to a fixed file on the
     * sdcard, replacing any earlier file; any failure is sent to Crashlytics.
     */
    private void saveConfig() {
        try {
            File file = new File("/sdcard/orderkiss.config");
            if (file.exists()) {
                file.delete();
            }

            JSONObject config = new JSONObject();

            config.put("TACHO", sharedPreferences.getString("TACHO", "X"));
            config.put("EDCBTA", sharedPreferences.getString("EDCBTA", null));
            config.put("EDCBTP", sharedPreferences.getString("EDCBTP", "6103"));
            config.put("USECASE", sharedPreferences.getString("USECASE", "D"));
            config.put("MESSAGE_REPORTING_ACTIVITY", sharedPreferences.getBoolean("MESSAGE_REPORTING_ACTIVITY", true));

            config.put("REPORTING_DRIVE", sharedPreferences.getBoolean("REPORTING_DRIVE", true));
            config.put("REPORTING_REST", sharedPreferences.getBoolean("REPORTING_REST", true));
            config.put("REPORTING_AVAILABLE", sharedPreferences.getBoolean("REPORTING_AVAILABLE", true));

            file.createNewFile();

            FileOutputStream fOut = new FileOutputStream(file);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.append(AuxiliaryClass.encodeBase64(config.toString()));

            myOutWriter.close();
            fOut.close();
        } catch (Exception e) {
            Crashlytics.logException(e);
        }


    }


    //endregion

    //region Misc

    private void showToast(String toastMessage) {
        // Toasts need a Looper thread and callers include the EDC reader and SDK threads, so the
        // toast is posted to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean isBlocked() {
        // Read from preferences on each call, so blocks set elsewhere in the app are seen
        // immediately.
        return PreferenceManager.getDefaultSharedPreferences(APIService.this).getBoolean("blocked", false);
    }

    private String getBlockedDesignation() {
        // "CHYBA" is returned when nothing is stored, and it matches none of the designations
        // tested in this class.
        return PreferenceManager.getDefaultSharedPreferences(APIService.this).getString("blocked_activity_designation", "CHYBA");
    }

    // OTHER ORDER

    private boolean isOtherOrder() {
        return PreferenceManager.getDefaultSharedPreferences(APIService.this).getBoolean("other_order", false);
    }

    // <- Enter activity reason dialog

    private void dialogEnterOrder() {
        // Refreshed even when no dialog appears, which restarts the 60 s and 5 min repeat
        // intervals in VehicleSpeedCallback.
        lastDriveReasonPrompt = System.currentTimeMillis();

        // The prompt is only for a driver with neither an active transport nor the other_order
        // flag.
        if (!preferencesAsistent.isActiveTransportation() && !isOtherOrder()) {

            BridgeConn.playNotification2(getApplicationContext());
            if (!DialogZadejteDuvodJizdy.isShowing) {
                Intent dialogIntent = new Intent(this, DialogZadejteDuvodJizdy.class);
                // Tells the new dialog whether an activity dialog was open when it was launched.
                dialogIntent.putExtra("isAnyActivityDialogShowing", BridgeConn.isAnyActivityDialogShowing());
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialogIntent);
            }
        }
    }

    //endregion
}
