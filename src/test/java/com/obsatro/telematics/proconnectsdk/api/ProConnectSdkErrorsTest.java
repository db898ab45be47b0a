/*
 * Checks how the SDK fails: construction throws when the services package or the API key meta-data
 * entry is absent, while calls made after release, after a service disconnect or rejected by the
 * service come back through Task.failure with an ErrorCode instead of throwing.
 */
package com.obsatro.telematics.proconnectsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ServiceConnection;

import com.obsatro.telematics.proconnectsdk.commons.ErrorCode;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.service.OrderClient;
import com.obsatro.telematics.proconnectsdk.service.TerminalServices;

import org.junit.Test;

/** The SDK's error paths, as the app meets them. */
public class ProConnectSdkErrorsTest extends TerminalTestBase {

    @Test
    public void servicesPackageNotInstalled() {
        shadowOf(app.getPackageManager()).removePackage(TerminalServices.PACKAGE);
        // The package check happens in the constructor, before any bind, and gives exactly this
        // message.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> new ProConnectSdk(app));
        assertEquals("Services component of PRO.connect SDK not installed.", e.getMessage());
    }

    @Test
    public void apiKeyEntryMissing() {
        // With the API key meta-data entry removed, the constructor throws
        // IllegalArgumentException instead.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("com.obsatro.telematics.proconnectsdk.apikey");
        assertThrows(IllegalArgumentException.class, () -> new ProConnectSdk(app));
    }

    @Test
    public void callOnClientNotInitialized() throws Exception {
        ProConnectSdk sdk = new ProConnectSdk(app);
        // The client is obtained while still connected and reused after release, so the failure
        // comes from the client call itself, not from getOrderClient.
        OrderClient client = run(sdk, s -> s.getOrderClient()).result;
        sdk.release();
        Task<Object> task = run(sdk, s -> client.getActiveOrder());
        assertEquals(ErrorCode.ILLEGAL_CALL_NOT_INITIALIZED.name(), task.failure.errorCodeName);
    }

    @Test
    public void serviceDisconnected() throws Exception {
        ProConnectSdk sdk = new ProConnectSdk(app);
        assertNull(run(sdk, s -> s.getOrderClient().getActiveOrder()).failure);
        // Every bound connection is told that it lost its service, so the order service counts as
        // disconnected however the clients share connections.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(TerminalServices.PACKAGE, "ORDER"));
        }
        Task<Object> task = run(sdk, s -> s.getOrderClient().getActiveOrder());
        // This test compares the numeric errorCode, while the others compare the ErrorCode name.
        assertEquals(ErrorCode.ILLEGAL_CALL_NOT_INITIALIZED.errorCode, task.failure.errorCode);
    }

    @Test
    public void remoteFailureReachesOnFailureWithItsCode() throws Exception {
        ProConnectSdk sdk = new ProConnectSdk(app);
        // No order 99 was dispatched, so the service rejects the request; the result stays null
        // and the failure carries UNKNOWN with the id in its description.
        Task<Object> task = run(sdk, s -> s.getOrderClient()
                .setTechnicalOrderState(new SetTechnicalOrderStateRequest(99, TechnicalOrderState.ACTIVE)));
        assertNull(task.result);
        assertEquals(ErrorCode.UNKNOWN.name(), task.failure.errorCodeName);
        assertTrue(task.failure.errorDescription.contains("99"));
    }
}
