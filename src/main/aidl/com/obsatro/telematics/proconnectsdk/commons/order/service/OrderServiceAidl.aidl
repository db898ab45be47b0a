package com.obsatro.telematics.proconnectsdk.commons.order.service;

import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;

/**
 * Orders on the terminal. getActiveOrder answers an Order or null, getOrderList a List of Order,
 * the state setters the changed Order, deleteOrder an OrderDeleted, and sendOrderStatusMessage
 * null once the message is kept for sending. The callbacks get an Order, an OrderUpdated or an
 * OrderDeleted.
 */
interface OrderServiceAidl {
    void getActiveOrder(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void getOrderList(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void setFunctionalOrderState(in CallerIdentity callerIdentity, in SetFunctionalOrderStateRequest request, OnResultAidl onResult);
    void setTechnicalOrderState(in CallerIdentity callerIdentity, in SetTechnicalOrderStateRequest request, OnResultAidl onResult);
    void deleteOrder(in CallerIdentity callerIdentity, in DeleteOrderRequest request, OnResultAidl onResult);
    void sendOrderStatusMessage(in CallerIdentity callerIdentity, in SendOrderStatusMessageRequest request, OnResultAidl onResult);
    void setOnNewOrderCallback(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void removeOnNewOrderCallback(in CallerIdentity callerIdentity);
    void setOnOrderUpdatedCallback(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void removeOnOrderUpdatedCallback(in CallerIdentity callerIdentity);
    void setOnOrderDeletedCallback(in CallerIdentity callerIdentity, OnResultAidl onResult);
    void removeOnOrderDeletedCallback(in CallerIdentity callerIdentity);
}
