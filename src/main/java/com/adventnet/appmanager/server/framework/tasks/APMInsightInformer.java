package com.adventnet.appmanager.server.framework.tasks;

public class APMInsightInformer {
}
