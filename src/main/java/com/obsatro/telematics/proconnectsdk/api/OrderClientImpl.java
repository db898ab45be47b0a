/*
 * Exposes the order sub-service to an app by wrapping each OrderServiceAidl call in an anonymous
 * ClientCall and handing it to the inherited execute. execute then calls doIt with a
 * CallerIdentity and, for ClientCall, an OnResultStubImpl through which the service answers.
 * Getters, state changes and deletion take their value from that answer. Each set...Callback
 * method also passes the caller's Callback to execute. Each remove... method uses
 * ClientCallWithoutResult, whose doIt sends only the caller identity. Every doIt reaches the
 * binder through the inherited service field.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.DeleteOrderRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderDeleted;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderUpdated;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SendOrderStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetFunctionalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.service.OrderClient;
import com.obsatro.telematics.proconnectsdk.commons.order.service.OrderServiceAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

import java.util.List;

/**
 * Order client over the OrderServiceAidl binder interface. Getters and requests block until the
 * service answers; callback setters return without waiting.
 */
class OrderClientImpl extends AbstractClientImpl<OrderServiceAidl> implements OrderClient {

    OrderClientImpl(final CallerIdentity callerIdentity) {
        super(callerIdentity);
    }

    /**
     * Called with the binder of the ORDER sub-service. asInterface returns the local object for an
     * in-process service and a proxy otherwise.
     */
    @Override
    OrderServiceAidl createFrom(final IBinder binder) {
        return OrderServiceAidl.Stub.asInterface(binder);
    }

    /**
     * The type argument decides what the single element of the answer list is cast to in
     * OnResultStubImpl. That cast is unchecked, so a service sending another type fails only where
     * the caller uses the value.
     */
    @Override
    public Order getActiveOrder() {
        // The service answers null when no order is active.
        return execute(new ClientCall<Order>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<Order> wrappedCallback) throws RemoteException {
                service.getActiveOrder(callerIdentity, wrappedCallback);
            }
        });
    }

    /**
     * The whole list travels as element 0 of the answer list, because OnResultStubImpl hands on
     * only that element. The caller gets back the List the service put there.
     */
    @Override
    public List<Order> getOrderList() {
        return execute(new ClientCall<List<Order>>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<List<Order>> wrappedCallback) throws RemoteException {
                service.getOrderList(callerIdentity, wrappedCallback);
            }
        });
    }

    /**
     * notNull is evaluated inside doIt, before the binder method is entered. So a null request
     * never reaches the service and ends as an IllegalArgumentException thrown from within
     * execute.
     */
    @Override
    public Order setFunctionalOrderState(final SetFunctionalOrderStateRequest setFunctionalOrderStateRequest) {
        return execute(new ClientCall<Order>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<Order> wrappedCallback) throws RemoteException {
                service.setFunctionalOrderState(callerIdentity, AssertTool.notNull(setFunctionalOrderStateRequest), wrappedCallback);
            }
        });
    }

    /**
     * Same shape as setFunctionalOrderState, for the technical state. The request is checked for
     * null in the same place, and the service's answer comes back as an Order.
     */
    @Override
    public Order setTechnicalOrderState(final SetTechnicalOrderStateRequest setTechnicalOrderStateRequest) {
        return execute(new ClientCall<Order>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<Order> wrappedCallback) throws RemoteException {
                service.setTechnicalOrderState(callerIdentity, AssertTool.notNull(setTechnicalOrderStateRequest), wrappedCallback);
            }
        });
    }

    /**
     * The answer is an OrderDeleted rather than the removed Order. A null request is rejected
     * inside doIt before the binder call.
     */
    @Override
    public OrderDeleted deleteOrder(final DeleteOrderRequest deleteOrderRequest) {
        return execute(new ClientCall<OrderDeleted>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<OrderDeleted> wrappedCallback) throws RemoteException {
                service.deleteOrder(callerIdentity, AssertTool.notNull(deleteOrderRequest), wrappedCallback);
            }
        });
    }

    @Override
    public void sendOrderStatusMessage(final SendOrderStatusMessageRequest sendOrderStatusMessageRequest) {
        // Blocks until the service has taken the message, so a failure reaches the caller.
        execute(new ClientCall<Void>() {
            // Typed Void because the answer carries no value. The call exists so that execute can
            // wait for it and a failure in the answer can reach the caller.
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<Void> wrappedCallback) throws RemoteException {
                service.sendOrderStatusMessage(callerIdentity, AssertTool.notNull(sendOrderStatusMessageRequest), wrappedCallback);
            }
        });
    }

    /**
     * The service keeps the OnResultStubImpl it is given here and may call it once per new order.
     * So the caller's callback can fire many times, on whatever thread the answer arrives on.
     * Passing a UiCallback moves those calls to the main thread.
     */
    @Override
    public void setOnNewOrderCallback(final Callback<Order> callback) {
        execute(callback, new ClientCall<Order>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<Order> wrappedCallback) throws RemoteException {
                service.setOnNewOrderCallback(callerIdentity, wrappedCallback);
            }
        });
    }

    /**
     * ClientCallWithoutResult's doIt gets no OnResultStubImpl, so only the caller identity reaches
     * the service and no answer is delivered for this call.
     */
    @Override
    public void removeOnNewOrderCallback() {
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(final CallerIdentity callerIdentity) throws RemoteException {
                service.removeOnNewOrderCallback(callerIdentity);
            }
        });
    }

    /**
     * Same registration pattern as setOnNewOrderCallback; here each answer is an OrderUpdated.
     */
    @Override
    public void setOnOrderUpdatedCallback(final Callback<OrderUpdated> callback) {
        execute(callback, new ClientCall<OrderUpdated>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<OrderUpdated> wrappedCallback) throws RemoteException {
                service.setOnOrderUpdatedCallback(callerIdentity, wrappedCallback);
            }
        });
    }

    /**
     * Pairs with setOnOrderUpdatedCallback; only the caller identity is sent.
     */
    @Override
    public void removeOnOrderUpdatedCallback() {
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(final CallerIdentity callerIdentity) throws RemoteException {
                service.removeOnOrderUpdatedCallback(callerIdentity);
            }
        });
    }

    /**
     * Same registration pattern as setOnNewOrderCallback; here each answer is an OrderDeleted.
     */
    @Override
    public void setOnOrderDeletedCallback(final Callback<OrderDeleted> callback) {
        execute(callback, new ClientCall<OrderDeleted>() {
            @Override
            protected void doIt(final CallerIdentity callerIdentity, final OnResultStubImpl<OrderDeleted> wrappedCallback) throws RemoteException {
                service.setOnOrderDeletedCallback(callerIdentity, wrappedCallback);
            }
        });
    }

    /**
     * Pairs with setOnOrderDeletedCallback; only the caller identity is sent.
     */
    @Override
    public void removeOnOrderDeletedCallback() {
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(final CallerIdentity callerIdentity) throws RemoteException {
                service.removeOnOrderDeletedCallback(callerIdentity);
            }
        });
    }
}
