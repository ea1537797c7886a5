package com.calvodex.eum.windowsazure.datacollection.util;

public class WindowsAzureLogAccess {
}
