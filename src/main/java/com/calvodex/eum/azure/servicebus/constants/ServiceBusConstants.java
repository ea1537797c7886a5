package com.calvodex.eum.azure.servicebus.constants;

/** Names used by the Azure Service Bus monitor. */
public class ServiceBusConstants {

    /** Column headers of a Service Bus listener (relay) row. */
    public static final String[] LISTENER_HEADERS = {"Name", "Path", "ListenerCount", "CreatedAt", "UpdatedAt"};
}
