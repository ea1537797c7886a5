/*
 * Collects monitoring data for one Azure virtual machine and returns it as newline-separated
 * key=value text. The constructor stores connection properties, and every later call reads them,
 * including the VMResourceID used to look up the machine. createAuthObject builds the Azure
 * client, and isCredentialsValid tests it with a lookup. startDC takes a client and the monitor's
 * resource id and reads the power state. On a running VM it finds the diagnostics extension,
 * switches on its counter configuration while the stored flag is false, and writes configuration,
 * table and performance metrics ahead of the availability lines; other states and any exception
 * give availability=1 lines instead.
 */
package com.me.apm.microsoftazure.virtualmachine.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.confmonitor.ConfMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;
import com.me.apm.microsoftazure.virtualmachine.Utility.AzureVMConfMetricsUtil;
import com.me.apm.microsoftazure.virtualmachine.Utility.AzureVMPerfMetricsUtil;
import com.microsoft.azure.management.Azure;
import com.microsoft.azure.management.compute.DiskInstanceView;
import com.microsoft.azure.management.compute.InstanceViewStatus;
import com.microsoft.azure.management.compute.VirtualMachine;
import com.microsoft.azure.management.compute.VirtualMachineExtension;
import com.microsoft.azure.management.compute.VirtualMachineInstanceView;
import com.microsoft.azure.storage.core.Base64;
import com.microsoft.azure.storage.table.CloudTable;

import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/**
 * Each instance serves the one VM described by the properties it was given and holds no other
 * state, so the same instance can be polled again with a fresh client.
 */
public class AzureVMJavaHandler implements AzureVMHandlerInf{

    /**
     * Read by all three methods: VMResourceID locates the VM, while resourceid, SubscriptionID and
     * VMName appear only in log messages.
     */
    Properties connectionProps = null;

    /**
     * Stores the reference p as given, so later changes to that Properties object are seen by
     * every method.
     */
    public AzureVMJavaHandler(Properties p) {
        connectionProps = p;
    }

    /**
     * Counts as valid only when getById returns without throwing, and the returned VM is never
     * inspected. Any failure reaches the caller as an exception, not as a false result. If
     * createAuthObject logged an error and returned null, the virtualMachines() call throws a
     * NullPointerException.
     */
    @SuppressWarnings("unused")
    @Override
    public boolean isCredentialsValid() throws Exception {
        boolean flag = false;

        Azure azure = createAuthObject(connectionProps);
        VirtualMachine vmtest = azure.virtualMachines().getById(connectionProps.getProperty("VMResourceID"));
        // Reached only after the lookup succeeded, so this method returns true or throws and never
        // returns false.
        flag = true;

        return flag;
    }

    /**
     * Delegates to the shared helper and turns any exception into a debug log and a null return,
     * so callers get null rather than an exception and fail on first use. It authenticates with
     * the p passed in, not with the stored field.
     */
    @SuppressWarnings("unused")
    @Override
    public Azure createAuthObject(Properties p) {
        Azure azure = null;
        try {
            azure = AzureResourcesUtil.getAzureAuthenticationObject(p);
        }
        catch (Exception e) {
            AMLog.debug("AzureVMJavaHandler : createAuthObject() :RESOURCEID "+p.getProperty("resourceid")+" : Error Message : " + e.getMessage()+"\n");
        }
        return azure;

    }

    /**
     * Never throws: every exception in the main block is caught and turned into failure lines.
     * resid is used for logs, the integer flag lookup and the update statement, while the VM
     * itself is found through the VMResourceID property.
     */
    @SuppressWarnings("unused")
    @Override
    public StringBuffer startDC(Azure azure, String resid) {
        StringBuffer output = new StringBuffer();
        Hashtable confMetrics = null;
        Hashtable perfMetrics = null;
        StringBuffer tableMetrics = new StringBuffer();
        String availmessUp = null;
        String availmessDown = null;
        String custom_dc_error_message_Success = null;
        String custom_dc_error_message_Failure = null;
        String linuxConfig = null;
        String windowsConfig = null;
        String isDiagnosticsEnabled = null;
        CloudTable cloudTable = null;
        CloudTable cloudTableLinuxCPU = null;
        CloudTable cloudTableLinuxMemory = null;
        CloudTable cloudTableLinuxDisk = null;
        VirtualMachineExtension diagnosticsExtension = null;
        String vmExtnName = "";
        String typeId = null;
        ConfMonitorUtil confUtil = new ConfMonitorUtil();

        try {
            VirtualMachine vmtest = azure.virtualMachines().getById(connectionProps.getProperty("VMResourceID"));
            // Yields strings such as PowerState/running, which the checks below compare without
            // regard to case.
            String vmStatus = vmtest.powerState().toString();
            //VM lifecycle handling
            VirtualMachineInstanceView vmInstView = vmtest.instanceView();
            // Provisioning state comes only from the first status of the first disk and is used
            // only to detect deletion. An empty disk or status list throws here, and the outer
            // catch then reports an authentication or network failure.
            List<DiskInstanceView> diskInsView = vmInstView.disks();
            List<InstanceViewStatus> instViewStatus = diskInsView.get(0).statuses();
            String provisioningState = instViewStatus.get(0).code();
            // Starting and running count as available (script_availability=0), and every other
            // power state goes to the unavailable branch.
            if("PowerState/starting".equalsIgnoreCase(vmStatus) || "PowerState/running".equalsIgnoreCase(vmStatus)
            ) {
                // A starting VM gets only status text; metrics are gathered only once it reports
                // running.
                if("PowerState/starting".equalsIgnoreCase(vmStatus)) {
                    availmessUp = FormatUtil.getString("am.webclient.azure.virtualmachine.availmessUp.startingVM");
                    custom_dc_error_message_Success = FormatUtil.getString("am.webclient.azure.virtualmachine.customDCErrorMessageSuccess.startingVM");
                }else{
                    if("Windows".equals(vmtest.osType().toString())) {
                        vmtest.listExtensions();
                        // Windows VMs may carry either of two diagnostic extension names.
                        // IaaSDiagnostics is tried first, and a failed lookup only logs, leaving
                        // the extension null so the second name is tried.
                        try {
                            diagnosticsExtension = vmtest.listExtensions().get("IaaSDiagnostics");
                            if(diagnosticsExtension!=null) {
                                vmExtnName = "IaaSDiagnostics";
                            }
                        }catch(Exception e) {
                            AMLog.debug("AzureVMJavaHandler :: diagnosticsExtension-IaaSDiagnostics not found" + e.getMessage());
                        }
                        // Fallback name. vmExtnName records whichever name matched, because the
                        // update below must target that exact extension.
                        if(diagnosticsExtension==null) {
                            diagnosticsExtension = vmtest.listExtensions().get("Microsoft.Insights.VMDiagnosticsSettings");
                            if(diagnosticsExtension!=null) {
                                vmExtnName = "Microsoft.Insights.VMDiagnosticsSettings";
                            }
                        }
                    }else{
                        // Linux is checked for one extension name only.
                        diagnosticsExtension = vmtest.listExtensions().get("LinuxDiagnostic");
                        if(diagnosticsExtension!=null) {
                            vmExtnName = "LinuxDiagnostic";
                        }
                    }
                    // Without a diagnostics extension there is no storage account to read counters
                    // from, so the else branch reports running with a prompt to enable
                    // diagnostics.
                    if(diagnosticsExtension!=null){
                        // Supplies StorageAccount and StorageKey1, which are used both for the
                        // extension settings and for opening the counter tables.
                        Properties storageAccProps = AzureVMPerfMetricsUtil.getStorageAccountForVM(vmtest, azure, connectionProps, diagnosticsExtension);
                        AMLog.info("AzureVMJavaHandler :startDC() : VM ResourceID : "+resid+"\nStorageAccount : "+storageAccProps.getProperty("StorageAccount"));
                        // The base id names the per-type arguments table AM_ARGS_<typeId> that the
                        // update statement targets.
                        typeId = DBUtil.getBaseId("AzureVirtualMachine");
                        // A non-numeric resid throws here and is reported through the outer catch
                        // as an authentication or network failure.
                        int resourceId = Integer.parseInt(resid);
                        isDiagnosticsEnabled = confUtil.getArgColumnValue("AzureVirtualMachine", "IsDiagnosticsEnabled", resourceId);
                        // Reconfigures only while the stored flag is "false", and a null or any
                        // other value skips it. Once the update succeeds the flag becomes true, so
                        // later polls skip reconfiguration.
                        if("false".equalsIgnoreCase(isDiagnosticsEnabled)){
                            // Built up front but run only inside each OS branch after the
                            // extension update succeeds.
                            String setDiagEnabled = "update AM_ARGS_"+typeId+" set"+DBQueryUtil.escapeDBColumn("IsDiagnosticsEnabled")+"='true' where RESOURCEID="+resid+"";
                            if("Windows".equalsIgnoreCase(vmtest.osType().toString())) {
                                try {
                                    // Windows agent configuration: each counter is sampled every
                                    // 60 seconds and sent to storage every minute, metrics are
                                    // aggregated hourly and per minute, and three event-log
                                    // sources are collected. The resource-id placeholder is filled
                                    // in on the next line.
                                    windowsConfig="{\"DiagnosticMonitorConfiguration\":{\"overallQuotaInMB\":5120,\"Metrics\":{\"resourceId\":\"%VirtualMachineResourceId%\",\"MetricAggregation\":[{\"scheduledTransferPeriod\":\"PT1H\"},{\"scheduledTransferPeriod\":\"PT1M\"}]},\"DiagnosticInfrastructureLogs\":{\"scheduledTransferLogLevelFilter\":\"Error\"},\"PerformanceCounters\":{\"scheduledTransferPeriod\":\"PT1M\",\"PerformanceCounterConfiguration\":[{\"counterSpecifier\":\"\\Processor Information(_Total)\\% Processor Time\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\Processor Information(_Total)\\% Privileged Time\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\Processor Information(_Total)\\% User Time\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\Processor Information(_Total)\\Processor Frequency\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\System\\Processes\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\Process(_Total)\\Thread Count\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\Process(_Total)\\Handle Count\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\System\\System Up Time\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\System\\Context Switches/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\System\\Processor Queue Length\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\Memory\\Available Bytes\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\Memory\\Committed Bytes\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\Memory\\Cache Bytes\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\Memory\\Pool Paged Bytes\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\Memory\\Pool Nonpaged Bytes\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\Memory\\Pages/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\Memory\\Page Faults/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\Process(_Total)\\Working Set\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\Process(_Total)\\Working Set - Private\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\% Disk Time\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\% Disk Read Time\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\% Disk Write Time\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\% Idle Time\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\Disk Bytes/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\Disk Read Bytes/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\Disk Write Bytes/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\Disk Transfers/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\Disk Reads/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\Disk Writes/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\Avg. Disk sec/Transfer\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\Avg. Disk sec/Read\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\Avg. Disk sec/Write\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\Avg. Disk Queue Length\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\Avg. Disk Read Queue Length\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\Avg. Disk Write Queue Length\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\% Free Space\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\LogicalDisk(_Total)\\Free Megabytes\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\Network Interface(*)\\Bytes Total/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\Network Interface(*)\\Bytes Sent/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\Network Interface(*)\\Bytes Received/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\Network Interface(*)\\Packets/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\Network Interface(*)\\Packets Sent/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\Network Interface(*)\\Packets Received/sec\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\Network Interface(*)\\Packets Outbound Errors\",\"sampleRate\":\"PT60S\"},{\"counterSpecifier\":\"\\Network Interface(*)\\Packets Received Errors\",\"sampleRate\":\"PT60S\"}]},\"WindowsEventLog\":{\"scheduledTransferPeriod\":\"PT1M\",\"DataSource\":[{\"name\":\"Application!*[System[(Level = 1 or Level = 2 or Level = 3)]]\"},{\"name\":\"Security!*[System[band(Keywords,4503599627370496)]]\"},{\"name\":\"System!*[System[(Level = 1 or Level = 2 or Level = 3)]]\"}]}}}";
                                    windowsConfig = windowsConfig.replace("%VirtualMachineResourceId%", vmtest.id());
                                    // The configuration goes Base64-encoded in the public WadCfg
                                    // setting, and the account name, key and endpoint go in
                                    // protected settings. parent() returns to the VM update and
                                    // apply() sends it.
                                    vmtest.update().updateExtension(vmExtnName)
                                    .withPublicSetting("WadCfg", new String(Base64.encode(windowsConfig.getBytes())))
                                    .withPublicSetting("storageAccount", storageAccProps.getProperty("StorageAccount"))
                                    .withProtectedSetting("storageAccountName", storageAccProps.getProperty("StorageAccount"))
                                    .withProtectedSetting("storageAccountKey", storageAccProps.getProperty("StorageKey1"))
                                    .withProtectedSetting("storageAccountEndPoint", "https://core.windows.net:443/")
                                    .parent()
                                    .apply();
                                    // Runs only after apply returned, so a failed update leaves
                                    // the flag false and the next poll tries again.
                                    AMConnectionPool.executeUpdateStmt(setDiagEnabled);
                                }catch(Exception e) {
                                    // The failure is only logged, and collection continues below
                                    // with whatever the extension already writes to storage.
                                    AMLog.debug("AzureVMJavaHandler : startDC() : Error in updating diagnostics extension: VM resID : "+resid+"\nError Message : "+e.getMessage());
                                    e.printStackTrace();
                                }
                            }else {
                                try {
                                    // Each Linux counter names the table it is written to. These
                                    // three table names are the ones opened further down, so
                                    // renaming one means changing both places.
                                    linuxConfig="{\"diagnosticMonitorConfiguration\":{\"metrics\":{\"resourceId\":\"%VirtualMachineResourceId%\",\"metricAggregation\":[{\"scheduledTransferPeriod\":\"PT1H\"},{\"scheduledTransferPeriod\":\"PT1M\"}]},\"performanceCounters\":{\"performanceCounterConfiguration\":[{\"class\":\"Memory\",\"counterSpecifier\":\"PercentAvailableMemory\",\"table\":\"LinuxMemoryVer2v0\"},{\"class\":\"Memory\",\"counterSpecifier\":\"AvailableMemory\",\"table\":\"LinuxMemoryVer2v0\"},{\"class\":\"Memory\",\"counterSpecifier\":\"UsedMemory\",\"table\":\"LinuxMemoryVer2v0\"},{\"class\":\"Memory\",\"counterSpecifier\":\"PercentUsedSwap\",\"table\":\"LinuxMemoryVer2v0\"},{\"class\":\"Processor\",\"counterSpecifier\":\"PercentProcessorTime\",\"table\":\"LinuxCpuVer2v0\"},{\"class\":\"Processor\",\"counterSpecifier\":\"PercentIOWaitTime\",\"table\":\"LinuxCpuVer2v0\"},{\"class\":\"Processor\",\"counterSpecifier\":\"PercentIdleTime\",\"table\":\"LinuxCpuVer2v0\"},{\"class\":\"PhysicalDisk\",\"counterSpecifier\":\"AverageWriteTime\",\"table\":\"LinuxDiskVer2v0\"},{\"class\":\"PhysicalDisk\",\"counterSpecifier\":\"AverageReadTime\",\"table\":\"LinuxDiskVer2v0\"},{\"class\":\"PhysicalDisk\",\"counterSpecifier\":\"ReadBytesPerSecond\",\"table\":\"LinuxDiskVer2v0\"},{\"class\":\"PhysicalDisk\",\"counterSpecifier\":\"WriteBytesPerSecond\",\"table\":\"LinuxDiskVer2v0\"}]}}}";
                                    linuxConfig = linuxConfig.replace("%VirtualMachineResourceId%", vmtest.id());
                                    // Same update as the Windows branch, except the encoded
                                    // configuration goes in the ladCfg public setting.
                                    vmtest.update().updateExtension(vmExtnName)
                                    .withPublicSetting("ladCfg", new String(Base64.encode(linuxConfig.getBytes())))
                                    .withPublicSetting("storageAccount", storageAccProps.getProperty("StorageAccount"))
                                    .withProtectedSetting("storageAccountName", storageAccProps.getProperty("StorageAccount"))
                                    .withProtectedSetting("storageAccountKey", storageAccProps.getProperty("StorageKey1"))
                                    .withProtectedSetting("storageAccountEndPoint", "https://core.windows.net:443/")
                                    .parent()
                                    .apply();
                                    // As on Windows, the flag is set only after a successful
                                    // apply.
                                    AMConnectionPool.executeUpdateStmt(setDiagEnabled);
                                }catch (Exception e) {
                                    AMLog.debug("AzureVMJavaHandler : startDC() : Error in updating diagnostics extension: VM resID : "+resid+"\nError Message : "+e.getMessage());
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Configuration-tab values come from the VM and client. The table metrics
                        // replace the empty buffer created at the start.
                        confMetrics = AzureVMConfMetricsUtil.getConfTabMetrics(vmtest, azure);//Configuration-tab
                        tableMetrics = AzureVMConfMetricsUtil.getTableMetrics(vmtest, connectionProps);
                        // Windows counters all sit in one table and Linux counters in three. The
                        // handles for the other OS stay null, and all four are passed to the
                        // collector.
                        if("Windows".equalsIgnoreCase(vmtest.osType().toString())) {
                            cloudTable = AzureResourcesUtil.createTableAuthObject(storageAccProps.getProperty("StorageAccount"),storageAccProps.getProperty("StorageKey1"),"WADPerformanceCountersTable");
                        }else {
                            cloudTableLinuxCPU = AzureResourcesUtil.createTableAuthObject(storageAccProps.getProperty("StorageAccount"),storageAccProps.getProperty("StorageKey1"),"LinuxCpuVer2v0");
                            cloudTableLinuxMemory = AzureResourcesUtil.createTableAuthObject(storageAccProps.getProperty("StorageAccount"),storageAccProps.getProperty("StorageKey1"),"LinuxMemoryVer2v0");
                            cloudTableLinuxDisk = AzureResourcesUtil.createTableAuthObject(storageAccProps.getProperty("StorageAccount"),storageAccProps.getProperty("StorageKey1"),"LinuxDiskVer2v0");
                        }
                        perfMetrics = AzureVMPerfMetricsUtil.getPerformanceMetrics(cloudTable,cloudTableLinuxCPU,cloudTableLinuxMemory, cloudTableLinuxDisk, vmtest);

                        // When both are non-empty, performance values are copied into the
                        // configuration map and win on shared keys. For example, {a=1,b=2} merged
                        // with {b=5,c=3} gives {a=1,b=5,c=3}. With no performance values, only the
                        // configuration map is written.
                        if(perfMetrics!=null && !perfMetrics.isEmpty()) {
                            if(confMetrics!=null && !confMetrics.isEmpty()) {
                                confMetrics.putAll(perfMetrics);
                                output.append(AzureResourcesUtil.hashToString(confMetrics));
                            }else {
                                output.append(AzureResourcesUtil.hashToString(perfMetrics));
                            }
                        }else {
                            output.append(AzureResourcesUtil.hashToString(confMetrics));
                        }
                        // Table metrics follow the hash text and come before the status lines.
                        output.append(tableMetrics);
                        availmessUp = FormatUtil.getString("am.webclient.azure.virtualmachine.availmessUp.runningVM");
                        // Unlike the other messages, this is the key string itself rather than a
                        // looked-up text.
                        custom_dc_error_message_Success = "am.datacollection.success";
                    }else {
                        // Running but without diagnostics: no metrics, only a running message that
                        // asks for diagnostics to be enabled.
                        availmessUp = FormatUtil.getString("am.webclient.azure.virtualmachine.availmessUp.runningVM");
                        custom_dc_error_message_Success = FormatUtil.getString("am.webclient.azure.virtualmachine.customDCErrorMessageSuccess.runningVM.enableDiag");//VM status - Enable diagnostics to get metrics
                    }
                }
                // Every available case ends with these lines: availability 0 marks the VM up, and
                // both codes are information.
                output.append("script_availability=0\n");
                output.append("script_message="+availmessUp+"\n");
                output.append("script_code=information\n");
                output.append("custom_dc_error_code=information\n");
                output.append("custom_dc_error_message="+custom_dc_error_message_Success+"\n");
            }
            else{//Report unavailability
                // Deletion is checked first, from the disk provisioning state, so a deleting VM
                // reports deletion whatever its power state. A state matching none of the three
                // leaves both messages null, which the concatenation below writes as the text
                // null.
                if("ProvisioningState/deleting".equalsIgnoreCase(provisioningState)){
                    availmessDown = FormatUtil.getString("am.webclient.azure.virtualmachine.availmessDown.deletingVM");
                    custom_dc_error_message_Failure = FormatUtil.getString("am.webclient.azure.virtualmachine.customDCErrorMessageFailure.deletingVM");
                }
                else if("PowerState/deallocating".equalsIgnoreCase(vmStatus)){
                    availmessDown = FormatUtil.getString("am.webclient.azure.virtualmachine.availmessDown.deallocatingVM");
                    custom_dc_error_message_Failure = FormatUtil.getString("am.webclient.azure.virtualmachine.customDCErrorMessageFailure.deallocatingVM");
                }
                else if("PowerState/deallocated".equalsIgnoreCase(vmStatus)){
                    availmessDown = FormatUtil.getString("am.webclient.azure.virtualmachine.availmessDown.deallocatedVM");
                    custom_dc_error_message_Failure = FormatUtil.getString("am.webclient.azure.virtualmachine.customDCErrorMessageFailure.deallocatedVM");
                }
                // Only the unavailable branch reports the raw power state as VMStatus.
                output.append("VMStatus="+vmStatus+"\n");
                output.append("script_availability=1\n");
                output.append("script_message="+availmessDown+"\n");
                output.append("script_code=error\n");
                output.append("custom_dc_error_code=error\n");
                output.append("custom_dc_error_message="+custom_dc_error_message_Failure+"\n");
            }
        }catch(Exception e) {
            // Any exception from the lookup, list indexing, parsing or SDK calls lands here and
            // reports the VM down as an authentication or network problem. Unlike the unavailable
            // branch, no script_code line is written. Anything appended before the exception stays
            // in the buffer ahead of these lines.
            e.printStackTrace();
            AMLog.debug("Authentication failure or Network Issue\n : RESOURCEID :"+connectionProps.getProperty("resourceid")+"SUBSCRIPTIONID : "+connectionProps.getProperty("SubscriptionID")+" VM : "+connectionProps.getProperty("VMName")+" Exception : "+e.getMessage());
            availmessDown = FormatUtil.getString("am.webclient.azure.virtualmachine.availmessDown.authFailorNetIIssue");
            custom_dc_error_message_Failure = FormatUtil.getString("am.webclient.azure.virtualmachine.customDCErrorMessageFailure.authFailorNetIssue");
            output.append("script_availability=1\n");
            output.append("script_message="+availmessDown+"\n");
            output.append("custom_dc_error_code=error\n");
            output.append("custom_dc_error_message="+custom_dc_error_message_Failure+"\n");
        }

        // The caller receives the buffer itself, holding metric lines (if any) followed by the
        // status lines.
        return output;
    }
}
