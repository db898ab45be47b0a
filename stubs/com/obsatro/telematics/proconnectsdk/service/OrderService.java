// Stand-in for the terminal's services package (com.obsatro.telematics.proconnectsdk.service), a
// device program that can't be had. This part is the order sub-service, in memory.
package com.obsatro.telematics.proconnectsdk.service;

import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.DeleteOrderRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderDeleted;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderUpdated;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SendOrderStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetFunctionalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.service.OrderServiceAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The orders on the terminal. Dispatch sends orders in with dispatchOrder; the app changes their
 * states. One order at most is active: ACTIVE makes an order the active one (an order active
 * before is suspended), FINISHED and SUSPENDED of the active order leave none active.
 */
public class OrderService extends OrderServiceAidl.Stub {

    private final Map<Long, Order> orders = new LinkedHashMap<Long, Order>();
    private final List<SendOrderStatusMessageRequest> sentStatusMessages = new ArrayList<SendOrderStatusMessageRequest>();
    private final Listeners newOrder = new Listeners();
    private final Listeners orderUpdated = new Listeners();
    private final Listeners orderDeleted = new Listeners();
    private Long activeOrderId;
    private long nextId = 1;

    // --- what reaches the terminal from outside, and what the app sent ---

    /**
     * Dispatch sends an order. The terminal gives it its id and received time, state RECEIVED if it
     * has none, and every functional state as allowed if dispatch named none.
     *
     * @return the order as the terminal keeps it.
     */
    public synchronized Order dispatchOrder(Order sent) {
        Order order = (Order) Wire.transport(sent).get(0);
        order.id = nextId++;
        order.receivedTime = System.currentTimeMillis();
        if (order.orderState == null) {
            order.orderState = new OrderState(Version.CURRENT);
            order.orderState.technicalOrderState = TechnicalOrderState.RECEIVED;
        }
        if (order.allowedFunctionalOrderStates == null) {
            order.allowedFunctionalOrderStates = EnumSet.allOf(FunctionalOrderState.class);
        }
        orders.put(order.id, order);
        newOrder.fire(order);
        return (Order) Wire.transport(order).get(0);
    }

    /** @return a copy of the order as it is now, or null if there is none with this id. */
    public synchronized Order getOrder(long id) {
        return (Order) Wire.transport(orders.get(id)).get(0);
    }

    /** The order status messages the app sent, oldest first. */
    public synchronized List<SendOrderStatusMessageRequest> getSentStatusMessages() {
        return new ArrayList<SendOrderStatusMessageRequest>(sentStatusMessages);
    }

    // --- the sub-service ---

    @Override
    public synchronized void getActiveOrder(CallerIdentity callerIdentity, OnResultAidl onResult) {
        Wire.answer(onResult, activeOrderId == null ? null : orders.get(activeOrderId));
    }

    @Override
    public synchronized void getOrderList(CallerIdentity callerIdentity, OnResultAidl onResult) {
        Wire.answer(onResult, new ArrayList<Order>(orders.values()));
    }

    @Override
    public synchronized void setFunctionalOrderState(CallerIdentity callerIdentity, SetFunctionalOrderStateRequest request, OnResultAidl onResult) {
        Order order = orders.get(request.orderId);
        if (order == null) {
            Wire.fail(onResult, "No order with id " + request.orderId + ".");
        } else if (!order.allowedFunctionalOrderStates.contains(request.functionalOrderState)) {
            Wire.fail(onResult, "Functional state " + request.functionalOrderState + " not allowed for order " + order.number + ".");
        } else {
            order.orderState.functionalOrderState = request.functionalOrderState;
            changed(order);
            Wire.answer(onResult, order);
        }
    }

    @Override
    public synchronized void setTechnicalOrderState(CallerIdentity callerIdentity, SetTechnicalOrderStateRequest request, OnResultAidl onResult) {
        Order order = orders.get(request.orderId);
        if (order == null) {
            Wire.fail(onResult, "No order with id " + request.orderId + ".");
            return;
        }
        TechnicalOrderState state = request.technicalOrderState;
        if (state == TechnicalOrderState.ACTIVE && activeOrderId != null && activeOrderId != order.id) {
            Order before = orders.get(activeOrderId);
            before.orderState.technicalOrderState = TechnicalOrderState.SUSPENDED;
            changed(before);
        }
        if (state == TechnicalOrderState.ACTIVE) {
            activeOrderId = order.id;
        } else if ((state == TechnicalOrderState.FINISHED || state == TechnicalOrderState.SUSPENDED)
                && activeOrderId != null && activeOrderId == order.id) {
            activeOrderId = null;
        }
        order.orderState.technicalOrderState = state;
        changed(order);
        Wire.answer(onResult, order);
    }

    private void changed(Order order) {
        orderUpdated.fire(new OrderUpdated(Version.CURRENT, order));
    }

    @Override
    public synchronized void deleteOrder(CallerIdentity callerIdentity, DeleteOrderRequest request, OnResultAidl onResult) {
        if (orders.remove(request.orderId) == null) {
            Wire.fail(onResult, "No order with id " + request.orderId + ".");
            return;
        }
        if (activeOrderId != null && activeOrderId == request.orderId) {
            activeOrderId = null;
        }
        OrderDeleted deleted = new OrderDeleted(Version.CURRENT, request.orderId);
        orderDeleted.fire(deleted);
        Wire.answer(onResult, deleted);
    }

    @Override
    public synchronized void sendOrderStatusMessage(CallerIdentity callerIdentity, SendOrderStatusMessageRequest request, OnResultAidl onResult) {
        if (!orders.containsKey(request.orderId)) {
            Wire.fail(onResult, "No order with id " + request.orderId + ".");
            return;
        }
        sentStatusMessages.add(request);
        Wire.answer(onResult, null);
    }

    @Override
    public void setOnNewOrderCallback(CallerIdentity callerIdentity, OnResultAidl onResult) {
        newOrder.set(callerIdentity, onResult);
    }

    @Override
    public void removeOnNewOrderCallback(CallerIdentity callerIdentity) {
        newOrder.remove(callerIdentity);
    }

    @Override
    public void setOnOrderUpdatedCallback(CallerIdentity callerIdentity, OnResultAidl onResult) {
        orderUpdated.set(callerIdentity, onResult);
    }

    @Override
    public void removeOnOrderUpdatedCallback(CallerIdentity callerIdentity) {
        orderUpdated.remove(callerIdentity);
    }

    @Override
    public void setOnOrderDeletedCallback(CallerIdentity callerIdentity, OnResultAidl onResult) {
        orderDeleted.set(callerIdentity, onResult);
    }

    @Override
    public void removeOnOrderDeletedCallback(CallerIdentity callerIdentity) {
        orderDeleted.remove(callerIdentity);
    }
}
