package com.calvodex.eum.azure.servicebus.datacollection;

public class AzureServiceBusAgentDC {
}
