package com.me.apm.server.inProdAd;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.nms.util.NmsUtil;
import com.me.apm.server.inProdAd.util.InProdAdNotificationUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class responsible for fetching the OpManager details needed from the OpManager details pool for any criteria.
 *
 */
public class InProdAdDetailsFetcher {

    private static InProdAdDetailsFetcher detailsFetcher = null;

    public static synchronized InProdAdDetailsFetcher getInstance() {
        if (detailsFetcher == null) {
            detailsFetcher = new InProdAdDetailsFetcher();
        }
        return detailsFetcher;
    }

    /**
     * Common method to fetch product details for all conditions present in the Creator Input JSONObject.
     *
     * @Params conditionKey - The conditon that needs to be checked against OpManager details
     * @Params conditionValue - The value of the condition
     * @Returns String - The value of the conditionKey fetched from OpManager
     */
    public String fetchProductDetails(String conditionKey, String conditionValue) {
        FreeEditionDetails fd = FreeEditionDetails.getFreeEditionDetails();
        String queriedValue = "";

        switch (conditionKey) {
            case "LicenseType":
                // This will return whether Evaluation,Registered or Free Edition
                if ("T".equals(fd.getUserType())) {
                    queriedValue = "Evaluation";
                } else if ("R".equals(fd.getUserType())) {
                    queriedValue = "Registered";
                } else if ("F".equals(fd.getUserType())) {
                    queriedValue = "Free";
                }
                break;
            case "Type":
                // This will return whether it is T, R or F.
                queriedValue = fd.getUserType();
                break;
            case "BuildNumber":
                // This will return the OpManager build number.
                queriedValue = AppManagerUtil.getString("product.build.number");
                break;
            case "EvaluationRemainingDays":
                // This will return the number of evaluation days remaining.
                queriedValue = String.valueOf(fd.getEvaluationDays());
                break;
            case "ProductEdition":
                // This will return the Product Edition - Professional, Enterprise, Cloud or Free
                queriedValue = "Professional Edition";
                if (EnterpriseUtil.isManagedServer || EnterpriseUtil.isAdminServer) {
                    queriedValue = "Enterprise Edition";
                } else if (EnterpriseUtil.isCloudEdition()) {
                    queriedValue = "Cloud Edition";
                } else if ("F".equalsIgnoreCase(fd.getUserType())) {
                    queriedValue = "Free Edition";
                }
                break;
            case "AMS":
                // This will return whether the AMS is expire or not.
                boolean isAMSExpired = Constants.isAMSExpired();
                queriedValue = isAMSExpired ? "true" : "false";
                break;
            case "AddOn":
                queriedValue = "disabled";
                if (fd.getAddonsEnabledAsString() != null && fd.getAddonsEnabledAsString().indexOf(conditionValue) != -1) {
                    queriedValue = "enabled";
                }
                break;
            case "Language":
                queriedValue = NmsUtil.language;
                break;
            default:
                queriedValue = fetchDetailsFromAppManager(conditionKey);
                break;
        }
        AMLog.info("InProdAdDetailsFetcher :: fetchProductDetails :: The value of " + conditionKey + " taken from OpManager is:" + queriedValue);
        return queriedValue;
    }

    /**
     * Method to fetch product details from AppManager.
     *
     * @Params Parameters are the condition key which needs to be matched for criteria
     * @Returns String - The value of the condition is returned from the method.
     */
    public String fetchDetailsFromAppManager(String conditionKey) {
        String queriedValue = "";
        switch (conditionKey) {
            case "APMAddedMonitorsCount": //Added App Monitors count
                queriedValue = String.valueOf(DBUtil.getNumberOfMonitors());
                break;
            case "APMMonitorsUnderLicenseCount": //Monitor Count under License
                queriedValue = String.valueOf(Constants.getNoofMonitors_withoutnatives());
                break;
            case "APMTotalLicensedMonitorsCount"://Total Managed Monitors
                queriedValue = String.valueOf(Constants.getNoofMonitors_withoutnatives());
                break;
            default:
                queriedValue = queryDetailsFromServer(conditionKey);
                break;
        }
        return queriedValue;
    }

    /**
     * Method to fetch product details from OpManager Server for the given Key.
     *
     * @Params conditionKey - The conditon that needs to be queried and checked from OpManager database.
     * @Returns String - The value of the conditionKey fetched from OpManager
     */
    public String queryDetailsFromServer(String conditionKey) {
        String queriedValue = "";
        try {
            JSONObject inputJSON = readServerQuery(conditionKey);
            if (inputJSON != null) {
                JSONArray array = (JSONArray) inputJSON.get("Query_AppManager");
                if (array.length() > 0) {
                    JSONObject queryMap = (JSONObject) array.get(0);
                    String query = ((String) queryMap.get("Query")).trim().replaceFirst(";$", "");
                    // The fetched text is run only as one SELECT; any other statement is not run.
                    if (query.matches("(?is)SELECT\\s[^;]*")) {
                        queriedValue = String.valueOf(DBUtil.getCount(query));
                    }
                }
            }
            AMLog.info("InProdAdDetailsFetcher :: queryDetailsFromServer ::QueriedValue of " + conditionKey + " is:" + queriedValue);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return queriedValue;
    }

    /**
     * Method to fetch Creator Criteria Details from OpManager Server.
     *
     * @Return JSONObject
     */
    public JSONObject readServerQuery(String conditionKey) {
        String inputAPIUrl = "/api/json/itom/view/Query_AppManagerDB_Report";
        if (DBUtil.getGlobalConfigValueasBoolean("am.inprodannouncement.qaForm")) {
            inputAPIUrl = "/api/json/itom/view/Query_AppManagerDB_QA_Report";
        }
        JSONObject queryJSON = InProdAdNotificationUtil.getInstance().readFormJSON(inputAPIUrl, null,conditionKey);
        return queryJSON;
    }
}
