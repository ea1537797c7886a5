package com.calvodex.eum.windowsazure.datacollection;

public class WindowsAzureRoleInstanceAgentDC {
}
