package com.calvodex.appmanager.amazon.util;

public class EC2InstanceAction {
}
