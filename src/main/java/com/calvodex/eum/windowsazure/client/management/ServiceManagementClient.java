package com.calvodex.eum.windowsazure.client.management;

public class ServiceManagementClient {
}
