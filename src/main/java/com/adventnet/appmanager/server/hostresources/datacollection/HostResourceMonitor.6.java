package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.SearchObject;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceConstants;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDataCollected;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.services.server.ApplnLogManager;
import com.adventnet.nms.applnfw.utils.common.ApplnMonitorUtil;
import com.adventnet.nms.extranet.utils.server.NmsWrapperUtil;
import java.util.Properties;
import java.util.Vector;

public class HostResourceMonitor implements ApplnDataCollectionInf, HostResourceConstants {
    private static ApplnDataCollectionAPI dcApi = null;

    /**
     * The status becomes the current value and is 1 when a line matched and 0 when none did.
     */
    private ApplnData formApplnDataForProcess(SearchObject so, Properties objProps, int status) {

        HostDataCollected processObject = new HostDataCollected();
        String processName = so.getSearchId();
        String resName = (String) objProps.getProperty("resourceName");
        String compName = (String) objProps.getProperty("componentName");
        // A missing or non-numeric dcTime throws NumberFormatException out of this method, since
        // nothing here catches it.
        long dcTime = Long.parseLong((objProps.getProperty("dcTime")));

        processObject.setCollectionTime(dcTime);
        processObject.setComponentName(compName);
        processObject.setCategory(so.getProcessId());
        processObject.setEntity(processName);
        processObject.setResourceName(resName);
        processObject.setCurValue(status); // 1-> running, 0->down

        return processObject;
    }


    /**
     * The first output line that matches wins, so at most one event is built per poll. Empty
     * output or an unknown criterion always reports down.
     */
    private ApplnData getApplnForProcess(SearchObject so, Vector output, Properties objProps) {

        int matchCriteria = so.getMatchCriteria();
        String matchValue = so.getMatchValue();
        int token = so.getToken();

        // match criteria: 0 exact, 4 exact ignoring case, 2 begins with, 1 contains, 3 ends with
        for (int i = 0; i < output.size(); i++) {
            // Trimmed so that padding around a column does not defeat exact, begins-with or
            // ends-with matches.
            String value = ((getStringAtToken(token, i, output))).trim();
            if (matchCriteria == 0) {
                if (value.equals(matchValue)) {
                    if (so.getGenerateEvent()) {
                        generateEventForProcess(so, "running", objProps);
                    }
                    return formApplnDataForProcess(so, objProps, 1);
                }
            } else if (matchCriteria == 4) {
                if (value.equalsIgnoreCase(matchValue)) {
                    if (so.getGenerateEvent()) {
                        generateEventForProcess(so, "running", objProps);
                    }
                    return formApplnDataForProcess(so, objProps, 1);
                }
            } else if (matchCriteria == 2) {
                if (value.startsWith(matchValue)) {
                    if (so.getGenerateEvent()) {
                        generateEventForProcess(so, "running", objProps);
                    }
                    return formApplnDataForProcess(so, objProps, 1);
                }
            } else if (matchCriteria == 1) {
                if (value.indexOf(matchValue) != -1) {
                    if (so.getGenerateEvent()) {
                        generateEventForProcess(so, "running", objProps);
                    }
                    return formApplnDataForProcess(so, objProps, 1);
                }
            } else if (matchCriteria == 3) {
                if (value.endsWith(matchValue)) {
                    if (so.getGenerateEvent()) {
                        generateEventForProcess(so, "running", objProps);
                    }
                    return formApplnDataForProcess(so, objProps, 1);
                }
            }
        }
        // out of the loop so process status is down
        if (so.getGenerateEvent()) {
            generateEventForProcess(so, "down", objProps);
        }
        return formApplnDataForProcess(so, objProps, 0);

    }


    private void generateEventForProcess(SearchObject so, String proStatus, Properties objProps) {
        Properties eventProps = new Properties();
        try {
            String resourceName = objProps.getProperty("resourceName");
            boolean isDown = proStatus.equals("down");
            int clearSev = NmsWrapperUtil.getSeverityInfo().getClear();
            int currSeverity = (isDown) ? so.getSeverity() : clearSev;
            // The key must match the entity set below, e.g. resource "host1", process id "p1" and
            // search "java" give "host1:p1:java".
            int previousSeverity = NmsWrapperUtil.getSeverityForEntity(resourceName + ":" + so.getProcessId() + ":" + so.getSearchId());

            // A running result for an entity already at clear severity builds nothing, so repeated
            // running polls do not re-clear it.
            if (previousSeverity == clearSev && !isDown) {
                return;
            }
            // Skips when the severity is unchanged, when the configured severity is -1, or when
            // the lookup gives -1 and the new severity is 5.
            if (previousSeverity == currSeverity || currSeverity == -1 || (previousSeverity == -1 && currSeverity == 5)) {
                return;
            }
            String errorMsg = null;
            if (isDown) {
                errorMsg = "Process \"" + so.getSearchId() + "\" is not running.";
                eventProps.setProperty("severity", Integer.toString(currSeverity));
            } else {
                errorMsg = "Process \"" + so.getSearchId() + "\" is running";
                eventProps.setProperty("severity", Integer.toString(clearSev));
            }
            eventProps.setProperty("source", resourceName);
            eventProps.setProperty("entity", resourceName + ":" + so.getProcessId() + ":" + so.getSearchId());
            eventProps.setProperty("category", so.getProcessId());
            eventProps.setProperty("time", (new Long(System.currentTimeMillis())).toString());
            eventProps.setProperty("text", errorMsg);
            String resourceType = (String) objProps.getProperty("resourceType");
            if (resourceType != null) {
                eventProps.setProperty("domain", resourceType);
            }
            String targetAddress = objProps.getProperty("targetAddress");
            if (targetAddress != null) {
                eventProps.setProperty("node", targetAddress);
            }
        } catch (Exception e) {
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception in setting props of HR Event :"), e);
        }


    }


    public void updateErrorMsg(String dcErrors, HostDetails hr) {
        try {
            String prevError = hr.getErrorMsg();
            // A null previous message always triggers a write, even when the new message is also
            // null.
            if (prevError == null || !prevError.equals(dcErrors)) {
                // Prefers the stored record so that its other fields are kept, and falls back to
                // the passed object when none is stored.
                HostDetails hostDet = (HostDetails) dcApi.getCollectData(hr.getResourceName(), hr.getComponentName());
                if (hostDet != null) {
                    hostDet.setErrorMsg(dcErrors);
                    dcApi.updateCollectData(hostDet);
                } else {
                    hr.setErrorMsg(dcErrors);
                    dcApi.updateCollectData(hr);
                }
            }
        } catch (Exception e) {
            ApplnLogManager.APPLNERR.fail(ApplnMonitorUtil.getString("Exception occured during update of datacollection error messages"), e);
        }
    }


    private Vector processOutputAndGetApplnDataForEntity(EntityObject entityobj,
                                                         Vector output, Properties confProps,
                                                         int id, Vector processVector) {
        // Delegates with null and -1L for the extra arguments.
        return processOutputAndGetApplnDataForEntity(entityobj, output, confProps, id, processVector, null, -1L);
    }



}
