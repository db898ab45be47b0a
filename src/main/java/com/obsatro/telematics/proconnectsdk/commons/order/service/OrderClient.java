package com.obsatro.telematics.proconnectsdk.commons.order.service;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.DeleteOrderRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderDeleted;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderUpdated;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SendOrderStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetFunctionalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;

import java.util.List;

/**
 * Orders on the terminal: the list, the active one, their states, and callbacks for
 * new, updated and deleted orders. Every method but the callback setters and removers blocks until the
 * service answers.
 */
public interface OrderClient extends InitializableClient {

    /** @return the active order, or null if none is active. */
    Order getActiveOrder();

    List<Order> getOrderList();

    /** @return the changed order. */
    Order setFunctionalOrderState(SetFunctionalOrderStateRequest request);

    /** @return the changed order. ACTIVE makes the order the active one; FINISHED and SUSPENDED end that. */
    Order setTechnicalOrderState(SetTechnicalOrderStateRequest request);

    OrderDeleted deleteOrder(DeleteOrderRequest request);

    void sendOrderStatusMessage(SendOrderStatusMessageRequest request);

    void setOnNewOrderCallback(Callback<Order> callback);

    void removeOnNewOrderCallback();

    void setOnOrderUpdatedCallback(Callback<OrderUpdated> callback);

    void removeOnOrderUpdatedCallback();

    void setOnOrderDeletedCallback(Callback<OrderDeleted> callback);

    void removeOnOrderDeletedCallback();
}
