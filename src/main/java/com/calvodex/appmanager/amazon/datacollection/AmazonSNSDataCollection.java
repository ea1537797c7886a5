package com.calvodex.appmanager.amazon.datacollection;

public class AmazonSNSDataCollection {
}
