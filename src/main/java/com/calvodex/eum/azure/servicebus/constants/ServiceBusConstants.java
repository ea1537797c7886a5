package com.calvodex.eum.azure.servicebus.constants;

public class ServiceBusConstants {
}
