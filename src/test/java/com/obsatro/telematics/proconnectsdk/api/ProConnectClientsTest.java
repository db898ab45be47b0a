/*
 * Drives the SDK clients one at a time: a ProConnectSdk is built on app, client calls are made
 * inside run(sdk, ...), which returns a Task holding the result or the failure, and events are fed
 * in through the parts of the inherited terminal object (orders, textMessages, driver,
 * vehicleStatus and so on). Callbacks are captured in Recorder instances and are checked only
 * after idle(), because they arrive as UI results on the main thread. Each test asserts both what
 * a client returns and what the terminal recorded as sent, so a change on either side of the
 * binding shows up here.
 */
package com.obsatro.telematics.proconnectsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Parcel;

import com.obsatro.telematics.proconnectsdk.commons.UiCallback;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.connectionstatus.parcelable.ConnectionStatus;
import com.obsatro.telematics.proconnectsdk.commons.connectionstatus.parcelable.ConnectionStatus.ConnectionState;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryData;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataDeleted;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.CustomBinaryDataRequest;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.DeleteCustomBinaryDataRequest;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable.SendCustomBinaryDataRequest;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.service.CustomBinaryDataClient;
import com.obsatro.telematics.proconnectsdk.commons.driver.parcelable.ChangeDriverStatus;
import com.obsatro.telematics.proconnectsdk.commons.driver.parcelable.Driver;
import com.obsatro.telematics.proconnectsdk.commons.onboarddiagnostics.parcelable.OnBoardDiagnosticsData;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.DeleteOrderRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderDeleted;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderType;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderUpdated;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SendOrderStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetFunctionalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.service.OrderClient;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.GeoPosition;
import com.obsatro.telematics.proconnectsdk.commons.route.parcelable.WfRoute;
import com.obsatro.telematics.proconnectsdk.commons.route.parcelable.WfRoutePoint;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.DeleteTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SetTextMessageReadRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessage;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.service.TextMessageClient;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.TotalDistance;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.VehicleSpeed;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.service.VehicleStatusClient;

import org.junit.Test;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Each SDK client through ProConnectSdk and ProConnectTask, with the terminal stand-in bound. */
public class ProConnectClientsTest extends TerminalTestBase {

    /**
     * Builds a minimal order that can be dispatched; positions are whole numbers in millionths of
     * a degree, so 50_104_000 reads back as 50.104 once divided by 1E06. plannedArrival is left
     * unset, and the order test relies on that when it expects null.
     */
    private static Order order(String number, OrderType type) {
        Order order = new Order(Version.CURRENT);
        order.number = number;
        order.type = type;
        order.destinationDescription = "Praha, Libeň";
        order.destinationPosition = new GeoPosition(Version.CURRENT, 50_104_000, 14_478_000);
        return order;
    }

    @Test
    public void versionAndAuthentication() throws Exception {
        ProConnectSdk sdk = new ProConnectSdk(app);
        // The version client must report the same Version.CURRENT the parcelables are built with,
        // and the authentication client must already be initialized once the sdk exists.
        assertEquals(Version.CURRENT, run(sdk, s -> s.getVersionClient().getVersion()).result);
        assertTrue(run(sdk, s -> s.getAuthenticationClient().isInitialized()).result);
    }

    @Test
    public void ordersFromDispatchAreWorkedThrough() throws Exception {
        ProConnectSdk sdk = new ProConnectSdk(app);
        Recorder<Order> newOrders = new Recorder<>();
        Recorder<OrderUpdated> updates = new Recorder<>();
        Recorder<OrderDeleted> deletions = new Recorder<>();
        // The callbacks are registered before anything is dispatched, so the dispatch below is
        // delivered to newOrders.
        run(sdk, s -> {
            OrderClient client = s.getOrderClient();
            client.setOnNewOrderCallback(newOrders);
            client.setOnOrderUpdatedCallback(updates);
            client.setOnOrderDeletedCallback(deletions);
            return null;
        });
        // The id the terminal assigns is kept for the finish and delete steps, which run in a
        // later block.
        long id = terminal.orders.dispatchOrder(order("NK-17", OrderType.PICKUP)).id;
        idle();
        assertEquals("NK-17", newOrders.results.get(0).number);

        Order active = run(sdk, s -> {
            OrderClient client = s.getOrderClient();
            // Right after dispatch no order is active yet; only the technical state change below
            // makes one active.
            assertNull(client.getActiveOrder());
            Order order = client.getOrderList().get(0);
            client.setTechnicalOrderState(new SetTechnicalOrderStateRequest(order.id, TechnicalOrderState.ACTIVE));
            client.setFunctionalOrderState(new SetFunctionalOrderStateRequest(order.id, FunctionalOrderState.STARTED_WORK));
            // Order id and status code are passed as Long objects; the text is checked afterwards
            // in the terminal's list of sent status messages.
            client.sendOrderStatusMessage(new SendOrderStatusMessageRequest(Long.valueOf(order.id), Long.valueOf(45L), "Naloženo"));
            return client.getActiveOrder();
        }).result;
        assertEquals(TechnicalOrderState.ACTIVE, active.orderState.technicalOrderState);
        assertEquals(FunctionalOrderState.STARTED_WORK, active.orderState.functionalOrderState);
        assertEquals(50.104, active.destinationPosition.latitude / 1E06, 1e-9);
        assertNull(active.plannedArrival);
        // Three calls were made, but exactly two update callbacks are expected, one for each state
        // change; the status message adds none.
        assertEquals(2, updates.results.size());
        assertEquals("Naloženo", terminal.orders.getSentStatusMessages().get(0).text);

        // getActiveOrder is read after FINISHED but before deleteOrder, so the null it returns
        // comes from finishing the order, not from deleting it.
        Order afterFinish = run(sdk, s -> {
            OrderClient client = s.getOrderClient();
            client.setTechnicalOrderState(new SetTechnicalOrderStateRequest(id, TechnicalOrderState.FINISHED));
            Order none = client.getActiveOrder();
            client.deleteOrder(new DeleteOrderRequest(id));
            // Removing the new-order callback here is why dispatching NK-18 below leaves newOrders
            // with a single entry.
            client.removeOnNewOrderCallback();
            return none;
        }).result;
        assertNull(afterFinish);
        assertEquals(id, deletions.results.get(0).orderId);
        // Deleting through the client fires the deleted callback with the same id and also removes
        // the order from the terminal.
        assertNull(terminal.orders.getOrder(id));

        terminal.orders.dispatchOrder(order("NK-18", OrderType.DELIVERY));
        idle();
        assertEquals(1, newOrders.results.size());
    }

    @Test
    public void textMessagesAreReadDeletedAndSent() throws Exception {
        ProConnectSdk sdk = new ProConnectSdk(app);
        // As the app does with remote commands: the message is deleted on the main thread,
        // inside onUiResult, with a blocking call.
        UiCallback<TextMessage> deleteCommands = new Recorder<TextMessage>() {
            @Override
            public void onUiResult(TextMessage message) {
                // Only messages that start with the command prefix are deleted, so the plain text
                // from dispatch stays and is read below.
                if (message.textMessage.startsWith("#OrderKISS-GET")) {
                    sdk.getTextMessageClient().deleteTextMessage(new DeleteTextMessageRequest(message.id));
                }
            }
        };
        run(sdk, s -> {
            s.getTextMessageClient().setOnNewTextMessageCallback(deleteCommands);
            return null;
        });
        // Two messages arrive; after idle() the command is gone from the terminal, which shows
        // that the blocking delete inside onUiResult completed.
        long command = terminal.textMessages.receiveTextMessage("Dispečink", "#OrderKISS-GET").id;
        terminal.textMessages.receiveTextMessage("Dispečink", "Zítra v 6:00 Kolín");
        idle();
        assertNull(terminal.textMessages.getReceivedTextMessage(command));

        Task<Long> task = run(sdk, s -> {
            TextMessageClient client = s.getTextMessageClient();
            // With the command deleted, index 0 holds the plain text, still unread, so the unread
            // count is 1 here and drops to 0 after setTextMessageRead.
            TextMessage message = client.getTextMessageList().get(0);
            assertEquals("Dispečink", message.author);
            assertFalse(message.read);
            assertEquals(Long.valueOf(1), client.getNumberOfUnreadMessages());
            client.setTextMessageRead(new SetTextMessageReadRequest(message.id));
            client.sendTextMessage(new SendTextMessageRequest("Rozumím"));
            client.sendTextStatusMessage(new SendTextStatusMessageRequest(Long.valueOf(14), "Na místě"));
            return client.getNumberOfUnreadMessages();
        });
        // task.result is a Long, and the cast lets assertEquals compare two primitive longs.
        assertEquals(0L, (long) task.result);
        assertEquals("Rozumím", terminal.textMessages.getSentTextMessages().get(0));
        assertEquals(14L, terminal.textMessages.getSentStatusMessages().get(0).statusCode);
    }

    @Test
    public void secondGetterDuringTheFirstBindGetsTheConnectedClient() throws Exception {
        ProConnectSdk sdk = new ProConnectSdk(app);
        // The first getter is called before the bind behaviour is changed; the number of bound
        // connections taken after that is the baseline the loop below waits to rise above.
        sdk.getAuthenticationClient();
        // As on the device: the connected event comes later, on the main thread.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(false);
        int bound = shadowOf(app).getBoundServiceConnections().size();
        // Daemon threads stop a getter that is still blocked on the bind from keeping the JVM
        // alive if the test fails.
        ExecutorService threads = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r);
            thread.setDaemon(true);
            return thread;
        });
        Future<OrderClient> first = threads.submit(sdk::getOrderClient);
        // Polls until the first getter has actually bound, so the second getter is known to start
        // while that bind is still waiting for its connected event.
        while (shadowOf(app).getBoundServiceConnections().size() == bound) {
            Thread.sleep(10);
        }
        Future<OrderClient> second = threads.submit(sdk::getOrderClient);
        // The second getter is expected to wait for the connection; the timeout is swallowed and
        // an early return is accepted too, since the check after idle() is what matters.
        try {
            second.get(1, TimeUnit.SECONDS);
        } catch (TimeoutException waitsForTheBind) {
        }
        // idle() delivers the pending connected event, which has to release both waiting getters
        // with an initialized client.
        idle();
        assertTrue(second.get(5, TimeUnit.SECONDS).isInitialized());
        assertTrue(first.get(5, TimeUnit.SECONDS).isInitialized());
    }

    @Test
    public void driverStatusChangeKeepsItsFlagInTheParcel() {
        Parcel parcel = Parcel.obtain();
        new ChangeDriverStatus(Version.CURRENT, true).writeToParcel(parcel, 0);
        // The data position has to go back to 0 before reading, or createFromParcel would start
        // reading after the written flag.
        parcel.setDataPosition(0);
        assertTrue(ChangeDriverStatus.CREATOR.createFromParcel(parcel).isDriverActive);
    }

    @Test
    public void driverLogsIn() throws Exception {
        ProConnectSdk sdk = new ProConnectSdk(app);
        Recorder<Driver> changes = new Recorder<>();
        // No driver is logged in yet, so getDriver returns null in the same block that sets the
        // callback.
        assertNull(run(sdk, s -> {
            s.getDriverClient().setOnDriverChangedCallback(changes);
            return s.getDriverClient().getDriver();
        }).result);
        // Logging in on the terminal both fires the changed callback and changes what getDriver
        // returns afterwards.
        terminal.driver.logIn(7, "Jan Novák");
        idle();
        assertEquals("Jan Novák", changes.results.get(0).name);
        assertEquals("Jan Novák", run(sdk, s -> s.getDriverClient().getDriver().name).result);
    }

    @Test
    public void truckMoves() throws Exception {
        ProConnectSdk sdk = new ProConnectSdk(app);
        Recorder<VehicleSpeed> speeds = new Recorder<>();
        Recorder<TotalDistance> distances = new Recorder<>();
        run(sdk, s -> {
            VehicleStatusClient client = s.getVehicleStatusClient();
            client.setOnVehicleSpeedChangedCallback(speeds);
            client.setOnTotalDistanceChangedCallback(distances);
            return null;
        });
        terminal.vehicleStatus.setVin("WDB9634031L123456");
        terminal.vehicleStatus.setIgnition(true);
        terminal.vehicleStatus.setSpeed(62.5);
        // Distance is reported as a running total, so 1200 and then 800 give 2000 in the second
        // callback, as a BigInteger.
        terminal.vehicleStatus.addDistance(1200);
        terminal.vehicleStatus.addDistance(800);
        idle();
        assertEquals(62.5, speeds.results.get(0).vehicleSpeedKmh, 0);
        assertEquals(BigInteger.valueOf(2000), distances.results.get(1).distanceM);

        String vin = run(sdk, s -> {
            VehicleStatusClient client = s.getVehicleStatusClient();
            assertTrue(client.getIgnitionStatus().ignitionOn);
            // Once the speed callback is removed, the later setSpeed(0) leaves speeds with its
            // single 62.5 entry.
            client.removeOnVehicleSpeedChangedCallback();
            return client.getVin().vin;
        }).result;
        assertEquals("WDB9634031L123456", vin);
        terminal.vehicleStatus.setSpeed(0);
        idle();
        assertEquals(1, speeds.results.size());
    }

    @Test
    public void vehicleDetailsOnceRegistered() throws Exception {
        ProConnectSdk sdk = new ProConnectSdk(app);
        // Details are null until the terminal has some; no idle() is needed after setting them,
        // because getVehicleDetails returns the current value directly.
        assertNull(run(sdk, s -> s.getVehicleDetailsClient().getVehicleDetails()).result);
        terminal.vehicleDetails.setVehicleDetails("4AB 1234", "Tahač 12");
        assertEquals("4AB 1234", run(sdk, s -> s.getVehicleDetailsClient().getVehicleDetails().objectNumber).result);
    }

    @Test
    public void linkStateChanges() throws Exception {
        ProConnectSdk sdk = new ProConnectSdk(app);
        Recorder<ConnectionStatus> links = new Recorder<>();
        run(sdk, s -> {
            s.getConnectionStatusClient().setOnLinkConnectionStateChangedCallback(links);
            return null;
        });
        // Only the link state is set, so the CAN bus state is still UNKNOWN.
        terminal.connectionStatus.setLinkState(ConnectionState.CONNECTED);
        idle();
        assertEquals(ConnectionState.CONNECTED, links.results.get(0).connectionState);
        assertEquals(ConnectionState.UNKNOWN,
                run(sdk, s -> s.getConnectionStatusClient().getCanBusConnectionState()).result.connectionState);
    }

    @Test
    public void customBinaryDataBothWays() throws Exception {
        ProConnectSdk sdk = new ProConnectSdk(app);
        Recorder<CustomBinaryData> arrivals = new Recorder<>();
        Recorder<CustomBinaryDataDeleted> deletions = new Recorder<>();
        run(sdk, s -> {
            CustomBinaryDataClient client = s.getCustomBinaryDataClient();
            client.setOnNewCustomBinaryDataCallback(arrivals);
            client.setOnCustomBinaryDataDeletedCallback(deletions);
            // The send runs inside run, and the terminal's sent list already holds the three bytes
            // afterwards, without idle().
            client.sendCustomBinaryData(new SendCustomBinaryDataRequest(new byte[] {1, 2, 3}));
            return null;
        });
        assertEquals(3, terminal.customBinaryData.getSentCustomBinaryData().get(0).length);
        long id = terminal.customBinaryData.receiveCustomBinaryData(new byte[] {9, 8}).id;
        idle();
        assertEquals(id, arrivals.results.get(0).id);

        byte[] data = run(sdk, s -> {
            CustomBinaryDataClient client = s.getCustomBinaryDataClient();
            // The data is fetched before the delete; after deleteCustomBinaryData the list is
            // empty, and the deleted callback carries the same id.
            byte[] got = client.getCustomBinaryData(new CustomBinaryDataRequest(id)).data;
            client.deleteCustomBinaryData(new DeleteCustomBinaryDataRequest(id));
            assertTrue(client.getCustomBinaryDataList().isEmpty());
            return got;
        }).result;
        // 9 is the first byte that was received, so the fetched data is what came in from the
        // terminal, not the bytes the app sent.
        assertEquals(9, data[0]);
        assertEquals(id, deletions.results.get(0).id);
    }

    @Test
    public void longRouteArrivesMergedAndAgainOnRequest() throws Exception {
        ProConnectSdk sdk = new ProConnectSdk(app);
        Recorder<WfRoute> routes = new Recorder<>();
        run(sdk, s -> {
            s.getRouteClient().setOnRouteReceivedCallback(routes);
            return null;
        });
        WfRoute route = new WfRoute(Version.CURRENT);
        route.id = 5;
        route.number = "R-5";
        route.name = "Kolín - Brno";
        route.type = WfRoute.RouteType.TRACK;
        route.wfRoutePoints = new ArrayList<>();
        // The route gets 2 × POINTS_PER_PART + 50 points, more than two parts hold, so
        // RouteService has to split it; the callback must still see one route with every point in
        // order, for example the point at position 249 keeping index 249.
        for (int i = 0; i < 2 * com.obsatro.telematics.proconnectsdk.service.RouteService.POINTS_PER_PART + 50; i++) {
            WfRoutePoint point = new WfRoutePoint(Version.CURRENT);
            point.position = new GeoPosition(Version.CURRENT, 50_000_000 + i, 15_000_000 + i);
            point.index = i;
            route.wfRoutePoints.add(point);
        }
        terminal.routes.receiveRoute(route);
        idle();
        assertEquals(1, routes.results.size());
        assertEquals(route.wfRoutePoints.size(), routes.results.get(0).wfRoutePoints.size());
        assertEquals(249L, routes.results.get(0).wfRoutePoints.get(249).index);

        // requestRoutes delivers the stored route again as a second callback, marked
        // routeComplete, and it has arrived by the time run returns.
        run(sdk, s -> {
            s.getRouteClient().requestRoutes();
            return null;
        });
        assertEquals(2, routes.results.size());
        assertTrue(routes.results.get(1).routeComplete);
    }

    @Test
    public void onBoardDiagnosticsChange() throws Exception {
        ProConnectSdk sdk = new ProConnectSdk(app);
        Recorder<OnBoardDiagnosticsData> data = new Recorder<>();
        run(sdk, s -> {
            s.getOnBoardDiagnosticsClient().setOnCurrentOnBoardDiagnosticsDataChangedCallback(data);
            return null;
        });
        terminal.onBoardDiagnostics.setCurrentData(1450, 88, 61.5);
        idle();
        // Only the engine speed is asserted, with a delta of 0 against the 1450 that was set.
        assertEquals(1450, data.results.get(0).engineSpeedRpm, 0);
    }
}
